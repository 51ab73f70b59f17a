package com.eldero.common.basedao;

import com.eldero.common.BaseInfo;
import com.eldero.common.exception.SqlInjectionException;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.jdbc.SqlLimitFactory;
import com.eldero.common.util.jdbc.SqlUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class Query {
	// 参数集
	private Map<String, Object> params = new HashMap<String, Object>();
	// 分页标记（页号，每页记录数）
	private Integer pageNo;
	private Integer pageSize;
	// 范围标记（开头，末尾）
	private Integer start;
	private Integer end;
	// SQL语句
	private String sql = null;
	// 分页构造器
	private SqlLimitFactory limitFactory;
	// 是否进行安全检查
	private boolean safeCheck = true;

	Query(String sql, SqlLimitFactory limitFactory) {
		this.sql = sql;
		this.limitFactory = limitFactory;
	}

	/***
	 * 添加参数<br>
	 * 
	 * 仅当名称不为空时才进行参数的设置
	 * 
	 * @param key 名称
	 * @param value 值
	 * @return this
	 */
	public Query addParameter(String key, Object value) {
		// An empty or null key is silently ignored rather than stored.
		if (StringUtil.isNotEmpty(key)) {
			params.put(key, value);
		}
		return this;
	}

	/**
	 * 加入日期类型参数
	 * 
	 * @param key
	 * @param value
	 * @return this
	 */
	public Query addParameterDate(String key, Date value) {
		return addParameter(key, SqlUtil.DateTimeToDate(value));
	}

	/**
	 * 加入like类型参数
	 * 
	 * @param key
	 * @param value 参数值
	 * @param type like类型
	 * @return this
	 */
	public Query addParameter(String key, String value, LikeType type) {
		// The value is changed into its LIKE pattern before it is stored, so the SQL should bind
		// it with plain LIKE :key.
		addParameter(key, SqlUtil.getLikeValue(value, type));
		return this;
	}

	/***
	 * 添加参数集<br>
	 * 
	 * 多次调用此方法是在当前查询的基础上进行的，如果有重复，会覆盖掉原来的值
	 * 
	 * @param params 参数集
	 * @return this
	 */
	public Query addParameters(Map<String, Object> params) {
		if (params != null) {
			this.params.putAll(params);
		}
		return this;
	}

	/***
	 * 设置SQL语名，不需要分号结尾<br>
	 * 
	 * 修改SQL语句，之前的操作仍然有效，参数是在SQL执行的时候进行拼装，所以SQL语句可以进行重复修改，主要用于动态组件SQL语句
	 * 
	 * @param sql
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * 设置页码
	 * 
	 * @param pageNo
	 * @return
	 */
	public Query setPageNo(Integer pageNo) {
		this.pageNo = pageNo;
		return this;
	}

	/**
	 * 设置每页记录数
	 * 
	 * @param pageSize
	 * @return
	 */
	public Query setPageSize(Integer pageSize) {
		this.pageSize = pageSize;
		return this;
	}

	/***
	 * 设置记录的开头位置
	 * 
	 * @param start
	 * @return
	 */
	public Query setStart(Integer start) {
		this.start = start;
		return this;
	}

	/***
	 * 设置记录的末尾位置
	 * 
	 * @param end
	 * @return
	 */
	public Query setEnd(Integer end) {
		this.end = end;
		return this;
	}

	/***
	 * 获取参数集
	 * 
	 * @return
	 */
	Map<String, Object> getParameters() {
		return params;
	}

	/***
	 * 是否有分页标记
	 * 
	 * @return
	 */
	private boolean hasPaging() {
		if (pageNo != null && pageSize != null) {
			return true;
		}
		return false;
	}

	/***
	 * 是否有范围标记
	 * 
	 * @return
	 */
	private boolean hasRange() {
		if (start != null && end != null) {
			return true;
		}
		return false;
	}

	/***
	 * 设置是否进行SQL安全检查
	 * 
	 * @param safeCheck
	 */
	public void setSafeCheck(boolean safeCheck) {
		this.safeCheck = safeCheck;
	}

	/***
	 * 获取拼装后的SQL语名（包括分页或范围）
	 * 
	 * @return
	 */
	String getFinalSql() {
		// The injection check runs only when both the global switch and this query's flag are on,
		// and it checks the SQL text without the parameters.
		if (BaseInfo.isCheckSql() && safeCheck) {
			if (!SqlUtil.isSafeSql(sql)) {
				throw new SqlInjectionException("sql.injection", sql);
			}
		}
		String newSql = sql;
		// Paging wins over a range when both are set; each needs both of its values to be
		// non-null.
		if (hasPaging()) {
			// Page numbers start at 1: page 3 with size 20 gives offset 40 and limit 20.
			int offset = (pageNo - 1) * pageSize;
			int limit = pageSize;
			newSql = limitFactory.getLimitedSql(sql, offset, limit);
		} else if (hasRange()) {
			// 计算limit
			int limit = end - start;
			newSql = limitFactory.getLimitedSql(sql, start, limit);
		}
		return newSql;
	}
}
