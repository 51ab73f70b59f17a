/*
 * Starts the application with initApp, then builds a child web context from WEB-INF/spring-mvc.xml
 * under the root context, adds Handlers as an extra controller and wraps the context in MockMvc.
 * The MockMvc tests cover the licence gate, view names resolving to JSP files, an annotated
 * interceptor, date binding and the exception resolver. The permission tests skip MockMvc:
 * handlerFor binds a request with session users to RequestContextHolder and asks the
 * RequestMappingHandlerMapping for the matching handler, and @After unbinds it again.
 */
package com.eldero.weblayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.eldero.common.BaseInfo;
import com.eldero.common.TestWebRoot;
import com.eldero.common.annotation.Permission;
import com.eldero.common.exception.SqlInjectionException;
import com.eldero.common.permission.AbsPermissionAdapter;
import com.eldero.common.permission.PermissionAdapter;
import com.eldero.common.permission.PermissionAdapterHander;
import com.eldero.common.permission.PermissionUtil;
import com.eldero.common.test.BaseTest;
import com.eldero.common.util.SpringUtil;
import com.eldero.complat.entity.Right;
import com.eldero.complat.entity.User;
import com.eldero.complat.listener.UserSessionInfo;
import com.eldero.support.controller.CurrentUser;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.core.io.FileSystemResource;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletContext;
import org.springframework.stereotype.Controller;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.context.support.GenericWebApplicationContext;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerMapping;

/**
 * The Spring MVC config of the built web application (WEB-INF/spring-mvc.xml: interceptors,
 * exception resolver, data binder) through MockMvc, with the handlers below added to it; the
 * permission adapters as platform.xml registers them at start.
 */
public class WebLayerMvcTest extends BaseTest {

	private static String root;
	private static GenericWebApplicationContext context;
	private static MockMvc mvc;

	@Controller
	public static class Handlers {
		/**
		 * Requests go to "edit.do"; the expected results need that suffix to reach this
		 * suffix-less mapping.
		 */
		@RequestMapping("/manager/weblayer/edit")
		@ResponseBody
		@Permission(module = "weblayer", function = "edit")
		public String edit() {
			return "edited";
		}

		@RequestMapping("/manager/weblayer/site")
		@ResponseBody
		@Permission(module = "weblayer", function = "site", dynamic = "siteId")
		public String site() {
			return "site";
		}

		@RequestMapping("/weblayer/date")
		@ResponseBody
		public String date(@RequestParam(required = false) Date d) {
			return d == null ? "null" : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
		}

		@RequestMapping("/weblayer/number")
		@ResponseBody
		public String number(@RequestParam int n) {
			return String.valueOf(n);
		}

		@RequestMapping("/weblayer/fail")
		public String fail(@RequestParam String kind) {
			// A SqlInjectionException and any other exception are resolved to different views and
			// statuses, as exceptionsMapToTheirViewsAndStatus checks.
			if ("sql".equals(kind)) {
				throw new SqlInjectionException("sql.injection", "1=1");
			}
			throw new IllegalStateException(kind);
		}
	}

	@BeforeClass
	public static void start() throws Exception {
		root = TestWebRoot.copy(WebLayerMvcTest.class);
		initApp(root, "");
		context = new GenericWebApplicationContext(new MockServletContext("file:" + root));
		// DispatcherServlet's context is a child of the root context the start made, as in the web application
		context.setParent(SpringUtil.getApplicationContext());
		// Definitions from spring-mvc.xml and Handlers are both registered before refresh, so the
		// handler mapping built during refresh includes Handlers.
		new XmlBeanDefinitionReader(context).loadBeanDefinitions(new FileSystemResource(root + "/WEB-INF/spring-mvc.xml"));
		context.registerBean(Handlers.class);
		context.refresh();
		mvc = MockMvcBuilders.webAppContextSetup(context).build();
	}

	@After
	public void unbind() {
		// handlerFor binds request attributes to the test thread; resetting them keeps one test's
		// session out of the next.
		RequestContextHolder.resetRequestAttributes();
	}

	@Test
	public void licenceGateRedirectsManagerRoutesWhileUnlicensed() throws Exception {
		// The test application is not licensed, and the gate's redirects depend on that.
		assertFalse(BaseInfo.isPrepared());
		// the system information and task routes too
		for (String url : new String[] { "/manager/weblayer/edit.do", "/manager/system/info.do", "/manager/system/pause.do",
				"/manager/system/resume.do", "/manager/system/remove.do" }) {
			// Every URL gets the same task parameters. The gate answers with a redirect, and the
			// response body stays empty.
			MockHttpServletResponse response = mvc.perform(get(url).param("taskId", "LicenceCheckTask").param("taskGroup", "DEFAULT"))
					.andReturn().getResponse();
			assertEquals(url, 302, response.getStatus());
			assertEquals(url, "/error/600.do", response.getRedirectedUrl());
			assertEquals(url, "", response.getContentAsString());
		}
	}

	@Test
	public void errorAndSamplePagesResolveToShippedJsps() throws Exception {
		for (String[] page : new String[][] { { "/error/600.do", "support/error/600" }, { "/error/601.do", "support/error/601" },
				{ "/tags.do", "tags" } }) {
			MockHttpServletResponse response = mvc.perform(get(page[0])).andReturn().getResponse();
			assertEquals(page[0], 200, response.getStatus());
			assertPage(page[0], page[1], response);
		}
	}

	private static void assertPage(String url, String view, MockHttpServletResponse response) {
		// View names resolve to /WEB-INF/pages/<view>.jsp. MockMvc only records the forward, so
		// the JSP file's existence is checked on disk.
		assertEquals(url, "/WEB-INF/pages/" + view + ".jsp", response.getForwardedUrl());
		assertTrue(url, new File(root, response.getForwardedUrl()).isFile());
	}

