/*
 * Wraps each request in XssHttpServletRequestWrapper unless its servlet path is listed in
 * WEB-INF/config/xss.xml. init reads the "action" switch and that file, mapping every listed URL
 * to its comma-separated field names, and compiles a regex for each URL that contains "*".
 * doFilter looks for an exact path first, then the first wildcard pattern that matches. A listed
 * path with field names is wrapped with those fields left as they are; a listed path without field
 * names is not wrapped, and an unlisted path is wrapped with nothing excluded.
 */
package com.eldero.common.filter;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.FileUtil;
import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.collections.MapUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;

public class XssFilter implements Filter {
	private boolean hasXssFilter = false; //标识cms是否集成xss插件
	/**
	 * Cleared by init only when the "action" parameter equals "false" ignoring case; when false,
	 * no request is wrapped.
	 */
	private boolean action = true;
	/**
	 * Keys are URLs exactly as written in xss.xml, wildcard ones included; a value can be empty
	 * when the entry has no params text.
	 */
	private Map<String,String> xssWhiteMap = new HashMap<String,String>();
	/**
	 * Each key here is also a key of xssWhiteMap, so the pattern's key can be used to look up the
	 * excluded fields.
	 */
	private Map<String,Pattern> wildcardUrlRegexMap = new HashMap<String,Pattern>();

	@Override
	public void destroy() {

	}

	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		ServletRequest requestToUse = request;
		boolean xssSanitized = false;
		if (this.action) {
			String servletPath = ((HttpServletRequest) requestToUse).getServletPath();
			String excludeFields = null;
			boolean hasWildMatch = false;
			if (xssWhiteMap.containsKey(servletPath)) {
				excludeFields = xssWhiteMap.get(servletPath);
			}else if (MapUtils.isNotEmpty(wildcardUrlRegexMap)) {
				// HashMap order is not fixed, so when two patterns match the same path, which
				// one's fields apply is not defined.
				for (Map.Entry<String, Pattern> entry : wildcardUrlRegexMap.entrySet()) {
					Pattern pattern = entry.getValue();
					String key = entry.getKey();
					if (pattern.matcher(servletPath).matches()) {
						LogWriter.debug("path:" + servletPath+"  matching regex:"+key);
						excludeFields = xssWhiteMap.get(key);
						hasWildMatch = true;
						break;
					}
				}
			} 
			// Example: "/a.do" listed with params "content" is wrapped with "content" excluded;
			// listed with empty params it passes unwrapped; unlisted it is wrapped with no
			// exclusions.
			if (hasWildMatch || xssWhiteMap.containsKey(servletPath)) {
				if (StringUtil.isNotEmpty(excludeFields)) {
					LogWriter.debug("path:" + servletPath+"  excludeFields:"+excludeFields);
					requestToUse = new XssHttpServletRequestWrapper((HttpServletRequest) requestToUse, excludeFields);
					xssSanitized = true ;
				}else{
					LogWriter.debug("path:" + servletPath+" exclude");
				}
			}else{
				LogWriter.debug("path:" + servletPath+" xss filting");
				// excludeFields is still null here, so every parameter and header of this request
				// is sanitized.
				requestToUse = new XssHttpServletRequestWrapper((HttpServletRequest) requestToUse, excludeFields);
				xssSanitized = true; 
			}
		}
		if(hasXssFilter){
			// Recorded even when action is false, in which case false is stored.
			BaseInfo.setBeXxsFiltered(xssSanitized);
		}
		chain.doFilter(requestToUse, response);
	}

	@Override
	public void init(FilterConfig fc) throws ServletException {
		try {
			// hasXssFilter becomes true only if this load succeeds; any exception is swallowed and
			// leaves it false.
			Class.forName("com.eldero.common.BaseInfo");
			BaseInfo.setHasXssFilter(true);
			hasXssFilter = true;
		} catch (Exception e) {
			
		}
		if (StringUtil.equalsIgnoreCase(fc.getInitParameter("action"),
				"false")) {
			action = false;
		}
		LogWriter.debug("Xss filter action:"+action);
		String xmlPath = BaseInfo.getRealPath() + "/WEB-INF/config/xss.xml";
		File file = new File(xmlPath);
		if (file.exists()) {
			String str = FileUtil.readFileToString(file);
			Document xmlDoc = Jsoup.parse(str, "", Parser.xmlParser());
			// Each config>xss_white element gives a "url" child (comma-separated URLs) and a
			// "params" child (field names to leave untouched).
			Elements elements = xmlDoc.select("config>xss_white");
			for (Element element : elements) {
				String urlText = element.select("url").text();
				if (StringUtil.isNotEmpty(urlText)) {
					String[] urls = StringUtil.split(urlText, ",");
					String params = element.select("params").text(); 
					for (String url : urls) {
						// Every URL of one element gets the same params; a URL repeated later in
						// the file overwrites the earlier value.
						xssWhiteMap.put(url, params);
						if (StringUtil.contains(url, "*")) {
							Pattern pattern = Pattern.compile(StringUtil.replace(StringUtil.replace(url, ".", "\\."), "*", ".*"));
							wildcardUrlRegexMap.put(url, pattern);
						}
					}
				}
			}
		}
		LogWriter.debug("Xss filter xssWhiteMap:"+xssWhiteMap);
		LogWriter.debug("Xss filter wildcardUrlRegexMap:"+wildcardUrlRegexMap);
	}

}
