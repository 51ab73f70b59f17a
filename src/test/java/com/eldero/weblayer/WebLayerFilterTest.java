/*
 * Builds every filter declared in the copied web root's WEB-INF/web.xml the way a container would.
 * For each filter it reads filter-name, filter-class and init-param entries, instantiates the
 * class by reflection, calls init with a MockFilterConfig and stores the filter by name. Each test
 * sends one mock request through one named filter with an empty MockFilterChain. A null request
 * from the chain means the filter stopped the request; otherwise run returns the possibly wrapped
 * request a servlet would see.
 */
package com.eldero.weblayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.common.BaseInfo;
import com.eldero.common.TestWebRoot;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.http.HttpServletRequest;
import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockFilterConfig;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The 006 filters as web.xml declares them (class and init-params read from the web.xml of the
 * built web application), driven with Spring's mock servlet objects.
 */
public class WebLayerFilterTest {

	/**
	 * The map is keyed by filter-name and filled once for the class.
	 */
	private static final Map<String, Filter> filters = new HashMap<String, Filter>();

	@BeforeClass
	public static void start() throws Exception {
		String root = TestWebRoot.copy(WebLayerFilterTest.class);
		// BaseInfo is initialised with an empty context path before any filter's init runs, so
		// redirects carry no prefix, as in "/error/601.do".
		BaseInfo.initWithPath(root, "");
		MockServletContext servletContext = new MockServletContext("file:" + root);
		NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(root, "WEB-INF/web.xml")).getElementsByTagName("filter");
		for (int i = 0; i < list.getLength(); i++) {
			Element filter = (Element) list.item(i);
			String name = text(filter, "filter-name");
			MockFilterConfig config = new MockFilterConfig(servletContext, name);
			NodeList params = filter.getElementsByTagName("init-param");
			for (int j = 0; j < params.getLength(); j++) {
				Element param = (Element) params.item(j);
				config.addInitParameter(text(param, "param-name"), text(param, "param-value"));
			}
			// newInstance needs a public no-argument constructor on each declared filter class.
			Filter instance = (Filter) Class.forName(text(filter, "filter-class")).newInstance();
			instance.init(config);
			filters.put(name, instance);
		}
	}

	/** XssFilter leaves its flags in BaseInfo (static, and per thread); later tests on this thread must not see them. */
	@AfterClass
	public static void stop() {
		BaseInfo.setBeXxsFiltered(false);
		BaseInfo.setHasXssFilter(false);
	}

	/**
	 * Reads the trimmed text of the first descendant with that tag. If no such element exists,
	 * item(0) is null and setup fails with NullPointerException.
	 */
	private static String text(Element element, String tag) {
		return element.getElementsByTagName(tag).item(0).getTextContent().trim();
	}

	/** Runs one request through the named filter; returns the request the chain got, or null. */
	private static HttpServletRequest run(String filter, MockHttpServletRequest request, MockHttpServletResponse response)
			throws Exception {
		// MockHttpServletRequest leaves the servlet path empty; copying the URI gives path-based
		// filters the full path, for example "/page/a.jsp".
		request.setServletPath(request.getRequestURI());
		MockFilterChain chain = new MockFilterChain();
		filters.get(filter).doFilter(request, response, chain);
		// MockFilterChain records a request only when the filter calls doFilter on it.
		return (HttpServletRequest) chain.getRequest();
	}

	@Test
	public void accessFilterRedirectsBlacklistedPaths() throws Exception {
		// "run.EXE" expects the suffix to match regardless of case, and "/a.php/x" expects a match
		// even though the path does not end in .php.
		for (String path : new String[] { "/page/a.jsp", "/tool/run.EXE", "/a.php/x" }) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			assertNull(path, run("accessFilter", new MockHttpServletRequest("GET", path), response));
			assertEquals(path, "/error/601.do", response.getRedirectedUrl());
		}
		// a white suffix and a white path win over the black suffixes
		for (String path : new String[] { "/a.jsp.do", "/ui/page/a.jsp", "/page/list" }) {
			MockHttpServletResponse response = new MockHttpServletResponse();
			assertNotNull(path, run("accessFilter", new MockHttpServletRequest("GET", path), response));
			assertNull(path, response.getRedirectedUrl());
		}
	}

	@Test
	public void httpMethodFilterPassesOnlyGetAndPost() throws Exception {
		MockHttpServletResponse response = new MockHttpServletResponse();
		// PUT is answered with 403 and never reaches the chain.
		assertNull(run("httpMethodFilter", new MockHttpServletRequest("PUT", "/a.do"), response));
		assertEquals(403, response.getStatus());
		assertNotNull(run("httpMethodFilter", new MockHttpServletRequest("POST", "/a.do"), new MockHttpServletResponse()));
	}

	@Test
	public void xssFilterCleansParametersExceptExemptOnes() throws Exception {
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/manager/news/list.do");
		// The expected result drops the script element with its content, escapes the remaining
		// tag, and decodes %3C to "<" before escaping it.
		request.addParameter("q", "<script>alert(1)</script><b>x+1%3C");
		request.addParameter("rate", "a+b 100%");
		request.addHeader("Referer", "javascript:alert(2)");
		HttpServletRequest seen = run("xssFilter", request, new MockHttpServletResponse());
		assertEquals("&lt;b&gt;x+1&lt;", seen.getParameter("q"));
		// a lone percent sign leaves the value undecoded, and the plus stays a plus
		assertEquals("a+b 100%", seen.getParameter("rate"));
		assertEquals("&lt;b&gt;x+1&lt;", seen.getParameterValues("q")[0]);
		// The javascript:alert part of the Referer header is stripped, leaving "(2)".
		assertEquals("(2)", seen.getHeader("Referer"));
		// The filter records in BaseInfo that this thread's request was filtered.
		assertTrue(BaseInfo.hasBeXssFiltered());

		// xss.xml exempts the field content on /manager/*/save.do; the other fields are still cleaned
		request = new MockHttpServletRequest("POST", "/manager/news/save.do");
		request.addParameter("content", "<p onclick=\"x\">a</p>");
		request.addParameter("title", "<i>t</i>");
		seen = run("xssFilter", request, new MockHttpServletResponse());
		// On save.do the exempt content field keeps its markup, including the onclick attribute.
		assertEquals("<p onclick=\"x\">a</p>", seen.getParameter("content"));
		assertEquals("&lt;i&gt;t&lt;/i&gt;", seen.getParameter("title"));
	}
}
