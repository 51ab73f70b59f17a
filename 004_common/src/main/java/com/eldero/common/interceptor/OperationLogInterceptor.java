/*
 * Interceptor whose hooks change nothing: before lets every request through, and after and
 * complete are empty.
 */
package com.eldero.common.interceptor;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 *@desc 操作日志拦截器
 */
public class OperationLogInterceptor extends BaseInterceptor {

    @Override
    public void after(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) {
    }

    @Override
    public void complete(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {

    }

    @Override
    public boolean before(HttpServletRequest request, HttpServletResponse response, Object handler) {
        // Always true, so adding this interceptor never blocks a request.
        return true;
    }

}
