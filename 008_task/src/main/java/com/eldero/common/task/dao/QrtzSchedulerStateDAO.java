package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzSchedulerState;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_SCHEDULER_STATE
 *
 */
@Repository
public class QrtzSchedulerStateDAO 
        extends BaseJdbcDAO<String, QrtzSchedulerState> {

}
