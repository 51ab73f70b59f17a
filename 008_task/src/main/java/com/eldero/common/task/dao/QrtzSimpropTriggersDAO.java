package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzSimpropTriggers;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_SIMPROP_TRIGGERS
 *
 */
@Repository
public class QrtzSimpropTriggersDAO 
        extends BaseJdbcDAO<String, QrtzSimpropTriggers> {

}
