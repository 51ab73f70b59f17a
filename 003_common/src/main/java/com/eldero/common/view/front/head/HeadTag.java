/*
 * Custom JSP tag that writes the page-head code for front-end components switched on through its
 * attributes. Each setter keeps the value in its field and also records it in the inherited
 * componentMap, under the component name with a front_ prefix. When the start tag runs, each entry
 * whose value is true, ignoring case, is turned into code by ComponentConfiger.buildCode. That
 * code is collected in the buffer and written to the page before the body is included.
 */
package com.eldero.common.view.front.head;

import com.eldero.common.util.StringUtil;
import com.eldero.common.view.component.ComponentConfiger;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HeadTag extends com.eldero.common.view.head.ImportResourceTag{
	
	/**
	 * Holds output only during one doStartTagInternal call and is emptied after a successful
	 * write.
	 */
	private StringBuffer buffer = new StringBuffer();
	private String dialog = "";
	private String grid = "";
	private String validity = "";
	private String message = "";
	private String chosen = "";
	private String accordion = "";
	private String upload = "";
	private String multifileupload="";
	private String select = "";
	
	public HeadTag(){
		// Leaves front_global set to true, because the removal targets the bare key global and not
		// the prefixed one.
		this.putComponent("global", "true");
		this.componentMap.remove("global");
	}
	
	private void putComponent(String name,String value){
		this.componentMap.put("front_" + name, value);
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected int doStartTagInternal() throws Exception {
		initPageContext();
		
		// One set is shared by all buildCode calls of a single tag run.
		Set loadFiles = new HashSet();
		Set<Map.Entry<String, String>> set = (Set) componentMap.entrySet();
		for(Map.Entry<String, String> entry:set){
			// Values such as false, yes or null leave the component out.
			if("true".equalsIgnoreCase(entry.getValue())){
				buffer.append(ComponentConfiger.buildCode(entry.getKey(), loadFiles));
			}
		}
		
		try{
			pageContext.getOut().write(String.valueOf(buffer.toString()));
			// Skipped when the write throws; the error is then only logged and the buffer keeps
			// its content.
			StringUtil.cleanStringBuffer(buffer);
		}catch(Exception e){
			logger.error("模板输出失败", e);
		}
		return EVAL_BODY_INCLUDE;
	}
	
	public String getDialog() {
		return dialog;
	}

	public void setDialog(String dialog) {
		this.dialog = dialog;
		this.putComponent("dialog", dialog);
	}

	public String getGrid() {
		return grid;
	}

	public void setGrid(String grid) {
		this.grid = grid;
		this.putComponent("grid", grid);
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
		this.putComponent("message", message);
	}

	public String getAccordion() {
		return accordion;
	}

	public void setAccordion(String accordion) {
		this.accordion = accordion;
		this.putComponent("accordion", accordion);
	}
	
	public String getValidity() {
		return validity;
	}
	@Override
	public void setValidity(String validity) {
		this.validity = validity;
		// The value is also passed to the parent setter, so it is recorded there as well as under
		// front_validity.
		super.setValidity(validity);
		this.putComponent("validity", validity);
	}

	public String getChosen() {
		return chosen;
	}

	public void setChosen(String chosen) {
		this.chosen = chosen;
		this.putComponent("chosen", chosen);
	}

	public String getUpload() {
		return upload;
	}

	public void setUpload(String upload) {
		this.upload = upload;
		this.putComponent("upload", upload);
	}

	public String getMultifileupload() {
		return multifileupload;
	}

	public void setMultifileupload(String multifileupload) {
		this.multifileupload = multifileupload;
		this.putComponent("multifileupload", multifileupload);
	}

	public String getSelect() {
		return select;
	}

	public void setSelect(String select) {
		this.select = select;
		this.putComponent("select", select);
	}

}
