/*
 * Turns SQL text and entity metadata into SQL Server statements: paging wrappers, column
 * definitions, extended-property comments, ALTER statements and catalog queries. getLimitString
 * hides :name parameters behind numbered placeholders, adds TOP when the outer query sorts,
 * numbers rows with ROW_NUMBER in a wrapping query and filters them inside a WITH block.
 * indexOfKeyword and indexOfOutsideParens find keywords at parenthesis depth zero so that
 * subqueries are skipped, and addTopExpression and fillAliasInSelectClause edit the StringBuilder
 * they are given in place. The column builders append the type, an optional DEFAULT and whatever
 * addConstraints adds. addColumn, renameColumn and modifyColumn can join several statements with
 * ';' in one string.
 */
package com.eldero.common.util.jdbc;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.annotation.GeneratorType;
import com.eldero.common.basedao.Entity;
import com.eldero.common.basedao.EntityProperty;
import com.eldero.common.basedao.LikeType;
import com.eldero.common.util.StringUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;

/**
 * aliasPattern finds a whitespace, an optional case-insensitive "as" and a second whitespace,
 * followed by text to the end. namedParameterPattern matches a colon plus any run of word
 * characters, including none.
 */
public class SQLServerDialect extends AbsDialect implements Dialect {
	// 通常情况下，我们写的 SQL 语句都不会有字段别名，先以 as 分割
	// 但是也不免出现例外的情况，比如：“count(hello) as ccc”
	// 或者 substring(hello,3,4) ddd，字段别名中带空格，所以需要单独考虑
	private static final Pattern aliasPattern = Pattern.compile("(?i)\\s(as)?\\s(.)+$");
	// 匹配:param形式的参数
	private static final Pattern namedParameterPattern = Pattern.compile(":\\w*", Pattern.CASE_INSENSITIVE);
	
	/**
	 * Set to true by addTopExpression and otherwise changed only through setTopAdded;
	 * getLimitString does not read it.
	 */
	private boolean topAdded;
	/**
	 * Starts true; the shown code only reads and writes it through its accessors.
	 */
	private boolean hasOffset = true;
	
	/**
	 * These paging capability flags are all fixed to true for this dialect.
	 */
	@Override
	public boolean supportsLimit() {
		return true;
	}

	public boolean useMaxForLimit() {
		return true;
	}

	public boolean supportsLimitOffset() {
		return true;
	}

	public boolean supportsVariableLimit() {
		return true;
	}
	
	public boolean isTopAdded() {
		return topAdded;
	}

	public void setTopAdded(boolean topAdded) {
		this.topAdded = topAdded;
	}
	
	public boolean isHasOffset() {
		return hasOffset;
	}

	public void setHasOffset(boolean hasOffset) {
		this.hasOffset = hasOffset;
	}

	/**
	 * Turns a 0-based row offset into SQL Server's 1-based row number, so 0 becomes 1;
	 * getLimitString applies the same offset + 1 in its WHERE clause.
	 */
	public int convertToFirstRowValue(int rowNumber) {
		return rowNumber + 1;
	}
	
	/**
	 * The ORDER BY inside the parenthesised subquery is at depth 1 and is ignored, while the final
	 * "order by dd" is at depth 0. So TOP(21) goes after the first select, and rows numbered 2 to
	 * 21 are kept.
	 */
	public static void main(String[] args) {
		String sql = "select iid tt,name jj from bb, (select * from cc order by hh) yy order by dd";
		SQLServerDialect ll = new SQLServerDialect();
		System.out.println(ll.getLimitString(sql,1,20));
	}

