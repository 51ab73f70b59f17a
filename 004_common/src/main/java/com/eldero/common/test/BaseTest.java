/*
 * Boots the application outside a web container. It sets base paths, starts a Spring context from
 * the web root's applicationContext.xml, and initialises entities, components and security, then
 * registers the licence check task. Only when BaseInfo reports prepared does it create missing
 * tables and call onStart on each OnSystemStartDelegate bean. Any exception skips the remaining
 * steps and is only logged, so callers get no signal that startup failed.
 */
package com.eldero.common.test;

import com.eldero.common.BaseInfo;
import com.eldero.common.basedao.EntityManager;
import com.eldero.common.delegate.OnSystemStartDelegate;
import com.eldero.common.task.LicenceCheckTask;
import com.eldero.common.task.TaskManager;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.log.LogWriter;
import com.eldero.common.util.security.SecurityUtil;
import com.eldero.common.view.component.ComponentConfiger;

import java.util.Collection;

import org.springframework.context.support.FileSystemXmlApplicationContext;

public class BaseTest {
	
	protected static void initApp(String path,String webRoot){
		try {
			BaseInfo.initWithPath(path, webRoot);
			
			// The context is built from a file URL, so path must be a file-system directory that
			// holds WEB-INF/applicationContext.xml.
			FileSystemXmlApplicationContext context = new FileSystemXmlApplicationContext("file:"+path+"/WEB-INF/applicationContext.xml");
			context.start();
			
			EntityManager.init();
			ComponentConfiger.initComponent();
			SecurityUtil.init(BaseInfo.getRealPath());
			TaskManager.addTask(new LicenceCheckTask());
			
			if (BaseInfo.isPrepared()) {
				EntityManager.checkTableAndCreate();
				Collection<OnSystemStartDelegate> delegates = SpringUtil.getBeans(OnSystemStartDelegate.class);
				if(delegates!=null){
					for (OnSystemStartDelegate delegate : delegates) {
						delegate.onStart();
					}
				}
			}
		} catch (Exception e) {
			LogWriter.error("contextInitialized error", e);
		}
	}
}
