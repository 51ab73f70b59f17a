/*
 * Renders the view tags and builders without a started application. @BeforeClass points BaseInfo
 * at the copied web root with context path "/app", gives a filesystem-backed MockServletContext an
 * empty, refreshed StaticWebApplicationContext as its root context, sets up Freemarker and
 * components, and registers TestAdapter under "viewTagsTest". Each test gets a fresh
 * MockPageContext with a UTF-8 response. run drives a tag through doStartTag and doEndTag, and out
 * flushes the writer and joins lines so the markup compares as one string. Items passed through
 * adapted check their rights with TestAdapter, which refuses function id "deny".
 */
package com.eldero.common.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldero.common.BaseInfo;
import com.eldero.common.TestWebRoot;
import com.eldero.common.permission.AbsPermissionAdapter;
import com.eldero.common.permission.PermissionAdapterHander;
import com.eldero.common.permission.PermissionStructure;
import com.eldero.common.util.FreemarkerUtil;
import com.eldero.common.view.component.ComponentConfiger;
import com.eldero.common.view.front.head.HeadTag;
import com.eldero.common.view.grid.AjaxGridTag;
import com.eldero.common.view.grid.Button;
import com.eldero.common.view.grid.GridRow;
import com.eldero.common.view.grid.GridTag;
import com.eldero.common.view.grid.GridView;
import com.eldero.common.view.grid.GridViewCountSql;
import com.eldero.common.view.grid.GridViewSql;
import com.eldero.common.view.grid.Head;
import com.eldero.common.view.head.ImportResourceTag;
import com.eldero.common.view.menu.Menu;
import com.eldero.common.view.menu.MenuItem;
import com.eldero.common.view.multifileupload.MultifileUploadConfig;
import com.eldero.common.view.multifileupload.MultifileUploadTag;
import com.eldero.common.view.permission.PermissionTag;
import com.eldero.common.view.progressbar.ProgressBarContent;
import com.eldero.common.view.progressbar.ProgressbarTag;
import com.eldero.common.view.tip.TipTag;
import com.eldero.common.view.tree.Tree;
import com.eldero.common.view.tree.TreeNode;
import com.eldero.common.view.verifycode.VerifyCodeTag;


import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.StaticWebApplicationContext;

/**
 * 页面标签与视图：在MockPageContext上渲染，检查输出的标记
 */
public class ViewTagsTest {

	/**
	 * The web root is copied once, when the class loads, and every test shares it.
	 */
	private static final String WEB_ROOT = TestWebRoot.copy(ViewTagsTest.class);
	private static final String ADAPTER = "viewTagsTest";
	private static MockServletContext servletContext;
	private MockPageContext page;

	/** 测试用权限适配器：功能id为deny的无权限 */
	public static class TestAdapter extends AbsPermissionAdapter {
		public boolean checkController(PermissionStructure p) { return true; }
		public boolean checkControllerWithURL(PermissionStructure p, String url) { return true; }
		/**
		 * Only tag checks vary. Function "deny" is used below to hide a button, a tree node, a
		 * menu item and a permission tag body.
		 */
		public boolean checkTag(PermissionStructure p) { return !"deny".equals(p.getFunctionId()); }
		/**
		 * isAdmin is FALSE here, so a PermissionTag that asks for the isAdmin method skips its
		 * body.
		 */
		public Boolean isAdmin() { return Boolean.FALSE; }
	}

	@BeforeClass
	public static void initWeb() {
		BaseInfo.initWithPath(WEB_ROOT, "/app");
		// With the "file:" base and FileSystemResourceLoader, resource paths resolve against the
		// copied web root on disk.
		servletContext = new MockServletContext("file:" + WEB_ROOT, new FileSystemResourceLoader());
		StaticWebApplicationContext wac = new StaticWebApplicationContext();
		wac.setServletContext(servletContext);
		wac.refresh();
		// The context is refreshed before it is published as the root context attribute, so
		// anything that looks it up through the servlet context gets a ready context.
		servletContext.setAttribute(WebApplicationContext.ROOT_WEB_APPLICATION_CONTEXT_ATTRIBUTE, wac);
		FreemarkerUtil.initFreemarker(servletContext);
		ComponentConfiger.initComponent();
		// adapted() points each permission structure at this name.
		PermissionAdapterHander.add(ADAPTER, new TestAdapter());
	}

