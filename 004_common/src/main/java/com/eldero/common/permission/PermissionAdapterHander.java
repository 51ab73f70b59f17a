/*
 * Static registry of permission adapters by name, filled either from a class name or from an
 * instance, with the name "default" as the fallback for lookups. The map is shared by all callers,
 * and registering an existing name replaces its adapter.
 */
package com.eldero.common.permission;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 权限适配处理器
 */
public class PermissionAdapterHander {
  private static Map<String, AbsPermissionAdapter> adapters = new HashMap<>();

  public static final String DEFAULT_PERMISSIONADAPTER_KEY = "default";

  /**
   * 添加权限适配器，跟控制层建议的权限适配器相关
   * 
   * @param name 权限适配器名
   * @param className 权限适配器类名
   */
  public static void add(String name, String className) {
    if (StringUtil.isNotEmpty(name)&&  StringUtil.isNotEmpty(className)) {
      try {
        // The class needs a no-argument constructor and must extend AbsPermissionAdapter;
        // otherwise the error is logged and nothing is registered.
        Class<?> clazz = Class.forName(className);
        AbsPermissionAdapter permissionAdapter = (AbsPermissionAdapter) clazz.newInstance();
        adapters.put(name, permissionAdapter);
      } catch (Exception e) {
        LogWriter.error("add error", e);
      }
    }
  }

  /**
   * 为权限适配器设置有效模式
   * 
   * @param name 权限适配器名
   * @param validModal 有效模式
   */
  public static void setValidModal(String name, ValidModal validModal) {
    AbsPermissionAdapter adapter = getAdapter(name);
    // An unknown name or a null modal leaves everything unchanged.
    if (adapter != null && validModal != null) {
      adapter.setValidModal(validModal);
    }
  }

  /**
   * 添加权限适配器
   * 
   * @param name 权限适配器名
   * @param permissionAdapter 权限适配器
   */
  public static void add(String name, AbsPermissionAdapter permissionAdapter) {
    // Empty names and a null adapter are ignored.
    if (StringUtil.isNotEmpty(name) && permissionAdapter != null) {
      adapters.put(name, permissionAdapter);
    }
  }

  /**
   * 获得默认的权限适配器
   * 
   * @return
   */
  public static AbsPermissionAdapter getDefault() {
    return getAdapter(DEFAULT_PERMISSIONADAPTER_KEY);
  }

  /**
   * 通过名称获得权限适配器
   * 
   * @param name 权限适配器名
   * @return 权限适配器
   */
  public static AbsPermissionAdapter getAdapter(String name) {
    return adapters.get(name);
  }

  /**
   * 通过名称获得权限适配器，若没指定名称，则返回默认的权限适配器
   * 
   * @param name 权限适配器名
   * @return
   */
  public static AbsPermissionAdapter getAdapterWithDefault(String name) {
    AbsPermissionAdapter permissionAdapter = getAdapter(name);
    // Falls back to the adapter under "default"; the result is null when that one is not
    // registered either.
    if (permissionAdapter == null) {
      permissionAdapter = getDefault();
    }
    return permissionAdapter;
  }
}
