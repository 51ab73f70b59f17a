/*
 * Generates Oracle-specific SQL text for the shared dialect contract: a ROWNUM-wrapped paging
 * query, column definitions for table creation, COMMENT ON statements, ALTER TABLE add, rename and
 * modify statements, a purging drop, and catalog queries for tables and columns. Column builders
 * append the name, the Oracle type and size, then an optional DEFAULT, and then hand the buffer to
 * the inherited addConstraints. The ALTER builders map ColumnType through toSqlType. When a
 * comment is given, they reuse getColumnComment to append a second statement after a semicolon.
 */
package com.eldero.common.util.jdbc;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.basedao.Entity;
import com.eldero.common.basedao.EntityProperty;
import com.eldero.common.basedao.LikeType;
import com.eldero.common.util.StringUtil;

/**
 * Oracle配置类
 * 
 */
public class OracleDialect extends AbsDialect implements Dialect {

	/**
	 * Used both to strip a trailing terminator from caller SQL and to join an ALTER statement with
	 * its COMMENT ON statement.
	 */
	protected static final String SQL_END_DELIMITER = ";";

	/**
	 * Wraps the query twice: the inner level numbers rows with ROWNUM up to offset+count, and the
	 * outer level keeps those above offset, because ROWNUM cannot be filtered by a lower bound
	 * directly. Example: offset 20 and count 10 give rownum <= 30 and rownum_ > 20, so rows 21 to
	 * 30.
	 */
	public String getLimitString(String sql, int offset, int count) {

		// A trailing semicolon would end the statement inside the subquery parentheses, so it is
		// removed first.
		sql = stripTrailingSemicolon(sql);

		StringBuffer sb = new StringBuffer(256);
		sb.append("select * from ( select row_limit.*, rownum rownum_ from (");

		sb.append(stripTrailingSemicolon(sql));
		sb.append(" ) row_limit where rownum <= ").append(count + offset)
				.append(" ) where rownum_ >").append(offset);

		return sb.toString();
		
	}

	/**
	 * Tells callers that getLimitString can be used for paging on this dialect.
	 */
	public boolean supportsLimit() {
		return true;
	}

	/**
	 * Trims whitespace and removes at most one trailing semicolon: "select 1 ;" becomes "select 1
	 * " and "select 1;;" keeps one semicolon. A null argument throws from trim.
	 */
	private String stripTrailingSemicolon(String sql) {
		String result = sql.trim();
		if (result.endsWith(SQL_END_DELIMITER))
			result = result.substring(0, result.length()
					- SQL_END_DELIMITER.length());
		return result;
	}

	/**
	 * Oracle DATE also stores a time part, so datetime columns share the DATE definition.
	 */
	public String getDateTimeColumn(EntityProperty entityColumn) {
		return this.getDateColumn(entityColumn);
	}

