/*
 * Builds, once per entity class, the named-parameter SQL strings for an entity registered in
 * EntityManager and stores them there as a map keyed by SqlType. buildSql is the entry point. It
 * skips classes that are already cached or not registered, then fills the map with statements
 * derived from the entity's table name, column list and id property. For entities flagged for
 * creation it adds DDL: the table, its indexes, an existence check and comments. When the id is
 * NATIVE it also adds Oracle sequence and trigger statements produced by SqlBuilder. Table DDL and
 * comments depend on the Dialect of the "sqlLimitFactory" Spring bean.
 */
package com.eldero.common.basedao;

import com.eldero.common.annotation.GeneratorType;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.jdbc.Dialect;
import com.eldero.common.util.jdbc.SqlLimitFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.commons.collections.CollectionUtils;

/*
 * SQl构造器
 */
public class EntitySqlBuilder {

	/***
	 * 构造实体SQL
	 * 
	 * @param clazz
	 */
	public static void buildSql(Class<?> clazz) {
		// The cache check comes first, so repeated calls return at once. A class counts as built
		// as soon as EntityManager holds any non-null map for it.
		if (hasSqlCache(clazz)) {
			return;
		}

		Map<SqlType, String> sqlMap = new HashMap<SqlType, String>();
		// The entity must already be registered in EntityManager. For an unregistered class
		// nothing is cached, so a later call tries again.
		Entity entity = EntityManager.getEntities().get(clazz);
		if (entity == null) {
			return;
		}
		// 基础sql
		sqlMap.put(SqlType.INSERT, buildInsertSql(entity));
		// For an entity with no id property, DELETE, MAXID, UPDATE, SELECT_FROM_ID and
		// DELETE_FROM_IDS are all null. The keys are still put, so callers must expect null
		// values.
		sqlMap.put(SqlType.DELETE, buildDeleteSql(entity));
		sqlMap.put(SqlType.SELECT, buildSelectSql(entity));
		sqlMap.put(SqlType.MAXID, buildMaxIdSql(entity));
		// 构造update and select语句
		sqlMap.put(SqlType.UPDATE, buildUpdateSql(entity));
		sqlMap.put(SqlType.SELECT_FROM_ID, buildSelectByIdSql(entity));
		sqlMap.put(SqlType.DELETE_FROM_IDS, buildDeleteByIdsSql(entity));
		// create相关sql
		if (entity.isCreate()) {
			// DDL-related statements are built only for entities whose isCreate is true. INDEX,
			// CHECK, TABLE and ALTER are absent from the map otherwise.
			sqlMap.put(SqlType.INDEX, buildIndexSql(entity));
			sqlMap.put(SqlType.CHECK, buildCheckSql(entity));
			sqlMap.put(SqlType.TABLE, buildCreateTableSql(entity));
			sqlMap.put(SqlType.ALTER, buildCommentSql(entity));
			// oracle的seq需要单独处理
			if (entity.getIdProperty() != null && entity.getIdProperty().getGeneratorType() == GeneratorType.NATIVE) {
				// Sequence and trigger statements are built only when the id property uses
				// GeneratorType.NATIVE. All five are named after the upper-cased table name. For
				// example, table item gives sequence ITEM_SEQ and trigger ITEM_SETID.
				sqlMap.put(SqlType.SEQ, buildSeqSql(entity));
				sqlMap.put(SqlType.TRIGGER, buildTriggerSql(entity));
				sqlMap.put(SqlType.ENABLE_SEQ, buildEnableSeqSql(entity));
				sqlMap.put(SqlType.DISABLE_SEQ, buildDisableSeqSql(entity));
				sqlMap.put(SqlType.REMOVE_SEQ, buildRemoveSeqSql(entity));
			}
		}

		// The whole map is stored in one call. After this, hasSqlCache reports true for the class.
		EntityManager.addEntitySql(clazz, sqlMap);
	}

	/**
	 * 检查是否已经构造过SQl
	 * 
	 * @param clazz
	 * @return
	 */
	private static boolean hasSqlCache(Class<?> clazz) {
		// 获取缓存
		if (EntityManager.getEntitySql(clazz) == null) {
			return false;
		} else {
			return true;
		}
	}

