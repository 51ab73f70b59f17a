/*
 * After the non-lazy singletons exist, finds every bean annotated with @Interceptor and sorts them
 * by order(). For each one it registers a MappedInterceptor singleton that wraps the bean with its
 * paths and excludePaths. Running in afterSingletonsInstantiated means those beans are already
 * created when fetched here.
 */
package com.eldero.common.annotation;

import java.util.Arrays;
import java.util.Comparator;

import org.springframework.beans.factory.SmartInitializingSingleton;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.handler.MappedInterceptor;

/**
 * 把@Interceptor的拦截器按order()从小到大注册为Spring MVC的拦截器：拦截paths，excludePaths除外
 * （DispatcherServlet在其容器及父容器中查找MappedInterceptor）
 */
@Component
public class InterceptorRegistrar implements SmartInitializingSingleton {

	@Autowired
	private ConfigurableListableBeanFactory beanFactory;

	@Override
	public void afterSingletonsInstantiated() {
		String[] names = beanFactory.getBeanNamesForAnnotation(Interceptor.class);
		// Arrays.sort on objects is stable, so beans with equal order() keep the order
		// getBeanNamesForAnnotation returned.
		Arrays.sort(names, Comparator.comparingInt((String name) -> beanFactory.findAnnotationOnBean(name, Interceptor.class).order()));
		for (String name : names) {
			Interceptor interceptor = beanFactory.findAnnotationOnBean(name, Interceptor.class);
			// A bean not assignable to HandlerInterceptor fails at getBean. The ".mapped" suffix
			// keeps the new singleton's name apart from the annotated bean's name.
			beanFactory.registerSingleton(name + ".mapped", new MappedInterceptor(interceptor.paths(), interceptor.excludePaths(),
					beanFactory.getBean(name, HandlerInterceptor.class)));
		}
	}
}
