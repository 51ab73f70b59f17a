/*
 * Permission adapter that compares a required permission key with the current session user from
 * UserSessionInfo. Each check builds a PermissionKey through PermissionUtil and passes it to
 * hasRightByKey. That method tries, in turn, an empty requirement, the admin shortcut, the group
 * shortcut and finally the token in the user's permission set.
 */
package com.eldero.common.permission;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;
import com.eldero.complat.listener.UserSessionInfo;
import com.eldero.support.controller.CurrentUser;

import java.util.Set;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;

/**
 * @desc 简单权限适配器
 */
public class SimplePermissionAdapter extends AbsPermissionAdapter {

    @Override
    public boolean checkController(PermissionStructure permissionStructure) {
        boolean result = false;

        // Unlike checkTag, a missing user fails here even when the structure asks for nothing.
        CurrentUser currentUser = UserSessionInfo.getCurrentUser();
        if (currentUser == null) {
            //若用户为空，返回false
            return result;
        }

        //判断权限
        result = hasRight(permissionStructure);
        return result;
    }

    @Override
    public boolean checkControllerWithURL(PermissionStructure permissionStructure, String url) {
        //简单权限适配器在校验路由的时候，统一返回true
        return true;
    }

    /**
     * There is no user check first, so with an empty requirement a tag is shown even when no user
     * is in the session.
     */
    @Override
    public boolean checkTag(PermissionStructure permissionStructure) {
        //判断权限
        return hasRight(permissionStructure);
    }

    /**
     * 校验有没有相关权限
     * 
     * @param permissionStructure
     * @return
     */
    public boolean hasRight(PermissionStructure permissionStructure) {
        // The key uses the module, the function and the two flags only; the structure's dynamic
        // values are not passed.
        return hasRight(permissionStructure.getModuleId(), permissionStructure.getFunctionId(), permissionStructure.getAllowedAdmin(),
                permissionStructure.getAllowedGroup());
    }

    /**
     * 校验有没有相关权限
     * 
     * @param module 模块id
     * @param function 功能id
     * @param allowedDynamicId 动态参数id
     * @param allowedAdmin 是否允许系统管理员鉴权
     * @param allowedGroup 是否允许组管理员鉴权
     * @return
     */
    public boolean hasRight(String module, String function, String[] allowedDynamicId, Boolean allowedAdmin, Boolean allowedGroup) {
        String dynamicId = null;
        if (ArrayUtils.isNotEmpty(allowedDynamicId)) {
            // Several dynamic ids form one part joined by "_": module m, function f and ids a, b
            // give the token m_f_a_b.
            dynamicId = StringUtil.join(allowedDynamicId, "_");
        }
        PermissionKey permissionKey = PermissionUtil.organizePermissionKey(module, function, dynamicId, allowedAdmin, allowedGroup);
        return hasRightByKey(UserSessionInfo.getCurrentUser(), permissionKey);
    }

    /**
     * 校验有没有相关权限
     * 
     * @param module 模块id
     * @param function 功能id
     * @param allowedAdmin 是否允许系统管理员鉴权
     * @param allowedGroup 是否允许组管理员鉴权
     * @return
     */
    public boolean hasRight(String module, String function, Boolean allowedAdmin, Boolean allowedGroup) {
        PermissionKey permissionKey = organizePermissionKey(module, function, allowedAdmin, allowedGroup);
        return hasRightByKey(UserSessionInfo.getCurrentUser(), permissionKey);
    }

    /**
     * 根据权限key判断用户用没有权限
     * 
     * @param currentUser 用户
     * @param permissionKey 权限key
     * @return
     */
    private boolean hasRightByKey(CurrentUser currentUser, PermissionKey permissionKey) {
        // A key with no flags and an empty token passes even when no user is logged in; otherwise
        // a null user fails.
        boolean result = false;
        //未要求任何权限，则通过
        if (permissionKey.getAllowedAdmin() == null && permissionKey.getAllowedGroup() == null &&StringUtil.isEmpty(permissionKey.getToken())) {
            result = true;
        } else if (currentUser != null) {
            //若允许系统管理员鉴权，并且当前用户是系统管理员，则通过
            if (permissionKey.getAllowedAdmin() != null && currentUser.isSysAdmin() && permissionKey.getAllowedAdmin()) {
                // Reached only when the flag is true and the user is a system admin; a false flag
                // falls through to the group and token checks, so a system admin with allowedAdmin
                // false still needs the token.
                result = true;
            } else if (permissionKey.getAllowedGroup() != null && currentUser.isGroupAdmin() && permissionKey.getAllowedGroup()) {
                //若允许组管理员鉴权，并且当前用户是组管理员，则通过
                result = true;
            } else if (StringUtil.isNotEmpty(permissionKey.getToken())) {
                //校验token是否有权限
                Set<String> permissions = currentUser.getPermissions();
                // Exact string match, so a user holding m_f does not pass a check for m_f_a.
                if (CollectionUtils.isNotEmpty(permissions) && permissions.contains(permissionKey.getToken())) {
                    result = true;
                }
            }
            // Logged only when a user is present.
            LogWriter.debug("need permissionKey:" + permissionKey.getToken() + ", allowedAdmin:" + permissionKey.getAllowedAdmin()
                    + ", allowedGroupAdmin:" + permissionKey.getAllowedGroup() + "; user:" + currentUser.getLoginName()
                    + ", isAdmin:" + currentUser.isSysAdmin() + ", isGroupAdmin:" + currentUser.isGroupAdmin() + ", has right:" + result);
        }

        return result;
    }

    /**
     * 根据路径构建权限key
     * 
     * @param moduleId 模块id
     * @param functionId 功能id
     * @param allowedAdmin 是否允许鉴别系统管理员权限
     * @param allowedGroup 是否允许鉴别组管理员权限
     * @return
     */
    public PermissionKey organizePermissionKey(String moduleId, String functionId, Boolean allowedAdmin, Boolean allowedGroup) {
        // No dynamic part, so the token is either the module alone or module_function.
        return PermissionUtil.organizePermissionKey(moduleId, functionId, null, allowedAdmin, allowedGroup);
    }

}