	@Before
	public void newPage() {
		// 本线程未经XSS过滤器：视图自行转义
		BaseInfo.restBeXxsFiltered();
		// A new response per test means out() sees only that test's output. UTF-8 keeps the
		// Chinese text intact for comparison.
		MockHttpServletResponse response = new MockHttpServletResponse();
		response.setCharacterEncoding("UTF-8");
		page = new MockPageContext(servletContext, new MockHttpServletRequest(servletContext), response);
	}

	/** 执行标签，返回doStartTag的结果 */
	private int run(TagSupport tag) throws Exception {
		// The page context must be set before doStartTag, because the tags write through it.
		tag.setPageContext(page);
		int r = tag.doStartTag();
		// The end tag result is ignored: output from both phases goes to the same page writer.
		tag.doEndTag();
		return r;
	}

	/** 输出内容，去掉换行与行首缩进 */
	private String out() throws Exception {
		// The JspWriter buffers, so it is flushed before the response content is read.
		page.getOut().flush();
		// The pattern removes each newline together with the whitespace around it, so "</a>\n
		// <table" becomes "</a><table", while spaces inside a line stay.
		return ((MockHttpServletResponse) page.getResponse()).getContentAsString().replaceAll("\\s*\\n\\s*", "");
	}

	private static <T extends PermissionStructure> T adapted(T s) {
		// Returning T keeps the builder's own type, so calls such as setPermission can follow in a
		// chain.
		s.setAdapte(ADAPTER);
		return s;
	}

	@Test
	public void gridTagRendersRowsAndButtonsWithRight() throws Exception {
		GridView grid = new GridView();
		grid.setId("g1");
		grid.addHead(Head.getInstance().setField("id").setTitle("编号").setCheckbox(true));
		grid.addHead(Head.getInstance().setField("name").setTitle("名称").setSortable(true));
		// The add button is allowed, but the remove button has function "deny", so its label 删除
		// must not appear.
		grid.addButton(adapted(Button.getAdd().setPermission("m", "add")));
		grid.addButton(adapted(Button.getRemove().setPermission("m", "deny")));
		// The second row carries markup, and since newPage reset the XSS-filtered flag, the grid
		// must escape it in both the title and the link text.
		String[][] data = {{"1", "甲"}, {"2", "<b>乙</b>"}};
		for (String[] d : data) {
			GridRow row = new GridRow();
			row.addCell("id", d[0]);
			// The third argument becomes the onclick of a link around the cell text, for example
			// show(1).
			row.addCell("name", d[1], "show(" + d[0] + ")");
			grid.addRow(row);
		}
		grid.setTotal(2);
		// The quote must come out backslash-escaped in the generated script, as 'a\'b'.
		grid.addQueryParam("type", "a'b");
		page.getRequest().setAttribute("grid", grid);
		// No name is set on GridTag; the test expects it to find the grid under request attribute
		// "grid".
		assertEquals(Tag.EVAL_BODY_INCLUDE, run(new GridTag()));
		String html = out();
		assertTrue(html, html.contains("<a href=\"javascript:void(0)\" class=\"grid-btn\" title=\"新增\" onclick=\"add('g1')\" ><i class=\"iconfont\">&#xf300a;</i>新增</a>"));
		assertFalse(html, html.contains("删除"));
		assertTrue(html, html.contains("<table id=\"g1\" data-position=\"\" data-checkbox-field=\"id\" data-search-type=\"0\">"));
		assertTrue(html, html.contains("<th data-options=\"field:'name',width:200,halign:'center',align:'center',sortable:true\">名称</th>"));
		assertTrue(html, html.contains("<tbody><tr><td title=\"1\">1</td><td title=\"甲\"><a href=\"javascript:void(0)\" onclick=\"show(1)\">甲</a></td></tr>"
				+ "<tr><td title=\"2\">2</td><td title=\"&lt;b&gt;乙&lt;/b&gt;\"><a href=\"javascript:void(0)\" onclick=\"show(2)\">&lt;b&gt;乙&lt;/b&gt;</a></td></tr></tbody>"));
		assertTrue(html, html.contains("queryParams:{type:'a\\'b'}"));
		// pageSize 15 and pageList [10,15,20] come out as defaults, and total 2 comes from
		// setTotal.
		assertTrue(html, html.contains("pagination({total:2,pageSize:15,pageList:[10,15,20],pageNumber:1,showPageList:true,"));
	}

