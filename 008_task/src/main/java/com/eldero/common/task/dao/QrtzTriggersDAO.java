package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzTriggers;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_TRIGGERS
 *
 */
@Repository
public class QrtzTriggersDAO 
        extends BaseJdbcDAO<String, QrtzTriggers> {

}
