/*
 * Decides whether the current session user may reach a controller method or a named permission.
 * Both paths reduce the requirement to a permission key holding an optional sysadmin flag, an
 * optional group-admin flag and a token of the form module_function_dynamic. checkRight then
 * compares that key with the user. For controller methods, annotations on the bean class and the
 * method are merged into a property map, with method values overriding class values, before the
 * key is built.
 */
package com.eldero.common.permission;

import com.eldero.common.annotation.Permission;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.complat.entity.User;
import com.eldero.complat.listener.UserSessionInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.BooleanUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.web.method.HandlerMethod;

/**
 * 权限适配器.
 */
public class PermissionAdapter {

	private static final Log log = LogFactory.getLog(PermissionAdapter.class);

	/**
	 * 判断当前对象有权限.
	 *
	 * @param handler 本次请求的Controller.
	 * @return true：拥有权限，false：不拥有权限.
	 */
	public static boolean hasRight(Object handler) {
        // The handler path refuses any request without a session user, even when no permission is
        // declared.
        User user = UserSessionInfo.getCurrentUserInfo();

        if (user == null) {
            return false;
        }

        boolean result = true;

        // Handlers that are not HandlerMethod instances keep the default true and pass unchecked.
        if (handler instanceof HandlerMethod) {
            // 被注解的方法
            HandlerMethod method = (HandlerMethod) handler;

            // 构造对象需要的权限信息
            Permission anInterface = method.getBeanType().getAnnotation(Permission.class);
            // The method annotation is filled after the class one, so any property it sets
            // replaces the class value.
            Permission aClass = method.getMethod().getAnnotation(Permission.class);
            PermissionKey key = PermissionAdapter.buildPermissionKey(anInterface, aClass);

            result = PermissionAdapter.checkRight(user, key);
        }

        return result;
	}

    /**
     * 判断指定权限.
     *
     * @param moduleId   模块标识
     * @param functionId 功能标识
     * @return true：拥有权限，false：不拥有权限.
     */
    public static boolean hasRight(String moduleId, String functionId) {
        // The dynamic values here are literal strings joined with "_", not request parameter names
        // as in annotations.
        return hasRight(moduleId,functionId,null);
    }

    /**
     * 判断指定权限.
     *
     * @param moduleId   模块标识
     * @param functionId 功能标识
     * @return true：拥有权限，false：不拥有权限.
     */
    public static boolean hasRight(String moduleId, String functionId, String[] dynamic) {
		return hasRight(moduleId,functionId,dynamic,null,null);
    }

	public static boolean hasRight(PermissionStructure structure) {
		return hasRight(structure.getModuleId(),structure.getFunctionId(),structure.getDynamic(),
				structure.getAllowedAdmin(),structure.getAllowedGroup());
	}

	/**
     * 判断指定权限.
     *
     * @param moduleId   模块标识
     * @param functionId 功能标识
     * @param dynamic    动态权限.
     * @return true：拥有权限，false：不拥有权限.
     */
	public static boolean hasRight(String moduleId, String functionId, String[] dynamic, Boolean allowedAdmin,
								   Boolean allowedGroup) {
		// A null user is passed on, and checkRight still returns true for a key with no
		// constraints.
		User user = UserSessionInfo.getCurrentUserInfo();

		String dynamicAll = null;
		if (ArrayUtils.isNotEmpty(dynamic)) {
			dynamicAll = StringUtil.join(dynamic, "_");
		}

		PermissionKey key = organizePermissionKey(moduleId, functionId, dynamicAll, allowedAdmin, allowedGroup);

		// 判断
		return PermissionAdapter.checkRight(user, key);
	}

	/**
	 * 判断用户有无权限.
	 *
	 * @param user 当前用户对象.
	 * @param key 本次所需权限.
	 * @return true：拥有权限，false：不拥有权限.
	 */
	private static boolean checkRight(User user, PermissionKey key) {
        boolean result = false;
		// A key with no admin flags and an empty token is public and passes even without a user.
		if (key.getAllowedAdmin() == null && key.getAllowedGroup() == null && StringUtil.isEmpty(key.getToken())) {
			// 全都没约束，是公共访问
			result = true;
		} else if (user != null) {
			// 判断需要的权限
			if (key.getAllowedAdmin() != null && user.getIsSysAdmin() && key.getAllowedAdmin()) {
                // 需要系统管理员，用户是系统管理员
                result = true;
            } else if (key.getAllowedGroup() != null && user.getIsGroupAdmin() && key.getAllowedGroup()) {
                // 需要集团管理员，用户是集团管理员
                result = true;
            } else {
                if (StringUtil.isNotEmpty(key.getToken())) {
                    // 判断特定权限
                    Set<String> permissions = user.getPermissions();
                    // The token must match a user permission exactly, including any dynamic
                    // suffix.
                    if (CollectionUtils.isNotEmpty(permissions) && permissions.contains(key.getToken())) {
                        result = true;
                    }
                }
            }

            // Only checks that reached a session user are logged, so public passes without a user
            // leave no trace.
            StringBuilder sb = new StringBuilder("need permissionKey:").append(key.getToken())
                    .append(", allowedAdmin:").append(key.getAllowedAdmin())
                    .append(", allowedGroupAdmin:").append(key.getAllowedGroup())
                    .append("; user:").append(user.getLoginName())
                    .append(", isAdmin:").append(user.getIsSysAdmin())
                    .append(", isGroupAdmin:").append(user.getIsGroupAdmin())
                    .append(", has right:").append(result);
            log.debug(sb.toString());
        }

		return result;
	}

