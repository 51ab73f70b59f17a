package com.eldero.common.dao;

import com.eldero.common.basedao.BaseJdbcDAO;

import org.springframework.stereotype.Repository;

/**
 * 通用实体DAO，直接继承BaseJdbcDAO中的全部方法。
 * 
 * @see BaseJdbcDAO
 */
@Repository
public class EntityORMDAO extends BaseJdbcDAO<Object, Object> {
    
}
