/*
 * Adapts Spring's before and after-returning advice callbacks to two abstract hooks, beforeMethod
 * and afterMethod, for subclasses to implement. The hooks declare no checked exceptions, although
 * the callbacks may throw them.
 */
package com.eldero.common.advice;

import java.lang.reflect.Method;

import org.springframework.aop.AfterReturningAdvice;
import org.springframework.aop.MethodBeforeAdvice;

public abstract class BaseAdvice implements AfterReturningAdvice,MethodBeforeAdvice{

	@Override
	public void afterReturning(Object result, Method method, Object[] args, Object target) throws Throwable {
		afterMethod(result,method,args,target);
	}

	@Override
	public void before(Method method, Object[] args, Object target) throws Throwable {
		beforeMethod(method,args,target);
	}

	public abstract void beforeMethod(Method method, Object[] args, Object target);
	public abstract void afterMethod(Object result, Method method, Object[] args, Object target);

}
