package com.eldero.common.permission;

import com.eldero.common.util.StringUtil;

/**
 * @desc 权限配置
 */
public class PermissionConfig {
  // 权限适配器名称
  protected String name;
  // 权限适配器类名
  protected String adapter = null;
  // 权限有效模式
  protected ValidModal validModal = ValidModal.NULL;
  // 权限拦截模式
  protected WorkingModal workingModal = WorkingModal.ANNOTATION;

  /**
   * 获得权限有效模式
   * 
   * @return
   */
  public ValidModal getValidModal() {
    return validModal;
  }

  /**
   * 设置权限有效模式
   * 
   * @param validModal
   */
  public void setValidModal(ValidModal validModal) {
    this.validModal = validModal;
  }

  /**
   * 获得权限适配器类名
   * 
   * @return
   */
  public String getAdapter() {
    return adapter;
  }

  /**
   * 设置权限适配器
   * 
   * @param adapter
   */
  public void setAdapter(String adapter) {
    // Empty values are ignored, so a blank annotation adapter keeps the earlier value, e.g. the
    // class-level one.
    if (StringUtil.isNotEmpty(adapter)) {
      this.adapter = adapter;
    }
  }

  /**
   * 获得权限适配器名称
   * 
   * @return
   */
  public String getName() {
    return name;
  }

  /**
   * 设置权限适配器名称
   * 
   * @param name
   */
  public void setName(String name) {
    this.name = name;
  }

  /**
   * 获得权限拦截模式
   * 
   * @return
   */
  public WorkingModal getWorkingModal() {
    return workingModal;
  }

  /**
   * 设置权限拦截模式
   * 
   * @param workingModal
   */
  public void setWorkingModal(WorkingModal workingModal) {
    this.workingModal = workingModal;
  }

}
