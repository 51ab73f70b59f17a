/*
 * Resolves a Spring MVC exception to an error view by matching configured names as substrings of
 * the exception's class name and its superclasses, picking the match nearest the thrown class. It
 * then sets the HTTP status mapped to that view and exposes the exception in the model. Excluded
 * names and unmatched exceptions with no default view return null, so Spring moves on to other
 * resolvers. The setters must run before requests are resolved.
 */
package com.eldero.common.exception;

import com.eldero.common.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.AbstractHandlerExceptionResolver;
import org.springframework.web.util.WebUtils;

public class MvcExceptionResolver extends AbstractHandlerExceptionResolver {
	public static final String DEFAULT_EXCEPTION_ATTRIBUTE = "exception";
	private Properties exceptionMappings;
	/**
	 * ClientAbortException is always excluded; setExcludedExceptions only appends to it.
	 */
	private List<String> excludedExceptions = new ArrayList();
	private String defaultErrorView;
	private Integer defaultStatusCode;
	private Map<String, Integer> statusCodes = new HashMap();

	/**
	 * Stays null until setExceptionMappings gets a non-empty Properties; while null, only
	 * defaultErrorView can resolve.
	 */
	private List<String> exceptionKeys = null;

	private String exceptionAttributeName = "exception";

	public MvcExceptionResolver() {
		this.excludedExceptions.add("ClientAbortException");
	}

	public void setExceptionMappings(Properties mappings) {
		this.exceptionMappings = mappings;
		if ((mappings == null) || (mappings.size() <= 0)) {
			return;
		}
		// These three entries are written into the caller's Properties object itself.
		this.exceptionMappings.put("MultipartException", "support/error/602");
		this.exceptionMappings.put("MethodArgumentTypeMismatchException", "support/error/603");
		this.exceptionMappings.put("InvalidPropertyException", "support/error/603");
		this.exceptionKeys = new ArrayList();
		// "Exception" is a substring of almost every exception class name, so it is moved to the
		// end. Ties keep the earlier key, so for a thrown MyException at depth 0, a "MyException"
		// key beats "Exception".
		String lastKey = null;
		for (Enumeration en = this.exceptionMappings.propertyNames(); en.hasMoreElements();) {
			String key = (String) en.nextElement();
			if (StringUtil.equals("Exception", key)) {
				lastKey = "Exception";
			} else {
				this.exceptionKeys.add(key);
			}
		}
		if (StringUtil.isNotEmpty(lastKey)) {
			this.exceptionKeys.add(lastKey);
		}
	}

	public void setExcludedExceptions(List<String> excludedExceptions) {
		if ((excludedExceptions != null) && (excludedExceptions.size() > 0)) {
			this.excludedExceptions.addAll(excludedExceptions);
		}
	}

	public void setDefaultErrorView(String defaultErrorView) {
		this.defaultErrorView = defaultErrorView;
	}

	public void setStatusCodes(Properties statusCodes) {
		for (Enumeration en = statusCodes.propertyNames(); en.hasMoreElements();) {
			String viewName = (String) en.nextElement();
			// Each value must parse as an integer, or NumberFormatException is thrown.
			Integer statusCode = new Integer(statusCodes.getProperty(viewName));
			this.statusCodes.put(viewName, statusCode);
		}
	}

	public void addStatusCode(String viewName, int statusCode) {
		this.statusCodes.put(viewName, Integer.valueOf(statusCode));
	}

	public Map<String, Integer> getStatusCodesAsMap() {
		return Collections.unmodifiableMap(this.statusCodes);
	}

	public void setDefaultStatusCode(int defaultStatusCode) {
		this.defaultStatusCode = Integer.valueOf(defaultStatusCode);
	}

	public void setExceptionAttribute(String exceptionAttribute) {
		this.exceptionAttributeName = exceptionAttribute;
	}

	protected ModelAndView doResolveException(HttpServletRequest request, HttpServletResponse response, Object handler,
			Exception ex) {
		String viewName = determineViewName(ex, request);
		if (viewName != null) {
			Integer statusCode = determineStatusCode(request, viewName);
			// A null status means no mapping and no default code, so the response status is left
			// unchanged.
			if (statusCode != null) {
				applyStatusCodeIfPossible(request, response, statusCode.intValue());
			}
			return getModelAndView(viewName, ex, request);
		}
		return null;
	}

