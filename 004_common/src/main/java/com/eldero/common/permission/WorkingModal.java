/*
 * Two working modal constants plus a map from their lowercase names.
 */
package com.eldero.common.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 权限校验拦截模式
 */
public enum WorkingModal {

  // 只校验拥有注解的类跟方法
  ANNOTATION,

  // 校验所有类跟方法
  ALL;

  /**
   * Built anew on each call; the keys are lowercase only.
   */
  public static Map<String, WorkingModal> getMap() {
    Map<String, WorkingModal> map = new HashMap<>();
    map.put("annotation", ANNOTATION);
    map.put("all", ALL);
    return map;
  }
}
