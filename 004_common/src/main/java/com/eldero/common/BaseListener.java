/*
 * Boots the platform on top of Spring's ContextLoaderListener and tears it down when the web
 * application stops. Startup runs in order: FreeMarker, then BaseInfo, so that paths and config
 * exist before monitoring reads the WEB-INF path. Spring starts next, followed by EntityManager,
 * components and security, and then a licence-check task is added. Only when BaseInfo.isPrepared
 * is true does each OnSystemStartDelegate bean get onStart. Shutdown calls onDestroyed on those
 * beans, stops tasks, shuts down Proxool and the cache, and closes Spring last. After every
 * request the data source selection goes back to its default.
 */
package com.eldero.common;

import com.eldero.common.basedao.EntityManager;
import com.eldero.common.datasource.DataSourceSwitch;
import com.eldero.common.delegate.OnSystemStartDelegate;
import com.eldero.common.task.LicenceCheckTask;
import com.eldero.common.task.TaskManager;
import com.eldero.common.util.FreemarkerUtil;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.cache.CacheHandle;
import com.eldero.common.util.log.LogWriter;
import com.eldero.common.util.security.SecurityUtil;
import com.eldero.common.view.component.ComponentConfiger;

import java.util.Collection;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.ServletRequestEvent;
import javax.servlet.ServletRequestListener;

import org.logicalcobwebs.proxool.ProxoolFacade;
import org.springframework.web.context.ContextLoaderListener;

/**
 * 基监听器
 * 1.初始化FreeMarker
 * 2.初始化常用的一些信息(BaseInfo)
 * 3.引入平台化监控
 * 4.初始化Spring ApplicationContext
 * 5.初始化基数据库框架并检查注册信息
 * 6.初始化安全管理器
 * 7.初始化系统组件
 * 8.初始化系统任务
 * 9.抛出系统启动事件和系统停止事件
 */
public class BaseListener extends ContextLoaderListener implements
		ServletContextListener, ServletRequestListener {
    
	/**
	 * <p>实现contextInitialized接口
	 * <ul>
	 * 	<li>启动Spring，调用其初始化方法</li>
	 * 	<li>初始化basedao框架</li>
	 * 	<li>初始化组件</li>
	 * 	<li>初始化安全控制</li>
	 * 	<li>启动系统定时任务</li>
	 *  <li>启动系统启动事件</li>
	 * </ul>
	 * </p>
	 */
	@Override
    public void contextInitialized(ServletContextEvent sce) {
		// The finally block writes this value back, so detail logging ends switched on even when
		// startup throws partway.
		boolean detailErrorLog = true;
		// The first exception is logged and skips the remaining steps. It is not rethrown, so
		// contextInitialized still returns normally.
		try {
			// 初始化FreeMarker
			FreemarkerUtil.initFreemarker(sce.getServletContext());
			// 初始化项目常规信息(含配置信息)
			BaseInfo.init(sce.getServletContext());
			// 初始化平台化监控
			Monitoring.init();
			BaseInfo.setDetailErrorLog(true);
			// 启动Spring
			super.contextInitialized(sce);
			// These steps run only after super.contextInitialized has started the Spring context.
			EntityManager.init();			
			ComponentConfiger.initComponent();
			SecurityUtil.init(BaseInfo.getRealPath());
			// 添加注册检查任务
			TaskManager.addTask(new LicenceCheckTask());
			// 调用监听实现
			if (BaseInfo.isPrepared()) {
				Collection<OnSystemStartDelegate> list = SpringUtil
						.getBeans(OnSystemStartDelegate.class);
				if (list != null) {
					for (OnSystemStartDelegate onSystemStartDelegate : list) {
						// Each delegate is wrapped on its own, so one failing onStart is logged
						// and the loop moves on to the next.
						try {
							onSystemStartDelegate.onStart();
						} catch (Exception e) {
							LogWriter.error("onSystemStartDelegate error", e);
						}
					}
				}
			}
		} catch (Exception e) {
			LogWriter.error("contextInitialized error", e);
		}finally {
			BaseInfo.setDetailErrorLog(detailErrorLog);
		}
	}

	@Override
    public void contextDestroyed(ServletContextEvent event) {
		// 调用监听实现
		Collection<OnSystemStartDelegate> list = SpringUtil
				.getBeans(OnSystemStartDelegate.class);
		if (list != null) {
			for (OnSystemStartDelegate onSystemStartDelegate : list) {
				// Exceptions are not caught here, so one failing onDestroyed stops the later
				// delegates and the cleanup steps below from running.
				onSystemStartDelegate.onDestroyed();
			}
		}
		TaskManager.stopAllTask();
        ProxoolFacade.shutdown();
        CacheHandle.close();
		super.contextDestroyed(event);
	}

	@Override
    public void requestDestroyed(ServletRequestEvent event) {
		// Runs when each request ends, putting the data source selection back to the default for
		// the next use of the thread.
		DataSourceSwitch.changeDefault();
	}

	/**
	 * Nothing happens at request start; the reset is done in requestDestroyed instead.
	 */
	@Override
    public void requestInitialized(ServletRequestEvent event) {

	}

}
