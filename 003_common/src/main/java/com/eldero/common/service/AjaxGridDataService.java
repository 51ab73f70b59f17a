/*
 * Runs a paged grid query in two steps. A count query sets the total and settles which page to
 * show, then a paged select fetches that page's rows. The rows are copied with all-uppercase
 * column names lowercased and handed to the delegate, whose return value becomes the grid data.
 * Every outcome is written into the AjaxGridResult passed in, which carries the requested page
 * number and size in and the total, corrected page number and data out.
 */
package com.eldero.common.service;

import com.eldero.common.basedao.GridViewDAO;
import com.eldero.common.basedao.Query;
import com.eldero.common.util.MathUtil;
import com.eldero.common.util.NumberUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;
import com.eldero.common.view.grid.AjaxGridDataDelegate;
import com.eldero.common.view.grid.AjaxGridResult;
import com.eldero.common.view.grid.GridViewCountSql;
import com.eldero.common.view.grid.GridViewSql;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Ajax Grid 分页查询
 */
@Service
public class AjaxGridDataService {

	@Autowired
	private GridViewDAO dao;

	@SuppressWarnings("unchecked")
	public void find(GridViewSql gridViewSql, AjaxGridResult gridParam, AjaxGridDataDelegate delegate) {
		// A null count SQL makes the other overload take its count text from gridViewSql itself.
		find(gridViewSql, null, gridParam, delegate);
	}

	/**
	 * 
	 * 描述：分页查询
	 * @param gridViewSql
	 * @param gridViewCountSql 用于执行count的查询SQL
	 * @param gridParam
	 * @param delegate
	 */
	@SuppressWarnings("unchecked")
	public void find(GridViewSql gridViewSql, GridViewCountSql gridViewCountSql, AjaxGridResult gridParam,
			AjaxGridDataDelegate delegate) {

		Object results = null;
		// The count and the select are both bound with gridViewSql's parameter map, even when a
		// separate count SQL is given.
		String countSqlText = gridViewCountSql != null ? gridViewCountSql.getCountSql() : gridViewSql.getCountSql();

		// With no delegate nothing is queried and gridParam is left as it was.
		if (delegate == null) {
			LogWriter.error("ajax AjaxGrid delegate is null");
			return;
		}
		Query countQuery = dao.createQuery(countSqlText);
		countQuery.setSafeCheck(gridViewSql.isSafeCheck());
		countQuery.addParameters(gridViewSql.getParamMap());
		Integer count = dao.queryForInteger(countQuery);
		// A null or zero count skips the select, so neither total nor data is set.
		if (count != null && count > 0) {
			int pageno = NumberUtil.getInt(gridParam.getPageNumber(), 1);
			int pagesize = NumberUtil.getInt(gridParam.getPageSize(), 10);

			int tpage = 0;
			// Float division rounds partial pages up: 23 rows at size 10 give 2.3, so 3 pages, and
			// a request for page 5 becomes page 3.
			tpage = MathUtil.ceil(count / (float) pagesize);// 计算页数
			// A requested page past the end is reported back as the last page, and the select
			// below uses that last page as well.
			if (tpage > 0 && tpage < pageno) {
				pageno = tpage;
				gridParam.setPageNumber(StringUtil.getString(tpage));
			}
			gridParam.setTotal(StringUtil.getString(count));

			String selectSql = gridViewSql.getSelectSql();
			Query selectQuery = dao.createQuery(selectSql).addParameters(gridViewSql.getParamMap()).setPageNo(pageno)
					.setPageSize(pagesize);
			List<Map<String, Object>> datalist = dao.queryForList(selectQuery);

			// 全大写的列名转为小写
			List<Map<String, Object>> resultDatalist = new ArrayList<Map<String, Object>>(datalist.size());
			for (Map<String, Object> row : datalist) {
				Set<Map.Entry<String, Object>> entrys = row.entrySet();
				Map<String, Object> mp = new HashMap<String, Object>(row.size());
				for (Map.Entry<String, Object> entry : entrys) {
					String columnName = entry.getKey();
					// Only keys that are entirely uppercase are lowercased, so USER_NAME becomes
					// user_name while userName stays as is. If a row holds both NAME and name,
					// whichever comes later in iteration wins.
					if (columnName.equals(columnName.toUpperCase())) {
						columnName = columnName.toLowerCase();
					}
					mp.put(columnName, entry.getValue());
				}
				resultDatalist.add(mp);
			}
			// The DAO's list is emptied once copied, so only resultDatalist reaches the delegate.
			datalist.clear();
			results = delegate.makeResult(gridParam, resultDatalist);
			gridParam.setData(results);
		}
	}
}
