/*
 * Turns entity column metadata and schema-change requests into KingbaseES SQL text: column
 * definitions for CREATE TABLE, ALTER TABLE statements, COMMENT ON statements and paging suffixes
 * for queries. Each column method builds the name and type, adds a DEFAULT when one is set, and
 * then passes the same buffer to addConstraints from AbsDialect. addColumn, renameColumn and
 * modifyColumn can add a COMMENT ON statement after a ";", so their result may hold two
 * statements. No state is kept between calls, and each method builds its text in a local buffer.
 */
package com.eldero.common.util.jdbc;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.basedao.Entity;
import com.eldero.common.basedao.EntityProperty;
import com.eldero.common.basedao.LikeType;
import com.eldero.common.util.StringUtil;

/**
 * @Description: KingbaseES dialect
 */
public class KingbaseESDialect extends AbsDialect implements Dialect {
	
	/**
	 * Used both to strip a trailing terminator from incoming queries and to end the paged query
	 * that getLimitString returns.
	 */
	protected static final String SQL_END_DELIMITER = ";";
	
    @Override
	public boolean supportsLimit() {
		return true;
	}
	
	/**
	 * Builds "limit offset,limit" when offset is positive and "limit n" otherwise. For example,
	 * ("select * from t;", 20, 10) gives "select * from t limit 20,10;", and offset 0 with limit
	 * 10 gives "select * from t limit 10;".
	 */
	@Override
	public String getLimitString(String querySelect, int offset,	int limit) {
		
		//sql语句末端是否带有;分号
		querySelect=this.stripTrailingSemicolon(querySelect);
		
		// The 20 extra characters of capacity leave room for the limit clause so the buffer seldom
		// has to grow.
		StringBuffer pagingSelect = new StringBuffer(
				querySelect.length() + 20);
		pagingSelect.append(querySelect);

		if (offset > 0) {
			pagingSelect.append(" limit ").append(offset)
					.append(',').append(limit)
					.append(KingbaseESDialect.SQL_END_DELIMITER);		
		} else {
			pagingSelect.append(" limit ").append(limit)
					.append(KingbaseESDialect.SQL_END_DELIMITER);
		}

		return pagingSelect.toString();
	}
	
	/**
	 * Removes a trailing ";" from the sql string.
	 */
	private String  stripTrailingSemicolon(String sql) {
		
		// Trimming comes first so that a terminator followed by whitespace is still found. A null
		// sql fails here with a NullPointerException.
		String rs = sql.trim();
		
		// Only one terminator is removed: "a;;" becomes "a;", and "select 1 ;" becomes "select 1 "
		// with its inner space kept.
		if(rs.endsWith(SQL_END_DELIMITER)) {
			rs = rs.substring(0, rs.length() - SQL_END_DELIMITER.length());
		}
		
		return rs;
		
	}
	
    /** 
	* @Description: datetime column
    */ 
    @Override
	public String getDateTimeColumn(EntityProperty field){
		
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		sb.append(field.getColumnName()).append(" TIMESTAMP");
	    // Constraints are appended after the type because addConstraints writes into the same
	    // buffer. DATETIME maps to TIMESTAMP, and no DEFAULT is written for this type.
	    addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	} 
	
    /** 
	* @Description: date column
    */ 
    @Override
	public String getDateColumn(EntityProperty field){
		
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		sb.append(field.getColumnName()).append(" DATE");
		addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}
	
    /** 
	* @Description: int column
    */
    @Override
	public String getIntColumn(EntityProperty field){
		
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		sb.append(field.getColumnName()).append(" INTEGER");
		// Numeric defaults are appended without quotes, so the stored default text must already be
		// a valid SQL literal or expression.
		if(StringUtil.isNotEmpty(field.getDefaultValue())) {
			sb.append(" DEFAULT " + field.getDefaultValue());
		}
		addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}

    /** 
	* @Description: BigInt column
    */
    @Override
	public String getBigIntColumn(EntityProperty field){
		
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		sb.append(field.getColumnName()).append(" BIGINT");
		if(StringUtil.isNotEmpty(field.getDefaultValue())) {
			sb.append(" DEFAULT " + field.getDefaultValue());
		}
		addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}
	
	/** 
	* @Description: 指定精度的decimal column
    */
    @Override
	public String getNumericColumn(EntityProperty field){
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		// Length is the precision and getDecimalLenght is the scale. For example, column price
		// with length 10 and scale 2 gives "price NUMERIC(10,2)".
		sb.append(field.getColumnName()).append(" NUMERIC(").append(field.getLength()).append(",").append(field.getDecimalLenght()).append(")");
		if(StringUtil.isNotEmpty(field.getDefaultValue())) {
			sb.append(" DEFAULT " + field.getDefaultValue());
		}
		addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}

