/*
 * Renders a grid inside a JSP by taking the GridView stored in the request attribute "grid" and
 * copying its settings, buttons, rows and paging into a model map. It then writes the output of
 * the grid.ftl Freemarker template. The build steps only fill the model, so they must all run
 * before processFTL. The model is cleared afterwards so that a reused tag instance starts empty.
 */
package com.eldero.common.view.grid;

import com.eldero.common.util.FreemarkerUtil;
import com.eldero.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * 功能说明：表格视图标签，render模板数据给视图
 */
public class GridTag extends RequestContextAwareTag {
    /**
     * 渲染对象
     */
    private GridView gridView;
    /**
     * 渲染参数model
     */
    private Map<String, Object> model = new HashMap<>();

    @Override
    protected int doStartTagInternal() throws Exception {
        // The view must be placed in the request under "grid" before the tag runs.
        gridView = (GridView) pageContext.getRequest().getAttribute("grid");
        render();
        model.clear();
        // The tag's body content is still evaluated after the grid output.
        return super.EVAL_BODY_INCLUDE;
    }

    /**
     * 渲染数据
     */
    private void render() {
        model.put("grid_id", gridView.id);
        model.put("grid_position", gridView.position);
        model.put("grid_checkbox_field", gridView.checkBoxField);

        buildOptions();
        buildHeads();
        buildButtons();

        buildDatas();
        buildPaging();

        String html = FreemarkerUtil.processFTL("grid.ftl", model);
        try {
            // A write failure is only logged, so the page continues without the grid.
            pageContext.getOut().write(String.valueOf(html));
        } catch (Exception e) {
            logger.warn("模板输出失败", e);
        }
    }

    /**
     * 表格配置参数
     */
    private void buildOptions() {
        StringBuffer options = new StringBuffer();
        // Each option ends with a comma and the last one is removed below. This gives an object
        // literal body such as fitColumns:true,...,onSortColumn:gridOnSortColumn for the template.
        options.append("fitColumns:").append(gridView.fitColumns).append(",");
        options.append("striped:").append(gridView.striped).append(",");
        options.append("nowrap:").append(gridView.nowrap).append(",");
        options.append("pagination:").append(gridView.pagination).append(",");
        // pagePosition is the only option written as a quoted string.
        options.append("pagePosition:'").append(gridView.pagePosition).append("',");
        options.append("rownumbers:").append(gridView.rownumbers).append(",");
        options.append("singleSelect:").append(gridView.singleSelect).append(",");
        options.append("checkOnSelect:").append(gridView.checkOnSelect).append(",");
        options.append("selectOnCheck:").append(gridView.selectOnCheck).append(",");
        options.append("border:").append(gridView.border).append(",");
        // Query parameter entries are inserted as literal text joined with commas inside braces,
        // e.g. entries a:1 and b:2 give {a:1,b:2}.
        options.append("queryParams:").append("{").append(StringUtils.join(gridView.queryParams.toArray(), ",")).append("},");
        options.append("onClickRow:").append("gridOnClickRow,");
        options.append("onSortColumn:").append("gridOnSortColumn,");
        options.deleteCharAt(options.length() - 1);
        String optionsStr = options.toString();
        model.put("grid_options", optionsStr);
        StringUtil.cleanStringBuffer(options);
    }

    /**
     * 表格头信息
     */
    private void buildHeads() {
        List<Head> heads = gridView.heads;
        model.put("grid_heads", heads);
    }

    /**
     * 表格按钮与搜索框
     */
    private void buildButtons() {
        // 按钮权限
        List<Button> oldBtns = gridView.buttons;
        List<Button> newBtns = new ArrayList<>();
        // Only buttons that pass hasRight reach the template; gridView.buttons itself is left
        // unchanged.
        for (Button btn : oldBtns) {
            if (btn.hasRight()) {
                newBtns.add(btn);
            }
        }
        model.put("grid_buttons", newBtns);
        model.put("grid_searchPlaceholder", gridView.searchPlaceholder);
        model.put("grid_searchText", StringUtil.getSafeString(gridView.searchText));
        model.put("grid_advsearch", gridView.showAdvSearch);
        model.put("grid_simplesearch", gridView.showSimpleSearch);
        model.put("grid_advWidth", gridView.advDialogWidth);
        model.put("grid_advHeight", gridView.advDialogHeight);
        model.put("grid_advOptions", gridView.advDialogOptions);
        model.put("grid_searchType", gridView.searchType);
    }

    /**
     * 表格数据内容
     */
    private void buildDatas() {
        List<GridRow> datas = gridView.datas;
        model.put("grid_datas", datas);
    }

    /**
     * 分页相关
     */
    private void buildPaging() {
        model.put("total", gridView.total);
        model.put("pageSize", gridView.getPageSizeWithDefault());
        // pageList is wrapped in brackets to form an array literal, e.g. 10,20,50 gives
        // [10,20,50]. showPageList is passed as a string.
        model.put("pageList", "[" + gridView.pageList + "]");
        model.put("pageNumber", gridView.pageNumber);
        model.put("showPageList", gridView.showPageList + "");
        model.put("sortName", StringUtil.getString(gridView.sortName));
        model.put("sortOrder", StringUtil.getString(gridView.sortOrder));
    }
}
