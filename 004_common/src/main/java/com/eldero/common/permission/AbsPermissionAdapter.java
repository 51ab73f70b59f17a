/*
 * Base class for permission adapters that stores a valid modal and a working modal beside the
 * IPermissionAdapter checks, which subclasses implement.
 */
package com.eldero.common.permission;

/**
 * @desc 权限适配器基类
 */
public abstract class AbsPermissionAdapter implements IPermissionAdapter {
  private ValidModal validModal;
  private WorkingModal workingModal;

  public ValidModal getValidModal() {
    return validModal;
  }

  public void setValidModal(ValidModal validModal) {
    this.validModal = validModal;
  }

  public WorkingModal getWorkingModal() {
    return workingModal;
  }

  public void setWorkingModal(WorkingModal workingModal) {
    this.workingModal = workingModal;
  }

}