	/**
	 * Wraps sql so that only rows offset+1 to offset+limit come back; e.g. offset 20 and limit 10
	 * keep rows 21 to 30 and add TOP(30) when the query ends in ORDER BY. Each returned row also
	 * carries the __hibernate_row_nr__ column, because the final SELECT uses *.
	 */
	@Override
	public String getLimitString(String sql, int offset, int limit) {
		// Named parameters are swapped for {0}, {1}, ... placeholders while the paging text is
		// built, and restored at the end by replaceEach; e.g. ":userId"
		// becomes "{0}" and comes back unchanged.
		Matcher matcher = namedParameterPattern.matcher(sql);
		StringBuffer newSql = new StringBuffer();
		// 匹配结果，key的命名规则：{匹配的顺序}
		// 如：{0}、{1}、{2}...
		Map<String, String> matchResultMap = new HashMap<String, String>(3);
		// Counts matches so that each named parameter, even a repeated one, gets its own {n} key.
		int placeholderIndex = 0;
		// 开始寻找结果
		while(matcher.find()) {// 如果sql语句中有:param的形式，将其替换成占位符
			// The key must equal the replacement text appended on the next line, or replaceEach
			// could not find it again.
			matchResultMap.put(new StringBuilder("{").append(placeholderIndex).append("}").toString(), matcher.group());
			matcher.appendReplacement(newSql, new StringBuilder("{").append(placeholderIndex).append("}").toString());
			placeholderIndex++;
		}
		// Copies the text after the last parameter; without this the tail of the query would be
		// lost.
		matcher.appendTail(newSql);
		// 变对象
	    StringBuilder pagingBuilder = new StringBuilder(newSql.toString());
	    // 去除查询sql中最后的分号
	    if (pagingBuilder.charAt(pagingBuilder.length()-1) == ';') {
	    	// Only one trailing ';' is removed, and only when it is the very last character; an
	    	// empty sql makes the charAt check above throw StringIndexOutOfBoundsException.
	    	pagingBuilder.setLength(pagingBuilder.length()-1);
	    }
	    // SQL Server rejects ORDER BY inside a derived table unless TOP is given, so a top-level
	    // ORDER BY needs TOP(limit + offset), which still covers every row the WHERE range can
	    // keep. An ORDER BY found only inside parentheses is at depth above zero and is ignored.
	    if (indexOfKeyword(pagingBuilder, "order by", 0) > 0) {//括号外带order by 时
	    	addTopExpression(pagingBuilder, limit + offset);//添加TOP(n)
	    }
		// This must run after addTopExpression, because TOP is placed after the first depth-zero
		// select, and once wrapped that would be the outer SELECT.
		encloseWithOuterQuery(pagingBuilder);//添加分页关键字：ROW_NUMBER() OVER (ORDER BY CURRENT_TIMESTAMP)
	    // The CTE lets the outer WHERE filter on the row-number alias, which cannot be referenced
	    // in the WHERE of the SELECT that defines it.
	    pagingBuilder.insert(0, "WITH query AS (").append(") SELECT ").append("*").append(" FROM query ");
        // Both bounds are inclusive: offset 1 and limit 20 give >= 2 and <= 21. A limit + offset
        // beyond Integer.MAX_VALUE wraps to a negative bound.
        pagingBuilder.append("WHERE __hibernate_row_nr__ >= ").append(offset + 1).append(" AND __hibernate_row_nr__ <= ").append(limit + offset);//分页
		// 将占位符替换回原来的命名参数
        return StringUtils.replaceEach(pagingBuilder.toString(), matchResultMap.keySet().toArray(new String[0]), matchResultMap.values().toArray(new String[0]));
	}
	
