/*
 * Renders the multi-file upload widget when the tag starts, by filling a shared HTML template with
 * the tag's attributes and a MultifileUploadConfig. The var attribute names the request attribute
 * that holds the config. loadTemplate reads the template file into a static field, and
 * doStartTagInternal builds the variable map and writes the parsed result.
 */
package com.eldero.common.view.multifileupload;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.FileUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.TemplateParser;

import java.util.HashMap;
import java.util.Map;

import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * 多文件上传标签
 *
 */
public class MultifileUploadTag extends RequestContextAwareTag {

	private String var = null;
	
	private String id = null;
	
	private String name = null;
	
	private String clazz = null;
	
	private String style = null;
	
	/** 模板内容 */
	private static String templateContent = null;
	
	/** 错误提示容器 */
	private String errTip = null;
	
	/** 上传按钮ID */
	private String startBtn = null;
	
	private void loadTemplate(){
		// The content is static, so it is read once and reused by every tag instance. Edits to the
		// file are not picked up while the cached content is non-empty.
		if (StringUtil.isEmpty(templateContent)){
			templateContent = FileUtil.readFileToString(BaseInfo.getRealPath() + "/WEB-INF/templates/multifile_upload.html");
		}
	}

	@Override
	protected int doStartTagInternal() throws Exception {
		Map<String,Object> vars = new HashMap<String, Object>();
		vars.put("id", id);
		vars.put("name", name);
		vars.put("style", this.style);
		vars.put("clazz", clazz);
		vars.put("errTip", errTip);
		vars.put("startBtn", startBtn);
		
		// Nothing is written unless var is set and the named request attribute is a
		// MultifileUploadConfig. A missing attribute is null, which instanceof also rejects.
		if (StringUtil.isNotEmpty(var)){
			Object obj = this.pageContext.getRequest().getAttribute(var);
			if ( obj instanceof MultifileUploadConfig ){
				// The template is loaded only when it will be used, so a page without a config
				// never reads the file.
				loadTemplate();
				vars.put("config", (MultifileUploadConfig)obj);
				try {
					String html = TemplateParser.parserTemplate(templateContent, vars);
					this.pageContext.getOut().write(String.valueOf(html));
				} catch (Exception e) {
					// A template or write failure is logged as a warning, and the page goes on
					// without the widget.
					logger.warn("模板输出失败", e);
				}
			}
		}
		return EVAL_BODY_INCLUDE;
	}

	public String getVar() {
		return var;
	}

	public void setVar(String var) {
		this.var = var;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getClazz() {
		return clazz;
	}

	public void setClazz(String clazz) {
		this.clazz = clazz;
	}

	public String getStyle() {
		return style;
	}

	public void setStyle(String style) {
		this.style = style;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
	
	public String getErrTip() {
		return errTip;
	}

	public void setErrTip(String errTip) {
		this.errTip = errTip;
	}

	public String getStartBtn() {
		return startBtn;
	}

	public void setStartBtn(String startBtn) {
		this.startBtn = startBtn;
	}
}
