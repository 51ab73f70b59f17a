package com.eldero.common.configuration;

import java.util.List;
import java.util.Map;

/**
 * 系统配置接口
 */
public interface IConfigurationHandler {
    /**
     * 获取配置
     */
    String get(String group, String key);

    /**
     * 设置配置
     */
    boolean set(String group, String key, String configInfo);

    /**
     * 删除配置
     */
    boolean remove(String group, String key);

    /**
     * 添加监听
     */
    void addListener(String group, String key, Listener listener);

    /**
     * 删除监听
     */
    void removeListener(String group, String key, Listener listener);

    /**
     * 删除配置key
     */
    boolean removeKey(String group, String key, String configInfo);

    /**
     * 批量删除配置key
     */
    boolean removeKeys(List<String> groups, String key, String configInfo);

    /**
     * 添加配置key
     */
    boolean addKey(String group, Object value, String key, String config);

    /**
     * 修改配置key
     */
    boolean modifyKey(String group, Object value, String key, String config);

    /**
     * 批量添加配置key
     */
    boolean addKeys(Map<String, Object> config, String group, String key);

    /**
     * 批量修改配置key
     */
    boolean modifyKeys(Map<String, Object> config, String group, String key);
}
