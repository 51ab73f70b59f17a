<#-- 表格视图(GridTag)：工具条、表头、数据行与分页，前端为easyui datagrid -->
<#macro gridButton btn>
<a href="javascript:void(0)" class="grid-btn" title="${btn.tip}" onclick="${btn.function}('${grid_id}')" ${btn.domAttrsStr}><i class="iconfont">${btn.icon}</i>${btn.value}</a>
</#macro>
<div id="${grid_id}_toolbar" class="grid-toolbar">
<#list grid_buttons as btn>
<#if btn.subButtons?size gt 0>
<span class="grid-menubtn"><@gridButton btn=btn/><span class="grid-submenu"><#list btn.subButtons as sub><@gridButton btn=sub/></#list></span></span>
<#else>
<@gridButton btn=btn/>
</#if>
</#list>
<#if grid_simplesearch>
<span class="grid-search"><input type="text" id="${grid_id}_searchText" name="searchText" value="${grid_searchText}" placeholder="${grid_searchPlaceholder}"/><a href="javascript:void(0)" onclick="gridSearch('${grid_id}')">搜索</a><#if grid_advsearch><a href="javascript:void(0)" onclick="gridAdvSearch('${grid_id}',${grid_advWidth},${grid_advHeight},{${grid_advOptions}})">高级</a></#if></span>
</#if>
</div>
<table id="${grid_id}" data-position="${grid_position}" data-checkbox-field="${grid_checkbox_field}" data-search-type="${grid_searchType}">
<thead><tr>
<#list grid_heads as head>
<th data-options="field:'${head.field}',width:${head.width},halign:'${head.align}',align:'${head.cellAlign}'<#if head.sortable>,sortable:true</#if><#if head.resizable>,resizable:true</#if><#if head.hidden>,hidden:true</#if><#if head.checkbox>,checkbox:true</#if><#if head.fixed>,fixed:true</#if><#if head.editor?has_content>,editor:${head.editor}</#if>">${head.title}</th>
</#list>
</tr></thead>
<tbody>
<#list grid_datas as row>
<tr>
<#list row.gridCells as cell>
<td<#if cell.disabled> class="disabled"</#if> title="${cell.tip}"><#if cell.onClick?has_content><a href="javascript:void(0)" onclick="${cell.onClick}">${cell.safeValue}</a><#else>${cell.safeValue}</#if></td>
</#list>
</tr>
</#list>
</tbody>
</table>
<script type="text/javascript">
function gridQuery(id, extra){
	var grid = $('#' + id), opts = grid.datagrid('options'), params = $.extend({}, opts.queryParams, extra);
	params.searchText = $('#' + id + '_searchText').val();
	var form = $('<form method="post"></form>').attr('action', location.pathname);
	$.each(params, function(k, v){ form.append($('<input type="hidden"/>').attr('name', k).val(v)); });
	form.appendTo('body').submit();
}
function gridSearch(id){ gridQuery(id, {page: 1}); }
function gridAdvSearch(id, width, height, options){
	$('#' + id + '_advsearch').dialog($.extend({title: '高级搜索', width: width, height: height, modal: true}, options));
}
function gridOnSortColumn(sort, order){ gridQuery(this.id, {sort: sort, order: order, page: 1}); }
if (typeof gridOnClickRow != 'function') { window.gridOnClickRow = function(index, row){}; }
$(function(){
	var grid = $('#${grid_id}');
	grid.datagrid({${grid_options},toolbar:'#${grid_id}_toolbar',sortName:'${sortName}',sortOrder:'${sortOrder}'.toLowerCase(),remoteSort:true});
	grid.datagrid('getPager').pagination({total:${total},pageSize:${pageSize},pageList:${pageList},pageNumber:${pageNumber},showPageList:${showPageList},
		onSelectPage:function(pageNumber, pageSize){
			gridQuery('${grid_id}', {page: pageNumber, rows: pageSize});
		}});
});
</script>