    /**
     * Walks the top-level select list from the first depth-zero "select " to the following "from".
     * Each expression without an alias gets one from StringHelper.generateAlias, using prefix
     * "page" and a running counter. Returns the aliases joined with ", ", or "*" if any item is a
     * wildcard. The first expression starts at the select keyword itself.
     */
    protected String fillAliasInSelectClause(StringBuilder sql) {
        List aliasList = new LinkedList();
        int startPos = indexOfOutsideParens(sql, "select ", 0);
        int endPos = indexOfKeyword(sql, "from", startPos);
        int nextComma = startPos;
        int prevComma = startPos;
        int unique = 0;
        boolean selectsMultipleColumns = false;
        // Loops over top-level commas; a comma past endPos belongs to a later clause, such as the
        // comma in "from bb, cc", and ends the loop.
        while (nextComma != -1) {
            prevComma = nextComma;
            nextComma = indexOfOutsideParens(sql, ",", nextComma);
            if (nextComma > endPos) {
                break;
            }
            if (nextComma != -1) {
                // process comma
                String expression = sql.substring(prevComma, nextComma);
                if (isWildcardColumn(expression)) {
                	selectsMultipleColumns = true; 
                } else {
                    String alias = extractAlias(expression);
                    if (alias == null) {
                        // replace the expression without an alias by a column probably uniquely named
                        alias = StringHelper.generateAlias("page", unique);//生成唯一的字段逻辑名称
                        // Inserts the alias right before the comma, then shifts nextComma and
                        // endPos by the inserted length so both still point at the same text.
                        sql.insert(nextComma, new StringBuilder(" as ").append(alias).toString());
                        nextComma += (new StringBuilder(" as ").append(alias).toString().length());
                        unique++;
                        endPos += (new StringBuilder(" as ").append(alias).toString().length());
                    }
                    aliasList.add(alias);
                }
                // Steps past the comma so the next search does not find it again, and the next
                // expression begins just after it.
                nextComma++;
            }
        }
        // "from" is searched again because the insertions above moved it.
        int lastComma = indexOfKeyword(sql, "from", startPos);
        // now process the last column
        String expression = sql.substring(prevComma, lastComma);
        if (isWildcardColumn(expression)) {
        	selectsMultipleColumns = true;
        } else {
	        String alias = extractAlias(expression);
	        if (alias == null) {
	            alias = StringHelper.generateAlias("page", unique);
	            // lastComma points at the f of from, so inserting at lastComma - 1 puts the alias
	            // before the whitespace that precedes from.
	            sql.insert(lastComma - 1, new StringBuilder(" as ").append(alias).toString());
	        }
	        aliasList.add(alias);
        }
        // One wildcard anywhere makes the result "*", since the expanded column names cannot be
        // listed from the text.
        if (selectsMultipleColumns) {
        	return "*";
        } else {
        	return StringHelper.join(", ", aliasList.iterator());
        }
    }
    
    /**
     * Keeps only the last whitespace-separated token, so "select t.*" yields "t.*" and counts as a
     * wildcard, while "count(*) c" yields "c" and does not.
     */
    private boolean isWildcardColumn(String selectColumn) {
    	String columnName = selectColumn.trim().replaceFirst("(?i)(.)*\\s", "");
    	if ("*".equals(columnName) || columnName.endsWith(".*")) {
    		return true;
    	}
		return false;
	}
    
    /**
     * Strips everything up to the last " as " from the matched tail and trims the rest, or returns
     * null when the pattern finds nothing. For example, "count(hello) as ccc" gives the tail " as
     * ccc" and then "ccc".
     */
    private String extractAlias(String selectColumn) {
    	System.out.println(selectColumn);
    	Matcher matcher = aliasPattern.matcher(selectColumn);
    	if(matcher.find()) {
    		String result = matcher.group(0);
    		return result.replaceFirst("(?i)(.)*\\sas\\s", "").trim();
    	}
    	return null;
	}

    /**
     * ROW_NUMBER requires an ORDER BY; CURRENT_TIMESTAMP has the same value for every row, so it
     * imposes no sort of its own.
     */
    protected void encloseWithOuterQuery(StringBuilder sql) {
        sql.insert(0, "SELECT inner_query.*, ROW_NUMBER() OVER (ORDER BY CURRENT_TIMESTAMP) as __hibernate_row_nr__ FROM ( ");
        sql.append(" ) inner_query ");
    }