	/***
	 * 插入构造
	 * 
	 * @param entity
	 * @return INSERT INTO TEST2(ID,NAME,DATE) VALUES(:ID, :NAME, :DATE)
	 */
	static String buildInsertSql(Entity entity) {
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("INSERT INTO ").append(entity.getTableName()).append(" (");
		List<EntityProperty> entityProperties = entity.getEntityProperties();
		// 生成参数值
		StringBuffer valueBuffer = new StringBuffer();
		List<String> values = new ArrayList<String>();
		for (EntityProperty property : entityProperties) {
			// Columns with a NATIVE generator are left out of both the column list and the value
			// list.
			if (property.getGeneratorType() != null && property.getGeneratorType() == GeneratorType.NATIVE) {
				continue;
			}
			// Each kept column becomes a named parameter whose name is the column name, e.g. NAME
			// gives ":NAME".
			values.add(new StringBuilder(":").append(property.getColumnName()).toString());
		}
		valueBuffer.append(StringUtil.join(values, ", "));
		String tmp = valueBuffer.toString();
		valueBuffer.delete(0, valueBuffer.length());
		// The column list is derived from the placeholder string by stripping every colon. ":ID,
		// :NAME" becomes "ID, NAME", which keeps column names and parameter names identical.
		sqlBuffer.append(tmp.replaceAll(":", ""));
		sqlBuffer.append(") VALUES(").append(tmp).append(")");
		String sql = sqlBuffer.toString();
		sqlBuffer.delete(0, sqlBuffer.length());
		return sql;
	}

	/***
	 * 更新构造
	 * 
	 * @param entity
	 * @return UPDATE SEQ_TEST SET PROJECTID=:PROJECTID,CREATEDATE=:CREATEDATE
	 *         WHERE TEST_ID=:TEST_ID
	 */
	static String buildUpdateSql(Entity entity) {
		// 如果没有ID列属性，那么自动退出，必须要有id
		if (entity.getIdProperty() == null) {
			// Without an id column no WHERE clause can be formed, so the UPDATE statement is null.
			return null;
		}
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("UPDATE ").append(entity.getTableName()).append(" SET ");
		List<EntityProperty> entityProperties = entity.getEntityProperties();
		// 生成参数值
		StringBuffer valueBuffer = new StringBuffer();
		List<String> values = new ArrayList<String>();
		for (EntityProperty property : entityProperties) {
			// 非主键，并且可修改才进行构造
			if (!property.isPk() && property.isUpdate()) {
				// SET pairs skip primary-key columns and columns whose isUpdate is false. Each
				// pair binds a parameter named after its column, e.g. "NAME=:NAME".
				values.add(
						new StringBuilder(String.valueOf(property.getColumnName())).append("=:").append(property.getColumnName()).toString());
			}
		}
		valueBuffer.append(StringUtil.join(values, ", "));
		String tmp = valueBuffer.toString();
		valueBuffer.delete(0, valueBuffer.length());
		// The WHERE clause binds the id column under its own name. One parameter map can therefore
		// supply both the SET values and the key.
		sqlBuffer.append(tmp);
		// 追加ID更新条件
		sqlBuffer.append(" WHERE ").append(entity.getIdProperty().getColumnName()).append("=:")
				.append(entity.getIdProperty().getColumnName());
		String sql = sqlBuffer.toString();
		sqlBuffer.delete(0, sqlBuffer.length());
		return sql;
	}

	/***
	 * 构造所有字段
	 * 
	 * @param entity
	 * @return SELECT field1,field2 FROM TABLE;
	 */
	static String buildSelectSql(Entity entity) {
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT ");
		List<EntityProperty> entityProperties = entity.getEntityProperties();
		// 构建字段列表
		int idx = 0;
		for (EntityProperty property : entityProperties) {
			// A comma goes before every column except the first, giving "A,B,C".
			if (idx != 0) {
				sqlBuffer.append(",");
			}
			sqlBuffer.append(property.getColumnName());
			idx++;
		}
		// There is no WHERE clause, so this selects every row of the table.
		sqlBuffer.append(" FROM ").append(entity.getTableName());
		String sql = sqlBuffer.toString();
		sqlBuffer.delete(0, sqlBuffer.length());
		return sql;
	}