	@Test
	public void gridViewSqlBuildsSelectAndCount() {
		// The padded " DISTINCT dept " is trimmed and moved to the front, the second "name" is
		// dropped, and a null direction becomes ASC.
		GridViewSql sql = GridViewSql.getInstance().addSelectField("name").addSelectField(" DISTINCT dept ").addSelectField("name")
				.setTable("t_user").setWhere("age > :age").addOrderBy("name", null).addOrderBy("iid", "desc");
		assertEquals("SELECT DISTINCT dept,name FROM t_user WHERE age > :age ORDER BY name ASC,iid DESC", sql.getSelectSql());
		// With a DISTINCT field, the count becomes COUNT(DISTINCT dept).
		assertEquals("SELECT COUNT(DISTINCT dept) FROM t_user WHERE age > :age", sql.getCountSql());
		sql.setGroupBy("dept");
		// With GROUP BY, the count counts the groups by wrapping the grouped query as a subquery.
		assertEquals("SELECT COUNT(*) group_count FROM (SELECT 1 group_count_field FROM t_user WHERE age > :age GROUP BY dept) group_count",
				sql.getCountSql());
		// The count builder keeps only the table: it ignores select fields and ordering, and
		// getSelectSql gives null.
		GridViewCountSql count = GridViewCountSql.getInstance(null);
		count.setTable("t_user");
		count.addSelectField("name").addOrderBy("name", "asc");
		assertEquals(null, count.getSelectSql());
		assertEquals("SELECT COUNT(*) FROM t_user", count.getCountSql());
	}

	@Test
	public void ajaxGridTagWrapsBodyInTemplates() throws Exception {
		AjaxGridTag tag = new AjaxGridTag();
		tag.setId("list1");
		tag.setUrl("/app/list.do");
		tag.setCallback("render");
		tag.setPg("20");
		tag.setPageContext(page);
		// The body is included, so what is written between start and end lands inside the
		// list1_body div.
		assertEquals(Tag.EVAL_BODY_INCLUDE, tag.doStartTag());
		page.getOut().write("<table></table>");
		tag.doEndTag();
		String html = out();
		assertTrue(html, html.startsWith("<div id=\"list1\" class=\"front-grid\"><div id=\"list1_body\" class=\"front-grid-body\"><table></table></div>"
				+ "<div id=\"list1_pager\" class=\"front-grid-pager\"></div><div id=\"list1_mask\" class=\"front-grid-mask\" style=\"display:none\">加载中...</div></div>"));
		// pg "20" becomes pageSize 20, form is empty when unset, and total starts at 0.
		assertTrue(html, html.contains("var grid = {id: 'list1', url: '/app/list.do', form: '', pageNumber: 1, pageSize: 20, pageList: [10,15,20], total: 0};"));
		assertTrue(html, html.contains("hook('render', [result, el('_body')]);"));
	}

	@Test
	public void headTagWritesComponentsAfterDependencies() throws Exception {
		HeadTag tag = new HeadTag();
		tag.setGrid("true");
		// Flags are strings read case-insensitively: "TRUE" turns on the dialog just as "true"
		// does, and "false" leaves chosen out. The output puts the global resources first, then
		// grid, dialog and validity in that order.
		tag.setDialog("TRUE");
		tag.setValidity("true");
		tag.setChosen("false");
		assertEquals(Tag.EVAL_BODY_INCLUDE, run(tag));
		// The tag publishes BaseInfo's context path "/app" as a page attribute.
		assertEquals("/app", page.getAttribute("contextPath"));
		assertEquals("<link type=\"text/css\" rel=\"stylesheet\" href=\"/app/ui/front/css/global.css\"/>"
				+ "<script type=\"text/javascript\" src=\"/app/ui/widgets/jquery/jquery.min.js\"></script>"
				+ "<!--[if lt IE 9]><script type=\"text/javascript\" src=\"/app/ui/widgets/html5shiv/html5shiv.min.js\"></script><![endif]-->"
				+ "<script type=\"text/javascript\" src=\"/app/ui/front/js/global.js\"></script>"
				+ "<link type=\"text/css\" rel=\"stylesheet\" href=\"/app/ui/front/css/grid.css\"/>"
				+ "<script type=\"text/javascript\" src=\"/app/ui/front/js/grid.js\"></script>"
				+ "<link type=\"text/css\" rel=\"stylesheet\" href=\"/app/ui/front/css/dialog.css\"/>"
				+ "<script type=\"text/javascript\" src=\"/app/ui/front/js/dialog.js\"></script>"
				+ "<script type=\"text/javascript\" src=\"/app/ui/widgets/validity/jquery.validity.js\"></script>"
				+ "<link type=\"text/css\" rel=\"stylesheet\" href=\"/app/ui/front/css/validity.css\"/>", out());
	}

