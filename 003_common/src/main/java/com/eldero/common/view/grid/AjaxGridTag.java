/*
 * Custom JSP tag that wraps its body between a start and an end grid HTML template, each filled
 * from the options map by TemplateParser. Setters copy each attribute into a field and into
 * options, so the templates see only id, mask and the attributes actually set. Both templates are
 * read from files under the web root and kept in static fields shared by all instances.
 */
package com.eldero.common.view.grid;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.FileUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.TemplateParser;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.jsp.JspException;

import org.springframework.web.servlet.tags.RequestContextAwareTag;

public class AjaxGridTag extends RequestContextAwareTag {
	
 	private static String startTemplate = "";//header头部模板
	
	private static String endTemplate = "";//尾部模板
	
	private String form;
	
	private String id = "front_list";
	
	private String url;
	
	private String callback;
	
	private String before;
	
	private String complete;
	
	private String error;
	
	private String mask = "true";
	
	private String pageNo = "1";
	
	private String pageSize = "10";
	
	private String pageSizeList = "10,15,20";
	
	private String toolbar = "true";
	
	private Map<String,Object> options = new HashMap<String,Object>();

	
	public AjaxGridTag(){
		// id and mask are the only defaults placed in options. The page, size, size list and
		// toolbar defaults held in the fields reach the templates only once their setters run.
		options.put("id", id);
		options.put("mask", mask);
		
		// Loaded on first construction and then reused. A file that reads as empty leaves the
		// field empty, so it is read again each time an instance is built.
		if(StringUtil.isEmpty(startTemplate)){
			startTemplate = FileUtil.readFileToString(BaseInfo.getRealPath() + "/WEB-INF/templates/front/grid-start.html");
		}
		
		if(StringUtil.isEmpty(endTemplate)){
			endTemplate = FileUtil.readFileToString(BaseInfo.getRealPath() + "/WEB-INF/templates/front/grid-end.html");
		}
	}
	
	@Override
	protected int doStartTagInternal() throws Exception {

		write(TemplateParser.parserTemplate(startTemplate, options));

		return EVAL_BODY_INCLUDE;
	}
	
	private void write(String text){
		try{
			// String.valueOf writes the text null for a null template. Write errors are logged as
			// warnings and never reach the caller.
			pageContext.getOut().write(String.valueOf(text));
		}catch(Exception e){
			logger.warn("模板输出失败", e);
		}
	}
	
	@Override
	public int doEndTag() throws JspException {
		// Writes the end template after the body, then returns whatever the parent end tag
		// returns.
		write(TemplateParser.parserTemplate(endTemplate, options));
		
		return super.doEndTag();
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
		options.put("url", url);
	}

	public String getCallback() {
		return callback;
	}

	public void setCallback(String callback) {
		this.callback = callback;
		options.put("callback", callback);
	}

	public String getBefore() {
		return before;
	}

	public void setBefore(String before) {
		this.before = before;
		options.put("before", before);
	}

	public String getComplete() {
		return complete;
	}

	public void setComplete(String complete) {
		this.complete = complete;
		options.put("complete", complete);
	}

	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
		options.put("error", error);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
		options.put("id", id);
	}
	
	public String getForm() {
		return form;
	}

	public void setForm(String form) {
		this.form = form;
		options.put("form", form);
	}

	public String getMask() {
		return mask;
	}

	public void setMask(String mask) {
		this.mask = mask;
		options.put("mask", mask);
	}

	public String getP() {
		return pageNo;
	}

	/**
	 * Stored under the short key p rather than pageNo; pg and plist below follow the same pattern
	 * for page size and size list.
	 */
	public void setP(String pageNo) {
		this.pageNo = pageNo;
		options.put("p", pageNo);
	}

	public String getPg() {
		return pageSize;
	}

	public void setPg(String pageSize) {
		this.pageSize = pageSize;
		options.put("pg", pageSize);
	}

	public String getPlist() {
		return pageSizeList;
	}

	public void setPlist(String pageSizeList) {
		this.pageSizeList = pageSizeList;
		options.put("plist", pageSizeList);
	}

	public String getToolbar() {
		return toolbar;
	}

	public void setToolbar(String toolbar) {
		this.toolbar = toolbar;
		options.put("toolbar", toolbar);
	}
	
}
