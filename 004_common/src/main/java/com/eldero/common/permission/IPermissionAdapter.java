package com.eldero.common.permission;

/**
 * @desc 权限适配接口
 */
public interface IPermissionAdapter {
  /**
   * 控制层权限校验
   * 
   * @param permissionStructure
   * @return
   */
  boolean checkController(PermissionStructure permissionStructure);

  /**
   * 控制层权限校验
   * 
   * @param permissionStructure
   * @param url
   * @return
   */
  boolean checkControllerWithURL(PermissionStructure permissionStructure, String url);

  /**
   * view层权限校验
   * 
   * @param permissionStructure
   * @return
   */
  boolean checkTag(PermissionStructure permissionStructure);
}
