/*
 * Declares the SQL-text contract that each database dialect fills: DROP and ALTER TABLE
 * statements, paging of a query, a column definition built from an EntityProperty for each column
 * type, table and column listing queries, a charset clause and COMMENT statements. Every method
 * returns text for a caller to run. DB2Dialect and DmBaseDialect implement it on top of
 * AbsDialect.
 */
package com.eldero.common.util.jdbc;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.basedao.Entity;
import com.eldero.common.basedao.EntityProperty;
import com.eldero.common.basedao.LikeType;

public interface Dialect {
	/**
	 * 删除触发器sql.
	 * 
	 * @param triggerName 触发器名称
	 * @return sql
	 */
	public String dropTrigger(String triggerName);
	
	/**
	 * 删除序列sql.
	 * 
	 * @param sequenceName 序列名称
	 * @return sql
	 */
	public String dropSequence(String sequenceName);
	
	public String dropTable(String tableName);
	
	public String dropColumn(String tableName, String columnName);

	/**
	 * Tells whether getLimitString may be used; the getLimitString doc requires paging support
	 * first.
	 */
	public boolean supportsLimit();

	/**
	 * 将sql转成带分页的sql
	 * <p>
	 * 1.需要支持分页
	 * 
	 * @param sql
	 * @param offset
	 * @param limit
	 * @return
	 */
	public String getLimitString(String sql, int offset, int limit);

	/**
	 * In DmBaseDialect each column method returns one definition: the column name, the type, an
	 * optional DEFAULT and then the constraints.
	 */
	public String getDateTimeColumn(EntityProperty entityPropertyVo);

	public String getDateColumn(EntityProperty entityPropertyVo);

	public String getIntColumn(EntityProperty entityPropertyVo);

	public String getBigIntColumn(EntityProperty entityPropertyVo);

	public String getNumericColumn(EntityProperty entityPropertyVo);

	public String getDoubleColumn(EntityProperty entityPropertyVo);

	public String getFloatColumn(EntityProperty entityPropertyVo);

	public String getVarcharColumn(EntityProperty entityPropertyVo);

	public String getCharColumn(EntityProperty entityPropertyVo);

	public String getTextColumn(EntityProperty entityPropertyVo);

	public String getBlobColumn(EntityProperty entityPropertyVo);

	/**
	 * Unlike the other column methods, DmBaseDialect returns only a suffix here: the identity
	 * clause, PRIMARY KEY, or both.
	 */
	public String getGeneratorColumn(EntityProperty entityPropertyVo);

	/**
	 * length is a string that DmBaseDialect passes through SqlUtil.fixLengthAndDecimal. A
	 * non-empty comment adds a second statement after ';'.
	 */
	public String addColumn(String tableNameStr, String columnNameStr, ColumnType columnType, String length, String defaultValue, String comment);

    public String renameColumn(String tableNameStr, String oldColumnName, String newColumnName, ColumnType columnType, String length, String defaultValue, String comment);

	public String modifyColumn(String tableNameStr, String columnNameStr, ColumnType columnType, String length, String defaultValue, String comment);

	public String tables(String tableName, LikeType likeType);

	public String columns(String tableName);

	public String getCharset();

	public String getTableComment(Entity entity);

	public String getColumnComment(Entity entity, EntityProperty entityProperty);
}
