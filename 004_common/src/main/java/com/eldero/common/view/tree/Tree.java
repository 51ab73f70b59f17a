/*
 * Collects TreeNode objects and serializes them to a JSON array for a zTree-style client menu.
 * When used as an instance, addNode filters each node by permission and stamps it with URL
 * parameters carrying its id and name under the tree's keys. addNode also fills in a default
 * target, and parse then renders the kept nodes. The static parse overloads only filter a
 * ready-made list and add nothing to the nodes.
 */
package com.eldero.common.view.tree;

import com.eldero.common.permission.IPermissionCheckor;
import com.eldero.common.util.JsonUtil;
import com.eldero.common.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 树形菜单，可做权限校验
 * 目前基于Ztree菜单规则制定格式
 */
public class Tree {
	
	private List<TreeNode> nodes = new ArrayList<TreeNode>();
	
	/**
	 * Parameter names under which addNode appends a node's id and name to its URL.
	 */
	private String idKey = "treeNodeId";
	
	private String nameKey = "treeNodeName";

	private String target = "page";
	
	public static Tree getInstance(){
		return new Tree();
	}

	public static Tree getInstance(String target){
		Tree tree = new Tree();
		tree.setTarget(target);
		return tree;
	}
	
	/**
	 * Empty keys leave the defaults "treeNodeId" and "treeNodeName" in place.
	 */
	public static Tree getInstance(String treeNodeIdKey,String treeNodeNameKey){
		Tree tree = new Tree();
		if(StringUtil.isNotEmpty(treeNodeIdKey)) tree.setIdKey(treeNodeIdKey);
		if(StringUtil.isNotEmpty(treeNodeNameKey)) tree.setNameKey(treeNodeNameKey);
		return tree;
	}

	public static Tree getInstance(String treeNodeIdKey,String treeNodeNameKey,String target){
		Tree tree = new Tree();
		if(StringUtil.isNotEmpty(treeNodeIdKey)) tree.setIdKey(treeNodeIdKey);
		if(StringUtil.isNotEmpty(treeNodeNameKey)) tree.setNameKey(treeNodeNameKey);
		tree.setTarget(target);
		return tree;
	}

	public String parse(){
		return JsonUtil.objectToString(this.nodes);
	}
	
	
	/**
	 * A null list serializes as an empty array.
	 */
	public static String parse(List<TreeNode> list){
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		if(list!=null){
			for (TreeNode node : list) {
				//只加载有权限的节点
				if(node.hasRight())nodes.add(node);
			}
		}
		return JsonUtil.objectToString(nodes);
	}
	
	public static String parse(List<TreeNode> list,IPermissionCheckor<TreeNode> check){
		List<TreeNode> nodes = new ArrayList<TreeNode>();
		if(list!=null){
			for (TreeNode node : list) {
				if(check.check(node))nodes.add(node);
			}
		}
		return JsonUtil.objectToString(nodes);
	}
	
	public void addNode(TreeNode node){
		if(node!=null && node.hasRight()){
			// Reads the raw id and name fields rather than getName, so the name is URL-encoded
			// without XML escaping. A node added to a second tree gets its parameters buffered
			// again.
			if(node.queryId) node.addParam(this.idKey, node.id);
			if(node.queryName) node.addParam(this.nameKey, node.name);
			if(StringUtil.isEmpty(node.getTarget())) node.setTarget(this.target);
			this.nodes.add(node);
		}else{
			return;
		}
	}
	
	public void addNode(TreeNode node,IPermissionCheckor<TreeNode> checkor){
		if(node==null) return;
		// The node receives its parameters and target before the checkor runs, so a rejected node
		// is still modified.
		if(node.queryId) node.addParam(this.idKey, node.id);
		if(node.queryName) node.addParam(this.nameKey, node.name);
		if(StringUtil.isEmpty(node.getTarget())) node.setTarget(this.target);
		if(checkor.check(node)){
			this.nodes.add(node);
		}
	}
	
	private void setIdKey(String idKey) {
		this.idKey = idKey;
	}
	
	private void setNameKey(String nameKey) {
		this.nameKey = nameKey;
	}
	
	
	public String getTarget() {
		return target;
	}

	
	public void setTarget(String target) {
		this.target = target;
	}
}
