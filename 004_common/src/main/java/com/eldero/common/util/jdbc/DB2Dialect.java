/*
 * Turns a query into a paged one with a row-number window: the query is wrapped in an outer select
 * that keeps the rows whose rownumber_ falls in the requested range. buildRowNumber makes the
 * rownumber() over(...) column. hasDistinct decides whether the query's ORDER BY is reused in that
 * window and whether the whole query is nested as row_. The drop statements come from AbsDialect.
 */
package com.eldero.common.util.jdbc;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.basedao.Entity;
import com.eldero.common.basedao.EntityProperty;
import com.eldero.common.basedao.LikeType;

public class DB2Dialect extends AbsDialect implements Dialect {

	@Override
	public boolean supportsLimit() {
		return true;
	}

	/**
	 * Copies everything from the first "order by" to the end of the query into the window, e.g.
	 * "select a from t order by a" gives "rownumber() over(order by a) as rownumber_,". A match at
	 * index 0, no match at all, or a DISTINCT query leaves an empty over().
	 */
	private String buildRowNumber(String sql){
		StringBuffer buffer = new StringBuffer(50).append("rownumber() over(");
		int orderByIndex = sql.toLowerCase().indexOf("order by");
		if(orderByIndex > 0 && !hasDistinct(sql)){
			buffer.append(sql.substring(orderByIndex));
		}
		buffer.append(") as rownumber_,");
		return buffer.toString();
	}

	@Override
	public String getLimitString(String sql, int offset, int limit) {
		// Any text before the first "select" stays ahead of the wrapper. A query with no "select"
		// makes indexOf return -1, and substring then throws StringIndexOutOfBoundsException.
		int startOfSelect = sql.toLowerCase().indexOf("select");
		StringBuffer pagingSelect = new StringBuffer(sql.length() + 100).append(sql.substring(0, startOfSelect))
				.append("select * from ( select ").append(buildRowNumber(sql));

		// A DISTINCT query is nested whole as row_, so the row number is added outside it.
		// Otherwise the six letters of "select" are dropped and the rest follows the rownumber_
		// column, e.g. offset 0 and limit 10 turn "select a from t order by a" into "select * from
		// ( select rownumber() over(order by a) as rownumber_, a from t order by a ) as temp_
		// where rownumber_ between 1 and 10".
		if(hasDistinct(sql)){
			pagingSelect.append(" row_.* from ( ").append(sql.substring(startOfSelect)).append(" ) as row_");
		}else{
			pagingSelect.append(sql.substring(startOfSelect + 6));
		}

		pagingSelect.append(" ) as temp_ where rownumber_ ");

		// limit is the row count: offset 10, limit 20 yields "between 11 and 30", twenty rows.
		pagingSelect.append("between ").append(offset + 1).append(" and ").append(offset + limit);

		return pagingSelect.toString();
	}

	/**
	 * Matches "select distinct" with exactly one space, in any letter case, anywhere in the text,
	 * subqueries included.
	 */
	private static boolean hasDistinct(String sql){
		return sql.toLowerCase().indexOf("select distinct") >= 0;
	}

	@Override
	public String getDateTimeColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getDateColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getIntColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getDoubleColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getFloatColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getVarcharColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getCharColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getTextColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getBlobColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getGeneratorColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getCharset() {
		return null;
	}

	@Override
	public String addColumn(String tableNameStr, String columnNameStr, ColumnType columnType, String length, String defaultValue, String comment) {
		return null;
	}
	
	@Override
	public String renameColumn(String tableNameStr, String oldColumnName, String newColumnName, ColumnType columnType, String length, String defaultValue, String comment) {
		return null;
	}

	@Override
	public String modifyColumn(String tableNameStr, String columnNameStr, ColumnType columnType, String length, String defaultValue, String comment) {
		return null;
	}

	@Override
	public String getBigIntColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String getNumericColumn(EntityProperty entityPropertyVo) {
		return null;
	}

	@Override
	public String tables(String tableName, LikeType likeType) {
		return null;
	}
	
	@Override
	public String columns(String tableName) {
		return null;
	}
	
	@Override
	public String getTableComment(Entity entity) {
		return null;
	}
	
	@Override
	public String getColumnComment(Entity entity, EntityProperty entityProperty) {
		return null;
	}
}
