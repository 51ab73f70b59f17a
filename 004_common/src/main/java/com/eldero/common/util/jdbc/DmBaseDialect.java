/*
 * Generates SQL for a database that takes a "limit offset,count" suffix, IDENTITY (1, 1) columns
 * and COMMENT ON statements. Each column definition method writes the name and type into a fresh
 * buffer, adds a length or precision and a DEFAULT where its type allows, and finishes with
 * AbsDialect.addConstraints. addColumn and modifyColumn map the ColumnType through sqlTypeName,
 * size it through SqlUtil.fixLengthAndDecimal and quote the default through quoteValue. addColumn,
 * renameColumn and modifyColumn all build an ALTER TABLE statement and, when a comment is given,
 * append ';' and the COMMENT ON COLUMN text from getColumnComment.
 */
package com.eldero.common.util.jdbc;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.basedao.Entity;
import com.eldero.common.basedao.EntityProperty;
import com.eldero.common.basedao.LikeType;
import com.eldero.common.util.StringUtil;

public class DmBaseDialect extends AbsDialect implements Dialect {

	/**
	 * Stripped from the end of a query before paging and put back after the limit clause.
	 */
	protected static final String SQL_END_DELIMITER = ";";

	/**
	 * limit后支持两个参数, 依次为offset, limit
	 * {@inheritDoc}
	 */
	@Override
	public String getLimitString(String sql, int offset, int limit) {
		// The trailing ';' is removed first so the limit clause lands inside the statement. Offset
		// 20 and limit 10 turn "select * from t;" into "select * from t limit 20,10;". An offset
		// of 0 or less takes the one-argument form: "select * from t limit 10;".
		String sql2 = trimEndDelimiter(sql);
		StringBuffer pagingSelect = new StringBuffer(sql2.length() + 20);
		pagingSelect.append(sql2);
		if(offset > 0){
			pagingSelect.append(" limit ").append(offset).append(',').append(limit).append(SQL_END_DELIMITER);
		}else{
			pagingSelect.append(" limit ").append(limit).append(SQL_END_DELIMITER);
		}
		return pagingSelect.toString();
	}

	@Override
	public boolean supportsLimit() {
		return true;
	}
	
	/**
	 * Trim sql end delimiter.
	 * @param sql
	 * @return
	 */
	private String trimEndDelimiter(String sql){
		String sql2 = sql.trim();
		if(sql2.endsWith(SQL_END_DELIMITER)){
			sql2 = sql2.substring(0, sql2.length() - SQL_END_DELIMITER.length());
		}
		return sql2;
	}

