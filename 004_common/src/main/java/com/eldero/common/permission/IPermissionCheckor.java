package com.eldero.common.permission;

/**
 *@desc 权限检查类，处理与项目相关的权限检查逻辑
 */
public interface IPermissionCheckor<T> {

    /**
     * 检查权限
     *
     * @param source 检查所用的原始数据
     * @return
     */
    boolean check(T source);
}
