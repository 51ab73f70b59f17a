/*
 * Blocks requests until BaseInfo reports it is prepared, redirecting them to the error page 600.do
 * under the context path; the after and complete hooks are empty.
 */
package com.eldero.common.interceptor;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.log.LogWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.web.servlet.ModelAndView;

/**
 * @desc 注册拦截器
 */
public class RegInterceptor extends BaseInterceptor {

  @Override
  public void after(HttpServletRequest request, HttpServletResponse response, Object handler, ModelAndView modelAndView) {

  }

  @Override
  public void complete(HttpServletRequest request, HttpServletResponse response, Object handler, Exception ex) {

  }

  @Override
  public boolean before(HttpServletRequest request, HttpServletResponse response, Object handler) {
    boolean result = true;
    if (!BaseInfo.isPrepared()) {
      try {
        // If the redirect throws, the error is logged and the request is still refused with false.
        response.sendRedirect(BaseInfo.getContextPath() + "/error/600.do");
      } catch (Exception e) {
        LogWriter.error("sendRedirect error", e);
      }
      result = false;
    }
    return result;
  }

}
