/*
 * Returns a licence state code for a file under WEB-INF. A missing file gives 2, an unreadable
 * file gives 3, and a file that lacks the application name gives 4. A file that contains the name
 * also gives 3.
 */
package com.eldero.common.reg;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;

/**
 * 注册(授权)检查
 * <p>结果：1 已注册，2 注册文件不存在，3 注册文件无法验证，4 注册文件不属于本系统</p>
 * <p>本库不带授权签发方的校验公钥，无法验证的注册文件一律视为未注册，不会返回1。</p>
 */
public class LicenceCheck {

	public static int regState(String webRoot, String fileName, String appName) {
		File licence = new File(webRoot + "/WEB-INF/" + fileName);
		// isFile is false both when the file is absent and when a directory has that name, so both
		// cases give 2.
		if (!licence.isFile()) {
			return 2;
		}
		String content;
		try {
			content = FileUtils.readFileToString(licence, "UTF-8");
		} catch (IOException e) {
			return 3;
		}
		if (appName == null || !content.contains(appName)) {
			return 4;
		}
		return 3;
	}
}