    /**
     * Inserts " TOP(n)" directly after a depth-zero "distinct" when there is one, since TOP must
     * follow DISTINCT; otherwise it goes right after the first depth-zero "select". For example,
     * "select distinct a" becomes "select distinct TOP(30) a".
     */
    protected void addTopExpression(StringBuilder sql, int top) {
        	int distinctStartPos = indexOfKeyword(sql, "distinct", 0);
	        if (distinctStartPos > 0) {
	        	sql.insert(distinctStartPos+"distinct".length(), new StringBuilder(" TOP(").append(top).append(")").toString());
	        } else {
	        	// Adding "select".length() rather than the pattern length makes TOP land before
	        	// the space that followed select. A missing select returns -1, which puts TOP at
	        	// index 5.
	        	int selectEndPos = indexOfOutsideParens(sql, "select ", 0) + "select".length();
	        	sql.insert(selectEndPos, new StringBuilder(" TOP(").append(top).append(")").toString());
	        }
	    topAdded = true;
    }

    /**
     * The keyword must be surrounded by whitespace, and its words may be separated by any
     * whitespace; the returned index skips the leading whitespace character, and -1 means not found.
     */
    private static int indexOfKeyword(StringBuilder sql, String keyword, int fromIndex) {
        // Builds a case-insensitive regex on each call, so "order by" becomes \sorder\s+by\s.
        // Depth is counted from fromIndex up to each match, so text between matches is scanned
        // once, and parentheses inside quoted literals count too.
        Matcher matcher = Pattern.compile(new StringBuilder("\\s").append(keyword.replace(" ", "\\s+")).append("\\s").toString(), Pattern.CASE_INSENSITIVE).matcher(sql);
        int depth = 0;
        int scanned = fromIndex;
        int startIndex = fromIndex;
        while (matcher.find(startIndex)) {
            for (; scanned < matcher.start(); scanned++) {
                char ch = sql.charAt(scanned);
                if (ch == '(') {
                	depth++;
                } else if (ch == ')') {
                	depth--;
                }
            }
            if (depth == 0) {
                return matcher.start() + 1;
            }
            // Resumes after the trailing whitespace of the rejected match; depth carries over
            // because scanned continues from where it stopped.
            startIndex = matcher.end();
        }
        return -1;
    }

    /**
     * Plain substring search over a lower-cased copy, so pattern must be given in lower case.
     * Returns the first occurrence at depth zero counting from fromIndex, or -1. The characters of
     * pattern itself are skipped when counting depth.
     */
    private static int indexOfOutsideParens(StringBuilder sql, String pattern, int fromIndex) {
        String lcSql = sql.toString().toLowerCase();
        int depth = 0;
        int startIndex = fromIndex;
        int length = lcSql.length();
        int patternLength = pattern.length();
        do {
            int matchIndex = lcSql.indexOf(pattern, startIndex);
            if (matchIndex == -1) {
                break;
            }
            for (int i = startIndex; i < matchIndex; i++) {
                char ch = sql.charAt(i);
                if (ch == '(') {
                	depth++;
                } else if (ch == ')') {
                	depth--;
                }
            }
            startIndex = matchIndex + patternLength;
            if (depth == 0) {
                return matchIndex;
            }
            if (startIndex >= length) {
                break;
            }
        } while (true);
        return -1;
    }
	
	
	
