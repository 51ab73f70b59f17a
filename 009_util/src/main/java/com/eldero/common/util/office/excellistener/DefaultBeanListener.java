/*
 * Collects a sheet's rows as already-typed objects and keeps the header row apart. The reader
 * fills both through the callbacks, the caller reads getData, and init resets both before the next
 * sheet. The array and list views hold only the header titles.
 */
package com.eldero.common.util.office.excellistener;

import com.alibaba.excel.context.AnalysisContext;
import com.alibaba.excel.event.AnalysisEventListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 指定对象类型(head)时的监听器：每行收集为一个 T 对象
 */
public class DefaultBeanListener<T> extends AnalysisEventListener<Object> implements SheetListener<T> {

	private Map<Integer, String> headMap = new LinkedHashMap<Integer, String>();

	private List<T> data = new ArrayList<T>();

	@Override
	public void invokeHeadMap(Map<Integer, String> headMap, AnalysisContext context) {
		this.headMap.putAll(headMap);
	}

	@Override
	@SuppressWarnings("unchecked")
	public void invoke(Object row, AnalysisContext context) {
		// Unchecked cast: each row is taken to be a T, and because of erasure a mismatch only
		// shows where the elements are later used as T.
		data.add((T) row);
	}

	@Override
	public void doAfterAllAnalysed(AnalysisContext context) {
	}

	@Override
	public void init() {
		headMap.clear();
		data.clear();
	}

	@Override
	public List<T> getData() {
		return data;
	}

	/**
	 * 对象行没有数组形式，只给出标头行
	 */
	@Override
	public List<String[]> getArrayData() {
		List<String[]> list = new ArrayList<String[]>();
		if (!headMap.isEmpty()) {
			list.add(headMap.values().toArray(new String[0]));
		}
		return list;
	}

	@Override
	public List<List<Object>> getListData() {
		List<List<Object>> list = new ArrayList<List<Object>>();
		if (!headMap.isEmpty()) {
			list.add(new ArrayList<Object>(headMap.values()));
		}
		return list;
	}
}
