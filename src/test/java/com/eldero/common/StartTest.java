/*
 * Boots the application once against a copied web root, in the same start order as the servlet
 * listener, then checks the scheduled tasks, the system-info controller, licence states and
 * shutdown. start() must finish before any test, because taskIds and settledState read the
 * scheduler it fills. The tests share that scheduler: the pause test adds and removes its own
 * task, and the shutdown test removes every task.
 */
package com.eldero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.eldero.common.cache.Cache;
import com.eldero.common.cache.CacheManager;
import com.eldero.common.cache.ExpiredCheckTask;
import com.eldero.common.controller.SystemInfoController;
import com.eldero.common.controller.TaskForm;
import com.eldero.common.reg.LicenceCheck;
import com.eldero.common.task.TaskManager;
import com.eldero.common.task.TaskState;
import com.eldero.common.test.BaseTest;
import com.eldero.common.util.FreemarkerUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletContextEvent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.quartz.Trigger;
import org.springframework.mock.web.MockServletContext;

/**
 * 启动流程：BaseTest.initApp 与 BaseListener 相同的启动顺序，未注册时注册检查任务仍在运行
 */
public class StartTest extends BaseTest {

	/**
	 * Web root that TestWebRoot.copy returns for this class; the start writes into it, as the key
	 * store check below shows.
	 */
	private static final String WEB_ROOT = TestWebRoot.copy(StartTest.class);

	@BeforeClass
	public static void start() {
		// Freemarker is initialised separately, with a mock servlet context based at the same
		// directory; the file: prefix makes that context load from the file system.
		initApp(WEB_ROOT, "");
		FreemarkerUtil.initFreemarker(new MockServletContext("file:" + WEB_ROOT));
	}

	/**
	 * Gathers the job name behind each trigger, so a job with several triggers appears once per
	 * trigger.
	 */
	private static List<String> taskIds() {
		List<String> ids = new ArrayList<String>();
		for (Trigger trigger : TaskManager.getAllTask()) {
			ids.add(trigger.getJobKey().getName());
		}
		return ids;
	}

	// 正在执行的任务报告RUNNING，等它执行完
	private static TaskState settledState(String taskId) throws InterruptedException {
		// Polls up to 50 times at 100 ms, giving a running task about 5 seconds to finish; after
		// that the last state is returned, which may still be RUNNING.
		TaskState state = TaskManager.getTriggerState(taskId, "DEFAULT");
		for (int i = 0; i < 50 && state == TaskState.RUNNING; i++) {
			Thread.sleep(100);
			state = TaskManager.getTriggerState(taskId, "DEFAULT");
		}
		return state;
	}

	@Test
	public void startListsLicenceTaskWhileUnlicensed() throws Exception {
		// Unprepared state: the licence check task must still be scheduled.
		assertFalse(BaseInfo.isPrepared());
		assertTrue(taskIds().contains("LicenceCheckTask"));
		// the start makes the installation's own RSA key store
		assertTrue(new File(WEB_ROOT, "WEB-INF/config/security/rsa.keystore").isFile());
		// The controller's HTML lists the task in a table cell but holds no link carrying its
		// taskId, so it offers no pause or remove action for it.
		String info = new SystemInfoController().list();
		assertTrue(info, info.contains("<td>LicenceCheckTask</td>"));
		assertFalse("licence task offers no pause/remove", info.contains("taskId=LicenceCheckTask"));
		// 注册检查任务不可暂停、不可移除
		TaskManager.pauseTask("LicenceCheckTask", "DEFAULT");
		TaskManager.removeTask("LicenceCheckTask", "DEFAULT");
		assertNotEquals(TaskState.PAUSED, settledState("LicenceCheckTask"));
		assertTrue(taskIds().contains("LicenceCheckTask"));
	}

	@Test
	public void pauseResumeRemoveThroughController() throws Exception {
		// The test adds its own removable task, and the form's id and group address it the way a
		// controller request would.
		TaskManager.addTask(new ExpiredCheckTask());
		TaskForm form = new TaskForm();
		form.setTaskId("ExpiredCheckTask");
		form.setTaskGroup("DEFAULT");
		SystemInfoController controller = new SystemInfoController();
		controller.pause(form);
		// The state is read only after settling, so an execution already in progress cannot hide
		// the pause.
		assertEquals(TaskState.PAUSED, settledState("ExpiredCheckTask"));
		controller.resume(form);
		assertNotEquals(TaskState.PAUSED, settledState("ExpiredCheckTask"));
		controller.remove(form);
		assertFalse(taskIds().contains("ExpiredCheckTask"));
	}

	@Test
	public void licenceStates() throws Exception {
		// Each regState call looks for the file under root/WEB-INF, with the expected product word
		// as third argument. With no file it returns 2. A line in the expected shape with a
		// signature that cannot verify must not give 1, and unrelated content gives 4.
		File root = Files.createTempDirectory("licence").toFile();
		new File(root, "WEB-INF").mkdirs();
		assertEquals(2, LicenceCheck.regState(root.getPath(), "eldero.licence", "eldero"));
		Files.write(new File(root, "WEB-INF/eldero.licence").toPath(), "eldero 2099-12-31 signature".getBytes("UTF-8"));
		assertNotEquals(1, LicenceCheck.regState(root.getPath(), "eldero.licence", "eldero"));
		Files.write(new File(root, "WEB-INF/eldero.licence").toPath(), "other".getBytes("UTF-8"));
		assertEquals(4, LicenceCheck.regState(root.getPath(), "eldero.licence", "eldero"));
	}

	@Test
	public void shutdownStopsTasksAndClosesCaches() {
		// The cache is written before shutdown so that its later failure shows the listener closed
		// it.
		Cache cache = CacheManager.getInstance("start_shutdown");
		assertTrue(cache.put("k", "v"));
		assertFalse(taskIds().isEmpty());
		// contextDestroyed gets a fresh mock context; the test expects it to remove every
		// scheduled task and close open caches.
		new BaseListener().contextDestroyed(new ServletContextEvent(new MockServletContext()));
		assertTrue(taskIds().isEmpty());
		// the Redis cache of cache.properties is closed with its shared pool, which a new cache builds again
		try {
			cache.put("k", "v");
			fail("cache still open after shutdown");
		} catch (RuntimeException closed) {
		}
		assertTrue(CacheManager.getInstance("start_shutdown").put("k", "v"));
	}
}