	public String getDateColumn(EntityProperty entityColumn) {
		StringBuffer sb = null;
		String tmp = null;
		sb = new StringBuffer();
		// DATE columns get no DEFAULT clause here, even when the property has one.
		sb.append(entityColumn.getColumnName()).append(" DATE");
		this.addConstraints(entityColumn, sb);
		tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * Produces, for example, "age NUMBER(3) DEFAULT 0" for length 3 and default 0; the default is
	 * emitted unquoted as a numeric literal.
	 */
	public String getIntColumn(EntityProperty entityColumn) {
		StringBuffer sb = null;
		String tmp = null;
		sb = new StringBuffer();

		sb.append(entityColumn.getColumnName()).append(" NUMBER").append(
				"(").append(entityColumn.getLength()).append(")");

		if (StringUtil.isNotEmpty(entityColumn.getDefaultValue()))
			sb.append(" DEFAULT ").append(entityColumn.getDefaultValue());

		this.addConstraints(entityColumn, sb);
		tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * Same output shape as getIntColumn, because Oracle uses one NUMBER type with the length as
	 * precision.
	 */
	public String getBigIntColumn(EntityProperty entityColumn) {
		StringBuffer sb = null;
		String tmp = null;
		sb = new StringBuffer();

		sb.append(entityColumn.getColumnName()).append(" NUMBER").append(
				"(").append(entityColumn.getLength()).append(")");

		if (StringUtil.isNotEmpty(entityColumn.getDefaultValue()))
			sb.append(" DEFAULT ").append(entityColumn.getDefaultValue());

		this.addConstraints(entityColumn, sb);
		tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * Numeric columns share the double definition with precision and scale.
	 */
	public String getNumericColumn(EntityProperty entityColumn) {
		return this.getDoubleColumn(entityColumn);
	}

	/**
	 * Length becomes the precision and getDecimalLenght the scale: length 10 and scale 2 give
	 * "price NUMBER(10,2)".
	 */
	public String getDoubleColumn(EntityProperty entityColumn) {
		StringBuffer sb = null;
		String tmp = null;
		sb = new StringBuffer();

		sb.append(entityColumn.getColumnName()).append(" NUMBER").append("(")
				.append(entityColumn.getLength()).append(",").append(
						entityColumn.getDecimalLenght()).append(")");
		if (StringUtil.isNotEmpty(entityColumn.getDefaultValue()))
			sb.append(" DEFAULT ").append(entityColumn.getDefaultValue());

		this.addConstraints(entityColumn, sb);
		tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * Same NUMBER(p,s) form as getDoubleColumn.
	 */
	public String getFloatColumn(EntityProperty entityColumn) {
		StringBuffer sb = null;
		String tmp = null;
		sb = new StringBuffer();

		sb.append(entityColumn.getColumnName()).append(" NUMBER").append("(")
				.append(entityColumn.getLength()).append(",").append(
						entityColumn.getDecimalLenght()).append(")");
		if (StringUtil.isNotEmpty(entityColumn.getDefaultValue()))
			sb.append(" DEFAULT ").append(entityColumn.getDefaultValue());

		this.addConstraints(entityColumn, sb);
		tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * Unlike the numeric types, the default is wrapped in single quotes, e.g. "name varchar2(50)
	 * DEFAULT 'n/a'".
	 */
	public String getVarcharColumn(EntityProperty entityColumn) {
		StringBuffer sb = null;
		String tmp = null;
		sb = new StringBuffer();

		sb.append(entityColumn.getColumnName()).append(" varchar2").append("(");

		sb.append(entityColumn.getLength()).append(")");

		if (StringUtil.isNotEmpty(entityColumn.getDefaultValue()))
			sb.append(" DEFAULT '").append(entityColumn.getDefaultValue())
					.append("'");

		this.addConstraints(entityColumn, sb);
		tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * Fixed-length CHAR(n) with a quoted default, built the same way as varchar.
	 */
	public String getCharColumn(EntityProperty entityColumn) {
		StringBuffer sb = null;
		String tmp = null;
		sb = new StringBuffer();

		sb.append(entityColumn.getColumnName()).append(" CHAR").append("(");

		sb.append(entityColumn.getLength()).append(")");

		if (StringUtil.isNotEmpty(entityColumn.getDefaultValue()))
			sb.append(" DEFAULT '").append(entityColumn.getDefaultValue())
					.append("'");

		this.addConstraints(entityColumn, sb);
		tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * CLOB takes no length; a given default is written as a quoted string literal.
	 */
	public String getTextColumn(EntityProperty entityColumn) {
		StringBuffer sb = null;
		String tmp = null;
		sb = new StringBuffer();

		sb.append(entityColumn.getColumnName()).append(" CLOB");

		if (StringUtil.isNotEmpty(entityColumn.getDefaultValue()))
			sb.append(" DEFAULT '").append(entityColumn.getDefaultValue())
					.append("'");

		this.addConstraints(entityColumn, sb);
		tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * BLOB gets neither a length nor a default, only constraints.
	 */
	public String getBlobColumn(EntityProperty entityColumn) {
		StringBuffer sb = null;
		String tmp = null;
		sb = new StringBuffer();
		sb.append(entityColumn.getColumnName()).append(" BLOB");
		this.addConstraints(entityColumn, sb);
		tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * Returns a fragment with a leading comma, such as ",PRIMARY KEY (id)", so it can be appended
	 * after the column list; when the property is not a key the result is empty. No identity or
	 * sequence is set up here.
	 */
	public String getGeneratorColumn(EntityProperty entityColumn) {
		StringBuffer sb = new StringBuffer();
		if (entityColumn.isPk()) {
			sb.append(",PRIMARY KEY (").append(entityColumn.getColumnName())
					.append(")");
		}
		String tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * Oracle table DDL here carries no charset clause.
	 */
	public String getCharset() {
		return "";
	}

	public String getTableComment(Entity entity) {
		// Single quotes in the comment are doubled so the literal stays closed: O'Neil is written
		// as 'O''Neil'.
		return "COMMENT ON TABLE " + entity.getTableName() + " IS '" + StringUtil.replace(entity.getComment(), "'", "''") + "'";
	}
	
	@Override
    public String getColumnComment(Entity entity, EntityProperty entityProperty) {
        // Same quoting as the table comment, with the column addressed as table.column.
        return "COMMENT ON COLUMN " + entity.getTableName() + "."+ entityProperty.getColumnName()+ " IS '" + StringUtil.replace(entityProperty.getComment(), "'", "''") + "'";
	}
	
	/**
	 * Builds ALTER TABLE ... ADD col TYPE(len) DEFAULT v. With a comment, a second statement is
	 * joined by ';', e.g. "ALTER TABLE T ADD C VARCHAR2(20);COMMENT ON COLUMN T.C IS 'x'", so the
	 * caller receives both statements in one string.
	 */
	@Override
	public String addColumn(String tableName, String columnName,ColumnType columnType, String length, String defaultValue, String comment) {

		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ").append(tableName).append(" ADD ");
		sb.append(columnName).append(" ").append(toSqlType(columnType));

		// The size text comes from SqlUtil for this column type; an empty result leaves the type
		// without parentheses.
		String sqlLength = SqlUtil.fixLengthAndDecimal(columnType, length);
		if (StringUtil.isNotEmpty(sqlLength)) {
			sb.append("(").append(sqlLength).append(")");
		}
		// 列默认值
        if (StringUtil.isNotEmpty(defaultValue)) {
			// The default goes through quoteValue with the column type rather than being appended
			// raw.
			sb.append(" DEFAULT ").append(quoteValue(columnType, defaultValue));
		}
		// 列备注
		if (StringUtil.isNotEmpty(comment)) {
		    // Temporary Entity and EntityProperty objects carry only the table name, column name
		    // and comment that getColumnComment reads.
		    Entity entity = new Entity();
            entity.setTableName(tableName);
            EntityProperty entityProperty = new EntityProperty();
            entityProperty.setColumnName(columnName);
            entityProperty.setComment(comment);
            sb.append(SQL_END_DELIMITER).append(getColumnComment(entity, entityProperty));
        }

		String tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}

	/**
	 * Emits the RENAME COLUMN statement plus an optional comment; the comment targets the new name
	 * because it runs after the rename.
	 */
	@Override
	public String renameColumn(String tableName,String oldColumnName, String newColumnName, ColumnType columnType,String length, String defaultValue, String comment) {
		StringBuffer sb = new StringBuffer();
		sb.append("ALTER TABLE ").append(tableName).append(" RENAME COLUMN ");
		sb.append(oldColumnName).append(" TO ").append(newColumnName);
        // 列备注
        if (StringUtil.isNotEmpty(comment)) {
            Entity entity = new Entity();
            entity.setTableName(tableName);
            EntityProperty entityProperty = new EntityProperty();
            entityProperty.setColumnName(newColumnName);
            entityProperty.setComment(comment);
            sb.append(SQL_END_DELIMITER).append(getColumnComment(entity, entityProperty));
        }

		String tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}
	
	@Override
	public String modifyColumn(String tableName,String columnName, ColumnType columnType, String length,String defaultValue, String comment) 
	{
		StringBuffer sb = new StringBuffer();
		// MODIFY restates the type, size and default of the existing column; the comment step
		// works as in addColumn.
		sb.append("ALTER TABLE ").append(tableName).append(" MODIFY ");
		sb.append(columnName).append(" ").append(toSqlType(columnType));
		String sqlLength = SqlUtil.fixLengthAndDecimal(columnType, length);
		if (StringUtil.isNotEmpty(sqlLength)) {
			sb.append("(").append(sqlLength).append(")");
		}
        // 列默认值
        if (StringUtil.isNotEmpty(defaultValue)) {
            sb.append(" DEFAULT ").append(quoteValue(columnType, defaultValue));
        }
        // 列备注
        if (StringUtil.isNotEmpty(comment)) {
            Entity entity = new Entity();
            entity.setTableName(tableName);
            EntityProperty entityProperty = new EntityProperty();
            entityProperty.setColumnName(columnName);
            entityProperty.setComment(comment);
            sb.append(SQL_END_DELIMITER).append(getColumnComment(entity, entityProperty));
        }

		String tmp = sb.toString();
		StringUtil.cleanStringBuffer(sb);
		return tmp;
	}
	
	/**
	 * 删除表
	 */
	public String dropTable(String tableName) {
		// PURGE drops the table without moving it to the recycle bin.
		return super.dropTable(tableName) + " PURGE";
	}

	/**
	 * Returns a query over the current user's tables with a :name parameter that the caller binds.
	 * LIKE is used when a LikeType is given, equality otherwise, and there is no filter when
	 * likeName is empty. Any wildcards must already be in the bound value.
	 */
	public String tables(String likeName, LikeType like) {
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT table_name FROM user_tables WHERE 1=1");
		if (StringUtil.isNotEmpty(likeName) && like != null)
			sb.append(" AND table_name LIKE :name");
		else if (StringUtil.isNotEmpty(likeName))
			sb.append(" AND table_name = :name");
		return sb.toString();
	}
	
	@Override
	public String columns(String tableName) {
		// tableName is not inserted into the text; the caller binds :name. For NUMBER columns the
		// length is the precision when set, otherwise the data length. nullable and pk come back
		// as '0' or '1', with pk '1' when the column belongs to the table's primary key
		// constraint. Rows follow column order.
		final String sql = "select\r\n"
				+ "       a.COLUMN_NAME as \"name\",\r\n"
				+ "       a.DATA_TYPE as \"type\",\r\n"
				+ "       case  \r\n"
				+ "         when a.DATA_TYPE = 'NUMBER' then\r\n"
				+ "           case when a.Data_Precision is null then\r\n"
				+ "             a.Data_Length\r\n"
				+ "             else \r\n"
				+ "               a.Data_Precision\r\n"
				+ "               end \r\n"
				+ "         else\r\n"
				+ "          a.Data_Length\r\n"
				+ "       end as \"length\",\r\n"
				+ "       a.data_scale as \"decimal\",\r\n"
				+ "       case when a.nullable = 'N' then  '0' else '1' end as \"nullable\",\r\n"
				+ "       a.data_default as \"defaultVal\",\r\n"
				+ "       case\r\n"
				+ "          when (select count(*) from user_cons_columns c \r\n"
				+ "            where c.table_name=a.TABLE_NAME and c.column_name=a.COLUMN_NAME and c.constraint_name=\r\n"
				+ "                (select d.constraint_name from user_constraints d where d.table_name=c.table_name and d.constraint_type   ='P')\r\n"
				+ "                 )>0 then '1' else '0' end as \"pk\",\r\n"
				+ "       b.comments as \"desc\"\r\n"
				+ "  from USER_TAB_COLS a,\r\n"
				+ "       sys.user_col_comments b\r\n"
				+ " where a.table_name = b.table_name      \r\n"
				+ "       and b.COLUMN_NAME = a.COLUMN_NAME       \r\n"
				+"       and a.Table_Name=:name\r\n"
				+ "       order by a.COLUMN_ID";
		return sql;
	}
	
	/**
	 * 转为支持的sql类型
	 */
	private String toSqlType(ColumnType type) {
		String sqlType = null;
		// A ColumnType with no case here returns null, and a null type throws NullPointerException
		// at the switch.
		switch(type){
			case DATE:
				sqlType = "DATE";
				break;
			// Several logical types collapse to one Oracle type: every numeric kind to NUMBER, and
			// TEXT and JSON to CLOB.
			case DATETIME:
				sqlType = "DATE";
				break;
			case INT:
				sqlType = "NUMBER";
				break;
			case BIGINT:
			    sqlType = "NUMBER";
			    break;
			case NUMERIC:
			    sqlType = "NUMBER";
			    break;
			case DOUBLE:
			    sqlType = "NUMBER";
			    break;
			case FLOAT:
				sqlType = "NUMBER";
				break;
			case VARCHAR:
			    sqlType = "VARCHAR2";
			    break;
			case CHAR:
			    sqlType = "CHAR";
			    break;
			case TEXT:
				sqlType = "CLOB";
				break;
			case BLOB:
				sqlType = "BLOB";
				break;
			case JSON:
			    sqlType = "CLOB";
			    break;
		}
		return sqlType;
	}

}