	@Override
	public String getDateColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		// DATE, DATETIME and BLOB definitions take no DEFAULT, only constraints, e.g. "created
		// DATE NOT NULL".
		sb.append(entityPropertyVo.getColumnName()).append(" DATE");
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		// The text is copied into result by toString before the buffer is cleared, so clearing it
		// does not change what is returned.
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String getDateTimeColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		sb.append(entityPropertyVo.getColumnName()).append(" DATETIME");
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String getIntColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		sb.append(entityPropertyVo.getColumnName()).append(" INT");
		// Integer defaults go in unquoted, before the constraints: default "0" with notNull gives
		// "age INT DEFAULT 0 NOT NULL".
		if(StringUtil.isNotEmpty(entityPropertyVo.getDefaultValue())){
			sb.append(new StringBuilder(" DEFAULT ").append(entityPropertyVo.getDefaultValue()).toString());
		}
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String getBigIntColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		sb.append(entityPropertyVo.getColumnName()).append(" BIGINT");
		if(StringUtil.isNotEmpty(entityPropertyVo.getDefaultValue())){
			sb.append(new StringBuilder(" DEFAULT ").append(entityPropertyVo.getDefaultValue()).toString());
		}
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}
	
	@Override
	public String getNumericColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		// getLength becomes the precision and getDecimalLenght the scale: length 10 and decimal 2
		// give "price NUMERIC(10,2)".
		sb.append(entityPropertyVo.getColumnName()).append(" NUMERIC").append("(").append(entityPropertyVo.getLength()).append(",").append(entityPropertyVo.getDecimalLenght()).append(")");
		if(StringUtil.isNotEmpty(entityPropertyVo.getDefaultValue())){
			sb.append(new StringBuilder(" DEFAULT ").append(entityPropertyVo.getDefaultValue()).toString());
		}
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String getDoubleColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		// DOUBLE and FLOAT take a single length in parentheses, and their default stays unquoted.
		sb.append(entityPropertyVo.getColumnName()).append(" DOUBLE").append("(").append(entityPropertyVo.getLength()).append(")");
		if(StringUtil.isNotEmpty(entityPropertyVo.getDefaultValue())){
			sb.append(new StringBuilder(" DEFAULT ").append(entityPropertyVo.getDefaultValue()).toString());
		}
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String getFloatColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		sb.append(entityPropertyVo.getColumnName()).append(" FLOAT").append("(").append(entityPropertyVo.getLength()).append(")");
		if(StringUtil.isNotEmpty(entityPropertyVo.getDefaultValue())){
			sb.append(new StringBuilder(" DEFAULT ").append(entityPropertyVo.getDefaultValue()).toString());
		}
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String getVarcharColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		sb.append(entityPropertyVo.getColumnName()).append(" VARCHAR").append("(").append(entityPropertyVo.getLength()).append(")");
		if(StringUtil.isNotEmpty(entityPropertyVo.getDefaultValue())){
			// String-typed defaults are wrapped in single quotes here directly: length 50 and
			// default x give "name VARCHAR(50) DEFAULT 'x'".
			sb.append(new StringBuilder(" DEFAULT '").append(entityPropertyVo.getDefaultValue()).append("'").toString());
		}
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String getCharColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		sb.append(entityPropertyVo.getColumnName()).append(" CHAR").append("(").append(entityPropertyVo.getLength()).append(")");
		if(StringUtil.isNotEmpty(entityPropertyVo.getDefaultValue())){
			sb.append(new StringBuilder(" DEFAULT '").append(entityPropertyVo.getDefaultValue()).append("'").toString());
		}
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String getTextColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		// TEXT carries no length, but its default is quoted like VARCHAR's.
		sb.append(entityPropertyVo.getColumnName()).append(" TEXT");
		if(StringUtil.isNotEmpty(entityPropertyVo.getDefaultValue())){
			sb.append(new StringBuilder(" DEFAULT '").append(entityPropertyVo.getDefaultValue()).append("'").toString());
		}
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String getBlobColumn(EntityProperty entityPropertyVo) {
		String result = null;
		StringBuffer sb = new StringBuffer();
		sb.append(entityPropertyVo.getColumnName()).append(" BLOB");
		addConstraints(entityPropertyVo, sb);
		result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String getGeneratorColumn(EntityProperty entityPropertyVo) {
		StringBuffer sb = new StringBuffer();
		switch(entityPropertyVo.getGeneratorType()){
		case NATIVE:
			sb.append(" IDENTITY (1, 1)");
			break;
		default:
			break;
		}
		
		if(entityPropertyVo.isPk()){
			sb.append(" PRIMARY KEY");
		}
		String result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}
	
	@Override
	public String getCharset(){
		// An empty string, so no charset clause is added.
		return "";
	}
	
	@Override
	public String getTableComment(Entity entity) {
		// The comment text is placed between quotes, with quotes inside it doubled.
		return new StringBuilder("COMMENT ON TABLE ").append(entity.getTableName()).append(" IS '").append(StringUtil.replace(entity.getComment(), "'", "''")).append("'").toString();
	}
	
	@Override
	public String getColumnComment(Entity entity, EntityProperty entityProperty) {
		// The column is qualified with its table and quoted like the table comment: table t,
		// column c and comment a'b give "COMMENT ON COLUMN t.c IS 'a''b'".
		return new StringBuilder("COMMENT ON COLUMN ").append(entity.getTableName()).append(".").append(entityProperty.getColumnName()).append(" IS '").append(StringUtil.replace(entityProperty.getComment(), "'", "''")).append("'").toString();
	}
	
	@Override
	public String addColumn(String tableNameStr, String columnNameStr, ColumnType columnType, String length, String defaultValue, String comment) {
		StringBuffer sb = new StringBuffer();
		
		// JSON maps to TEXT through sqlTypeName, so it is declared as TEXT.
		sb.append("ALTER TABLE ").append(tableNameStr).append(" ADD ").append(columnNameStr).append(" ").append(sqlTypeName(columnType));
		
		// The size appears in parentheses only when SqlUtil returns a non-empty string for this
		// type and length.
		String fixedLength = SqlUtil.fixLengthAndDecimal(columnType, length);
		
		if (StringUtil.isNotEmpty(fixedLength)) {
			sb.append("(").append(fixedLength).append(")");
		}
		
		if (StringUtil.isNotEmpty(defaultValue)) {
			// quoteValue quotes VARCHAR, CHAR, TEXT and JSON defaults and leaves the other types
			// bare.
			sb.append(" DEFAULT ").append(quoteValue(columnType, defaultValue));
		}
		
		if (StringUtil.isNotEmpty(comment)) {
			// A temporary Entity and EntityProperty are built only so that getColumnComment can be
			// reused for the same quoting.
			Entity entity = new Entity();
			entity.setTableName(tableNameStr);
			
			EntityProperty entityProperty = new EntityProperty();
			entityProperty.setColumnName(columnNameStr);
			entityProperty.setComment(comment);
			
			// The two statements are joined by ';' with no space and no final terminator, e.g.
			// "ALTER TABLE t ADD c INT;COMMENT ON COLUMN t.c IS 'note'" when the length comes back
			// empty.
			sb.append(";").append(getColumnComment(entity, entityProperty));
		}

		String result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}
	
	@Override
	public String renameColumn(String tableNameStr, String oldColumnName, String newColumnName, ColumnType columnType, String length, String defaultValue, String comment) {
		StringBuffer sb = new StringBuffer();
		
		// The rename statement comes first, so the comment that follows is attached to the new
		// column name.
		sb.append("ALTER TABLE ").append(tableNameStr).append(" ALTER COLUMN ").append(oldColumnName).append(" RENAME TO ").append(newColumnName);
		
		if (StringUtil.isNotEmpty(comment)) {
			Entity entity = new Entity();
			entity.setTableName(tableNameStr);
			
			EntityProperty entityProperty = new EntityProperty();
			entityProperty.setColumnName(newColumnName);
			entityProperty.setComment(comment);
			
			sb.append(";").append(getColumnComment(entity, entityProperty));
		}

		String result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}
	
	@Override
	public String modifyColumn(String tableNameStr, String columnNameStr, ColumnType columnType, String length, String defaultValue, String comment) {
		StringBuffer sb = new StringBuffer();
		
		// MODIFY restates the full type, size and default in the same order as addColumn.
		sb.append("ALTER TABLE ").append(tableNameStr).append(" MODIFY ").append(columnNameStr).append(" ").append(sqlTypeName(columnType));
		
		String fixedLength = SqlUtil.fixLengthAndDecimal(columnType, length);
		
		if (StringUtil.isNotEmpty(fixedLength)) {
			sb.append("(").append(fixedLength).append(")");
		}
		
		if (StringUtil.isNotEmpty(defaultValue)) {
			sb.append(" DEFAULT ").append(quoteValue(columnType, defaultValue));
		}
		
		if (StringUtil.isNotEmpty(comment)) {
			Entity entity = new Entity();
			entity.setTableName(tableNameStr);
			
			EntityProperty entityProperty = new EntityProperty();
			entityProperty.setColumnName(columnNameStr);
			entityProperty.setComment(comment);
			
			sb.append(";").append(getColumnComment(entity, entityProperty));
		}

		String result = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		sb = null;
		return result;
	}

	@Override
	public String tables(String tableName, LikeType likeType) {
		return null;
	}
	
	@Override
	public String columns(String tableName) {
		return null;
	}

	/**
	 * Maps each listed ColumnType to its type keyword, with JSON stored as TEXT. Any value not
	 * listed returns null.
	 */
	private String sqlTypeName(ColumnType columnType) {
	    String result = null;
		switch (columnType) {
			case DATE:
				result = "DATE";
				break;
			case DATETIME:
				result = "DATETIME";
				break;
			case INT:
				result = "INT";
				break;
			case BIGINT:
				result = "BIGINT";
				break;
			case NUMERIC:
				result = "NUMERIC";
				break;
			case DOUBLE:
				result = "DOUBLE";
				break;
			case FLOAT:
				result = "FLOAT";
				break;
			case VARCHAR:
				result = "VARCHAR";
				break;
			case CHAR:
				result = "CHAR";
				break;
			case TEXT:
				result = "TEXT";
				break;
			case BLOB:
				result = "BLOB";
				break;
			case JSON:
			    result = "TEXT";
			    break;
			default:
				break;
		}
		return result;
	}
}
