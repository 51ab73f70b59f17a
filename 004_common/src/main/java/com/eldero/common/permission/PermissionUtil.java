/*
 * Reads the @Permission and @PermissionConfig annotations on a Spring HandlerMethod's class and
 * method, and turns them into a PermissionConfig or a PermissionStructure. In each case the class
 * annotation is applied first and the method annotation second, so non-empty method values
 * override class values. It also builds the underscore-joined tokens that name a permission. These
 * are built both for a user's rights, which go into the user's permission set, and for a required
 * key, so the two can be compared as strings.
 */
package com.eldero.common.permission;

import com.eldero.common.annotation.Permission;
import com.eldero.common.util.StringUtil;
import com.eldero.complat.entity.Right;
import com.eldero.support.controller.CurrentUser;

import java.util.List;

import org.apache.commons.collections.CollectionUtils;
import org.springframework.web.method.HandlerMethod;

/**
 *@desc 权限处理工具类，组织相关信息
 */
public class PermissionUtil {

    /**
     * 用于拦截器使用，判断处理器是否需要校验权限
     * 
     * @param handler 处理器
     * @return
     */
    public static boolean isNeedCheck(Object handler) {
        boolean isNeedCheck = false;
        // Only HandlerMethod handlers are examined; any other handler needs no check.
        if (handler instanceof HandlerMethod) {
            HandlerMethod handlerMethod = (HandlerMethod) handler;
            //类注解
            Permission basePermission = handlerMethod.getBeanType().getAnnotation(Permission.class);
            //方法注解
            Permission permission = handlerMethod.getMethod().getAnnotation(Permission.class);

            if (basePermission != null || permission != null) {
                isNeedCheck = true;
            }
        }

        return isNeedCheck;
    }

    /**
     * 用于拦截器使用，获得处理器的权限配置类
     * 
     * @param handler 处理器
     * @return
     */
    public static PermissionConfig getPermissionConfig(Object handler) {
        PermissionConfig permissionConfig = null;
        // Returns null for handlers that are not a HandlerMethod; otherwise it starts from the
        // PermissionConfig defaults, valid modal NULL and working modal ANNOTATION.
        if (handler instanceof HandlerMethod) {
            permissionConfig = new PermissionConfig();
            HandlerMethod handlerMethod = (HandlerMethod) handler;

            //类注解
            com.eldero.common.annotation.PermissionConfig basePermissionConfig = handlerMethod.getBeanType()
                    .getAnnotation(com.eldero.common.annotation.PermissionConfig.class);
    
            //方法注解
            com.eldero.common.annotation.PermissionConfig permissionConfigAnnotation =
                    handlerMethod.getMethod().getAnnotation(com.eldero.common.annotation.PermissionConfig.class);
            
            if (basePermissionConfig != null) {
                permissionConfig.setAdapter(basePermissionConfig.adapter());
                permissionConfig.setValidModal(basePermissionConfig.validModal());
            }

            // setAdapter ignores an empty name, so an empty adapter on the method keeps the class
            // adapter, while the method's validModal always replaces the class value.
            if (permissionConfigAnnotation != null) {
                permissionConfig.setAdapter(permissionConfigAnnotation.adapter());
                permissionConfig.setValidModal(permissionConfigAnnotation.validModal());
            }
        }
        return permissionConfig;
    }

    /**
     * 获得权限结构对象
     * 
     * @param handler 处理器
     * @return
     */
    public static PermissionStructure getStructure(Object handler) {
        PermissionStructure permissionStructure = null;
        if (handler instanceof HandlerMethod) {
            HandlerMethod handlerMethod = (HandlerMethod) handler;
            //类注解
            Permission basePermission = handlerMethod.getBeanType().getAnnotation(Permission.class);
            //方法注解
            Permission permission = handlerMethod.getMethod().getAnnotation(Permission.class);

            permissionStructure = PermissionUtil.buildStructure(basePermission, permission);
        }
        return permissionStructure;
    }

    /**
     * 构建权限结构对象
     * 
     * @param basePermission 类注解
     * @param permission 方法注解
     * @return
     */
    private static PermissionStructure buildStructure(Permission basePermission, Permission permission) {
        PermissionStructure permissionStructure = null;
        // Null when neither annotation is present, so for a HandlerMethod a false isNeedCheck and
        // a null getStructure go together.
        if (basePermission != null || permission != null) {
            permissionStructure = new PermissionStructure();
            //类注解
            if (basePermission != null) {
                applyAnnotation(basePermission, permissionStructure, true);
            }

            //方法注解
            if (permission != null) {
                applyAnnotation(permission, permissionStructure, false);
            }
        }
        return permissionStructure;
    }