	/**
	 * DATE and DATETIME properties both map to DATETIME, with the text from addConstraints
	 * following the type.
	 */
	@Override
	public String getDateTimeColumn(EntityProperty property) {
		StringBuffer sql = null;
		sql = new StringBuffer();
		sql.append(property.getColumnName()).append(" DATETIME");
		addConstraints(property, sql);
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String getDateColumn(EntityProperty property) {
		StringBuffer sql = null;
		sql = new StringBuffer();
		sql.append(property.getColumnName()).append(" DATETIME");
		addConstraints(property, sql);
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String getIntColumn(EntityProperty property) {
		StringBuffer sql = null;
		sql = new StringBuffer();
		sql.append(property.getColumnName()).append(" INT");
		// The default is appended unquoted, so it must already be a valid numeric literal.
		if(StringUtil.isNotEmpty(property.getDefaultValue())) {
			sql.append(new StringBuilder(" DEFAULT ").append(property.getDefaultValue()).toString());
		}
		addConstraints(property, sql);
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String getBigIntColumn(EntityProperty property) {
		StringBuffer sql = null;
		sql = new StringBuffer();
		sql.append(property.getColumnName()).append(" BIGINT");
		if(StringUtil.isNotEmpty(property.getDefaultValue())) {
			sql.append(new StringBuilder(" DEFAULT ").append(property.getDefaultValue()).toString());
		}
		addConstraints(property, sql);
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String getNumericColumn(EntityProperty property) {
		// NUMERIC shares DOUBLE's DECIMAL(length,decimal) form, so a length of 10 with 2 decimals
		// gives "price DECIMAL(10,2)".
		return getDoubleColumn(property);
	}

	@Override
	public String getDoubleColumn(EntityProperty property) {
		StringBuffer sql = null;
		sql = new StringBuffer();
		sql.append(property.getColumnName()).append(" DECIMAL(")
			.append(property.getLength()).append(",").append(property.getDecimalLenght()).append(")");
		if(StringUtil.isNotEmpty(property.getDefaultValue())) {
			sql.append(new StringBuilder(" DEFAULT ").append(property.getDefaultValue()).toString());
		}
		addConstraints(property, sql);
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String getFloatColumn(EntityProperty property) {
		StringBuffer sql = null;
		sql = new StringBuffer();
		sql.append(property.getColumnName()).append(" DECIMAL(")
			.append(property.getLength()).append(",").append(property.getDecimalLenght()).append(")");
		if(StringUtil.isNotEmpty(property.getDefaultValue())) {
			sql.append(new StringBuilder(" DEFAULT ").append(property.getDefaultValue()).toString());
		}
		addConstraints(property, sql);
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String getVarcharColumn(EntityProperty property) {
		StringBuffer sql = null;
		sql = new StringBuffer();
		sql.append(property.getColumnName()).append(" VARCHAR(")
			.append(property.getLength()).append(")");
		// String defaults are wrapped in single quotes exactly as given.
		if(StringUtil.isNotEmpty(property.getDefaultValue())) {
			sql.append(new StringBuilder(" DEFAULT '").append(property.getDefaultValue()).append("'").toString());
		}
		addConstraints(property, sql);
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String getCharColumn(EntityProperty property) {
		StringBuffer sql = null;
		sql = new StringBuffer();
		sql.append(property.getColumnName()).append(" char(")
			.append(property.getLength()).append(")");
		if(StringUtil.isNotEmpty(property.getDefaultValue())) {
			sql.append(new StringBuilder(" DEFAULT '").append(property.getDefaultValue()).append("'").toString());
		}
		addConstraints(property, sql);
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String getTextColumn(EntityProperty property) {
		StringBuffer sql = null;
		sql = new StringBuffer();
		sql.append(property.getColumnName()).append(" text");
		if(StringUtil.isNotEmpty(property.getDefaultValue())) {
			sql.append(new StringBuilder(" DEFAULT '").append(property.getDefaultValue()).append("'").toString());
		}
		addConstraints(property, sql);
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String getBlobColumn(EntityProperty property) {
		StringBuffer sql = null;
		sql = new StringBuffer();
		// BLOB maps to image, and no DEFAULT is ever added.
		sql.append(property.getColumnName()).append(" image");
		addConstraints(property, sql);
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	/**
	 * Returns only the suffix that follows a column type, not the column name. NATIVE gives "
	 * IDENTITY (1, 1)", other generator types give nothing, and a key column then gets " PRIMARY
	 * KEY". A null generator type makes the switch throw NullPointerException.
	 */
	@Override
	public String getGeneratorColumn(EntityProperty property) {
		StringBuffer sql = new StringBuffer();
		GeneratorType genType = property.getGeneratorType();
		switch (genType) {
			case NATIVE:
				sql.append(" IDENTITY" + " (1, 1)");
				break;
			default:
				break;
		}
		if(property.isPk()) {
			sql.append(" PRIMARY KEY");
		}
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String getCharset() {
		return "";
	}

	@Override
	public String getTableComment(Entity entity) {
		// The table name is spliced into the quoted literal as it is; single quotes in the comment
		// are doubled.
		return new StringBuilder("execute sp_addextendedproperty 'MS_Description','").append(StringUtils.replace(entity.getComment(), "'", "''"))
				.append("','user','dbo','table','").append(entity.getTableName()).append("',null,null;").toString();
	}

	/**
	 * Uses a level-2 column property under the dbo table; single quotes in the comment are
	 * doubled, while table and column names are inserted as given.
	 */
	@Override
	public String getColumnComment(Entity entity, EntityProperty property) {
		return new StringBuilder("execute sp_addextendedproperty 'MS_Description','").append(StringUtils.replace(property.getComment(), "'", "''"))
				.append("','user','dbo','table','").append(entity.getTableName()).append("','column','")
				.append(property.getColumnName()).append("';").toString();
	}

	@Override
	public String addColumn(String table, String column, ColumnType columnType, String length, String defaultValue, String comment) {
		StringBuffer sql = new StringBuffer();
		// toSqlType gives the base type; INT never gets a length suffix, and other types get one
		// only when SqlUtil.fixLengthAndDecimal returns text.
		sql.append("ALTER TABLE ").append(table).append(" ADD ").append(column).append(" ").append(toSqlType(columnType));
		if(columnType != ColumnType.INT) {
			String newSt = SqlUtil.fixLengthAndDecimal(columnType, length);
			if(StringUtil.isNotEmpty(newSt)) {
				sql.append("(").append(newSt).append(")");
			}
		}
		if(StringUtil.isNotEmpty(defaultValue)) {
			sql.append(" DEFAULT ").append(quoteValue(columnType, defaultValue));
		}
		// A comment is written as a second statement after ';', reusing getColumnComment through a
		// throwaway Entity and EntityProperty.
		if(StringUtil.isNotEmpty(comment)) {
			Entity entity = new Entity();
			entity.setTableName(table);
			EntityProperty property = new EntityProperty();
			property.setColumnName(column);
			property.setComment(comment);
			sql.append(";").append(getColumnComment(entity, property));
		}
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String renameColumn(String table, String originalColumn, String newColumn, ColumnType columnType, String length,
			String defaultValue, String comment) {
		StringBuffer sql = new StringBuffer();
		// Table t, old column a and new column b give EXEC SP_RENAME 't.[a]','b','COLUMN'. The
		// comment is attached under the new name because it runs after the rename.
		sql.append("EXEC SP_RENAME ").append("'").append(table).append(".[").append(originalColumn).append("]','")
				.append(newColumn).append("','COLUMN'");
		if(StringUtil.isNotEmpty(comment)) {
			Entity entity = new Entity();
			entity.setTableName(table);
			EntityProperty property = new EntityProperty();
			property.setColumnName(newColumn);
			property.setComment(comment);
			sql.append(";").append(getColumnComment(entity, property));
		}
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String modifyColumn(String table, String column, ColumnType columnType, String length, String defaultValue, String comment) {
		StringBuffer sql = new StringBuffer();
		sql.append("ALTER TABLE ").append(table).append(" ALTER COLUMN ").append(column).append(" ").append(toSqlType(columnType));
		if(columnType != ColumnType.INT) {
			String newSt = SqlUtil.fixLengthAndDecimal(columnType, length);
			if(StringUtil.isNotEmpty(newSt)) {
				sql.append("(").append(newSt).append(")");
			}
		}
		if(StringUtil.isNotEmpty(defaultValue)) {
			// SQL Server's ALTER COLUMN cannot set a default, so the default is added as a
			// separate ALTER TABLE ... ADD DEFAULT ... FOR statement.
			sql.append(";ALTER TABLE ").append(table).append(" ADD DEFAULT ").append(quoteValue(columnType, defaultValue)).append(" FOR ").append(column);
		}
		if(StringUtil.isNotEmpty(comment)) {
			Entity entity = new Entity();
			entity.setTableName(table);
			EntityProperty property = new EntityProperty();
			property.setColumnName(column);
			property.setComment(comment);
			// sp_addextendedproperty fails if MS_Description already exists, so any existing one
			// is dropped first.
			sql.append(";IF EXISTS (SELECT 1 FROM fn_listextendedproperty('MS_Description','user','dbo','table','").append(table)
					.append("','column','").append(column).append("')) EXEC sp_dropextendedproperty 'MS_Description','user','dbo','table','")
					.append(table).append("','column','").append(column).append("'");
			sql.append(";").append(getColumnComment(entity, property));
		}
		String sqlStr = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return sqlStr;
	}

	@Override
	public String tables(String tableName, LikeType eq) {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT name FROM sys.tables WHERE type='U'");
		// A non-null LikeType switches to LIKE, with any wildcards expected inside the bound
		// value. Without a tableName, every user table is listed.
		if(StringUtil.isNotEmpty(tableName) && eq != null) {
			sql.append(" AND name LIKE :name");
		} else if(StringUtil.isNotEmpty(tableName)) {
			sql.append(" AND name = :name");
		}
		return sql.toString();
	}

	@Override
	public String columns(String tableName) {
		// Reads the catalog for the table bound to :name. length is the precision, decimal is the
		// scale or 0, nullable and pk are '1' or '0', and desc is the column's extended property.
		// defaultVal cuts two characters off each end of the stored default text, so "((0))" gives
		// "0".
		String sql = "SELECT \r\n" + 
				"a.name as \"name\",\r\n" + 
				"b.name as \"type\",\r\n" + 
				"COLUMNPROPERTY(a.id,a.name,'PRECISION') as \"length\",\r\n" + 
				"isnull(COLUMNPROPERTY(a.id,a.name,'Scale'),0) as \"decimal\",\r\n" + 
				"(case when a.isnullable=1 then '1' else '0' end) as \"nullable\",\r\n" + 
				"(case when e.text = null then null else Substring(e.text, 3, Len(e.text)-4) end) as \"defaultVal\",\r\n" + 
				"(case when (SELECT count(*) FROM sysobjects  \r\n" + 
				"WHERE (name in (SELECT name FROM sysindexes  \r\n" + 
				"WHERE (id = a.id) AND (indid in  \r\n" + 
				"(SELECT indid FROM sysindexkeys  \r\n" + 
				"WHERE (id = a.id) AND (colid in  \r\n" + 
				"(SELECT colid FROM syscolumns WHERE (id = a.id) AND (name = a.name)))))))  \r\n" + 
				"AND (xtype = 'PK'))>0 then '1' else '0' end) as \"pk\",\r\n" + 
				"isnull(convert(varchar(255), g.[value]), null) AS \"desc\"\r\n" + 
				"FROM  syscolumns a \r\n" + 
				"left join systypes b on a.xtype=b.xusertype  \r\n" + 
				"inner join sysobjects d on a.id=d.id and d.xtype='U' and d.name<>'dtproperties' \r\n" + 
				"left join syscomments e on a.cdefault=e.id  \r\n" + 
				"left join sys.extended_properties g on a.id=g.major_id AND a.colid=g.minor_id\r\n" + 
				"left join sys.extended_properties f on d.id=f.class and f.minor_id=0\r\n" + 
				"where b.name is not null AND d.name=:name\r\n" + 
				"order by a.colorder";
		return sql;
	}

	/**
	 * Uses the same type names as the column builders above; any constant not listed leaves null.
	 */
	private String toSqlType(ColumnType columnType) {
		String sql = null;
		switch (columnType) {
			case DATE: sql = "DATETIME";break;
			case DATETIME: sql = "DATETIME"; break;
			case INT: sql = "INT";break;
			case BIGINT: sql = "BIGINT";break;
			case NUMERIC: sql = "DECIMAL";break;
			case DOUBLE: sql = "DECIMAL";break;
			case FLOAT: sql = "DECIMAL";break;
			case VARCHAR: sql = "VARCHAR";break;
			case CHAR: sql = "char";break;
			case TEXT: sql = "text";break;
			case BLOB: sql = "image";break;
			case JSON: sql = "text";break;
		}
		return sql;
	}
}
