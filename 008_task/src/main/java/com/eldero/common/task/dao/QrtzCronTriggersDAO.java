package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzCronTriggers;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_CRON_TRIGGERS
 *
 */
@Repository
public class QrtzCronTriggersDAO 
        extends BaseJdbcDAO<String, QrtzCronTriggers> {

}