    /**
     * 应用注解中的配置
     * 
     * @param permission 注解
     * @param permissionStructure 权限结构
     * @param isBasePermission 是否是类注解，若是类注解需要设置默认值
     */
    private static void applyAnnotation(Permission permission, PermissionStructure permissionStructure, boolean isBasePermission) {
        // Empty attributes leave any value already set, which lets the method inherit from the
        // class: class module "user" plus method function "add" with an empty module give moduleId
        // user and functionId add.
        String moduleId = permission.module();
        String functionId = permission.function();
        String params = permission.params();
        String rootPath = permission.rootPath();
        if (StringUtil.isNotEmpty(moduleId)) {
            permissionStructure.setModuleId(moduleId);
        }

        if (StringUtil.isNotEmpty(functionId)) {
            permissionStructure.setFunctionId(functionId);
        }

        if (StringUtil.isNotEmpty(params)) {
            permissionStructure.setParams(params);
        }

        if (StringUtil.isNotEmpty(rootPath)) {
            permissionStructure.setRootPath(rootPath);
        }

        //系统管理员权限
        switch (permission.allowedAdmin()) {
        // NULL leaves the flag unchanged, so with NULL on both annotations it stays null and the
        // admin shortcut is not used.
        case NULL:
            break;
        case YES:
            permissionStructure.setAllowedAdmin(true);
            break;
        case NO:
            permissionStructure.setAllowedAdmin(false);
            break;
        // Any value other than NULL, YES and NO sets true on the class annotation and keeps the
        // inherited value on the method: class default with method NO gives false, while default
        // on both gives true.
        default:
            if(isBasePermission){
                permissionStructure.setAllowedAdmin(true);
            }
            break;
        }

        //组管理员权限
        switch (permission.allowedGroup()) {
        case NULL:
            break;
        case YES:
            permissionStructure.setAllowedGroup(true);
            break;
        case NO:
            permissionStructure.setAllowedGroup(false);
            break;
        // Same rule as for admin, but the class default is false, so the group shortcut applies
        // only when YES is given.
        default:
            if(isBasePermission){
                permissionStructure.setAllowedGroup(false);
            }
            break;
        }
    }

    /**
     * 路由权限转化，将用户权限转化为权限字符串
     * 
     * @param currentUser 用户信息
     */
    public static void organizePermissionKey(CurrentUser currentUser) {
        // Each right becomes a token with no flags and is added to the user's permission set; a
        // null or empty right list adds nothing, and a right without a module id adds the empty
        // token.
        List<Right> rights = currentUser.getRightList();
        if (CollectionUtils.isNotEmpty(rights)) {
            PermissionKey permissionKey = null;
            for (Right item : rights) {
                permissionKey = organizePermissionKey(item.getModuleId(), item.getFunctionId(), item.getDynamicId(), null, null);
                if (permissionKey != null) {
                    currentUser.getPermissions().add(permissionKey.getToken());
                }
            }
        }
    }

    /**
     * 根据路径构建权限key
     * 
     * @param moduleId 模块id
     * @param functionId 功能id
     * @param dynamicId 动态参数id
     * @param allowedAdmin 是否允许鉴别系统管理员权限
     * @param allowedGroup 是否允许鉴别组管理员权限
     * @return
     */
    public static PermissionKey organizePermissionKey(String moduleId, String functionId, String dynamicId, Boolean allowedAdmin,
            Boolean allowedGroup) {
        // Function and dynamic parts are added only after a non-empty module: m1, f2 and d3 give
        // m1_f2_d3, m1 with an empty function and d3 gives m1_d3, and an empty module gives the
        // empty token whatever follows.
        String token = "";
        PermissionKey permissionKey = new PermissionKey();
        // Null flags stay null, so the key does not ask for the admin or group shortcut.
        if (allowedAdmin != null) {
            permissionKey.setAllowedAdmin(allowedAdmin);
        }
        if (allowedGroup != null) {
            permissionKey.setAllowedGroup(allowedGroup);
        }

        if (StringUtil.isNotEmpty(moduleId)) {
            token += moduleId;
            if (StringUtil.isNotEmpty(functionId)) {
                token += "_" + functionId;
            }
            if (StringUtil.isNotEmpty(dynamicId)) {
                token += "_" + dynamicId;
            }
        }

        permissionKey.setToken(token);
        return permissionKey;
    }

}