	protected String determineViewName(Exception ex, HttpServletRequest request) {
		String viewName = null;
		if (this.excludedExceptions != null) {
			String exceptionClassName = ex.getClass().getName();
			for (String excludedException : this.excludedExceptions) {
				// Substring match on the fully qualified name, so "ClientAbortException" matches
				// any package's class with that name.
				if (StringUtil.contains(exceptionClassName, excludedException)) {
					return null;
				}
			}
		}
		if (this.exceptionKeys != null) {
			viewName = findMatchingViewName(ex);
		}
		if ((viewName == null) && (this.defaultErrorView != null)) {
			if (this.logger.isDebugEnabled()) {
				this.logger.debug("Resolving to default view '" + this.defaultErrorView
						+ "' for exception of type [" + ex.getClass().getName() + "]");
			}
			viewName = this.defaultErrorView;
		}
		return viewName;
	}

	protected String findMatchingViewName(Exception ex) {
		String viewName = null;
		String dominantMapping = null;
		// Start from Integer.MAX_VALUE so that any match at depth 0 or more wins. Only a strictly
		// smaller depth replaces the current pick.
		int deepest = 2147483647;
		for (String exceptionMapping : this.exceptionKeys) {
			int depth = getDepth(exceptionMapping, ex);
			if ((depth >= 0) && (depth < deepest)) {
				deepest = depth;
				dominantMapping = exceptionMapping;
				viewName = this.exceptionMappings.getProperty(exceptionMapping);
			}
		}
		if ((viewName != null) && (this.logger.isDebugEnabled())) {
			this.logger.debug("Resolving to view '" + viewName + "' for exception of type ["
					+ ex.getClass().getName() + "], based on exception mapping [" + dominantMapping
					+ "]");
		}
		return viewName;
	}

	protected int getDepth(String exceptionMapping, Exception ex) {
		return findDepth(exceptionMapping, ex.getClass(), 0);
	}

	private int findDepth(String exceptionMapping, Class<?> exceptionClass, int depth) {
		// Depth counts superclass steps. With key "IOException", java.io.FileNotFoundException
		// misses at depth 0 and matches java.io.IOException at depth 1.
		if (exceptionClass.getName().contains(exceptionMapping))
			return depth;
		// Reaching Throwable without a match gives -1, which findMatchingViewName ignores.
		if (exceptionClass.equals(Throwable.class)) {
			return -1;
		}
		return findDepth(exceptionMapping, exceptionClass.getSuperclass(), depth + 1);
	}

	protected Integer determineStatusCode(HttpServletRequest request, String viewName) {
		// Codes are keyed by view name, not by exception.
		if (this.statusCodes.containsKey(viewName)) {
			return (Integer) this.statusCodes.get(viewName);
		}
		return this.defaultStatusCode;
	}

	protected void applyStatusCodeIfPossible(HttpServletRequest request, HttpServletResponse response, int statusCode) {
		// Include requests keep the outer response status. Otherwise the code is also stored as
		// the standard servlet error status attribute.
		if (!WebUtils.isIncludeRequest(request)) {
			if (this.logger.isDebugEnabled()) {
				this.logger.debug("Applying HTTP status code " + statusCode);
			}
			response.setStatus(statusCode);
			request.setAttribute("javax.servlet.error.status_code", Integer.valueOf(statusCode));
		}
	}

	protected ModelAndView getModelAndView(String viewName, Exception ex, HttpServletRequest request) {
		return getModelAndView(viewName, ex);
	}

	protected ModelAndView getModelAndView(String viewName, Exception ex) {
		ModelAndView mv = new ModelAndView(viewName);
		// Setting the attribute name to null stops the exception being added to the model.
		if (this.exceptionAttributeName != null) {
			if (this.logger.isDebugEnabled()) {
				this.logger.debug("Exposing Exception as model attribute '" + this.exceptionAttributeName + "'");
			}
			mv.addObject(this.exceptionAttributeName, ex);
		}
		return mv;
	}
}
