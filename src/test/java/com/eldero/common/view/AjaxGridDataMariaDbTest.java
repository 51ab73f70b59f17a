/*
 * Fills table ajax_grid with 25 rows through GridViewDAO in the started application, then pages
 * through it with AjaxGridDataService.find. find takes a GridViewSql, an AjaxGridResult that
 * carries page number and size as strings, and a delegate that turns the fetched rows into the
 * result's data. The tests then read the result or serialize it with JsonUtil. The table is built
 * once in @BeforeClass and dropped in @AfterClass, and the tests only read it.
 */
package com.eldero.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.eldero.common.TestWebRoot;
import com.eldero.common.basedao.GridViewDAO;
import com.eldero.common.service.AjaxGridDataService;
import com.eldero.common.test.BaseTest;
import com.eldero.common.util.JsonUtil;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.view.grid.AjaxGridDataDelegate;
import com.eldero.common.view.grid.AjaxGridResult;
import com.eldero.common.view.grid.GridViewSql;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Ajax Grid 分页数据：AjaxGridDataService经GridViewDAO在MariaDB上查询，结果以JSON返回页面
 */
public class AjaxGridDataMariaDbTest extends BaseTest {

	private static GridViewDAO dao;
	private static AjaxGridDataService service;

	/** 每行取 id:userName，检查列名(全大写转小写，大小写混合的保留) */
	private static final AjaxGridDataDelegate ROWS = new AjaxGridDataDelegate() {
		public Object makeResult(AjaxGridResult gridResult, List<Map<String, Object>> datalist) {
			List<String> rows = new ArrayList<String>();
			for (Map<String, Object> row : datalist) {
				// For iid 21 this gives "21:u21".
				rows.add(row.get("id") + ":" + row.get("userName"));
			}
			return rows;
		}
	};

	@BeforeClass
	public static void start() {
		initApp(TestWebRoot.copy(AjaxGridDataMariaDbTest.class), "");
		dao = SpringUtil.getBean(GridViewDAO.class);
		service = SpringUtil.getBean(AjaxGridDataService.class);
		// Dropping first lets the create succeed when an earlier run left the table behind.
		dao.executeForDDL("drop table if exists ajax_grid");
		dao.executeForDDL("create table ajax_grid (iid int primary key, user_name varchar(20))");
		// Inserts iid 1 to 25 with names u1 to u25, bound by named parameters.
		for (int i = 1; i <= 25; i++) {
			dao.execute(dao.createQuery("insert into ajax_grid (iid, user_name) values (:iid, :name)")
					.addParameter("iid", i).addParameter("name", "u" + i));
		}
	}

	@AfterClass
	public static void stop() {
		dao.executeForDDL("drop table if exists ajax_grid");
	}

	/**
	 * Matches only rows with iid above min, in ascending iid order so that each page is fixed.
	 * sql(0) matches all 25 rows, sql(20) matches five and sql(100) matches none.
	 */
	private static GridViewSql sql(int min) {
		return GridViewSql.getInstance().addSelectField("iid ID").addSelectField("user_name userName").setTable("ajax_grid")
				.setWhere("iid > :min").addParam("min", min).addOrderBy("iid", "asc");
	}

	private static AjaxGridResult page(String pageNumber, String pageSize) {
		AjaxGridResult result = new AjaxGridResult();
		result.setPageNumber(pageNumber);
		result.setPageSize(pageSize);
		return result;
	}

	@Test
	public void pagedJson() {
		// Page 3 at size 10 skips 20 rows, which leaves iid 21 to 25; total comes back as the
		// string "25".
		AjaxGridResult result = page("3", "10");
		service.find(sql(0), result, ROWS);
		assertEquals("{\"pageNumber\":\"3\",\"pageSize\":\"10\",\"total\":\"25\",\"data\":[\"21:u21\",\"22:u22\",\"23:u23\",\"24:u24\",\"25:u25\"]}",
				JsonUtil.objectToString(result));

		// 页码超出：回报末页，数据按末页查询
		result = page("9", "10");
		service.find(sql(0), result, ROWS);
		// 25 rows in pages of 10 make 3 pages, so the requested page 9 is reported as 3.
		assertEquals("3", result.getPageNumber());
		assertEquals("[\"21:u21\",\"22:u22\",\"23:u23\",\"24:u24\",\"25:u25\"]", JsonUtil.objectToString(result.getData()));

		// 页码、页大小缺省为1、10
		result = page(null, null);
		// The five matching rows fit on the default page 1 of size 10.
		service.find(sql(20), result, ROWS);
		assertEquals("5", result.getTotal());
		assertEquals("[\"21:u21\",\"22:u22\",\"23:u23\",\"24:u24\",\"25:u25\"]", JsonUtil.objectToString(result.getData()));
	}

	@Test
	public void noRowsOrNoDelegateLeaveResultUntouched() {
		AjaxGridResult result = page("1", "10");
		// With no matching rows, total and data stay null rather than "0" and an empty list.
		service.find(sql(100), result, ROWS);
		assertNull(result.getTotal());
		assertNull(result.getData());
		// Without a delegate, total also stays null, even though 25 rows match.
		service.find(sql(0), result, null);
		assertNull(result.getTotal());
	}
}
