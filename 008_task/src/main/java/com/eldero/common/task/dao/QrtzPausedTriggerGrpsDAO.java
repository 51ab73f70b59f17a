package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzPausedTriggerGrps;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_PAUSED_TRIGGER_GRPS
 *
 */
@Repository
public class QrtzPausedTriggerGrpsDAO 
        extends BaseJdbcDAO<String, QrtzPausedTriggerGrps> {

}
