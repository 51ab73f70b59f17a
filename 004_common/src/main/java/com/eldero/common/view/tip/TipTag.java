/*
 * Writes a help icon whose hover title comes from the request attribute named by the title
 * attribute, or from the literal title when that attribute is blank.
 */
package com.eldero.common.view.tip;

import com.eldero.common.util.StringUtil;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 *
 *功能; 问号提示内容标签
 *
 *参数:
 *  title:问号内容
 *  src: 问号悬浮内容使用模板，暂时不可用
 *
 *  示例:
 *  1.title="test title"
 *  2.title="#test-name#"
 *  3.src="tip.html"
 *	使用逻辑为:
 *	1.加载title
 *	2.从attr中取值(失败就直接用其值)
 *	3.src暂无实现
 */
public class TipTag extends RequestContextAwareTag {

	private String title;// 内容
	private String src;
	
	@Override
	protected int doStartTagInternal() throws Exception {

		StringBuffer sb = new StringBuffer(0);
		sb.append("<i class=\"iconfont help\" title=\"");
		// 假如在attr中能够发现title值，则优先选择，否则才使用本身属性title内容
		String txt = (String) pageContext.getRequest().getAttribute(title);
		// For title="tip.key", a request attribute "tip.key" holding "Save first" wins. If that
		// attribute is missing or blank, the text "tip.key" itself is shown.
		if(StringUtils.isBlank(txt)) {
			txt = title;
		}
		// Escaped so that quotes or angle brackets in the text cannot break out of the HTML title
		// attribute.
		sb.append(StringUtil.escapeXml(StringUtil.getString(txt)));
		sb.append("\">&#xf503b;</i>");
		
		try {
			pageContext.getOut().write(String.valueOf(sb.toString()));
			StringUtil.cleanStringBuffer(sb);
		} catch (Exception e) {
			logger.error("模板输出失败",e);
		}
		// 1 is EVAL_BODY_INCLUDE, so any body content is still rendered after the icon.
		return 1;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * 设置title内容
	 * 如果title为key形式,标签会自动从request属性中获取转换
	 * @param title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	public String getSrc() {
		return src;
	}

	public void setSrc(String src) {
		this.src = src;
	}

}
