/*
 * Refuses any request whose HTTP method is not GET or POST, answering with status 403 and a short
 * text message; allowed methods go on down the chain.
 */
package com.eldero.common.filter;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.ArrayUtils;

public class HttpMethodFilter implements Filter {
	
	/**
	 * Kept in lower case because the request method is lower-cased before the lookup, so "GET" and
	 * "get" both pass.
	 */
	private String[] allowedMethods = {"post","get"};

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		String method = ((HttpServletRequest)request).getMethod();
		LogWriter.debug("method is:"+method);
		if (!ArrayUtils.contains(allowedMethods, StringUtil.getString(method).toLowerCase())){
			((HttpServletResponse)response).setStatus(HttpServletResponse.SC_FORBIDDEN);
			((HttpServletResponse)response).getWriter().write("method is:"+method+" not allowed");
			LogWriter.warn("method is:"+method+" not allowed");
			// Returning here skips chain.doFilter, so the refused request goes no further.
			return;
		}
		chain.doFilter(request, response);
	}

	@Override
	public void init(FilterConfig arg0) throws ServletException {

	}

}