    /** 
	* @Description: double column
    */
    @Override
	public String getDoubleColumn(EntityProperty field){
		
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		// double 没有精度设置
		sb.append(field.getColumnName()).append(" DOUBLE");
		if(StringUtil.isNotEmpty(field.getDefaultValue())) {
			sb.append(" DEFAULT " + field.getDefaultValue());
		}
		addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}
	
	
    /** 
	* @Description: float column
    */
    @Override
	public String getFloatColumn(EntityProperty field){
		
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		// float 没有精度设置
		sb.append(field.getColumnName()).append(" FLOAT");
		if(StringUtil.isNotEmpty(field.getDefaultValue())) {
			sb.append(" DEFAULT " + field.getDefaultValue());
		}
		addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}

	
    /** 
	* @Description: varchar column
    */
    @Override
	public String getVarcharColumn(EntityProperty field){
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		sb.append(field.getColumnName()).append(" VARCHAR(").append(field.getLength()).append(")");
		if(StringUtil.isNotEmpty(field.getDefaultValue())) {
			// Character defaults are wrapped in single quotes exactly as given. A default of N
			// becomes DEFAULT 'N'.
			sb.append(" DEFAULT '").append(field.getDefaultValue()).append("'");
		}
		addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}

	/** 定长字符串 */
    @Override
	public String getCharColumn(EntityProperty field){
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		// CHAR uses the same length and quoted-default handling as VARCHAR; only the type keyword
		// differs.
		sb.append(field.getColumnName()).append(" CHAR(").append(field.getLength()).append(")");
		if(StringUtil.isNotEmpty(field.getDefaultValue())) {
			sb.append(" DEFAULT '").append(field.getDefaultValue()).append("'");
		}
		addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}

	
    /** 
	* @Description: TEXT column
    */
    @Override
	public String getTextColumn(EntityProperty field){
		
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		sb.append(field.getColumnName()).append(" TEXT");
		if(StringUtil.isNotEmpty(field.getDefaultValue())) {
			sb.append(" DEFAULT '").append(field.getDefaultValue()).append("'");
		}
		addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}

	
    /** 
	* @Description: Blob column
    */
    @Override
	public String getBlobColumn(EntityProperty field){
		
		StringBuffer sb = null;
		
		sb = new StringBuffer();
		
		// As with dates, no DEFAULT is written for BLOB columns.
		sb.append(field.getColumnName()).append(" BLOB");
		addConstraints(field,  sb);

		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}
	
    /** 
	* @Description: GeneratorType
    */
    @Override
	public String getGeneratorColumn(EntityProperty field)
	{
        // Returns a fragment that is appended after a column definition, so each part starts with
        // a space or a comma. A NATIVE primary key named id gives " IDENTITY (1, 1),PRIMARY KEY
        // (id)", while a non-NATIVE column that is not a key gives an empty string.
        StringBuffer sb = new StringBuffer();
		
        // Only NATIVE adds text. Every other generator type reaches the empty default and
        // contributes nothing.
        switch(field.getGeneratorType()){
		
		      case NATIVE: sb.append(" IDENTITY (1, 1)");     
		      default:
		}
		
	    if(field.isPk()) {
	    	
            sb.append(",PRIMARY KEY (").append(field.getColumnName()).append(")");
	    }
		
		String rs = sb.toString();
		
        StringUtil.cleanStringBuffer(sb);

		return rs;	
	}
	
	@Override
	public String addColumn(String tableName, String columnName,
			ColumnType columnType, String columnLength, String defaultValue, String comment) {
		
        StringBuffer sb = new StringBuffer();
		
		sb.append("ALTER TABLE ").append(tableName)
		.append(" ADD COLUMN ")
		.append(columnName)
		.append(" ")
		.append(this.toColumnTypeName(columnType));
		
		// The type keyword comes from toColumnTypeName, and any length or scale from SqlUtil is
		// added in parentheses right after it, giving for example "VARCHAR(50)".
		String specVal = SqlUtil.fixLengthAndDecimal(columnType, columnLength);
		
		if(StringUtil.isNotEmpty(specVal)) {
			sb.append("(").append(specVal).append(")");
		}
		
		if(StringUtil.isNotEmpty(defaultValue)) {
			// Defaults here go through quoteValue with the column type, unlike the create-time
			// methods, which choose quoting per method.
			sb.append(" DEFAULT ").append(this.quoteValue(columnType, defaultValue));
		}
		
		if(StringUtil.isNotEmpty(comment)) {
			
			// A throwaway Entity and EntityProperty carry only the table name, column name and
			// comment that getColumnComment reads.
			Entity entity = new Entity();
			entity.setTableName(tableName);
			
			EntityProperty ep = new EntityProperty();
			ep.setColumnName(columnName);
			ep.setComment(comment);
			
			// The ";" separates the ALTER TABLE from the COMMENT ON statement, so whoever runs
			// this string must allow more than one statement.
			sb.append(";").append(getColumnComment(entity, ep));
			
		}
		
		String rs = sb.toString();
		
		StringUtil.cleanStringBuffer(sb);
		
		return rs;
	}

