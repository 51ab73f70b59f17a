/*
 * Writes one img element for a verification-code image and lets the user reload it by clicking.
 * The width and height string attributes are turned into ints with 110 and 40 passed as fallbacks.
 * The url attribute is used twice: once in src with a timestamp query and once in the onclick
 * script.
 */
package com.eldero.common.view.verifycode;

import com.eldero.common.util.NumberUtil;
import com.eldero.common.util.StringUtil;

import java.util.Date;

import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * 验证码图片标签：输出点击即可刷新的验证码图片。
 */
public class VerifyCodeTag extends RequestContextAwareTag {
	
	private String width = "110";
	private String height = "40";
	
	private String url;
	
	@Override
	protected int doStartTagInternal() throws Exception {
		StringBuffer sb = new StringBuffer(0);
		int widthInt = NumberUtil.getInt(width,110);
		int heightInt = NumberUtil.getInt(height, 40);
		
		sb.append("<img id=\"verifyImg\" src=\"");
		sb.append(url);
		// The timestamp makes the first request URL unique, so the browser fetches a fresh image
		// instead of a cached one.
		sb.append("?random=").append(new Date().getTime());
		sb.append("\"");
		sb.append(" onclick=\"this.src='");
		sb.append(url);
		// Each click sets a new random query, forcing the image to reload.
		sb.append("?random='+ Math.random();\"");
		sb.append(" style=\"cursor:pointer;vertical-align: middle;\" ");
		sb.append(" width=\"");
		sb.append(widthInt);
		sb.append("\" ");
		sb.append(" height=\"");
		sb.append(heightInt);
		sb.append("\" ");
		sb.append("/>");
		try {
			this.pageContext.getOut().write(sb.toString());
			StringUtil.cleanStringBuffer(sb);
		} catch (Exception e) {
			logger.error("模板输出失败", e);
		}
		// Any body content of the tag is still rendered after the image.
		return EVAL_BODY_INCLUDE;
	}
	
	public String getWidth() {
		return width;
	}

	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	public void setHeight(String height) {
		this.height = height;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
