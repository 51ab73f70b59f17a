/*
 * Pairs a display title with an extension pattern such as *.gif for the upload widget's file
 * chooser. MultifileUploadConfig builds it with the two-argument constructor, and the no-argument
 * constructor leaves both fields null.
 */
package com.eldero.common.view.multifileupload;

/**
 * 上传文件的过滤器
 *
 */
public class MultifileUploadFilter {
	
	/** 过滤器标题 */
	private String title;
	/** 扩展名，支持通配符：*.gif、*.jpg等 */
	private String extensions;
	
	public MultifileUploadFilter(){}
	
	public MultifileUploadFilter(String title, String extensions){
		this.title = title;
		this.extensions = extensions;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getExtensions() {
		return extensions;
	}

	public void setExtensions(String extensions) {
		this.extensions = extensions;
	}
}
