package com.eldero.common.util.office.excellistener;

import com.alibaba.excel.read.listener.ReadListener;

import java.util.List;

/**
 * ExcelHandle 读取sheet时使用的监听器，收集读到的行
 *
 * @param <T> 行对应的对象类型
 */
public interface SheetListener<T> extends ReadListener<Object> {

	/**
	 * 清空已收集的数据，读下一个sheet前调用
	 */
	void init();

	/**
	 * 收集到的行：DefaultBeanListener 为 T 对象，DefaultMapListener 为 Map(key=头标题, value=单元格内容)
	 */
	List<?> getData();

	/**
	 * 收集到的行（含标头行），每行一个字符串数组
	 */
	List<String[]> getArrayData();

	/**
	 * 收集到的行（含标头行），每行一个单元格值列表
	 */
	List<List<Object>> getListData();
}
