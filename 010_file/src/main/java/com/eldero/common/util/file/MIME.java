/*
 * Maps a file extension, including its leading dot, to a MIME type from a fixed table built in the
 * constructor; unknown extensions give null.
 */
package com.eldero.common.util.file;

import com.eldero.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class MIME {
	private Map<String, String> types = new HashMap<String, String>();

	/**
	 * 初始化
	 */
	public MIME() {
		types.put(".css", "text/css");
		types.put(".js", "application/javascript");
		types.put(".pdf", "application/pdf");
		types.put(".swf", "application/x-shockwave-flash");
		types.put(".xml", "application/xml");
		types.put(".jpg", "image/jpeg");
		types.put(".jpeg", "image/jpeg");
		types.put(".png", "image/png");
		types.put(".html", "text/html");
		types.put(".htm", "text/html");
		types.put(".mp4", "video/mp4");
	}

	/**
	 * 返回文件扩展对应的资源类型
	 */
	public String findType(String ext) {
		// Lowercasing lets ".JPG" find "image/jpeg"; "jpg" without its dot finds nothing.
		ext = StringUtil.getString(ext).toLowerCase();
		return types.get(ext);
	}
}
