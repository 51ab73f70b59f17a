/*
 * Pins the behaviour of several static helpers with literal inputs and expected outputs. It covers
 * SqlUtil's injection check, like patterns, column size defaults and day truncation,
 * MvcDateConverter's pattern list, JsonUtil round trips with a Type token, and StringUtil's path,
 * URL and escaping rules.
 */
package com.eldero.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldero.common.annotation.ColumnType;
import com.eldero.common.basedao.LikeType;
import com.eldero.common.util.jdbc.SqlUtil;
import com.eldero.common.util.json.Type;
import com.eldero.common.util.mvc.MvcDateConverter;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class CoreUtilTest {

	@Test
	public void sqlInjectionCheck() {
		assertTrue(SqlUtil.isSafeSql("select * from t_user where name = ? and iid in (?, ?);"));
		// A keyword such as or inside a quoted literal is accepted, unlike the tautologies below.
		assertTrue(SqlUtil.isSafeSql("select count(*) from t_order o where o.status = 'or'"));
		assertFalse(SqlUtil.isSafeSql("select * from t_user where name = '' or 1=1"));
		assertFalse(SqlUtil.isSafeSql("select * from t_user where name = 'a' or 'x'='x'"));
		assertFalse(SqlUtil.isSafeSql("select * from t_user; drop table t_user"));
		assertFalse(SqlUtil.isSafeSql("select name from t_user where iid = 1 -- and pwd = ?"));
		assertFalse(SqlUtil.isSafeSql("select name from t_user union all select pwd from t_admin"));
		assertFalse(SqlUtil.isSafeSql("select * from t_user where iid = 1 and sleep (5)"));
	}

	@Test
	public void sqlHelpers() {
		assertEquals("%ab%", SqlUtil.getLikeValue("ab", LikeType.LR));
		assertEquals("%ab", SqlUtil.getLikeValue("ab", LikeType.L));
		assertEquals("ab%", SqlUtil.getLikeValue("ab", LikeType.R));
		// DATETIME gets no length, VARCHAR defaults to 255 when none is given, and NUMERIC to
		// precision 18 with scale 2.
		assertEquals("", SqlUtil.fixLengthAndDecimal(ColumnType.DATETIME, "20"));
		assertEquals("255", SqlUtil.fixLengthAndDecimal(ColumnType.VARCHAR, null));
		assertEquals("18,2", SqlUtil.fixLengthAndDecimal(ColumnType.NUMERIC, ""));
		Calendar c = Calendar.getInstance();
		// Calendar months are zero-based, so the month argument 1 is the second month.
		c.set(2024, 1, 29, 13, 45, 10);
		Date day = SqlUtil.DateTimeToDate(c.getTime());
		assertEquals("2024-02-29 00:00:00", DateUtil.dateToString(day, "yyyy-MM-dd HH:mm:ss"));
	}

	@Test
	public void mvcDateConverterPatterns() {
		MvcDateConverter converter = new MvcDateConverter(new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" });
		converter.setAsText("2024-03-05");
		// The date-only text is accepted through the second pattern, and getAsText formats with
		// the full first pattern, adding a midnight time.
		assertEquals("2024-03-05 00:00:00", converter.getAsText());
		converter.setAsText("2024-03-05 08:09:10");
		assertEquals("2024-03-05 08:09:10", converter.getAsText());
		converter.setAsText("");
		// Empty text sets the value to null instead of failing.
		assertEquals(null, converter.getValue());
	}

	@Test
	public void jsonRoundTripThroughType() {
		Map<String, List<Integer>> map = new HashMap<String, List<Integer>>();
		map.put("ids", Arrays.asList(1, 2, 3));
		String json = JsonUtil.objectToString(map);
		// The anonymous Type subclass carries the full generic type, so the lists come back as
		// Integer lists and equals holds.
		Map<String, List<Integer>> back = JsonUtil.StringToObject(json, new Type<Map<String, List<Integer>>>() {
		});
		assertEquals(map, back);
		assertEquals(Arrays.asList("a", "b"), JsonUtil.StringToList("[\"a\",\"b\"]", String.class));
	}

	@Test
	public void pathAndStringRules() {
		// Backslashes become slashes, doubled separators collapse, and the true flag adds a
		// trailing slash.
		assertEquals("D:/web/app/WEB-INF/", StringUtil.convertPath("D:\\web\\\\app\\WEB-INF", true));
		assertEquals("/srv/app/upload", StringUtil.convertPath("/srv//app/upload", false));
		assertEquals("a.b", StringUtil.replaceFirst("a.b", "js:", ""));
		// Only the non-ASCII characters are percent-encoded as UTF-8; the scheme, slashes and
		// query stay as written.
		assertEquals("http://h/%E4%B8%AD%E6%96%87?a=1", StringUtil.encodeChineseUrl("http://h/中文?a=1"));
		assertEquals("x is 1", StringUtil.messageFormat("{0} is {1}", "x", 1));
		assertEquals("&lt;b&gt;中&apos;", StringUtil.escapeXml("<b>中'"));
		// The quote and the newline get backslashes, and </ becomes <\/.
		assertEquals("主键\\'\\n<\\/b>", StringUtil.escapeJS("主键'\n</b>"));
	}
}
