/*
 * Makes sure the table for an entity exists. If it does not, the table is created through
 * EntityORMDAO and the entity's index statements are run.
 */
package com.eldero.common.service;

import com.eldero.common.basedao.Entity;
import com.eldero.common.basedao.EntityManager;
import com.eldero.common.basedao.SqlType;
import com.eldero.common.dao.EntityORMDAO;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 实体表结构服务：检查实体对应的表是否存在，不存在时按注解建表（含注释、索引）
 */
@Service
public class EntityORMService {

	@Autowired
	private EntityORMDAO entityORMDAO;

	/**
	 * 检查表是否存在，不存在则创建
	 * 
	 * @param clazz 实体类
	 * @param entity 实体类的映射信息
	 * @return true：表已存在或创建成功
	 */
	public boolean addTableBeforeCheck(Class<?> clazz, Entity entity) {
		String tableName = entity.getTableName();
		// An existing table is left untouched; its columns and indexes are not compared or added.
		if (entityORMDAO.existsTable(tableName)) {
			return true;
		}
		try {
			entityORMDAO.createTable(clazz, tableName);
			// 索引
			Map<SqlType, String> sqlMap = EntityManager.getEntitySql(clazz);
			// The index SQL can hold several statements joined by ';', and each runs separately.
			// For example, "A;B" runs A then B, and empty pieces are dropped by the Commons split.
			String indexSql = sqlMap == null ? null : sqlMap.get(SqlType.INDEX);
			if (StringUtil.isNotEmpty(indexSql)) {
				for (String sql : StringUtil.split(indexSql, ";")) {
					entityORMDAO.executeForDDL(sql);
				}
			}
			LogWriter.info("create table " + tableName);
			return true;
		} catch (Exception e) {
			LogWriter.error("create table error: " + tableName, e);
			return false;
		}
	}
}
