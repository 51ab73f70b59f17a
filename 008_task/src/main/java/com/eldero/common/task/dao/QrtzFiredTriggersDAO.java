package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzFiredTriggers;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_FIRED_TRIGGERS
 *
 */
@Repository
public class QrtzFiredTriggersDAO 
        extends BaseJdbcDAO<String, QrtzFiredTriggers> {

}
