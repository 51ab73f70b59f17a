/*
 * Holds platform-wide settings: a debug flag that defaults to false, and a list of permission
 * configurations that starts empty.
 */
package com.eldero.common.bean;

import com.eldero.common.permission.PermissionConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * 平台配置(WEB-INF/classes/platform.xml)
 */
public class PlatformInfo {
	//是否调试模式
	private boolean debug = false;
	//权限配置
	private List<PermissionConfig> permissionConfigs = new ArrayList<PermissionConfig>();

	public boolean isDebug() {
		return debug;
	}

	/**
	 * Returns the field itself, so changes made through the returned list show up here.
	 */
	public List<PermissionConfig> getPermissionConfigs() {
		return permissionConfigs;
	}
}
