/*
 * Adapts the callbacks of Spring MVC's HandlerInterceptorAdapter to three abstract hooks that
 * subclasses implement. Spring calls preHandle before the handler, postHandle after the handler
 * but before view rendering, and afterCompletion once the request finishes. Each callback simply
 * forwards its arguments to before, after or complete.
 */
package com.eldero.common.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

/**
 *
 * @Description: 拦截器
 */
public abstract class BaseInterceptor extends HandlerInterceptorAdapter {
    /**
     * 请求处理完成后执行
     */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex)
            throws Exception {
        complete(request, response, handler, ex);
    }

    /**
     * 处理器执行后、视图渲染前执行
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
            ModelAndView modelAndView) throws Exception {
        after(request, response, handler, modelAndView);
    }

    /**
     * 处理器执行前执行，返回false时中断请求
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        // When before returns false, Spring does not invoke the handler or the rest of the chain.
        return before(request, response, handler);
    }

    public abstract boolean before(HttpServletRequest request, HttpServletResponse response, Object handler);

    public abstract void after(HttpServletRequest request, HttpServletResponse response, Object handler,
            ModelAndView modelAndView);

    /**
     * ex carries an exception raised while handling the request and may be null when the request
     * ended normally.
     */
    public abstract void complete(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex);
}
