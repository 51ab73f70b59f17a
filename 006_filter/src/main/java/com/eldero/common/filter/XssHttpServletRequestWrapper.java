/*
 * Returns sanitized parameters and headers for one request, except for names listed in the exclude
 * string, which are read straight from the wrapped request. Results are cached per name, so a
 * value is sanitized once per wrapper; getParameter and getParameterValues share parameterCache.
 * sanitize URL-decodes the value, removes NUL characters and a series of script-related patterns,
 * then runs StringUtil.escapeXml on the result.
 */
package com.eldero.common.filter;

import com.eldero.common.util.StringUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.lang.ArrayUtils;

class XssHttpServletRequestWrapper extends HttpServletRequestWrapper {
	HttpServletRequest request = null;
	/**
	 * Stays null when no field names are given; ArrayUtils.contains on a null array is false, so
	 * every name is then sanitized.
	 */
	private String[] excludedFields = null;
	/**
	 * Shared by both parameter getters: after getParameter("x") it holds a one-element array, so a
	 * later getParameterValues("x") returns only that value; after getParameterValues it holds
	 * every value, and getParameter returns the first.
	 */
	private Map<String, String[]> parameterCache = new HashMap<String, String[]>();
	private Map<String, String> headerCache = new HashMap<String, String>();
	
	XssHttpServletRequestWrapper(HttpServletRequest request,String excludeFields) {
		super(request);
		this.request = request;
		if (StringUtil.isNotEmpty(excludeFields)) {
			this.excludedFields = StringUtil.split(excludeFields, ",");
		}
	}

	@Override
	public String getParameter(String name) {
		String value = null;
		if (ArrayUtils.contains(excludedFields, name)) {
			value = super.getParameter(name);
		}else if (parameterCache.containsKey(name)) {
			value = parameterCache.get(name)[0];
		}else{
			value = super.getParameter(name);
			// A missing parameter is not cached, so later calls go to the wrapped request again.
			if (value != null) {
				value = sanitize(value);
				parameterCache.put(name, new String[]{value});
			}
		}
		return value;
	}
	
	@Override
	public String[] getParameterValues(String name){
		String[] parameterValues = null;
		if (ArrayUtils.contains(excludedFields, name)) {
			parameterValues = super.getParameterValues(name);
		}else if (parameterCache.containsKey(name)) {
			parameterValues = parameterCache.get(name);
		}else{
			parameterValues = super.getParameterValues(name);
			// Null or empty arrays are returned as they are and not cached.
			if (parameterValues != null && parameterValues.length > 0) {
				for(int i = 0; i < parameterValues.length; i++){
					parameterValues[i] = sanitize(parameterValues[i]);
				}
				parameterCache.put(name, parameterValues);
			}
		}
		return parameterValues;
	}
	
	@Override
	public String getHeader(String name){
		String header = null;
		if (ArrayUtils.contains(excludedFields, name)) {
			header = super.getHeader(name) ;
		}else if (headerCache.containsKey(name)) {
			header = headerCache.get(name) ;
		}else{
			// The wrapped request is asked for the sanitized form of name, while the cache is
			// keyed by the name as given.
			header = super.getHeader(sanitize(name));
			if (header != null) {
				header  = sanitize(header);
				headerCache.put(name, header);
			}
			
		}
		return header;
	}
	
	private static String sanitize(String value) {
        if (value != null) {
            // A decoding failure, such as a malformed escape in "100%", is swallowed and the
            // undecoded value goes on to the pattern removal below.
            try {  
                // URLDecoder turns "+" into a space, so it is first encoded to keep a literal
                // plus: "a+b%3C" becomes "a%2Bb%3C" and decodes to "a+b<".
                String encoded = value.replace("+", "%2B");
            	value = URLDecoder.decode(encoded, "utf-8");
            } catch(UnsupportedEncodingException e) {
            	
            } catch(IllegalArgumentException e) {
            	
            }

            value = value.replaceAll("\0", "");         
            // Patterns run in this order on the decoded text, and lazy ".*?" removes the shortest
            // match: "<SCRIPT>x</script>y" becomes "y".
            value = Pattern.compile("<script>(.*?)</script>", Pattern.CASE_INSENSITIVE).matcher(value).replaceAll("");
            value = Pattern.compile("src[\r\n]*=[\r\n]*\\'(.*?)\\'", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL).matcher(value).replaceAll("");  
            value = Pattern.compile("src[\r\n]*=[\r\n]*\\\"(.*?)\\\"",Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL).matcher(value).replaceAll("");
            value = Pattern.compile("</script>", Pattern.CASE_INSENSITIVE).matcher(value).replaceAll("");
            value = Pattern.compile("<script(.*?)>",Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL).matcher(value).replaceAll("");
            value = Pattern.compile("eval\\((.*?)\\)", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL).matcher(value).replaceAll("");
            value = Pattern.compile("e\u00adxpression\\((.*?)\\)", Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL).matcher(value).replaceAll("");
            value = Pattern.compile("javascript:", Pattern.CASE_INSENSITIVE).matcher(value).replaceAll("");
            // Matches the bare word anywhere, ignoring case, so "Alerts" becomes "s".
            value = Pattern.compile("alert", Pattern.CASE_INSENSITIVE).matcher(value).replaceAll("");
            value = Pattern.compile("onload(.*?)=",Pattern.CASE_INSENSITIVE|Pattern.MULTILINE|Pattern.DOTALL).matcher(value).replaceAll("");
            value = Pattern.compile("vbscript[\r\n| | ]*:[\r\n| | ]*",Pattern.CASE_INSENSITIVE).matcher(value).replaceAll("");
		}
		// Escaping is the last step and also runs on text that the patterns left unchanged; a null
		// value comes back null.
		return escape(value);
	}
	
	private static String escape(String value){
		if (value == null) {
			return null;
		}
		return StringUtil.escapeXml(value);
	}

}
