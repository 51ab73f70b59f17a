package com.eldero.common.basedao;

import com.eldero.common.util.jdbc.SqlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 用于动态生成插入语句的类<br>
 * 示例：
 * 
 * <pre>
 * 
 * InsertSql insertSql = new InsertSql(&quot;TESTTABLE&quot;, &quot;id&quot;);
 * insertSql.addString(&quot;name&quot;, &quot;武则天&quot;);
 * insertSql.addInt(&quot;age&quot;, 18);
 * insertSql.addDateTime(&quot;hitime&quot;, date);
 * 
 * model.insert(insertSql); // 自动生成ID，然后获取
 * log.debug(insertSql.getPkValue());
 * 
 * </pre>
 * 
 */
public class InsertSql {

	// 主键
	private Long pkAuto;
	/**
	 * Only the two-argument constructor sets this column; the others leave it null.
	 */
	private String pkColumn;
	// 表名
	private String tableName;
	// 是否自动生成主键
	private boolean pkAutoFlag = true;
	// 参数
	private Map<String, Object> params = new HashMap<String, Object>();

	/**
	 * 初始化表名<br>
	 * 
	 * @param tableName
	 */
	public InsertSql(String tableName) {
		this.tableName = tableName;
	}

	/**
	 * 初始化表名，并指定主键<br>
	 * 
	 * @param tableName
	 * @param pkColumn
	 */
	public InsertSql(String tableName, String pkColumn) {
		this.pkColumn = pkColumn;
		this.tableName = tableName;
	}

	/**
	 * 初始化表名并决定是否自动生成主键，然后可通过getPkValue()获得主键
	 * 
	 * @param tableName
	 * @param auto
	 */
	public InsertSql(String tableName, boolean auto) {
		this.tableName = tableName;
		this.pkAutoFlag = auto;
	}

	/**
	 * 添加参数<br>
	 * 
	 * @param key 字段名
	 * @param value 值
	 */
	public void addParam(String key, Object value) {
		params.put(key, value);
	}

	/**
	 * 添加字符型类型参数<br>
	 * 
	 * @param key 字段名
	 * @param value 值
	 */
	public void addString(String key, String value) {
		params.put(key, value);
	}

	/**
	 * 添加整数型参数<br>
	 * 
	 * @param key 字段名
	 * @param value 值
	 */
	public void addInt(String key, int value) {
		params.put(key, value);
	}

	/**
	 * 添加日期型参数<br>
	 * 
	 * @param key 字段名
	 * @param value 值
	 */
	public void addDateTime(String key, Date value) {
		params.put(key, value);
	}

	/**
	 * 添加日期型参数<br>
	 * 
	 * @param key 字段名
	 * @param value 值
	 */
	public void addDate(String key, Date value) {
		addDateTime(key, SqlUtil.DateTimeToDate(value));
	}

	/**
	 * addDouble;浮点型
	 * 
	 * @param key 字段名
	 * @param value 值
	 */
	public void addDouble(String key, double value) {
		params.put(key, value);
	}

	/**
	 * 添加长整型参数
	 * 
	 * @param key 字段名
	 * @param value
	 */
	public void addLong(String key, long value) {
		params.put(key, value);
	}

	/**
	 * 添加单精度参数
	 * 
	 * @param key 字段名
	 * @param value
	 */
	public void addFloat(String key, float value) {
		params.put(key, value);
	}

	/**
	 * 生成插入语句的SQL<br>
	 * 
	 * @return
	 */
	protected String getSql() {
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("INSERT INTO ").append(tableName).append(" (");
		Set<Entry<String, Object>> set = params.entrySet();
		StringBuffer objBuffer = new StringBuffer();
		for (Entry<String, Object> entry : set) {
			// Each key becomes ":key, "; the trailing comma is removed below before the list is
			// split into columns and values.
			objBuffer.append(":").append(entry.getKey()).append(", ");
		}
		// Removes the comma of the last ", ", leaving a trailing space that trim() drops; with no
		// params this index is -2 and throws.
		objBuffer.deleteCharAt(objBuffer.length() - 2);
		String tmp = objBuffer.toString();
		objBuffer.delete(0, objBuffer.length());
		// 构造参数
		sqlBuffer.append(tmp.replaceAll(":", "").trim());
		sqlBuffer.append(") VALUES(").append(tmp.trim()).append(")");
		String sql = sqlBuffer.toString();
		sqlBuffer.delete(0, sqlBuffer.length());
		return sql;
	}

	protected Map<String, Object> getParams() {
		return params;
	}

	public Long getPkValue() {
		return pkAuto;
	}

	public void setPkValue(Long pkValue) {
		pkAuto = pkValue;
	}

	public String getPkColumn() {
		return pkColumn;
	}

	boolean isPkAuto() {
		return pkAutoFlag;
	}

}
