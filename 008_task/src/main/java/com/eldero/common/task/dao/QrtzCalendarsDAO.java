package com.eldero.common.task.dao;

import com.eldero.common.basedao.BaseJdbcDAO;
import com.eldero.common.task.entity.QrtzCalendars;

import org.springframework.stereotype.Repository;

/**
 * DAO类 : QRTZ_CALENDARS
 *
 */
@Repository
public class QrtzCalendarsDAO 
        extends BaseJdbcDAO<String, QrtzCalendars> {

}
