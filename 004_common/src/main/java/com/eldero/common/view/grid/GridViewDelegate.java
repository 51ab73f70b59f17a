package com.eldero.common.view.grid;

import java.util.Map;

/**
 * 表格渲染创建行委托
 */
public interface GridViewDelegate {
	/**
	 * 创建行
	 */
	void createRow(GridRow row, Map<String, Object> map, Integer rownum);
}