	@Test
	public void importResourceTagWritesJsAndCss() throws Exception {
		ImportResourceTag js = new ImportResourceTag();
		// The type is read case-insensitively. The relative path gets the "/app" prefix, while the
		// absolute URL below is written as given.
		js.setType("JS");
		js.setPath("/ui/a.js");
		run(js);
		ImportResourceTag css = new ImportResourceTag();
		css.setType("css");
		css.setPath("http://cdn.example/b.css");
		run(css);
		assertEquals("<script type=\"text/javascript\" src=\"/app/ui/a.js\"></script><link href=\"http://cdn.example/b.css\" rel=\"stylesheet\" type=\"text/css\"/>", out());
	}

	@Test
	public void treeKeepsNodesWithRight() {
		Tree tree = Tree.getInstance();
		// The name's & is escaped as &amp; in the JSON. The url gets the context path, plus
		// treeNodeId and the URL-encoded name, where 部门&一 becomes %E9%83%A8%E9%97%A8%26%E4%B8%80.
		tree.addNode(adapted(TreeNode.getInstance("1", "root", "部门&一", "dept/list.do?a=1", true)));
		tree.addNode(adapted(TreeNode.getInstance("2", "1", "无权限", "x.do")).setPermission("m", "deny"));
		// setQueryName(false) leaves the external url unchanged. Its target is _blank, while the
		// other node gets the default "page".
		tree.addNode(adapted(TreeNode.getInstance("3", "1", "外链", "http://example.com/")).setTarget("_blank").setQueryName(false));
		String json = tree.parse();
		assertTrue(json, json.contains("\"name\":\"部门&amp;一\""));
		assertTrue(json, json.contains("\"url\":\"/app/dept/list.do?a=1&treeNodeId=1&treeNodeName=%E9%83%A8%E9%97%A8%26%E4%B8%80\""));
		assertTrue(json, json.contains("\"url\":\"http://example.com/\""));
		assertTrue(json, json.contains("\"target\":\"_blank\""));
		assertTrue(json, json.contains("\"target\":\"page\""));
		assertFalse(json, json.contains("无权限"));
	}

	@Test
	public void menuNestsChildrenAndHidesEmptyItems() {
		Menu menu = Menu.getInstance();
		menu.addMenuItem(adapted(MenuItem.getInstance("sys", null, "系统")));
		menu.addMenuItem(adapted(MenuItem.getInstance("user", "sys", "用户", "user/list.do")).setClazz("on"));
		menu.addMenuItem(adapted(MenuItem.getInstance("role", "sys", "角色", "role/list.do")).setPermission("m", "deny"));
		// The output keeps sys because it has a visible child. It drops the denied role and the
		// top-level "empty" item, which has no url and no children.
		menu.addMenuItem(adapted(MenuItem.getInstance("empty", null, "空")));
		String html = menu.parse().replaceAll("\\s*\\n\\s*", "");
		assertEquals("<ul class=\"menu\"><li id=\"menu_sys\"><a href=\"javascript:void(0)\">系统</a><ul class=\"menu-sub\">"
				+ "<li id=\"menu_user\" class=\"on\"><a href=\"javascript:void(0)\" data-page=\"user/list.do\">用户</a></li></ul></li></ul>", html);
	}

