/*
 * Decides for each request whether its servlet path may go on down the chain; a blocked request is
 * logged and redirected to an error page under the context path. The constructor fills the
 * built-in suffix lists, and init adds path prefixes and extra blocked suffixes from the
 * comma-separated init parameters "whitePath" and "blackSuffix". isAllowed tests allowed suffixes
 * first, then allowed prefixes, then blocked suffixes, and lets through any path that none of them
 * match.
 */
package com.eldero.common.filter;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;

public class AccessFilter implements Filter {

	/**
	 * 白名单链接
	 */
	private List<String> whitePaths = new ArrayList<String>();
	
	
	/**
	 * 黑名单后缀
	 */
	private List<String> blackSuffixes = new ArrayList<String>();
	
	/**
	 * 白名单后缀
	 */
	private List<String> whiteSuffixes = new ArrayList<String>();
	
	/**
	 * Built-in defaults, all lower case so that they match the lower-cased path that doFilter
	 * builds.
	 */
	public AccessFilter(){
		blackSuffixes.add(".jsp");
		blackSuffixes.add(".jspx");
		blackSuffixes.add(".sh");
		blackSuffixes.add(".php");
		blackSuffixes.add(".asp");
		blackSuffixes.add(".aspx");
		
		whiteSuffixes.add(".css");
		whiteSuffixes.add(".js");
		whiteSuffixes.add(".do");
		whiteSuffixes.add(".jpg");
		whiteSuffixes.add(".png");
		whiteSuffixes.add(".gif");
		whiteSuffixes.add(".bmp");
		whiteSuffixes.add(".jpeg");
		whiteSuffixes.add(".htm");
		whiteSuffixes.add(".html");
	}
	
	@Override
	public void destroy() {
		// Only whitePaths and blackSuffixes are emptied; whiteSuffixes keeps its built-in entries.
		whitePaths.clear();
		blackSuffixes.clear();
	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		// Lower-casing makes every match case-insensitive, because the configured entries are
		// lower-cased as well: "/Admin/X.JSP" becomes "/admin/x.jsp".
		String path = ((HttpServletRequest)request).getServletPath().toLowerCase().trim();
		if (isAllowed(path)) {
			chain.doFilter(request, response);
		} else {
			// The chain is not called on this branch, so the target resource never runs.
			LogWriter.warn("path:" + path + " is intercepted");
			((HttpServletResponse)response).sendRedirect(BaseInfo.getContextPath()+"/error/601.do");
		}
	}
	
	/**
	 * Order decides conflicts: "/a.jsp/x.do" ends with ".do" and passes before the blocked-suffix
	 * test is reached. Blocked suffixes are tested with contains rather than endsWith, so
	 * "/a.jsp/b" is refused.
	 */
	private boolean isAllowed(String path){
		for (String suffix : whiteSuffixes) {
			if (path.endsWith(suffix)) {
				return true;
			}
		}
		
		for (String whitePath : whitePaths) {
			if (path.startsWith(whitePath)) {
				return true;
			}
		}
		for (String blackSuffix : blackSuffixes) {
			if (StringUtil.contains(path, blackSuffix)) {			
				return false;
			}
		}
		// Default is to allow: a path matching no list, such as "/api/list", passes.
		return true;
	}

	@Override
	public void init(FilterConfig fc) throws ServletException {
		// Both parameters are lower-cased so they line up with the lower-cased request path.
		String whitePath = StringUtil.getString(fc.getInitParameter("whitePath")).toLowerCase();
		String blackSuffix = StringUtil.getString(fc.getInitParameter("blackSuffix")).toLowerCase();
		String[] whitePathArray = StringUtil.split(whitePath, ",");
		String[] blackSuffixArray = StringUtil.split(blackSuffix, ",");
		
		if (ArrayUtils.isNotEmpty(whitePathArray)) {
			for (String w : whitePathArray) {
				if (StringUtil.isNotEmpty(w)) {
					this.whitePaths.add(w);
				}
			}
		}
		
		LogWriter.info("whitePaths:" + whitePaths);
		LogWriter.info("whiteSuffixs:" + whiteSuffixes);
		
		if (ArrayUtils.isNotEmpty(blackSuffixArray)) {
			for (String b : blackSuffixArray) {
				if (StringUtil.isNotEmpty(b)) {
					// Every dot is removed and the value trimmed, then a single dot is put in
					// front, so "jsp" and " .jsp" both become ".jsp".
					b = StringUtil.trim(StringUtil.removeString(b, "."));
					blackSuffixes.add("." + b);
				}
			}
		}
		LogWriter.info("blackSuffixs:" + blackSuffixes);
	}

}
