package com.eldero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.boot.autoconfiguration.PlatformProperties;
import com.eldero.common.configuration.IConfigurationHandler;
import com.eldero.common.configuration.Listener;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.ip.IpCustomUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;
import org.springframework.core.env.MapPropertySource;

/** ConfigManager on a handler handed in by the application: profiled names, classpath fallback. */
public class ConfigManagerProfileTest {
	/** In-memory handler keyed by "dataId@group", as an application would hand one in. */
	public static class MapHandler implements IConfigurationHandler {
		final Map<String, String> store = new HashMap<String, String>();

		public String get(String dataId, String group) {
			return store.get(dataId + "@" + group);
		}

		public boolean set(String dataId, String group, String content) {
			store.put(dataId + "@" + group, content);
			return true;
		}

		public boolean remove(String dataId, String group) {
			return store.remove(dataId + "@" + group) != null;
		}

		public void addListener(String dataId, String group, Listener listener) {
		}

		public void removeListener(String dataId, String group, Listener listener) {
		}

		public boolean removeKey(String key, String dataId, String group) {
			return false;
		}

		public boolean removeKeys(List<String> keys, String dataId, String group) {
			return false;
		}

		public boolean addKey(String key, Object value, String dataId, String group) {
			return false;
		}

		public boolean modifyKey(String key, Object value, String dataId, String group) {
			return false;
		}

		public boolean addKeys(Map<String, Object> kv, String dataId, String group) {
			return false;
		}

		public boolean modifyKeys(Map<String, Object> kv, String dataId, String group) {
			return false;
		}
	}

	private static AnnotationConfigApplicationContext ctx;
	private static MapHandler handler;

	@BeforeClass
	public static void start() {
		Map<String, Object> env = new HashMap<String, Object>();
		env.put("spring.application.name", "grp");
		env.put("spring.profiles.active", "dev");
		PlatformProperties platform = new PlatformProperties();
		platform.setIgnoreProfileConfigs("shared.properties, other.txt");
		handler = new MapHandler();
		handler.set("/data/config/ipsite_cus-dev.txt", "grp",
				"# begin\tend\tcountry\tarea\n192.0.2.0\t192.0.2.3\t测试国\t一区\nbad line\n198.51.100.9\t198.51.100.9\t测试国\n");
		ctx = new AnnotationConfigApplicationContext();
		ctx.getEnvironment().getPropertySources().addFirst(new MapPropertySource("t", env));
		ctx.registerBean(PlatformProperties.class, () -> platform);
		ctx.registerBean(MapHandler.class, () -> handler);
		ctx.register(SpringUtil.class, ConfigManager.class);
		ctx.refresh();
	}

	@AfterClass
	public static void stop() {
		ctx.close();
	}

	@Test
	public void namesGetTheProfileUnlessIgnored() {
		ConfigManager cm = ConfigManager.getInstance();
		assertTrue(cm.setContent("app.properties", "a=1"));
		assertEquals("a=1", handler.store.get("app-dev.properties@grp"));
		assertTrue(cm.setContent("shared.properties", "b=2"));
		assertEquals("b=2", handler.store.get("shared.properties@grp"));
		assertEquals(1, cm.getProperties("app").getInt("a"));
		assertTrue(cm.removeConfig("app.properties"));
		assertFalse(handler.store.containsKey("app-dev.properties@grp"));
	}

	@Test
	public void missingInTheHandlerFallsBackToTheClasspath() {
		ConfigManager cm = ConfigManager.getInstance();
		// i11b/fallback-dev.properties exists nowhere, i11b/fallback.properties is a test resource
		assertEquals("from-classpath", cm.getProperties("i11b/fallback").getString("source"));
		assertTrue(cm.getProperties("i11b/absent").isEmpty());
	}

	@Test
	public void customIpTableIsReadThroughConfigManager() {
		assertEquals("测试国 一区", IpCustomUtil.getAddressByIP("192.0.2.3"));
		assertEquals("测试国", IpCustomUtil.getCountryByIP("198.51.100.9"));
		assertNull(IpCustomUtil.getAreaByIP("198.51.100.9"));
		assertNull(IpCustomUtil.getAddressByIP("192.0.2.4"));
		assertNull(IpCustomUtil.getCountryByIP("not-an-ip"));
	}
}
