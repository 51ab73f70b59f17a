package com.eldero.common.util;

/**
 * Holds zip settings: charset gbk and root-folder generation on by default, with folder path,
 * archive name and password null until their setters run; setRootRootFolder stores rootFolderPath.
 */
public class ZipConfig {

	private String	charset			="gbk";//压缩包字符编码
	private boolean needRoot		= true;//压缩文件是否生成根目录(默认生成)
	private String  defaultFolderPath=null;//压缩文件的存放路径
	private String  rootFolderPath	= null;//压缩文件名
	private String  password		=null;//压缩文件密码
	
	public void setCharset(String charset) {
		this.charset = charset;
	}
	public void setNeedRoot(boolean needRoot) {
		this.needRoot = needRoot;
	}
	public void setDefaultFolderPath(String defaultFolderPath) {
		this.defaultFolderPath = defaultFolderPath;
	}
	public void setRootRootFolder(String rootFolderPath) {
		this.rootFolderPath = rootFolderPath;
	}
	public void setPassword(String password) {
		this.password = password;
	}
}
