/*
 * JSP tag that shows its body only when a permission adapter approves. The tag attributes are
 * copied into a PermissionStructure, and an adapter is resolved by name through
 * PermissionAdapterHander. Either a named no-argument adapter method is called by reflection, or
 * checkTag judges the structure. The boolean result picks EVAL_BODY_INCLUDE or SKIP_BODY.
 */
package com.eldero.common.view.permission;

import com.eldero.common.permission.IPermissionAdapter;
import com.eldero.common.permission.PermissionAdapterHander;
import com.eldero.common.permission.PermissionStructure;
import com.eldero.common.util.ReflectionUtils;
import com.eldero.common.util.StringUtil;

import org.apache.commons.lang.BooleanUtils;
import org.springframework.web.servlet.tags.RequestContextAwareTag;

/**
 * 权限标签
 */
public class PermissionTag extends RequestContextAwareTag{

	/**
	 * Root path handed to the adapter; it stays "/manager" unless the page sets it.
	 */
	private String rootPath = "/manager";
	
	private String moduleId;//模块ID

	private String functionId;//功能ID

	private String params;//方法参数

	private String allowedAdmin;

	private String allowedGroup; //true和false

	private String adapter;
	
	private String method;

	protected int doStartTagInternal() throws Exception {
		
		PermissionStructure structure = new PermissionStructure();
		structure.setFunctionId(this.functionId);
		structure.setModuleId(this.moduleId);
		structure.setParams(this.params);
		structure.setRootPath(this.rootPath);
		// BooleanUtils maps strings such as "true", "yes" and "on" to TRUE, and "false", "no" and
		// "off" to FALSE. A missing or unrecognized value becomes null, so the adapter sees "not
		// specified" rather than false.
		structure.setAllowedAdmin(BooleanUtils.toBooleanObject(this.allowedAdmin));
		structure.setAllowedGroup(BooleanUtils.toBooleanObject(this.allowedGroup));
		
		IPermissionAdapter pa = PermissionAdapterHander
				.getAdapterWithDefault(this.adapter);
		boolean hasPermission = false;
		// If no adapter is resolved, hasPermission stays false and the body is skipped.
		if (pa != null) {
			// A non-empty method takes the place of checkTag. It is invoked with no arguments, so
			// the structure built above is not passed to it, and its return value is cast to
			// Boolean.
			if(StringUtil.isNotEmpty(method)) {
				hasPermission = (Boolean)ReflectionUtils.invokeMethod(pa, method, null, null);
			}else {
				hasPermission = pa.checkTag(structure);
			}
		}
		if (hasPermission)
			return EVAL_BODY_INCLUDE;
		return SKIP_BODY;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public String getAllowedAdmin() {
		return allowedAdmin;
	}

	public void setAllowedAdmin(String allowedAdmin) {
		this.allowedAdmin = allowedAdmin;
	}

	public String getAllowedGroup() {
		return allowedGroup;
	}

	public void setAllowedGroup(String allowedGroup) {
		this.allowedGroup = allowedGroup;
	}

	public String getRootPath() {
		return rootPath;
	}

	public void setRootPath(String rootPath) {
		this.rootPath = rootPath;
	}

	public String getParams() {
		return params;
	}

	public void setParams(String params) {
		this.params = params;
	}

	public String getAdapter() {
		return adapter;
	}

	public void setAdapter(String adapter) {
		this.adapter = adapter;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

}
