/*
 * Gathers each row of a sheet as a map from column index to cell value, plus the header row, and
 * reshapes them on request into header-keyed maps, string arrays or value lists. The reader fills
 * headMap and rows through the callbacks, and init empties both so the listener can be reused for
 * each sheet.
 */
package com.eldero.common.util.office.excellistener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 不指定对象类型时的监听器：每行按列号收集单元格内容，标头行单独保存
 */
public class DefaultMapListener<T> extends AnalysisEventListener<Object> implements SheetListener<T> {

	private Map<Integer, String> headMap = new LinkedHashMap<Integer, String>();

	private List<Map<Integer, Object>> rows = new ArrayList<Map<Integer, Object>>();

	@Override
	public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
		this.headMap.putAll(headMap);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void invoke(Object data, AnalysisContext context) {
		// Copies the row map, so stored rows never share the map instance passed in.
		rows.add(new LinkedHashMap<Integer, Object>((Map<Integer, Object>) data));
	}

	@Override
	public void doAfterAllAnalysed(AnalysisContext context) {
	}

	@Override
	public void init() {
		headMap.clear();
		rows.clear();
	}

	/**
	 * 每行一个Map，key为标头行中该列的标题
	 */
	@Override
	public List<Map<String, String>> getData() {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Map<Integer, Object> row : rows) {
			Map<String, String> map = new LinkedHashMap<String, String>();
			for (Map.Entry<Integer, Object> cell : row.entrySet()) {
				// A column with no header title gets a null key, and two such columns in one row
				// overwrite each other, keeping the later value.
				map.put(headMap.get(cell.getKey()), toText(cell.getValue()));
			}
			list.add(map);
		}
		return list;
	}

	@Override
	public List<String[]> getArrayData() {
		List<String[]> list = new ArrayList<String[]>();
		for (List<Object> row : getListData()) {
			String[] array = new String[row.size()];
			for (int i = 0; i < array.length; i++) {
				array[i] = toText(row.get(i));
			}
			list.add(array);
		}
		return list;
	}

	@Override
	public List<List<Object>> getListData() {
		List<List<Object>> list = new ArrayList<List<Object>>();
		if (!headMap.isEmpty()) {
			// The header row comes first, widened to Object values so toList can lay it out like a
			// data row.
			list.add(toList(new LinkedHashMap<Integer, Object>(headMap)));
		}
		for (Map<Integer, Object> row : rows) {
			list.add(toList(row));
		}
		return list;
	}

	// 按列号排成一行，缺的列为null
	private static List<Object> toList(Map<Integer, Object> row) {
		int size = 0;
		for (Integer index : row.keySet()) {
			// The width is the highest column index plus one: keys {0, 3} give four slots, with
			// indexes 1 and 2 left null.
			size = Math.max(size, index + 1);
		}
		List<Object> list = new ArrayList<Object>(size);
		for (int i = 0; i < size; i++) {
			list.add(row.get(i));
		}
		return list;
	}

	private static String toText(Object value) {
		return value == null ? null : value.toString();
	}
}