	@Override
	public String renameColumn(String tableName, String oldName, String newName, ColumnType columnType, String columnLength, String defaultValue, String comment) {
		
        StringBuffer sb = new StringBuffer();
		
		sb.append("ALTER TABLE ").append(tableName)
		.append(" RENAME COLUMN ")
		.append(oldName)
		.append(" TO ")
		.append(newName);
		
		if(StringUtil.isNotEmpty(comment)) {
			
			Entity entity = new Entity();
			entity.setTableName(tableName);
			
			EntityProperty ep = new EntityProperty();
			// The comment is attached to newName because, once the rename runs, the old name no
			// longer exists on the table.
			ep.setColumnName(newName);
			ep.setComment(comment);
			
			sb.append(";").append(getColumnComment(entity, ep));
		}
		
		String rs = sb.toString();
		
		StringUtil.cleanStringBuffer(sb);
		
		return rs;
	}
	
	@Override
	public String modifyColumn(String tableName, String columnName,
			ColumnType columnType, String columnLength, String defaultValue, String comment) {
		
        StringBuffer sb = new StringBuffer();
		
		// Uses ALTER COLUMN followed directly by the type keyword, with the same length, default
		// and comment handling as addColumn.
		sb.append("ALTER TABLE ").append(tableName)
		.append(" ALTER COLUMN ")
		.append(columnName)
		.append(" ")
		.append(this.toColumnTypeName(columnType));
		
		String specVal = SqlUtil.fixLengthAndDecimal(columnType, columnLength);
		
		if(StringUtil.isNotEmpty(specVal)) {
			sb.append("(").append(specVal).append(")");
		}
		
		if(StringUtil.isNotEmpty(defaultValue)) {
			sb.append(" DEFAULT ").append(this.quoteValue(columnType, defaultValue));
		}
		
		if(StringUtil.isNotEmpty(comment)) {
			
			Entity entity = new Entity();
			entity.setTableName(tableName);
			
			EntityProperty ep = new EntityProperty();
			ep.setColumnName(columnName);
			ep.setComment(comment);
			
			sb.append(";").append(getColumnComment(entity, ep));
			
		}
		
		String rs = sb.toString();
		
		StringUtil.cleanStringBuffer(sb);
		
		return rs;
	}

	@Override
	public String tables(String tableName, LikeType matchType) {
		
		return null;
	}

	@Override
	public String columns(String tableName) {
		
		return null;
	}

	@Override
	public String getCharset() {

		return "";
	}

	/**
	 * For example, a table comment of it's becomes IS 'it''s'.
	 */
	@Override
	public String getTableComment(Entity entity) {
		// The table comment is placed between single quotes, with its own single quotes doubled.
		return new StringBuilder("COMMENT ON TABLE ")
				.append(entity.getTableName())
				.append(" IS '")
				.append(StringUtil.replace(entity.getComment(), "'", "''"))
				.append("'")
				.toString();
	}

	@Override
	public String getColumnComment(Entity entity, EntityProperty field) {
		// The column is qualified as table.column. Quotes inside the comment are doubled, as in
		// the table comment.
		return new StringBuilder("COMMENT ON COLUMN ")
				.append(entity.getTableName())
				.append('.')
				.append(field.getColumnName())
				.append(" IS '")
				.append(StringUtil.replace(field.getComment(), "'", "''"))
				.append("'")
				.toString();
	}
	
	/**
	 * Maps the abstract type to the keyword used by addColumn and modifyColumn. Both TEXT and JSON
	 * become CLOB here, whereas getTextColumn writes TEXT.
	 */
	private String toColumnTypeName (ColumnType type) {
		
		String typeName = null;
		
		// A null type makes this switch throw a NullPointerException.
		switch(type) {
		
		  case DATE:
			  typeName = "DATE";
			  break;
		 
		  case DATETIME:
			  typeName = "TIMESTAMP";
			  break;
		
		  case INT:
			  typeName = "INTEGER";
			  break;
			  
		  case BIGINT:
			  typeName = "BIGINT";
			  break;
		  
		  case NUMERIC:
			  typeName = "NUMERIC";
			  break;
		  
		  case DOUBLE:
			  typeName = "DOUBLE";
			  break;
			  
		  case FLOAT:
			  typeName = "FLOAT";
			  break;
		  
		  case VARCHAR:
			  typeName = "VARCHAR";
			  break;
			  
		  case CHAR:
			  typeName = "CHAR";
			  break;
			  
		  case TEXT:
			  typeName = "CLOB";
			  break;
			  
		  case BLOB:
			  typeName = "BLOB";
			  break;
			  
		  case  JSON:
			  typeName = "CLOB";
			  break;
			  
		  // Any constant not listed leaves typeName null, and the caller then appends the text
		  // "null".
		  default:
		}
		
		return typeName;
	}


}
