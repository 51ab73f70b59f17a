package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzBlobTriggers;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_BLOB_TRIGGERS
 *
 */
@Repository
public class QrtzBlobTriggersDAO 
        extends BaseJdbcDAO<String, QrtzBlobTriggers> {

}
