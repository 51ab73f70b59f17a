package com.eldero.common.view.head;

import com.eldero.common.BaseInfo;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * 导入资源标签
 *
 */
public class ImportResourceTag extends RequestContextAwareTag {

	private String path = "";
	private String type = "";

	@Override
	protected int doStartTagInternal() throws Exception {
		String tag = "";
		// A leading slash marks a path relative to the web app, so the context path is prepended;
		// other values are written unchanged. The field itself is overwritten.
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
		try {
			this.pageContext.getOut().write(tag);
		} catch (Exception e) {
			logger.error("模板输出失败", e);
		}
		// Output failures are only logged, and the tag body is always evaluated.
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

}
