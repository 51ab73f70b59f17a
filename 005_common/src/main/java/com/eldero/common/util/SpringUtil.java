/*
 * Spring component whose constructor copies the injected application context and message source
 * into static fields, so static helpers can reach beans, environment values, messages and the
 * current request from anywhere. Until Spring creates it those fields are null; getBean(Class),
 * getBeans and message lookup then return null, an empty list or the code itself. The constructor
 * also sets the springfox auto-startup system property, to true only when an active profile is dev
 * or local. Message lookup takes the locale from the current request through a
 * SessionLocaleResolver bean and falls back to Locale.CHINA.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.aop.framework.Advised;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.support.AbstractBeanDefinition;
import org.springframework.beans.factory.support.BeanDefinitionBuilder;
import org.springframework.beans.factory.support.DefaultListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.MessageSource;
import org.springframework.core.annotation.AnnotationAwareOrderComparator;
import org.springframework.stereotype.Component;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;
import org.springframework.web.servlet.i18n.SessionLocaleResolver;

/**
 * spring工具类
 */
@Component("SpringUtil")
public class SpringUtil {
    private static Log log = LogFactory.getInstance(SpringUtil.class);
    /**
     * Static so that code outside Spring can reach it; the constructor sets it.
     */
    private static ApplicationContext applicationContext;
    private static MessageSource messageSource;

    @Autowired
    public SpringUtil(ApplicationContext applicationContext, MessageSource messageSource) {
        System.out.println("init SpringUtil");
        // Set to false first, so any profile set without dev or local leaves auto-start off.
        System.setProperty("springfox.documentation.auto-startup", "false");
        this.applicationContext = applicationContext;
        this.messageSource = messageSource;
        String[] profiles = applicationContext.getEnvironment().getActiveProfiles();
        for (String str : profiles) {
            // The match ignores case; the first dev or local profile sets true and returns, so
            // later profiles are not examined.
            if (StringUtil.equalsIgnoreCase(str, "dev") || StringUtil.equalsIgnoreCase(str, "local")) {
                System.setProperty("springfox.documentation.auto-startup", "true");
                return;
            }
        }
    }

    public static <T> T getBean(Class<T> type) {
        return applicationContext == null ? null : (T) applicationContext.getBean(type);
    }

    /**
     * Returns a new mutable list, empty when there is no context, sorted by
     * AnnotationAwareOrderComparator. For example, beans with order 5, order 1 and no order come
     * back as 1, 5, then the unordered one at lowest precedence.
     */
    public static <T> Collection<T> getBeans(Class<T> type) {
        List<T> returnList = new ArrayList<>();
        if (applicationContext == null) {
            return returnList;
        }
        Collection<T> collection = applicationContext.getBeansOfType(type).values();
        if (collection != null) {
            returnList.addAll(collection);
            sortBeans(returnList);
        }
        return returnList;
    }

    public static <T> void sortBeans(List<T> list) {
        if (list != null) {
            Collections.sort(list, AnnotationAwareOrderComparator.INSTANCE);
        }
    }

    public static Object getBean(String beanId) {
        return applicationContext.getBean(beanId);
    }

    /**
     * Returns null for an unknown id instead of throwing; a known id holding a bean of another
     * type still makes getBean throw.
     */
    public static <T> T getBean(String beanId, Class<T> type) {
        if (applicationContext.containsBean(beanId)) {
            return (T) applicationContext.getBean(beanId, type);
        }
        return null;
    }

    /**
     * Only JDK dynamic proxies are unwrapped to their target; CGLIB proxies and plain objects are
     * returned as given. A failure while unwrapping is logged and null is returned, and the cast
     * to T is unchecked.
     */
    public static <T> T getTargetObject(Object object, Class<T> requiredType) {
        Object result = null;
        log.debug("isAopProxy {0}", AopUtils.isAopProxy(object));
        try {
            if (AopUtils.isJdkDynamicProxy(object)) {
                result = ((Advised) object).getTargetSource().getTarget();
            } else {
                result = object;
            }
        } catch (Exception e) {
            log.error("getTargetObject error", e);
        }
        return (T) result;
    }

    public static String getMessage(String code) {
        return resolveMessage(code);
    }

    public static String getMessage(String code, Object... args) {
        return resolveMessage(code, args);
    }

    /**
     * Without a context the code comes back unchanged. During a request the locale comes from the
     * session resolver; outside a request, or when it resolves to null, Locale.CHINA is used. An
     * unknown code makes the MessageSource throw.
     */
    private static String resolveMessage(String code, Object... args) {
        if (applicationContext == null) {
            return code;
        }
        HttpServletRequest request = getRequest();
        Locale locale = null;
        if (request != null) {
            SessionLocaleResolver localeResolver = getBean(SessionLocaleResolver.class);
            locale = localeResolver.resolveLocale(getRequest());
        }
        if (locale == null) {
            locale = Locale.CHINA;
        }
        String message = null;
        code = StringUtil.getString(code);
        if (applicationContext == null) {
            message = code;
        } else {
            message = messageSource.getMessage(code, args, locale);
        }
        return message;
    }

    public static ApplicationContext getApplicationContext() {
        return applicationContext;
    }

    /**
     * Reads the request bound to the current thread; returns null outside request handling, for
     * example on background threads.
     */
    public static HttpServletRequest getRequest() {
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletRequest httpServletRequest = null;
        if (servletRequestAttributes != null) {
            httpServletRequest = servletRequestAttributes.getRequest();
        }
        return httpServletRequest;
    }

    public static HttpServletResponse getResponse() {
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
        HttpServletResponse httpServletResponse = null;
        if (servletRequestAttributes != null) {
            httpServletResponse = servletRequestAttributes.getResponse();
        }
        return httpServletResponse;
    }

    /**
     * Reads the raw property value rather than Environment.getActiveProfiles(), so profiles
     * activated by other means are not reflected.
     */
    public static String getActiveProfile() {
        return getEnvProperty("spring.profiles.active");
    }

    public static String getEnvProperty(String key) {
        return applicationContext.getEnvironment().getProperty(key);
    }

    public static String getAppName() {
        return getEnvProperty("spring.application.name");
    }

    /**
     * Registers a generic bean definition only if the id is free, passing args in order as
     * constructor arguments, then fetches the bean. A second call with the same id therefore
     * returns the existing bean and ignores the new args. The context's bean factory must be a
     * DefaultListableBeanFactory.
     */
    public static <T> T registerBean(String beanId, Class<T> type, Object... args) {
        if (!applicationContext.containsBean(beanId)) {
            BeanDefinitionBuilder beanDefinition = BeanDefinitionBuilder.genericBeanDefinition(type);
            if (args.length > 0) {
                for (Object arg : args) {
                    beanDefinition.addConstructorArgValue(arg);
                }
            }
            AbstractBeanDefinition ab = beanDefinition.getRawBeanDefinition();
            ((DefaultListableBeanFactory) applicationContext.getAutowireCapableBeanFactory()).registerBeanDefinition(beanId, ab);
        }
        return applicationContext.getBean(beanId, type);
    }
}
