package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzJobDetails;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_JOB_DETAILS
 *
 */
@Repository
public class QrtzJobDetailsDAO extends BaseJdbcDAO<String, QrtzJobDetails> {

}
