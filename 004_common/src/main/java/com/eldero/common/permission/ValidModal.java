/*
 * Three valid modal constants plus a map from their lowercase names.
 */
package com.eldero.common.permission;

import java.util.HashMap;
import java.util.Map;

/**
 * @desc 权限校验有效模式
 */
public enum ValidModal {
  // 空，路径不为空就校验
  NULL,

  // 关键字，路径里面包含关键字就校验
  KEYWORD,

  // url,路径里面包含所有url就校验
  URL;

  /**
   * A new map is built on each call; only exact lowercase names are found.
   */
  public static Map<String, ValidModal> getMap() {
    Map<String, ValidModal> map = new HashMap<>();
    map.put("null", NULL);
    map.put("keyword", KEYWORD);
    map.put("url", URL);
    return map;
  }
}
