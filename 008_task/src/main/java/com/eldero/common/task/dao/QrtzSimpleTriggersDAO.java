package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzSimpleTriggers;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_SIMPLE_TRIGGERS
 *
 */
@Repository
public class QrtzSimpleTriggersDAO 
        extends BaseJdbcDAO<String, QrtzSimpleTriggers> {

}
