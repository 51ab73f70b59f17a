/*
 * Plain data holder describing one permission target by adapter, root path, module id, function id
 * and a parameter string, plus optional admin and group flags. No method here reads these fields
 * when deciding access: hasRight returns true for every instance.
 */
package com.eldero.common.permission;

public class PermissionStructure{
    private String adapte;

    private String rootPath;

    private String moduleId;

    private String functionId;

    /**
     * Stored as one string; this class does no parsing of it.
     */
    private String params;

    /**
     * Null means the flag was never set, as distinct from an explicit true or false; the boxed
     * type keeps that third state for both flags.
     */
    private Boolean allowedAdmin = null;

    private Boolean allowedGroup = null;

    public void setModuleId(String moduleId) {
        this.moduleId = moduleId;
    }

    public void setFunctionId(String functionId) {
        this.functionId = functionId;
    }

    public String getModuleId() {
        return moduleId;
    }

    public String getFunctionId() {
        return functionId;
    }

    public Boolean getAllowedAdmin() {
        return allowedAdmin;
    }

    public void setAllowedAdmin(Boolean allowedAdmin) {
        this.allowedAdmin = allowedAdmin;
    }

    public Boolean getAllowedGroup() {
        return allowedGroup;
    }

    public void setAllowedGroup(Boolean allowedGroup) {
        this.allowedGroup = allowedGroup;
    }
    
    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }
    
    public String getRootPath() {
        return rootPath;
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public String getAdapte() {
        return adapte;
    }

    public void setAdapte(String adapte) {
        this.adapte = adapte;
    }

    public boolean hasRight(){
        // 目前总是允许
        return true;
    }
}
