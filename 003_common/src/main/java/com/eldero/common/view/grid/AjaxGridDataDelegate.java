package com.eldero.common.view.grid;

import java.util.List;
import java.util.Map;

/**
 * 
 * 类描述：Grid展示回调接口 
 * 表格数据显示字段名和数据库字段名称一致,使用小写
 *
 */
public interface AjaxGridDataDelegate {
	
	/**
	 * 
	 * 描述：数据集合处理，获取Grid要展示的内容 
	 * @param gridResult
	 * @param datalist 结果集中的数据
	 * @return Grid要展示的内容
	 */
	Object makeResult(AjaxGridResult gridResult, List<Map<String, Object>> datalist);
	
}
