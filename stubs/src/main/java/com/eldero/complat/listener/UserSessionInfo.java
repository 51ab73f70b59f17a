package com.eldero.complat.listener;

import com.eldero.complat.entity.User;
import com.eldero.support.controller.CurrentUser;

import javax.servlet.http.HttpSession;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * Stand-in for the session information of the maker's platform product (com.eldero.complat),
 * which is not part of this library. Holds only the members this library calls: the user of the
 * current request, read from its HTTP session (attributes USER and CURRENT_USER, put there by the
 * application's login). Outside a request, or without a session, there is no user.
 */
public class UserSessionInfo {
	public static final String USER = "complat.user";
	public static final String CURRENT_USER = "complat.currentUser";

	public static User getCurrentUserInfo() {
		return (User) getSessionAttribute(USER);
	}

	public static CurrentUser getCurrentUser() {
		return (CurrentUser) getSessionAttribute(CURRENT_USER);
	}

	private static Object getSessionAttribute(String name) {
		ServletRequestAttributes attributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
		if (attributes == null) {
			return null;
		}
		HttpSession session = attributes.getRequest().getSession(false);
		return session == null ? null : session.getAttribute(name);
	}
}
