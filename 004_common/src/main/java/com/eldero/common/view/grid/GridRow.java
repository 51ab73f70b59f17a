/*
 * Collects the cells of one grid row, created through the addCell overloads, together with the
 * row's index, its owning GridView and an optional ModelMap whose entries getGridObject reads.
 */
package com.eldero.common.view.grid;

import com.eldero.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.ui.ModelMap;

/**
 * 功能说明：表格记录对象
 */
public class GridRow {
    /**
     * Creates a new onclick function string which contains function
     * 
     * @param function
     * @param params
     * @return
     */
    @Deprecated
    public String createOnclick(String function, Object... params) {
        // Builds a JavaScript call with each argument single-quoted. For example, ("edit", 5, "a")
        // gives edit('5','a',), and the last comma is then removed to give edit('5','a'). With no
        // arguments the result is edit().
        StringBuffer sb = new StringBuffer();
        sb.append(function);
        sb.append("(");
        for (Object p : params) {
            sb.append("'");
            sb.append(StringUtil.getString(p));
            sb.append("',");
        }
        sb.append(")");
        int index = sb.lastIndexOf(",");
        if (index > -1) {
            sb.deleteCharAt(index);
        }
        String str = sb.toString();
        StringUtil.cleanStringBuffer(sb);
        return str;
    }

    protected List<GridCell> gridCells = new ArrayList<>();
    /**
     * 全局唯一数字索引
     */
    private Integer index;

    /**
     * 所属视图
     */
    private GridView gridView;

    private ModelMap modelMap;

    public GridCell addCell(String field, Object value) {
        // Values are converted through StringUtil.getString, and cells added without an escape
        // flag keep escaping on.
        return addCell(field, value, "");
    }

    public GridCell addCell(String field, Object value, boolean escape) {
        return addCell(field, value, "", escape);
    }

    public GridCell addCell(String field, Object value, String onClickMethod) {
        GridCell gridCell = new GridCell(field, StringUtil.getString(value), onClickMethod);
        gridCells.add(gridCell);
        return gridCell;
    }

    public GridCell addCell(String field, Object value, String onClickMethod, boolean escape) {
        GridCell gridCell = new GridCell(field, StringUtil.getString(value), onClickMethod, escape);
        // Cells are kept in insertion order, and the returned cell can be configured further with
        // its chained setters.
        gridCells.add(gridCell);
        return gridCell;
    }

    public List<GridCell> getGridCells() {
        return gridCells;
    }

    public Integer getIndex() {
        return index;
    }

    public GridView getGridView() {
        return gridView;
    }

    public void setIndex(Integer index) {
        this.index = index;
    }

    public void setGridView(GridView gridView) {
        this.gridView = gridView;
    }

    public void setModelMap(ModelMap modelMap) {
        this.modelMap = modelMap;
    }
    
    
    /**
     * Returns null when no ModelMap was set or the key is absent. Because the cast is unchecked, a
     * wrong T fails only where the caller uses the result.
     */
    public <T> T getGridObject(String key) {
        Object value = null;
        if (this.modelMap != null) {
            value = this.modelMap.get(key);
        }
        return (T) value;
    }
}
