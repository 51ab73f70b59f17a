package com.eldero.support.controller;

import com.eldero.complat.entity.Right;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the logged-in user of the maker's support product (com.eldero.support), which is
 * not part of this library. Holds only the members this library calls: the user's rights, and the
 * permission tokens PermissionUtil.organizePermissionKey(CurrentUser) builds from them.
 */
public class CurrentUser {
	private String loginName;
	private boolean sysAdmin;
	private boolean groupAdmin;
	private List<Right> rightList = new ArrayList<Right>();
	private Set<String> permissions = new HashSet<String>();

	public CurrentUser(String loginName, boolean sysAdmin, boolean groupAdmin, List<Right> rightList) {
		this.loginName = loginName;
		this.sysAdmin = sysAdmin;
		this.groupAdmin = groupAdmin;
		if (rightList != null) {
			this.rightList.addAll(rightList);
		}
	}

	public String getLoginName() {
		return loginName;
	}

	public boolean isSysAdmin() {
		return sysAdmin;
	}

	public boolean isGroupAdmin() {
		return groupAdmin;
	}

	public List<Right> getRightList() {
		return rightList;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