	/**
	 * 求最大ID
	 * 
	 * @param entity
	 * @return SELECT MAX(TEST_ID) FROM TEST
	 */
	static String buildMaxIdSql(Entity entity) {
		// 没有ID列的情况直接返回
		if (entity.getIdProperty() == null) {
			// An entity without an id column has no MAXID statement.
			return null;
		}
		// Produces "SELECT MAX(ID) FROM T" for id column ID and table T.
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT MAX(");
		sqlBuffer.append(entity.getIdProperty().getColumnName());
		sqlBuffer.append(") FROM ").append(entity.getTableName());
		String sql = sqlBuffer.toString();
		sqlBuffer.delete(0, sqlBuffer.length());
		return sql;
	}

	/**
	 * 获取ID查询语句
	 * 
	 * @param entity
	 * @return SELECT PROJECTID,CREATEDATE,CREATEPERSON FROM SEQ_TEST WHERE
	 *         test_id=:test_id
	 */
	static String buildSelectByIdSql(Entity entity) {
		if (entity.getIdProperty() == null) {
			return null;
		}
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT ");
		List<EntityProperty> entityProperties = entity.getEntityProperties();
		// 构建字段列表
		int idx = 0;
		// Uses the same column list as buildSelectSql, with an equality test on the id column
		// appended.
		for (EntityProperty property : entityProperties) {
			if (idx != 0) {
				sqlBuffer.append(",");
			}
			sqlBuffer.append(property.getColumnName());
			idx++;
		}
		sqlBuffer.append(" FROM ").append(entity.getTableName()).append(" WHERE ");
		sqlBuffer.append(entity.getIdProperty().getColumnName()).append(" =:")
				.append(entity.getIdProperty().getColumnName());
		String sql = sqlBuffer.toString();
		sqlBuffer.delete(0, sqlBuffer.length());
		return sql;
	}

	/***
	 * 删除
	 * 
	 * @param entity
	 * @return DELETE FROM SEQ_TEST WHERE PROJECTID =:PROJECTID
	 */
	static String buildDeleteSql(Entity entity) {
		// 如果没有ID就直接退出
		if (entity.getIdProperty() == null) {
			return null;
		}
		// Deletes a single row, binding the id column's name as the parameter, e.g. "DELETE FROM T
		// WHERE ID =:ID".
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("DELETE FROM ").append(entity.getTableName()).append(" WHERE ");
		// 根据ID删除
		sqlBuffer.append(entity.getIdProperty().getColumnName()).append(" =:")
				.append(entity.getIdProperty().getColumnName());
		String sql = sqlBuffer.toString();
		sqlBuffer.delete(0, sqlBuffer.length());
		return sql;
	}

	/***
	 * 批量删除
	 * 
	 * @param entity
	 * @return DELETE FROM SEQ_TEST WHERE PROJECTID IN(:PROJECTID)
	 */
	static String buildDeleteByIdsSql(Entity entity) {
		// 如果没有ID就直接退出
		if (entity.getIdProperty() == null) {
			return null;
		}
		StringBuffer sqlBuffer = new StringBuffer();
		// The id column name is the only parameter and sits inside IN(...), e.g. "WHERE ID
		// IN(:ID)".
		sqlBuffer.append("DELETE FROM ").append(entity.getTableName()).append(" WHERE ");
		// 根据ID批量删除
		sqlBuffer.append(entity.getIdProperty().getColumnName()).append(" IN(:")
				.append(entity.getIdProperty().getColumnName()).append(")");
		String sql = sqlBuffer.toString();
		sqlBuffer.delete(0, sqlBuffer.length());
		return sql;
	}

	/***
	 * 构造建表语句
	 * 
	 * @param entity
	 * @return CREATE TABLE 表名(列信息)：ITEMID NUMBER(11,0), ITEMNAME VARCHAR2(255),ITEMCODE VARCHAR2(64)
	 */
	static String buildCreateTableSql(Entity entity) {
		StringBuffer sqlBuffer = new StringBuffer();
		// The dialect is looked up on every call. If it is null, the TABLE entry is null.
		Dialect dialect = SpringUtil.getBean("sqlLimitFactory", SqlLimitFactory.class).getDialect();
		if (dialect == null) {
			return null;
		}
		List<EntityProperty> entityProperties = entity.getEntityProperties();
		sqlBuffer.append("CREATE TABLE ").append(entity.getTableName()).append("(");
		int idx = 0;

		for (EntityProperty property : entityProperties) {
			if (idx != 0) {
				sqlBuffer.append(",");
			}
			idx++;
			// Each column's definition text comes from the dialect method chosen by its column
			// type. JSON reuses the text column form, and the default branch appends nothing.
			switch (property.getColumnType()) {
			case DATE:
				sqlBuffer.append(dialect.getDateColumn(property));
				break;
			case DATETIME:
				sqlBuffer.append(dialect.getDateTimeColumn(property));
				break;
			case INT:
				sqlBuffer.append(dialect.getIntColumn(property));
				break;
			case BIGINT:
				sqlBuffer.append(dialect.getBigIntColumn(property));
				break;
			case NUMERIC:
				sqlBuffer.append(dialect.getNumericColumn(property));
				break;
			case DOUBLE:
				sqlBuffer.append(dialect.getDoubleColumn(property));
				break;
			case FLOAT:
				sqlBuffer.append(dialect.getFloatColumn(property));
				break;
			case VARCHAR:
				sqlBuffer.append(dialect.getVarcharColumn(property));
				break;
			case CHAR:
				sqlBuffer.append(dialect.getCharColumn(property));
				break;
			case TEXT:
				sqlBuffer.append(dialect.getTextColumn(property));
				break;
			case BLOB:
				sqlBuffer.append(dialect.getBlobColumn(property));
				break;
			case JSON:
				sqlBuffer.append(dialect.getTextColumn(property));
				break;
			default:
				break;
			}
			// 主键字段
			if (property.getGeneratorType() != null) {
				// Any property with a generator type, not only NATIVE, gets the dialect's
				// generator suffix after its definition.
				sqlBuffer.append(dialect.getGeneratorColumn(property));
			}
		}
		sqlBuffer.append(")");
		// The dialect's charset text follows the closing parenthesis of the column list.
		sqlBuffer.append(StringUtil.getString(dialect.getCharset()));
		String sql = sqlBuffer.toString();
		sqlBuffer.delete(0, sqlBuffer.length());
		return sql;
	}

	/***
	 * 构造注释字段信息
	 * 
	 * @param entity
	 * @return 列注释与表注释语句，以分号分隔；没有注释时为null
	 */
	static String buildCommentSql(Entity entity) {
		String result = null;
		Dialect dialect = SpringUtil.getBean("sqlLimitFactory", SqlLimitFactory.class).getDialect();
		if (dialect == null) {
			return result;
		}
		List<String> commentList = new ArrayList<String>(5);
		for (EntityProperty property : entity.getEntityProperties()) {
			// Non-empty column comments are collected in property order. The table comment is
			// added last.
			String comment = dialect.getColumnComment(entity, property);
			if (StringUtil.isNotEmpty(comment)) {
				commentList.add(comment);
			}
		}
		String tableComment = dialect.getTableComment(entity);
		if (StringUtil.isNotEmpty(tableComment)) {
			commentList.add(tableComment);
		}
		// The comments are joined with ";". With no comments at all the result stays null.
		if (CollectionUtils.isNotEmpty(commentList)) {
			result = StringUtil.join(commentList, ";");
		}
		return result;
	}

	/***
	 * 构造插入seq语句
	 * 
	 * @param entity
	 * @return CREATE SEQUENCE INFOTEXTSHT_SEQ MINVALUE 1 MAXVALUE
	 *         9999999999999999999999999999 INCREMENT BY 1 START WITH 1 CACHE 20
	 *         ORDER NOCYCLE
	 */
	static String buildSeqSql(Entity entity) {
		// The table name is upper-cased and trimmed here before being passed on as the sequence
		// prefix.
		return SqlBuilder.createSeq(entity.getTableName().toUpperCase().trim());
	}

	/***
	 * 构造主键trigger
	 * 
	 * @param entity
	 * @return CREATE OR REPLACE TRIGGER INFOTEXTSHT_SETID BEFORE INSERT ON
	 *         INFOTEXTSHT FOR EACH ROW DECLARE next_id NUMBER; BEGIN SELECT
	 *         INFOTEXTSHT_SEQ.NEXTVAL INTO next_id FROM dual; :new.ITEMID :=
	 *         next_id; END;
	 */
	static String buildTriggerSql(Entity entity) {
		if (entity.getIdProperty() == null) {
			return null;
		}
		// The same upper-cased table name serves as trigger prefix, table and sequence prefix. The
		// trigger therefore fills the id column from TABLE_SEQ.NEXTVAL, matching buildSeqSql.
		return SqlBuilder.createTrigger(entity.getTableName().toUpperCase(), entity.getTableName().toUpperCase(),
				entity.getTableName().toUpperCase(), entity.getIdProperty().getColumnName());
	}

	/***
	 * 启用自动主键
	 * 
	 * @param entity
	 * @return ALTER TRIGGER INFOTEXTSHT_SETID ENABLE
	 */
	static String buildEnableSeqSql(Entity entity) {
		// Targets trigger TABLE_SETID, the name buildTriggerSql creates.
		return SqlBuilder.enableTrigger(entity.getTableName().toUpperCase());
	}

	/***
	 * 去掉触发器
	 * 
	 * @param entity
	 * @return DROP TRIGGER INFOTEXTSHT_SETID
	 */
	static String buildRemoveSeqSql(Entity entity) {
		return SqlBuilder.removeTrigger(entity.getTableName().toUpperCase());
	}

	/***
	 * 暂时禁用触发器
	 * 
	 * @param entity
	 * @return ALTER TRIGGER INFOTEXTSHT_SETID DISABLE
	 */
	static String buildDisableSeqSql(Entity entity) {
		return SqlBuilder.disableTrigger(entity.getTableName().toUpperCase());
	}

	/***
	 * 构造Index列
	 * 
	 * @param entity
	 * @return CREATE INDEX infotexttagsht_index ON INFOTEXTTAGSHT (itemid,icatid)
	 */
	static String buildIndexSql(Entity entity) {
		// Each entry of getIndexes yields one CREATE INDEX. The key is the index name and the
		// value holds the column names.
		Set<Entry<String, String[]>> set = entity.getIndexes().entrySet();
		String idxName = null;
		Object obj = null;
		List<String> sqlList = new ArrayList<String>();
		StringBuffer sqlBuffer = new StringBuffer();
		for (Entry<String, String[]> entry : set) {
			// The index name and columns are lower-cased, but the table name is used as given. For
			// example, key IDX_A with columns A, B on table T gives "CREATE INDEX idx_a ON T
			// (a,b)".
			idxName = entry.getKey().toLowerCase();
			sqlBuffer.append("CREATE INDEX ");
			sqlBuffer.append(idxName);
			sqlBuffer.append(" ON ");
			sqlBuffer.append(entity.getTableName());
			obj = StringUtil.join(entry.getValue(), ",").toLowerCase();
			sqlBuffer.append(" (");
			sqlBuffer.append(obj);
			sqlBuffer.append(")");
			sqlList.add(sqlBuffer.toString());
			// One buffer is reused across entries and cleared after each statement is copied out.
			StringUtil.cleanStringBuffer(sqlBuffer);
		}
		// The statements are returned as one ";"-separated string.
		return StringUtil.join(sqlList, ";");
	}

	/***
	 * 检测表是否存在
	 * 
	 * @param entity
	 * @return
	 */
	static String buildCheckSql(Entity entity) {
		StringBuffer sqlBuffer = new StringBuffer();
		// Selects a constant with no WHERE clause; the query runs only if the table exists.
		sqlBuffer.append("SELECT 1").append(" FROM ").append(entity.getTableName());
		String sql = sqlBuffer.toString();
		sqlBuffer.delete(0, sqlBuffer.length());
		return sql;
	}

}
