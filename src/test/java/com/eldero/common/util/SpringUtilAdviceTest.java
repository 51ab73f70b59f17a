/*
 * Boots a small annotation context holding SpringUtil, two ordered Step beans, a static message
 * source and a session locale resolver, and checks SpringUtil's static lookups against it.
 * SpringUtil is registered and the context refreshed before any of its static methods are called.
 * The request part binds a mock request to the thread's RequestContextHolder and resets it
 * afterwards. A second test wraps a Step in a Spring proxy with an anonymous BaseAdvice and
 * records which hooks run on a normal return and on a thrown exception.
 */
package com.eldero.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.eldero.common.advice.AdviceUtil;
import com.eldero.common.advice.BaseAdvice;
import com.eldero.common.exception.BaseException;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.springframework.aop.framework.ProxyFactory;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.context.support.StaticMessageSource;
import org.springframework.core.annotation.Order;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

/** SpringUtil bean lookup, ordering, messages and current request; BaseAdvice hooks; BaseException text. */
public class SpringUtilAdviceTest {
	/**
	 * Step is the common type that getBeans looks up and that the proxy exposes.
	 */
	public interface Step {
		String run(String in);
	}

	@Order(2)
	public static class Late implements Step {
		public String run(String in) {
			if (in == null) {
				throw new IllegalArgumentException("null");
			}
			return in + "!";
		}
	}

	@Order(1)
	public static class Early implements Step {
		public String run(String in) {
			return in;
		}
	}

	@Test
	public void beansOrderedMessagesLocalisedAndRequestBound() {
		StaticMessageSource messages = new StaticMessageSource();
		messages.addMessage("greet", Locale.CHINA, "你好 {0}");
		messages.addMessage("greet", Locale.ENGLISH, "hello {0}");
		try (AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			// The bean name messageSource makes the context use this instance for its message
			// lookups.
			ctx.registerBean("messageSource", StaticMessageSource.class, () -> messages);
			// Registered under localeResolver so that the session locale set later can select the
			// English message.
			ctx.registerBean("localeResolver", SessionLocaleResolver.class);
			// Registration lists Late before Early; the assertions below show that getBeans sorts
			// by @Order instead.
			ctx.register(SpringUtil.class, Late.class, Early.class);
			ctx.refresh();
			List<Class<?>> order = new ArrayList<Class<?>>();
			for (Step s : SpringUtil.getBeans(Step.class)) {
				order.add(s.getClass());
			}
			assertEquals(Early.class, order.get(0));
			assertEquals(Late.class, order.get(1));
			// An unknown bean name gives null rather than an exception.
			assertNull(SpringUtil.getBean("none", Step.class));
			// With no request bound, the CHINA text is expected, and BaseException builds its
			// message from the same key and arguments.
			assertEquals("你好 ann", SpringUtil.getMessage("greet", "ann"));
			assertEquals("你好 ann", new BaseException("greet", "ann").getMessage());

			MockHttpServletRequest request = new MockHttpServletRequest();
			request.setSession(new MockHttpSession());
			// The locale is stored under the attribute name that SessionLocaleResolver reads, so
			// English is picked for this request.
			request.getSession().setAttribute(SessionLocaleResolver.LOCALE_SESSION_ATTRIBUTE_NAME, Locale.ENGLISH);
			RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
			try {
				assertSame(request, SpringUtil.getRequest());
				assertEquals("hello bob", SpringUtil.getMessage("greet", "bob"));
			} finally {
				// Resetting in finally keeps the mock request from staying bound to this thread
				// for later tests.
				RequestContextHolder.resetRequestAttributes();
			}
			assertNull(SpringUtil.getRequest());
			// registerBean adds a bean to the running context, and the same instance is then
			// returned when looked up by name.
			Step registered = SpringUtil.registerBean("extra", Early.class);
			assertSame(registered, SpringUtil.getBean("extra", Step.class));
		}
	}

	@Test
	public void adviceHooksRunBeforeAndAfterNormalReturnOnly() {
		final List<String> calls = new ArrayList<String>();
		// Late implements Step, so the proxy is a JDK interface proxy that can be cast to Step.
		ProxyFactory pf = new ProxyFactory(new Late());
		pf.addAdvice(new BaseAdvice() {
			public void beforeMethod(Method method, Object[] args, Object target) {
				calls.add("before " + AdviceUtil.getMethodArg(args, 0));
			}

			public void afterMethod(Object result, Method method, Object[] args, Object target) {
				calls.add("after " + result);
			}
		});
		Step step = (Step) pf.getProxy();
		assertEquals("a!", step.run("a"));
		try {
			step.run(null);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		// The null call records before but no after, so afterMethod runs only on a normal return,
		// and the exception passes through the advice unchanged.
		assertEquals("[before a, after a!, before null]", calls.toString());
	}
}