	/**
	 * 构造权限key.
	 *
	 * @param classPermission 控制器上的权限，可能为null.
	 * @param methodPermission 方法上的权限，可能为null.
	 * @return 权限UNIQUE KEY.
	 */
	private static PermissionKey buildPermissionKey(Permission classPermission, Permission methodPermission) {
		PermissionKey key = null;

		// The map holds at most the five keys module, function, dynamic, allowedAdmin and
		// allowedGroup.
		Map<String, String> props = new HashMap<String, String>(5);

		// 处理注解参数
		if (classPermission != null) {
			fillPermissionMap(classPermission, props, true);
		}

		if (methodPermission != null) {
			fillPermissionMap(methodPermission, props, false);
		}

		key = toPermissionKey(props);

		return key;
	}

	/**
	 * 将权限转为属性Map.
	 * 
	 * @param p 权限注解.
	 * @param props 属性Map.
	 * @param isClass 是否为控制器上的注解.
	 */
	private static void fillPermissionMap(Permission p, Map<String, String> props, boolean isClass) {
		String module = p.module();
		String function = p.function();
		String[] dynamic = p.dynamic();

		if (StringUtil.isNotEmpty(module)) {
			props.put("module", module);
		}

		if (StringUtil.isNotEmpty(function)) {
			props.put("function", function);
		}

		// Each dynamic name is read as a parameter of the current request, and the non-empty
		// values are joined. For names {"id","type"} with id=7 and no type, the result is "_7",
		// then "7".
		if (ArrayUtils.isNotEmpty(dynamic)) {
			HttpServletRequest request = SpringUtil.getRequest();
			String dynamicValue = "";
			String dynamicParam = "";
			// 获取动态参数对应的request参数
			for (String param : dynamic) {
				if (StringUtil.isNotEmpty(param)) {
					dynamicParam = request.getParameter(param);
					if (StringUtil.isNotEmpty(dynamicParam)) {
						dynamicValue = dynamicValue + "_" + dynamicParam;
					}
				}
			}

			// 去掉开头的分隔符
			if (dynamicValue.startsWith("_")) {
				dynamicValue = dynamicValue.substring(1);
			}

			// If no parameter was found, an empty string is stored, and organizePermissionKey
			// leaves it out of the token.
			props.put("dynamic", dynamicValue);
		}

		switch (p.allowedAdmin()) {
		case YES:
			props.put("allowedAdmin", "true");
			break;
		case NO:
			props.put("allowedAdmin", "false");
			break;
		case NULL:
			break;
		// For any other enum value, a class annotation defaults to allowing sysadmins, while a
		// method annotation adds nothing, so the class setting stays.
		default:
			if (isClass) {
				// 控制器
				props.put("allowedAdmin", "true");
			}
			break;
		}

        switch (p.allowedGroup()) {
		case YES:
			props.put("allowedGroup", "true");
			break;
		case NO:
			props.put("allowedGroup", "false");
			break;
		case NULL:
			break;
		// In the same default case, a class annotation explicitly denies the group-admin shortcut.
		default:
			if (isClass) {
				// 控制器
				props.put("allowedGroup", "false");
			}
			break;
		}
	}

	/**
	 * 将属性Map转换为权限key.
	 * 
	 * @param props 属性Map.
	 * @return 权限.
	 */
	private static PermissionKey toPermissionKey(Map<String, String> props) {
		// The string "true" or "false" converts to a Boolean, and a missing entry converts to
		// null, which keeps the flag unset.
		return organizePermissionKey(props.get("module"), props.get("function"), props.get("dynamic"),
				BooleanUtils.toBooleanObject(props.get("allowedAdmin")),
                BooleanUtils.toBooleanObject(props.get("allowedGroup")));
	}

	/**
	 * 生成权限对象.
	 *
	 * @param module      模块名
	 * @param function    功能名
	 * @param dynamicKey  动态参数
	 * @param allowedAdmin   是否允许系统管理员
	 * @param allowedGroup 是否允许集团管理员
	 * @return 权限对象
	 */
	public static PermissionKey organizePermissionKey(String module, String function, String dynamicKey,
													  Boolean allowedAdmin, Boolean allowedGroup) {
		String token = "";
		PermissionKey key = new PermissionKey();
		// A null flag leaves its setter uncalled, which checkRight reads as no admin constraint.
		if (allowedAdmin != null) {
			key.setAllowedAdmin(allowedAdmin);
		}
        if (allowedGroup != null) {
            key.setAllowedGroup(allowedGroup);
        }

		// The token is built only when a module is given, so a function or dynamic value without a
		// module gives an empty token. For example, module "user", function "edit" and dynamic "7"
		// give "user_edit_7".
		if (StringUtil.isNotEmpty(module)) {
			token += module;

			if (StringUtil.isNotEmpty(function)) {
				token += "_" + function;
			}

			if (StringUtil.isNotEmpty(dynamicKey)) {
				token += "_" + dynamicKey;
			}
		}

		key.setToken(token);
		return key;
	}
}
