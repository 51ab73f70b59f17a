package com.eldero.common.permission;

/**
 * @desc 权限结构对象
 */
public class PermissionStructure {
  // 权限适配器
  private String adapte;
  // 权限根路径
  private String rootPath;
  // 模块id，可通过@Permission的module设置
  private String moduleId;
  // 功能id，可通过@Permission的function设置
  private String functionId;
  // 参数名
  private String params;
  // 是否鉴别是否是系统管理员
  private Boolean allowedAdmin = null;
  // 是否鉴别是否拥有管理组权限
  private Boolean allowedGroup = null;
  // 动态权限值
  private String[] dynamic;

  /**
   * 设置模块id
   * 
   * @param moduleId 模块id
   */
  public void setModuleId(String moduleId) {
    this.moduleId = moduleId;
  }

  /**
   * 设置功能id
   * 
   * @param functionId 功能id
   */
  public void setFunctionId(String functionId) {
    this.functionId = functionId;
  }

  /**
   * 获得模块id
   * 
   * @return 模块id
   */
  public String getModuleId() {
    return moduleId;
  }

  /**
   * 获得功能id
   * 
   * @return 功能id
   */
  public String getFunctionId() {
    return functionId;
  }

  /**
   * 获得是否是系统管理员
   * 
   * @return 是否是系统管理员
   */
  public Boolean getAllowedAdmin() {
    return allowedAdmin;
  }

  /**
   * 设置是否是系统管理员
   * 
   * @param allowedAdmin 是否是系统管理员
   */
  public void setAllowedAdmin(Boolean allowedAdmin) {
    this.allowedAdmin = allowedAdmin;
  }

  /**
   * 获得是否是组管理员
   * 
   * @return 是否是组管理员
   */
  public Boolean getAllowedGroup() {
    return allowedGroup;
  }

  /**
   * 设置是否是组管理员
   * 
   * @param allowedGroup
   */
  public void setAllowedGroup(Boolean allowedGroup) {
    this.allowedGroup = allowedGroup;
  }

  /**
   * 获得动态参数名
   * 
   * @return
   */
  public String getParams() {
    return params;
  }

  /**
   * 设置动态参数名
   * 
   * @param params
   */
  public void setParams(String params) {
    this.params = params;
  }

  /**
   * 获得权限根路径
   * 
   * @return
   */
  public String getRootPath() {
    return rootPath;
  }

  /**
   * 设置权限根路径
   * 
   * @param rootPath 权限根路径
   */
  public void setRootPath(String rootPath) {
    this.rootPath = rootPath;
  }

  /**
   * 获得权限适配器
   * 
   * @return
   */
  public String getAdapte() {
    return adapte;
  }

  /**
   * 设置权限适配器
   * 
   * @param adapte
   */
  public void setAdapte(String adapte) {
    this.adapte = adapte;
  }

  /**
   * 获得动态权限值
   * 
   * @return
   */
  public String[] getDynamic() {
    return dynamic;
  }

  /**
   * 设置动态权限值
   * 
   * @param dynamic
   */
  public void setDynamic(String[] dynamic) {
    this.dynamic = dynamic;
  }

  /**
   * 判断权限结构中是否有权限
   * @return
   */
  public boolean hasRight() {
    // Throws NullPointerException if neither the named nor the default adapter is registered.
    return PermissionAdapterHander.getAdapterWithDefault(getAdapte()).checkTag(this);
  }
}
