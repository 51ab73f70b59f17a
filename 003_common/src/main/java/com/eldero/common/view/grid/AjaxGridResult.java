/*
 * Carries the paging input and the query result for one grid request as plain bean properties; the
 * numeric values are kept as strings.
 */
package com.eldero.common.view.grid;

/**
 * 
 * 类描述：Ajax Grid 分页参数与结果
 * 请求参数pageNumber、pageSize绑定到此对象，AjaxGridDataService查询后填入total和data，整体以JSON返回给页面
 *
 */
public class AjaxGridResult {

	/** 页码 */
	private String pageNumber;

	/** 每页条数 */
	private String pageSize;

	/** 总条数 */
	private String total;

	/** Grid要展示的内容（AjaxGridDataDelegate.makeResult的返回值） */
	private Object data;

	public String getPageNumber() {
		return pageNumber;
	}

	public void setPageNumber(String pageNumber) {
		this.pageNumber = pageNumber;
	}

	public String getPageSize() {
		return pageSize;
	}

	public void setPageSize(String pageSize) {
		this.pageSize = pageSize;
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public Object getData() {
		return data;
	}

	/**
	 * data is typed as Object so any result shape can be serialized as it is.
	 */
	public void setData(Object data) {
		this.data = data;
	}
}
