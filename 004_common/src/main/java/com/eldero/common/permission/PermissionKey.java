/*
 * Requirement that PermissionUtil builds from module, function and dynamic ids: a joined token
 * plus optional admin and group flags, where null means the flag takes no part in the check.
 */
package com.eldero.common.permission;

/**
 * @desc 权限key
 */
public class PermissionKey {
  // 是否鉴别系统管理员权限
  private Boolean allowedAdmin = null;
  // 是否鉴别管理组权限
  private Boolean allowedGroup = null;
  // 权限key
  private String token;

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  public Boolean getAllowedGroup() {
    return allowedGroup;
  }

  public void setAllowedGroup(Boolean allowedGroup) {
    this.allowedGroup = allowedGroup;
  }

  public Boolean getAllowedAdmin() {
    return allowedAdmin;
  }

  public void setAllowedAdmin(Boolean allowedAdmin) {
    this.allowedAdmin = allowedAdmin;
  }

}
