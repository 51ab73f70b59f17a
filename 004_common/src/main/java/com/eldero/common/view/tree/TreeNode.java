/*
 * Fluent tree-node model whose properties follow zTree field names; it inherits permission fields
 * from PermissionStructure so that trees can filter it. Instances come from the getInstance
 * factories, and every setter returns the node for chaining. setUrl prefixes relative paths with
 * the application context path, and addParam collects URL parameters in a buffer. The first getUrl
 * call then joins those parameters onto the URL. Tree reads the package-private id, name, queryId
 * and queryName fields directly.
 */
package com.eldero.common.view.tree;

import com.eldero.common.BaseInfo;
import com.eldero.common.permission.PermissionStructure;
import com.eldero.common.util.StringUtil;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * 树节点，设置方法均返回自身，支持方法链调用来设置属性
 */
public class TreeNode extends PermissionStructure implements Serializable{

	private Boolean checked = false;

	private String click;

	private String icon;

	private String iconClose;

	private String iconOpen;

	private String iconSkin;

	private Boolean isParent = false;

	String name;

	private Boolean nocheck = false;//节点是否能够被选择

	private boolean chkDisabled = false;
	
	private Boolean open = true;
	
	private String target = "page";
	
	private String url;
	
	String id;
	
	/**
	 * Parent id; nodes created without one hang under "root".
	 */
	private String pId = "root";
	
	private boolean halfCheck = false;
	
	private boolean isDisabled = false;
	
	/**
	 * Pending "name=value&" pairs from addParam, each ending in '&'; getUrl consumes and clears
	 * the buffer.
	 */
	private StringBuffer urlParams = new  StringBuffer();
	
	private Map<String,Object> attrs = new HashMap<String,Object>();
	
	/**
	 * The LinkedHashMap keeps style entries in the order they were added.
	 */
	private Map<String,String> font = new LinkedHashMap<String,String>();
	
	/**
	 * When true, Tree.addNode adds the node's id and name as URL parameters; both flags default to
	 * on.
	 */
	boolean queryId = true;
	
	boolean queryName = true;
	
	private TreeNode(){}
	
	public static TreeNode getInstance(){
		return new TreeNode();
	}

	public static TreeNode getInstance(String id,String pId,String name){
		return TreeNode.getInstance().setId(id).setpId(pId).setName(name);
	}
	
	public static TreeNode getInstance(String id,String pId,String name,boolean isParent){
		return TreeNode.getInstance().setId(id).setpId(pId).setName(name).setIsParent(isParent);
	}
	
	public static TreeNode getInstance(String id,String pId,String name,boolean isParent,boolean open){
		return TreeNode.getInstance().setId(id).setpId(pId).setName(name).setIsParent(isParent).setOpen(open);
	}
	
	public static TreeNode getInstance(String id,String pId,String name,String url){
		return TreeNode.getInstance(id,pId,name).setUrl(url);
	}
	
	public static TreeNode getInstance(String id,String pId,String name,String url,boolean isParent){
		return TreeNode.getInstance(id,pId,name,url).setIsParent(isParent);
	}
	
	public static TreeNode getInstance(String id,String pId,String name,String url,boolean isParent,boolean open){
		return TreeNode.getInstance(id,pId,name,url,isParent).setOpen(open);
	}
	
	
	public Boolean getChecked() {
		return checked;
	}


	public TreeNode setChecked(Boolean checked) {
		this.checked = checked;
		return this;
	}


	public String getClick() {
		return click;
	}


	public TreeNode setClick(String click) {
		this.click = click;
		return this;
	}


	public String getIcon() {
		return icon;
	}


	public TreeNode setIcon(String icon) {
		this.icon = icon;
		return this;
	}


	public String getIconClose() {
		return iconClose;
	}


	public TreeNode setIconClose(String iconClose) {
		this.iconClose = iconClose;
		return this;
	}


	public String getIconOpen() {
		return iconOpen;
	}


	public TreeNode setIconOpen(String iconOpen) {
		this.iconOpen = iconOpen;
		return this;
	}


	public String getIconSkin() {
		return iconSkin;
	}


	public TreeNode setIconSkin(String iconSkin) {
		this.iconSkin = iconSkin;
		return this;
	}


	public Boolean getIsParent() {
		return isParent;
	}


	public TreeNode setIsParent(Boolean isParent) {
		this.isParent = isParent;
		return this;
	}


	/**
	 * Returns the stored name unchanged when BaseInfo reports that XSS filtering was already
	 * applied. Otherwise it passes the name through StringUtil.getString and XML-escapes the
	 * result.
	 */
	public String getName() {
		//根据xss配置来判断是否需要在转码，属于业务层面
		if(BaseInfo.hasBeXssFiltered()) return name;
		else return StringUtil.escapeXml(StringUtil.getString(name));
	}


	public TreeNode setName(String name) {
		this.name = name;
		return this;
	}


	public Boolean getNocheck() {
		return nocheck;
	}


	public TreeNode setNocheck(Boolean nocheck) {
		this.nocheck = nocheck;
		return this;
	}


