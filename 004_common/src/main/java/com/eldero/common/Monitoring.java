/*
 * Points JavaMelody's storage at the WEB-INF path and names the application; BaseInfo's paths must
 * already be set.
 */
package com.eldero.common;

import net.bull.javamelody.Parameter;

/**
  * 初始化javamelody监控参数
  */
public class Monitoring {

	public static void init() {
		//监控数据存放目录
        Parameter.STORAGE_DIRECTORY.setValue(BaseInfo.getWebinfPath());
        //监控应用名称
		Parameter.APPLICATION_NAME.setValue("monitoring");
	}

}
