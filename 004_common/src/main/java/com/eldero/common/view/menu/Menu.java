/*
 * Builds a menu tree from flat items that name their parent by id, then renders the top-level
 * items through the menu.ftl Freemarker template. addMenuItem drops items that fail a permission
 * check and files each remaining item as a top item (empty pid) or under its pid. parse then links
 * each reachable item to its children before rendering. Children are attached only by walking down
 * from the top items, so an item whose pid matches no reachable id is stored but never shown.
 */
package com.eldero.common.view.menu;

import com.eldero.common.permission.IPermissionCheckor;
import com.eldero.common.util.FreemarkerUtil;
import com.eldero.common.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 菜单生成器
 * 
 * 使用方法: 
 * Menu menu = Menu.getInstance();
 * menu.addMenuItem(MenuItem.getInstance("id","pid","name","url"));
 * menu.addMenuItem(MenuItem.getInstance("id","pid","name","url"));
 * String menuHTML = menu.parse();
 *
 */
public class Menu {

	/** 顶级节点 */
	private List<MenuItem> topItems = new ArrayList<MenuItem>(0);
	/** 所有子节点列表 */
	private Map<String, List<MenuItem>> childItemsByPid = new HashMap<String, List<MenuItem>>();

	private Menu() {
	}

	public static Menu getInstance() {
		return new Menu();
	}

	/**
	 * 增加一个菜单选项
	 * 
	 * @param menuItem
	 */
	public void addMenuItem(MenuItem menuItem) {
		// The item's own permission data decides. An item without the right is discarded, and any
		// children that name it as parent are never attached.
		boolean hasRight = menuItem.hasRight();
		if (hasRight) {
			String pid = menuItem.getPid();
			if (StringUtil.isEmpty(pid)) {
				topItems.add(menuItem);
			} else {
				// Each parent's children keep insertion order, so the order of addMenuItem calls
				// is the display order among siblings.
				List<MenuItem> tempLits = childItemsByPid.get(pid);
				if (tempLits == null) {
					tempLits = new ArrayList<MenuItem>();
					this.childItemsByPid.put(pid, tempLits);
				}
				tempLits.add(menuItem);
			}
		}
	}

	/**
	 * 增加一个菜单选项，判断显示与否由使用的人自定义
	 * 
	 * @param menuItem
	 */
	public void addMenuItem(MenuItem menuItem,
			IPermissionCheckor<MenuItem> checkor) {
		// Files the item the same way as the one-argument form, but the supplied checker replaces
		// the item's own permission check.
		boolean hasRight = checkor.check(menuItem);
		if (hasRight) {
			String pid = menuItem.getPid();
			if (StringUtil.isEmpty(pid)) {
				topItems.add(menuItem);
			} else {
				List<MenuItem> tempLits = childItemsByPid.get(pid);
				if (tempLits == null) {
					tempLits = new ArrayList<MenuItem>();
					this.childItemsByPid.put(pid, tempLits);
				}
				tempLits.add(menuItem);
			}
		}
	}

	/**
	 * 输出顶级菜单
	 * 
	 * @return
	 */
	public String parse() {
		// Children must be attached before rendering, because the template reaches lower levels
		// only through each item's subMenuItems.
		attachAllSubItems();
		return FreemarkerUtil.processFTL("menu.ftl", "top_menus", topItems);
	}

	/**
	 * 处理所有子节点
	 */
	private void attachAllSubItems() {
		List<MenuItem> tempLits = null;
		for (MenuItem menuItem : topItems) {
			tempLits = childItemsByPid.get(menuItem.getId());
			menuItem.addSubMenuItems(tempLits);
			attachSubItems(tempLits);
		}
	}

	/**
	 * 对于一个节点，处理其所有子节点
	 * 
	 * @param items
	 */
	private void attachSubItems(List<MenuItem> items) {
		// A leaf's id has no entry in childItemsByPid, so the lookup returns null and the
		// recursion stops here.
		if (items == null) {
			return;
		}
		List<MenuItem> tempLits = null;
		for (MenuItem menuItem : items) {
			tempLits = childItemsByPid.get(menuItem.getId());
			menuItem.addSubMenuItems(tempLits);
			attachSubItems(tempLits);
		}
	}
}
