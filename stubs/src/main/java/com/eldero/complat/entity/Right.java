package com.eldero.complat.entity;

/**
 * Stand-in for the right (permission grant) entity of the maker's platform product
 * (com.eldero.complat), which is not part of this library. Holds only the members this library
 * calls: the module, function and dynamic ids a permission token is built from.
 */
public class Right {
	private String moduleId;
	private String functionId;
	private String dynamicId;

	public Right(String moduleId, String functionId, String dynamicId) {
		this.moduleId = moduleId;
		this.functionId = functionId;
		this.dynamicId = dynamicId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public String getFunctionId() {
		return functionId;
	}

	public String getDynamicId() {
		return dynamicId;
	}
}
