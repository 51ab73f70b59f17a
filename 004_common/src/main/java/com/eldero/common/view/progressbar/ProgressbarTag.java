package com.eldero.common.view.progressbar;

import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * 进度标签
 * 1、var参数只能设置在页面或request域中
 * 				固需要注意在请求加载时，需要将var放置在request域或者页面。
 * 
 * 				2、如不设置var参数，则页面进度将会从进度上下文内容中取值。
 * 
 * 				3、当percent=true时，后台定义时，最末级情况下，
 * 					需要将进度值的id，放入进度上下文件类中，并及时
 * 					设置其负责的方法对应的进度值。（参数：var内容，具体值）
 */
public class ProgressbarTag extends RequestContextAwareTag{

	/**
	 * 进度条id
	 */
	private String id;
	
	/**
	 * 进度条唯一id因为有var值来标记其全局唯一性，
	 */
	private String var;//该值用于在request域当中取值
	
	/**
	 * 进度表示
	 * 具体表示：
	 * 	全局范围+var参数+（id表示）规律
	 * 	此时建议在全局范围设置新值进入上下文中，这样才能顺利找到值
	 * 	局部范围+var参数+（id表示）规律
	 * 	此时建议可以在var对应的域中找值。找到方式与全局一样
	 * 	
	 */
	private String glob;
	
	/**
	 * 时间间隔（单位毫秒）
	 */
	private String interval;
	
	/**
	 * 是否在进度条后面显示百分比值
	 */
	private String percent;
	
	/**
	 * 进度条长度（不包括百分比），宽高只能设置px
	 */
	private String width;
		
	/**
	 * 进度条高度 宽高只能设置px
	 */
	private String height;
	
	
	/**
	 * Attributes are only stored on the tag; nothing is written to the page here.
	 */
	@Override
	protected int doStartTagInternal() throws Exception {
		// Returns 1, the value of EVAL_BODY_INCLUDE, so the tag body is always rendered.
		return 1;
	}

	/**
	 * All attributes are kept as Strings; interval, width, height and percent are not parsed or
	 * validated by this class.
	 */
	public String getId() {
		return id;
	}

	/**
	 * 设置进度条id
	 * @param id
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getVar() {
		return var;
	}

	/**
	 * 设置进度条唯一id标识，为获取存入值，不建议使用page域
	 * @param var
	 */
	public void setVar(String var) {
		// Stores only the name; the value is looked up elsewhere, in the request or page scope
		// under this name.
		this.var = var;
	}

	public String getGlob() {
		return glob;
	}

	/**
	 * 设置进度比率；留意规模范围值
	 * @param glob
	 */
	public void setGlob(String glob) {
		this.glob = glob;
	}

	public String getInterval() {
		return interval;
	}

	/**
	 * 设置时间（单位毫秒）
	 * @param interval
	 */
	public void setInterval(String interval) {
		this.interval = interval;
	}

	public String getPercent() {
		return percent;
	}

	/**
	 * 是否显示进度值百分比
	 * @param percent
	 */
	public void setPercent(String percent) {
		this.percent = percent;
	}
	
	public String getWidth() {
		return width;
	}

	/**
	 * 设置进度条宽度（样式来设置）
	 * @param width
	 */
	public void setWidth(String width) {
		this.width = width;
	}

	public String getHeight() {
		return height;
	}

	/**
	 * 设置进度条高度（样式来设置）
	 * @param height
	 */
	public void setHeight(String height) {
		this.height = height;
	}

}
