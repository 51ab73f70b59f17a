/*
 * Holds one menu entry: its id, parent id, label, display attributes, link targets and child list,
 * plus the permission data it inherits from PermissionStructure. The static getInstance overloads
 * and the setters that return this let callers build an item in one chained expression. Menu fills
 * the child list through addSubMenuItems. isAutoHide reports whether an item has no page, tree,
 * onClick or children.
 */
package com.eldero.common.view.menu;

import com.eldero.common.permission.PermissionStructure;
import com.eldero.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.collections.CollectionUtils;

/**
 * 菜单项
 *
 */
public class MenuItem extends PermissionStructure {
	
	private String id = null;
	private String pid = null;
	private String name = null;
	private String clazz = null;
	private String style = null;
	private String channel = null;
	private String page = null;
	private String tree = null;
	private boolean separator = false;			//是否是菜单分割线，缺省为false
	
	private String onClick = null;

	/**
	 * Starts empty rather than null, so getSubMenuItems never returns null and addSubMenuItems can
	 * append directly.
	 */
	private List<MenuItem> subMenuItems = new ArrayList<MenuItem>(0);
	
	public static MenuItem getInstance(String id,String pid,String name){
		return new MenuItem().setId(id).setPid(pid).setName(name);
	}
	
	public static MenuItem getInstance(String id,String pid,String name,String page){
		return getInstance(id, pid, name).setPage(page);
	}
	
	/**
	 * Watch the argument order: tree comes before page here, while the four-argument form takes
	 * page last.
	 */
	public static MenuItem getInstance(String id,String pid,String name,String tree, String page){
		return getInstance(id, pid, name, page).setTree(tree);
	}
	
	/**
	 * Private, so items are created only through getInstance.
	 */
	private MenuItem(){}
	
	public String getId() {
		return id;
	}

	public MenuItem setId(String id) {
		this.id = id;
		return this;
	}

	public String getName() {
		return name;
	}

	public MenuItem setName(String name) {
		this.name = name;
		return this;
	}

	public String getClazz() {
		return clazz;
	}

	public MenuItem setClazz(String clazz) {
		this.clazz = clazz;
		return this;
	}

	public String getChannel() {
		return channel;
	}

	public MenuItem setChannel(String channel) {
		this.channel = channel;
		return this;
	}

	public String getPage() {
		return page;
	}

	public MenuItem setPage(String page) {
		this.page = page;
		return this;
	}

	public String getTree() {
		return tree;
	}

	public MenuItem setTree(String tree) {
		this.tree = tree;
		return this;
	}

	public boolean isSeparator() {
		return separator;
	}

	public MenuItem setSeparator(boolean separator) {
		this.separator = separator;
		return this;
	}

	/**
	 * Package-private, so only Menu links children. A null list, which Menu passes for a leaf
	 * item, is ignored, and the given items are appended after any already present.
	 */
	MenuItem addSubMenuItems(List<MenuItem> subItem) {
		if (subItem != null){
			subMenuItems.addAll(subItem);
		}
		return this;
	}

	public List<MenuItem> getSubMenuItems() {
		return subMenuItems;
	}

	public String getOnClick() {
		return onClick;
	}

	public MenuItem setOnClick(String onClick) {
		this.onClick = onClick;
		return this;
	}

	public String getStyle() {
		return style;
	}

	public MenuItem setStyle(String style) {
		this.style = style;
		return this;
	}

	public String getPid() {
		return pid;
	}

	public MenuItem setPid(String pid) {
		this.pid = pid;
		return this;
	}
	
	/**
	 * 设置权限的模块编号和功能编号
	 * 
	 * @param moduleId
	 * @param functionId
	 * @return
	 */
	public MenuItem setPermission(String moduleId,String functionId){
		// Stores both values in the inherited permission fields and returns this, so the call can
		// stay in a chain.
		setModuleId(moduleId);
		setFunctionId(functionId);
		return this;
	}

	/**
	 * 设置权限的模块编号和功能编号和参数
	 * 
	 * @param moduleId
	 * @param functionId
	 * @param params
	 * @return
	 */
	public MenuItem setPermission(String moduleId,String functionId,
			String params){
		setModuleId(moduleId);
		setFunctionId(functionId);
		setParams(params);
		return this;
	}
	
	/**
	 * 设置超级管理员是否可用和普通组织管理员是否可用
	 * 
	 * @param allowedAdmin
	 * @param allowedGroup
	 * @return
	 */
	public MenuItem setAllowed(boolean allowedAdmin,boolean allowedGroup){
		// Forwards both flags to the inherited permission settings and returns this for chaining.
		super.setAllowedAdmin(allowedAdmin);
		super.setAllowedGroup(allowedGroup);
		return this;
	}
	
	/**
	 * 如果page、tree、onClick和subMenu均为空，则<b>隐藏</b>
	 * 
	 * @return true：隐藏，false：显示
	 */
	public boolean isAutoHide(){
		boolean autoHide = false;
		// All four must be empty. An item with only an onClick is shown, and a grouping item with
		// no page but two children is shown too. An item with none of these is hidden.
		if (StringUtil.isEmpty(page) && StringUtil.isEmpty(tree) && StringUtil.isEmpty(onClick) && CollectionUtils.isEmpty(subMenuItems)){
			autoHide = true;
		}
		return autoHide;
	}
}
