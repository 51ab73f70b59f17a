package com.eldero.complat.entity;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the user entity of the maker's platform product (com.eldero.complat), which is
 * not part of this library. Holds only the members this library calls.
 */
public class User {
	private Integer iid;
	private String loginName;
	private boolean isSysAdmin;
	private boolean isGroupAdmin;
	private Set<String> permissions = new HashSet<String>();

	public void setIid(Integer iid) {
		this.iid = iid;
	}

	public String getLoginName() {
		return loginName;
	}

	public void setLoginName(String loginName) {
		this.loginName = loginName;
	}

	public boolean getIsSysAdmin() {
		return isSysAdmin;
	}

	public boolean getIsGroupAdmin() {
		return isGroupAdmin;
	}

	public Set<String> getPermissions() {
		return permissions;
	}
}
