/*
 * Picks a Dialect from the database type reported by DataSourceSwitch and uses it to wrap SQL for
 * paging. Each getLimitedSql call builds a new dialect, so per-instance state such as topAdded
 * starts fresh for every query.
 */
package com.eldero.common.util.jdbc;

import com.eldero.common.datasource.DataSourceSwitch;

/**
 * 如果使用原生的sql注意事项：1、关键字后面留一个空格 2、不要写sql多于的括号
 */
public class SqlLimitFactory {

	public Dialect getDialect() {
		int dbType = DataSourceSwitch.getDbType();
		Dialect dialect = null;
		// Types 2 and 4 both get SQLServerDialect, and any unlisted code gets MySQLDialect, like
		// 5.
		switch (dbType) {
		case 1:
			dialect = new OracleDialect();
			break;
		case 2:
			dialect = new SQLServerDialect();
			break;
		case 3:
			dialect = new DB2Dialect();
			break;
		case 4:
			dialect = new SQLServerDialect();
			break;
		case 5:
			dialect = new MySQLDialect();
			break;
		case 6:
			dialect = new KingbaseESDialect();
			break;
		case 7:
			dialect = new DmBaseDialect();
			break;
		default:
			dialect = new MySQLDialect();
			break;
		}
		return dialect;
	}
	
	/**
	 * 获得支持分页的Sql
	 * @param sql 原始Sql
	 * @param offset 偏移
	 * @param limit 数量
	 */
	public String getLimitedSql(String sql, int offset, int limit) {
		return getDialect().getLimitString(sql, offset, limit);
	}
}