	@Test
	public void annotatedInterceptorRunsOnItsPathsOnly() throws Exception {
		// The interceptor stamps X-Stamp on /weblayer/date but leaves /weblayer/number alone.
		assertEquals("stamped", mvc.perform(get("/weblayer/date.do")).andReturn().getResponse().getHeader("X-Stamp"));
		assertNull(mvc.perform(get("/weblayer/number.do").param("n", "1")).andReturn().getResponse().getHeader("X-Stamp"));
	}

	@Test
	public void dateParametersBindFromTheListedPatterns() throws Exception {
		// Without seconds the time gets :00, the compact form "20240506-131415" binds in full, and
		// "2024-05" becomes the first of the month at midnight.
		assertEquals("2024-05-06 13:14:00", date("2024-05-06 13:14"));
		assertEquals("2024-05-06 13:14:15", date("20240506-131415"));
		assertEquals("2024-05-01 00:00:00", date("2024-05"));
		// a value no pattern fits binds as null instead of failing the request
		assertEquals("null", date("6/5/2024"));
	}

	private String date(String value) throws Exception {
		MockHttpServletResponse response = mvc.perform(get("/weblayer/date.do").param("d", value)).andReturn().getResponse();
		// Each value, including the one no pattern fits, must still give status 200.
		assertEquals(value, 200, response.getStatus());
		return response.getContentAsString();
	}

	@Test
	public void exceptionsMapToTheirViewsAndStatus() throws Exception {
		// A generic exception gives view 500 with status 500. SqlInjectionException gives 604 with
		// 400, its message built from the key and the value "1=1". A non-numeric n gives 603 with
		// 400.
		assertView("/weblayer/fail.do?kind=x", "support/error/500", 500);
		MvcResult result = assertView("/weblayer/fail.do?kind=sql", "support/error/604", 400);
		assertEquals("SQL语句含有注入风险，已拒绝执行：1=1", result.getResolvedException().getMessage());
		assertView("/weblayer/number.do?n=abc", "support/error/603", 400);
	}

	private MvcResult assertView(String url, String view, int status) throws Exception {
		MvcResult result = mvc.perform(get(url)).andReturn();
		assertEquals(url, view, result.getModelAndView().getViewName());
		assertEquals(url, status, result.getResponse().getStatus());
		// The resolver also puts the exception into the model under "exception".
		assertTrue(url, result.getModelAndView().getModel().get("exception") instanceof Exception);
		assertPage(url, view, result.getResponse());
		return result;
	}

	/** Binds a request for the url with a session holding the given users, as a login would. */
	private Object handlerFor(String url, User user, CurrentUser currentUser) throws Exception {
		// The query string is removed from the URI, and only one name=value pair after the "?" is
		// turned into a parameter.
		MockHttpServletRequest request = new MockHttpServletRequest("GET", url.replaceAll("\\?.*", ""));
		if (url.contains("?")) {
			String[] param = url.substring(url.indexOf('?') + 1).split("=");
			request.addParameter(param[0], param[1]);
		}
		request.getSession().setAttribute(UserSessionInfo.USER, user);
		request.getSession().setAttribute(UserSessionInfo.CURRENT_USER, currentUser);
		RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
		// getHandler returns a HandlerExecutionChain, whose handler is the HandlerMethod for the
		// mapping. A URL with no mapping gives null, and this line then fails with
		// NullPointerException.
		return context.getBean(RequestMappingHandlerMapping.class).getHandler(request).getHandler();
	}

	@Test
	public void permissionAdapterFromPlatformConfigChecksTheUsersRights() throws Exception {
		// This is the default adapter that the application registered from platform.xml at start.
		AbsPermissionAdapter adapter = PermissionAdapterHander.getDefault();
		CurrentUser editor = new CurrentUser("editor", false, false, Arrays.asList(new Right("weblayer", "edit", null)));
		// The permission keys are built from each user's rights before the adapter checks them.
		PermissionUtil.organizePermissionKey(editor);
		CurrentUser reader = new CurrentUser("reader", false, false, Collections.singletonList(new Right("weblayer", "view", null)));
		PermissionUtil.organizePermissionKey(reader);

		Object handler = handlerFor("/manager/weblayer/edit.do", null, editor);
		// The editor holds weblayer/edit and passes, the reader holds only weblayer/view and
		// fails, and a session without a current user fails.
		assertTrue(adapter.checkController(PermissionUtil.getStructure(handler)));
		handler = handlerFor("/manager/weblayer/edit.do", null, reader);
		assertFalse(adapter.checkController(PermissionUtil.getStructure(handler)));
		handler = handlerFor("/manager/weblayer/edit.do", null, null);
		assertFalse(adapter.checkController(PermissionUtil.getStructure(handler)));
	}

	@Test
	public void permissionAdapterBuildsTheDynamicKeyFromTheRequest() throws Exception {
		User user = new User();
		user.setLoginName("site3");
		// The key joins module, function and the siteId value as weblayer_site_3. siteId 4, the
		// edit route with no dynamic part, and an empty session all fail.
		user.getPermissions().add("weblayer_site_3");
		assertTrue(PermissionAdapter.hasRight(handlerFor("/manager/weblayer/site.do?siteId=3", user, null)));
		assertFalse(PermissionAdapter.hasRight(handlerFor("/manager/weblayer/site.do?siteId=4", user, null)));
		assertFalse(PermissionAdapter.hasRight(handlerFor("/manager/weblayer/edit.do", user, null)));
		assertFalse(PermissionAdapter.hasRight(handlerFor("/manager/weblayer/site.do?siteId=3", null, null)));
	}
}