	@Test
	public void tipTagTakesTextFromRequestAttribute() throws Exception {
		// A title that names a request attribute takes its text from that attribute. The literal
		// title in the second run is used as given, and both come out HTML-escaped.
		page.getRequest().setAttribute("help.name", "名称<必填>");
		TipTag tag = new TipTag();
		tag.setTitle("help.name");
		run(tag);
		tag.setTitle("直接\"文字\"");
		run(tag);
		assertEquals("<i class=\"iconfont help\" title=\"名称&lt;必填&gt;\">&#xf503b;</i><i class=\"iconfont help\" title=\"直接&quot;文字&quot;\">&#xf503b;</i>", out());
	}

	@Test
	public void multifileUploadTagRendersConfig() throws Exception {
		MultifileUploadTag tag = new MultifileUploadTag();
		tag.setVar("cfg");
		tag.setId("up1");
		run(tag);
		// With no "cfg" request attribute the tag writes nothing.
		assertEquals("", out());
		MultifileUploadConfig cfg = new MultifileUploadConfig();
		cfg.setUploadUrl("/app/upload.do");
		cfg.setLimit(3);
		cfg.setAutoStart(true);
		cfg.addHeader("X-Token", "t1");
		// The filter label becomes the browse image's alt text, and the extensions become exts.
		cfg.setFilter("图片", "*.jpg;*.png");
		page.getRequest().setAttribute("cfg", cfg);
		run(tag);
		String html = out();
		assertTrue(html, html.startsWith("<div id=\"up1\" class=\"multifile-upload\"><a id=\"up1_browse\" href=\"javascript:void(0)\" class=\"multifile-upload-browse\">"
				+ "<img src=\"/app/ui/widgets/eldero/multifileupload/css/fileupload.png\" alt=\"图片\"/></a>"));
		assertTrue(html, html.contains("url: '/app/upload.do',file_data_name: 'file',flash_swf_url: '/app/ui/widgets/uploadify/uploadify.swf',headers: {'X-Token': 't1'},"));
		assertTrue(html, html.contains("var exts = '*.jpg;*.png'"));
		assertTrue(html, html.contains("var limit = 3;"));
		assertTrue(html, html.contains("if (true) up.start();"));
	}

	@Test
	public void progressbarTagIncludesBodyAndContentDefaultsToZero() throws Exception {
		ProgressbarTag tag = new ProgressbarTag();
		tag.setVar("p1");
		// The tag writes nothing itself and includes its body. ProgressBarContent keeps values by
		// var name, reads 0 for a name with no value, and reads 0 again after clearValue.
		assertEquals(Tag.EVAL_BODY_INCLUDE, run(tag));
		assertEquals("", out());
		assertEquals(0, ProgressBarContent.getProgressBarValue("p1"));
		ProgressBarContent.setProgressBarValue("p1", 40);
		assertEquals(40, ProgressBarContent.getProgressBarValue("p1"));
		ProgressBarContent.clearValue("p1");
		assertEquals(0, ProgressBarContent.getProgressBarValue("p1"));
	}

	@Test
	public void verifyCodeTagWritesRefreshingImage() throws Exception {
		VerifyCodeTag tag = new VerifyCodeTag();
		tag.setUrl("/app/code.do");
		// "wide" is not a number; the expected markup shows width 110 and height 40.
		tag.setWidth("wide");
		run(tag);
		String html = out();
		// The random query value differs on each render, so the check matches it with \d+.
		assertTrue(html, html.matches("<img id=\"verifyImg\" src=\"/app/code.do\\?random=\\d+\" onclick=\"this.src='/app/code.do\\?random='\\+ Math.random\\(\\);\""
				+ " style=\"cursor:pointer;vertical-align: middle;\"  width=\"110\"  height=\"40\" />"));
	}

	@Test
	public void permissionTagShowsBodyOnlyWithRight() throws Exception {
		PermissionTag tag = new PermissionTag();
		tag.setAdapter(ADAPTER);
		tag.setModuleId("m");
		tag.setFunctionId("view");
		assertEquals(Tag.EVAL_BODY_INCLUDE, run(tag));
		tag.setFunctionId("deny");
		// The same tag instance is reused. "view" passes and "deny" skips.
		assertEquals(Tag.SKIP_BODY, run(tag));
		// The function is set back to "view", so the skip that follows comes from
		// TestAdapter.isAdmin returning FALSE.
		tag.setFunctionId("view");
		tag.setMethod("isAdmin");
		assertEquals(Tag.SKIP_BODY, run(tag));
	}
}
