package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzLocks;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_LOCKS
 *
 */
@Repository
public class QrtzLocksDAO 
        extends BaseJdbcDAO<String, QrtzLocks> {

}
