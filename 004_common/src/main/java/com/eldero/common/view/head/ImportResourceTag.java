/*
 * Writes one script or stylesheet reference into the page when the tag starts, putting the
 * application context path in front of a path that begins with a slash. The type attribute picks
 * the markup. componentMap starts with global set to true, setValidity adds the validity entry,
 * and the map is left for subclasses to read.
 */
package com.eldero.common.view.head;

import com.eldero.common.BaseInfo;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * 导入资源标签
 *
 */
public class ImportResourceTag extends RequestContextAwareTag {

	private String path = "";
	private String type = "";

	/**
	 * 组件集合：组件id -> "true"时加载，子类(前台头部标签)按此输出组件的静态资源
	 */
	protected Map<String, String> componentMap = new LinkedHashMap<String, String>();

	public ImportResourceTag() {
		componentMap.put("global", "true");
	}

	/**
	 * 初始化页面上下文：应用上下文路径放入页面属性contextPath
	 */
	protected void initPageContext() {
		pageContext.setAttribute("contextPath", BaseInfo.getContextPath());
	}

	@Override
	protected int doStartTagInternal() throws Exception {
		String tag = "";
		// Only root-relative paths get the context prefix: with context /app, /js/a.js becomes
		// /app/js/a.js, while a full URL or a relative path stays as given.
		if (path.startsWith("/")) {
			path = BaseInfo.getContextPath() + path;
		}
		// 如果是js
		if (StringUtils.equalsIgnoreCase(type, "js")) {
			tag = "<script type=\"text/javascript\" src=\"" + path
					+ "\"></script>\n";
		} else if (StringUtils.equalsIgnoreCase(type, "css")) {
			tag = "<link href=\"" + path
					+ "\" rel=\"stylesheet\" type=\"text/css\"/>\n";
		}
		// Any type other than js or css (case ignored) leaves tag empty, so nothing visible is
		// written.
		try {
			this.pageContext.getOut().write(tag);
		} catch (Exception e) {
			logger.error("模板输出失败", e);
		}
		// The body is still evaluated, so the tag can wrap other markup.
		return EVAL_BODY_INCLUDE;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	/**
	 * 是否加载表单校验组件("true"加载)
	 */
	public void setValidity(String validity) {
		componentMap.put("validity", validity);
	}

}
