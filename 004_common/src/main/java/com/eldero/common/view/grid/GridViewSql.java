/*
 * Assembles SELECT and COUNT statements for a grid query from string fragments (select list,
 * table, where, group by, order by) and collects named parameters for them in a map. Setters
 * return this so calls can be chained. Both SQL getters rebuild their text from the current state
 * on each call. The grid view passed in is only stored and handed back through getGridView.
 */
package com.eldero.common.view.grid;

import com.eldero.common.basedao.LikeType;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.jdbc.SqlUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.web.servlet.ModelAndView;

/**
 * 表格查询sql模型
 */
public class GridViewSql {
	public static final String SORT_ASC = "ASC";
	public static final String SORT_DESC = "DESC";

	/**
	 * Named parameters; putting a key again replaces its earlier value.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	private ModelAndView gridView;
	private List<String> selectFields = new ArrayList<String>();
	private String table = "";
	private String where = "";
	private String groupBy = "";
	private List<String> orderBys = new ArrayList<String>();
	/**
	 * Set by addSelectField when a field starts with DISTINCT and used as the argument of COUNT in
	 * getCountSql.
	 */
	private String distinctField = null;
	
	/**
	 * 是否开启安全检查(默认true)
	 */
	private boolean safeCheck = true;

	GridViewSql(GridView gridView) {
		this.gridView = gridView;
	}

	public static GridViewSql getInstance(GridView gridView) {
		return new GridViewSql(gridView);
	}

	public static GridViewSql getInstance() {
		return new GridViewSql(null);
	}

	public Map<String, Object> getParamMap() {
		return params;
	}

	/**
	 * 添加sql参数并返回当前对象
	 * @param key 参数名
	 * @param value 参数值
	 * @return 当前的GridViewSql对象
	 */
	public GridViewSql addParam(String key, Object value) {
		params.put(key, value);
		return this;
	}

	/**
	 * 传入时间的param，经SqlUtil.DateTimeToDate转化后添加并返回当前对象
	 * @param key 参数名
	 * @param value 参数值
	 * @return 当前的GridViewSql对象
	 */
	public GridViewSql addParamDate(String key, Date value) {
		return addParam(key, SqlUtil.DateTimeToDate(value));
	}

	/**
	 * 添加参数集合<br/>
	 * 往GridViewSql对象中添加一个集合的参数
	 * @param params 需要添加的参数集合
	 * @return 当前的GridViewSql对象
	 */
	public GridViewSql addParams(Map<String, Object> params) {
		// A null or empty map adds nothing; otherwise its entries overwrite params that have the
		// same key.
		if (params != null && params.size() > 0) {
			this.params.putAll(params);
		}
		return this;
	}

	/** 
	 * 添加like类型的参数并返回当前对象<br/>
	 * 调用SqlUtil.getLikeValue方法对like值进行处理
	 * @param key 参数名
	 * @param value 参数值
	 * @param likeType like类型
	 * @return 当前的GridViewSql对象
	 */
	public GridViewSql addParam(String key, String value, LikeType likeType) {
		String likeValue = SqlUtil.getLikeValue(value, likeType);
		addParam(key, likeValue);
		return this;
	}

	/**
	 * Unchecked cast to whatever type the caller assigns the result to; the result is null for
	 * instances built with the no-argument getInstance.
	 */
	public <T> T getGridView() {
		return (T) gridView;
	}

	public GridViewSql addSelectField(String field) {
		if(StringUtil.isEmpty(field)) {
			return this;
		}
		// Trimming happens before the duplicate check, so " a.id " and "a.id" count as one field.
		field = field.trim();
		if(!selectFields.contains(field)){
			// A DISTINCT field, matched case-insensitively, goes to the front of the list and is
			// remembered for the count query; e.g. DISTINCT a.id leads to SELECT COUNT(DISTINCT
			// a.id) FROM ...
			if(field.toUpperCase().startsWith("DISTINCT")){
				distinctField = field;
				selectFields.add(0, field);
			}else{				
				selectFields.add(field);
			}
		}
		return this;
	}

	public GridViewSql setWhere(String where) {
		this.where = where;
		return this;
	}

	public GridViewSql setTable(String table) {
		this.table = table;
		return this;
	}

	/**
	 * orderBy 增加顺序
	 */
	public GridViewSql addOrderBy(String field, String orderBy) {
		if (StringUtil.isNotEmpty(field)) {
			// An empty direction falls back to ASC and any given direction is upper-cased, e.g.
			// (iid, desc) becomes iid DESC, while the field is kept as written.
			String order = SORT_ASC;
			if (StringUtil.isNotEmpty(orderBy)) {
				order = orderBy;
			}
			orderBys.add(field + " " + order.toUpperCase());
		}
		return this;
	}

	public String getSelectSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		boolean isfirst = true;
		// Fields are joined with commas in list order; FROM, WHERE, GROUP BY and ORDER BY are each
		// left out when empty.
		for (String field : selectFields) {
			if (!isfirst) {
				sql.append(",");
			}
			sql.append(field);
			isfirst = false;
		}
		if (StringUtil.isNotEmpty(table)) {
			sql.append(" FROM ").append(table);
		}
		if (StringUtil.isNotEmpty(where)) {
			sql.append(" WHERE ").append(where);
		}
		if (StringUtil.isNotEmpty(groupBy)) {
			sql.append(" GROUP BY ").append(groupBy);
		}
		if (CollectionUtils.isNotEmpty(orderBys)) {
			sql.append(" ORDER BY ").append(StringUtil.join(orderBys, ","));
		}
		String str = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return str;
	}

	/**
	 * Order-by entries and the select list play no part here; e.g. the main method below prints
	 * SELECT COUNT(*) FROM user.
	 */
	public String getCountSql() {
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT ");
		// With a GROUP BY the grouped rows are counted through a subquery, giving SELECT COUNT(*)
		// group_count FROM (SELECT 1 group_count_field FROM t WHERE w GROUP BY g) group_count; the
		// closing part is appended further down.
		if (StringUtil.isNotEmpty(groupBy)) {
			sql.append("COUNT(*) group_count FROM (SELECT 1 group_count_field");
		}else if(distinctField != null){
			sql.append("COUNT(").append(distinctField).append(")");
		}else {
			sql.append("COUNT(*)");
		}
		if (StringUtil.isNotEmpty(table)) {
			sql.append(" FROM ").append(table);
		}
		if (StringUtil.isNotEmpty(where)) {
			sql.append(" WHERE ").append(where);
		}
		if (StringUtil.isNotEmpty(groupBy)) {
			sql.append(" GROUP BY ").append(groupBy).append(") group_count");
		}
		String str = sql.toString();
		StringUtil.cleanStringBuffer(sql);
		return str;
	}

	public void setGroupBy(String groupBy) {
		this.groupBy = groupBy;
	}
	
	public static void main(String[] args) {
		GridViewSql sql = GridViewSql.getInstance(null);
		sql.addSelectField("a.vc_id id");
		sql.setTable("user");
		sql.addOrderBy("iid", "DESC");
		System.out.println(sql.getCountSql());
	}

	public boolean isSafeCheck() {
		return safeCheck;
	}

	public void setSafeCheck(boolean safeCheck) {
		this.safeCheck = safeCheck;
	}
}
