package com.eldero.common.service;

/**
 * 基础服务接口
 */
public interface ICommonService<Id,T> {

	/**
	 * 添加操作 这里主要是提供基础方法 具体子类可以根据需求来重写该方法
	 */
	
	public default boolean add(T entity) {
		// Defaults report failure (false, or null from find) so callers can tell an operation was
		// not overridden by the implementing service.
		return false;
	}
	/**
	 * 删除操作 这里主要是提供基础方法 具体子类可以根据需求来重写该方法
	 */
  	public default boolean remove(Id id ) {
		return false;
	}
  	/**
	 * 修改操作 这里主要是提供基础方法 具体子类可以根据需求来重写该方法
	 */
	public default boolean modify(T entity) {
		return false;
	}
	/**
	 * 查找操作 根据主键找到实体数据 这里由于不同的实现或者继承可对应不同的表所以并不能确定主键 故采用泛型
	 */
	public default T find(Id id) {
		return null;
	}
  

}