	public Boolean getOpen() {
		return open;
	}


	public TreeNode setOpen(Boolean open) {
		this.open = open;
		return this;
	}


	public String getTarget() {
		return target;
	}


	public TreeNode setTarget(String target) {
		this.target = target;
		return this;
	}


	public String getUrl() {
		// Only relative URLs get parameters. A stored "/app/menu" with pending "treeNodeId=5&"
		// becomes "/app/menu?treeNodeId=5", and '&' is used instead of '?' when a query string
		// already exists.
		if(StringUtil.isNotEmpty(this.url) && !this.url.toLowerCase().startsWith("http://") && !this.url.toLowerCase().startsWith("https://")){
			if(this.url.contains("?")){
				this.url +="&";
			}else{
				this.url +="?";
			}
			// The buffer's trailing '&' is dropped before appending. The separator and parameters
			// are written into the url field itself, so a later call adds another separator.
			if(urlParams.length()>0) this.url += urlParams.deleteCharAt(urlParams.length()-1);
		}
		// Clearing the buffer means each parameter is attached only once; parameters added
		// afterwards wait for the next getUrl call.
		StringUtil.cleanStringBuffer(urlParams);
		return this.url;
	}


	public TreeNode setUrl(String url) {
		// An empty url leaves any previous value untouched.
		if(StringUtil.isEmpty(url)) return this;
		// Absolute http and https URLs are stored verbatim. Other URLs get the context path in
		// front, with a '/' added if needed, so "menu/list" under context "/app" becomes
		// "/app/menu/list".
		if(url.toLowerCase().startsWith("http://") || url.toLowerCase().startsWith("https://")){
			this.url = url;
		}else if(url.startsWith("/")){
			url = BaseInfo.getContextPath() + url;
		}else{
			url = BaseInfo.getContextPath() + "/" + url;
		}
		this.url = url;
		return this;
	}


	public String getId() {
		return id;
	}


	public TreeNode setId(String id) {
		this.id = id;
		return this;
	}


	public boolean isHalfCheck() {
		return halfCheck;
	}


	public TreeNode setHalfCheck(boolean halfCheck) {
		this.halfCheck = halfCheck;
		return this;
	}


	public boolean isChkDisabled() {
		return chkDisabled;
	}


	public TreeNode setChkDisabled(boolean chkDisabled) {
		this.chkDisabled = chkDisabled;
		return this;
	}


	public String getpId() {
		return pId;
	}


	public TreeNode setpId(String pId) {
		this.pId =pId;
		return this;
	}


	public boolean getIsDisabled() {
		return isDisabled;
	}


	public TreeNode setIsDisabled(boolean isDisabled) {
		this.isDisabled = isDisabled;
		// Disabling greys the text through the font map; passing false leaves an earlier "color"
		// entry in place.
		if(isDisabled){
			addFont("color","silver");
		}
		return this;
	}


	public Map<String, String> getFont() {
		return font;
	}


	public TreeNode addFont(String key,String value) {
		this.font.put(key, value);
		return this;
	}


	public TreeNode addAttr(String key,Object value) {
		// Null values and empty keys are ignored.
		if(value!=null && StringUtil.isNotEmpty(key)) this.attrs.put(key, value);
		return this;
	}


	/**
	 * Empty names or values are skipped. The value is XML-unescaped before URL encoding so text
	 * that was already escaped, like "&amp;", is encoded as "&" rather than as the entity.
	 */
	public TreeNode addParam(String name,Object value) {
		String string = StringUtil.getString(value);
		if(!StringUtil.isEmpty(name) && !StringUtil.isEmpty(string)){
			//先反转义再做URL编码
			string = StringEscapeUtils.unescapeXml(string);
			// Each pair ends with '&', and getUrl trims the '&' after the last pair.
			this.urlParams.append(name).append("=").append(StringUtil.encoder(string)).append("&");
			return this;
		}else{
			return this;
		}
	}
	
	/**
	 * Fills in the inherited permission fields; params keeps its previous value.
	 */
	public TreeNode setPermission(String moduleId,String functionId){
		super.setModuleId(moduleId);
		super.setFunctionId(functionId);
		return this;
	}
	
	public TreeNode setPermission(String moduleId,String functionId,String params){
		super.setModuleId(moduleId);
		super.setFunctionId(functionId);
		super.setParams(params);
		return this;
	}
	
	public TreeNode setAllowed(boolean defaultAdmin,boolean defaultGroup){
		super.setAllowedAdmin(defaultAdmin);
		super.setAllowedGroup(defaultGroup);
		return this;
	}


	public Map<String,Object> getAttr() {
		return this.attrs;
	}
	
	/**
	 * Turning this off stops Tree.addNode from adding the id parameter for this node.
	 */
	public TreeNode setQueryId(boolean queryId){
		this.queryId = queryId;
		return this;
	}
	
	public TreeNode setQueryName(boolean queryName){
		this.queryName = queryName;
		return this;
	}
	
}
