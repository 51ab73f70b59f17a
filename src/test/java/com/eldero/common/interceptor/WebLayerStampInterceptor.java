package com.eldero.common.interceptor;

import com.eldero.common.annotation.Interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/** An application's @Interceptor, found by the start's component scan: marks the web-layer test's responses it runs on. */
@Interceptor(paths = "/weblayer/**", excludePaths = "/weblayer/number.do")
public class WebLayerStampInterceptor extends BaseInterceptor {

	/**
	 * Runs on every path under /weblayer/ except /weblayer/number.do, so responses from that one
	 * path never carry X-Stamp.
	 */
	@Override
	public boolean before(HttpServletRequest request, HttpServletResponse response, Object handler) {
		// The header is set before the handler runs, so it is already in place whatever the
		// handler writes.
		response.setHeader("X-Stamp", "stamped");
		return true;
	}

	/**
	 * Nothing to do after the handler or on completion; the header alone is what gets checked.
	 */
	@Override
	public void after(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) {
	}

	@Override
	public void complete(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {
	}
}
