<%@ page contentType="text/html;charset=UTF-8" pageEncoding="UTF-8"
	import="com.eldero.common.permission.IPermissionCheckor,com.eldero.common.permission.PermissionAdapterHander,
	com.eldero.common.view.grid.*,com.eldero.common.view.menu.*,com.eldero.common.view.tree.*,
	com.eldero.common.view.multifileupload.MultifileUploadConfig,com.eldero.common.view.progressbar.ProgressBarContent" %>
<%@ taglib prefix="e" uri="/WEB-INF/eldero.tld" %>
<%
	// 表格：两行数据；有默认权限适配器时再加按钮(按钮按权限显示)
	GridView grid = new GridView();
	grid.setId("demoGrid");
	grid.addHead(Head.getInstance().setField("id").setTitle("编号").setWidth(80));
	grid.addHead(Head.getInstance().setField("name").setTitle("名称"));
	String[][] data = {{"1", "第一行"}, {"2", "第二行"}};
	for (String[] d : data) {
		GridRow row = new GridRow();
		row.addCell("id", d[0]);
		row.addCell("name", d[1]);
		grid.addRow(row);
	}
	grid.setTotal(data.length);
	if (PermissionAdapterHander.getDefault() != null) {
		grid.addButton(Button.getAdd().setPermission("demo", "add"));
	}
	request.setAttribute("grid", grid);

	MultifileUploadConfig upload = new MultifileUploadConfig();
	upload.setUploadUrl(request.getContextPath() + "/upload.do");
	upload.setFilter("图片", "*.jpg;*.png");
	request.setAttribute("uploadConfig", upload);

	ProgressBarContent.setProgressBarValue("demoProgress", 40);
	request.setAttribute("tipText", "提示内容来自request属性");

	// 树与菜单：本页不做权限校验，全部显示
	Tree tree = Tree.getInstance();
	tree.addNode(TreeNode.getInstance("1", "root", "节点一", "tags.do", true), new IPermissionCheckor<TreeNode>() {
		public boolean check(TreeNode node) { return true; }
	});
	tree.addNode(TreeNode.getInstance("2", "1", "节点二", "tags.do"), new IPermissionCheckor<TreeNode>() {
		public boolean check(TreeNode node) { return true; }
	});
	IPermissionCheckor<MenuItem> all = new IPermissionCheckor<MenuItem>() {
		public boolean check(MenuItem item) { return true; }
	};
	Menu menu = Menu.getInstance();
	menu.addMenuItem(MenuItem.getInstance("sys", null, "系统管理"), all);
	menu.addMenuItem(MenuItem.getInstance("user", "sys", "用户管理", "user/list.do"), all);
%>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8"/>
<title>标签</title>
<e:head grid="true" dialog="true" multifileupload="true"/>
<e:importResource type="css" path="/ui/widgets/easyui/themes/default/easyui.css"/>
<e:importResource type="js" path="/ui/widgets/easyui/jquery.easyui.min.js"/>
</head>
<body>
<h3>grid</h3>
<e:grid/>

<h3>ajaxGrid</h3>
<form id="demoListForm"><input type="text" name="keyword"/></form>
<e:ajaxGrid id="demoList" url="${contextPath}/ajaxGridData.do" form="demoListForm" callback="renderDemoList" pg="10"><table id="demoListRows"></table></e:ajaxGrid>
<script type="text/javascript">
function renderDemoList(result, body) {
	var rows = result.data || [], html = '';
	for (var i = 0; i < rows.length; i++) html += '<tr><td>' + rows[i].id + '</td><td>' + rows[i].name + '</td></tr>';
	document.getElementById('demoListRows').innerHTML = html;
}
</script>

<h3>tree</h3>
<ul id="demoTree" class="ztree"></ul>
<script type="text/javascript">var demoTreeNodes = <%= tree.parse() %>;</script>

<h3>menu</h3>
<%= menu.parse() %>

<h3>tip</h3>
<e:tip title="tipText"/>

<h3>multifileUpload</h3>
<span id="demoUploadErr"></span><a id="demoUploadStart" href="javascript:void(0)">上传</a>
<e:multifileUpload var="uploadConfig" id="demoUpload" name="file" errTip="demoUploadErr" startBtn="demoUploadStart"/>

<h3>progressbar</h3>
<e:progressbar id="demoBar" var="demoProgress" percent="true" width="200px" height="10px"><span><%= ProgressBarContent.getProgressBarValue("demoProgress") %>%</span></e:progressbar>

<h3>verifyCode</h3>
<e:verifyCode url="${pageContext.request.contextPath}/verifyCode.do" width="100" height="36"/>

<h3>permission</h3>
<e:permission moduleId="demo" functionId="view">有demo/view权限时显示</e:permission>
</body>
</html>
