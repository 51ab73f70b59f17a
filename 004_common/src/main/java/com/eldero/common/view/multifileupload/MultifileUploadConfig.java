/*
 * Collects settings for the multi-file upload widget: upload URL, file filter, size and count
 * limits, runtimes, request headers, callback names, and the plugin and button image addresses.
 * MultifileUploadTag reads an instance from a request attribute and passes it to the page
 * template, which reads these getters. Defaults are set at the fields and in the constructor, and
 * getButtonImage works out its fallback on each call.
 */
package com.eldero.common.view.multifileupload;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 多文件上传控件配置
 *
 */
public class MultifileUploadConfig {
	
	/** 是否自动上传 */
	private boolean autoStart = false;
	/** 上传地址 */
	private String uploadUrl = null;
	/** 浏览按钮的背景图片地址 */
	private String buttonImage = null;
	/** 文件过滤器 */
	private MultifileUploadFilter filter = new MultifileUploadFilter("请选择...","*.*");
	/** 为请求添加请求头 */
	private Map<String,String> headers = new HashMap<String, String>();
	/** 文件允许的最大大小 */
	private String fileSize = "10mb";
	/** 允许上传的最大文件数量 */
	private int limit = 10;
	/** 上传方式：flash、html5、html4 */
	private String runtimes = "flash,html5,html4";
	/** 请求发送时传递的参数 */
	private String onAdded = null;
	/** 文件列表中删除文件后传递的函数 */
	private String onRemoved = null;
	/** 开传上传后传递的函数 */
	private String afterUpload = null;
	/** 一个文件完整上传后传递的函数 */
	private String completeUpload = null;
	/** 上传发生错误时传递的函数 */
	private String error = null;
	/** 多文件上传的flash插件地址 */
	private String swfUrl = null;
	/** 是否是连续上传 */
	private boolean continuous = false;

	/**
	 * The plugin address depends on the context path known when the object is built, so its
	 * default is set here rather than at the field.
	 */
	public MultifileUploadConfig(){
		swfUrl = BaseInfo.getContextPath() + "/ui/widgets/uploadify/uploadify.swf";
	}
	
	public String getSwfUrl() {
		return swfUrl;
	}

	public void setSwfUrl(String swfUrl) {
		this.swfUrl = swfUrl;
	}

	public String getFileSize() {
		return fileSize;
	}

	public void setFileSize(String fileSize) {
		this.fileSize = fileSize;
	}
	
	public int getLimit() {
		return limit;
	}

	public void setLimit(int limit) {
		this.limit = limit;
	}

	public String getRuntimes() {
		return runtimes;
	}

	public void setRuntimes(String runtimes) {
		this.runtimes = runtimes;
	}

	public String getOnAdded() {
		return onAdded;
	}

	public void setOnAdded(String onAdded) {
		this.onAdded = onAdded;
	}

	public String getAfterUpload() {
		return afterUpload;
	}

	public void setAfterUpload(String afterUpload) {
		this.afterUpload = afterUpload;
	}

	public String getCompleteUpload() {
		return completeUpload;
	}

	public void setCompleteUpload(String completeUpload) {
		this.completeUpload = completeUpload;
	}

	public String getOnRemoved() {
		return onRemoved;
	}

	public void setOnRemoved(String onRemoved) {
		this.onRemoved = onRemoved;
	}

	public boolean isContinuous() {
		return continuous;
	}

	public void setContinuous(boolean continuous) {
		this.continuous = continuous;
	}

	public boolean isAutoStart() {
		return autoStart;
	}

	public void setAutoStart(boolean autoStart) {
		this.autoStart = autoStart;
	}

	public Map<String, String> getHeaders() {
		return headers;
	}

	public void setHeaders(Map<String, String> headers) {
		// Replaces the whole map, so headers added earlier through addHeader are dropped.
		this.headers = headers;
	}
	
	public void addHeader(String key,String value){
		// Pairs with an empty key or an empty value are skipped, and a repeated key overwrites the
		// earlier value.
		if(StringUtil.isNotEmpty(key) && StringUtil.isNotEmpty(value)){
			headers.put(key, value);
		}
	}

	public String getUploadUrl() {
		return uploadUrl;
	}

	public void setUploadUrl(String uploadUrl) {
		this.uploadUrl = uploadUrl;
	}

	public String getButtonImage() {
		// An unset or empty image falls back to the bundled button image under the context path.
		// With context /app, the result is
		// /app/ui/widgets/eldero/multifileupload/css/fileupload.png.
		if ( StringUtil.isEmpty(buttonImage)){
			return BaseInfo.getContextPath() + "/ui/widgets/eldero/multifileupload/css/fileupload.png";
		}
		return buttonImage;
	}

	public void setButtonImage(String buttonImage) {
		this.buttonImage = buttonImage;
	}
	
	public String getError() {
		return error;
	}

	public void setError(String error) {
		this.error = error;
	}

	public MultifileUploadFilter getFilter() {
		return filter;
	}

	public void setFilter(String title,String extensions) {
		// Builds a new filter object each time, so a filter fetched earlier through getFilter
		// keeps its old values. The default set at the field accepts *.*.
		this.filter = new MultifileUploadFilter(title,extensions);
	}	
}
