/*
 * Four-way allow setting; PermissionUtil.applyAnnotation shows how each value is applied.
 */
package com.eldero.common.permission;

/**
 * @desc 是否允许使用
 */
public enum Allowed {
  YES, NO, DEFAULT, NULL;
}
