/*
 * Starts the application once on a fresh web-root copy with the dev profile set as a system
 * property, then drives ConfigManager and reads back what the configuration-centre bean holds. The
 * ignore list is set after the start but before any test, so every test sees it. The profile
 * property is cleared after the class.
 */
package com.eldero.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.common.configuration.IConfigurationHandler;
import com.eldero.common.test.BaseTest;
import com.eldero.common.util.SpringUtil;
import com.eldero.common.util.ip.IpCustomUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ConfigManager after the start, on the application's configuration centre, with the profile "dev"
 * active: profiled names, classpath fallback, the custom IP table.
 */
public class ConfigManagerProfileTest extends BaseTest {
	private static ConfigManager cm;
	private static IConfigurationHandler centre;

	@BeforeClass
	public static void start() {
		// This is set before initApp so the start already sees the dev profile.
		System.setProperty("spring.profiles.active", "dev");
		initApp(TestWebRoot.copy(ConfigManagerProfileTest.class), "");
		cm = ConfigManager.getInstance();
		centre = SpringUtil.getBean(IConfigurationHandler.class);
		// Names in this list keep their plain name in the centre instead of gaining the profile
		// suffix.
		cm.getPlatformProperties().setIgnoreProfileConfigs("shared.properties, other.txt");
	}

	@AfterClass
	public static void stop() {
		System.clearProperty("spring.profiles.active");
	}

	@Test
	public void namesGetTheProfileUnlessIgnored() {
		// the group is the application name of application.properties
		assertTrue(cm.setContent("app.properties", "a=1"));
		// app.properties is stored as app-dev.properties, with the profile inserted before the
		// extension.
		assertEquals("a=1", centre.get("app-dev.properties", "eldero"));
		assertTrue(cm.setContent("shared.properties", "b=2"));
		assertEquals("b=2", centre.get("shared.properties", "eldero"));
		assertEquals(1, cm.getProperties("app").getInt("a"));
		assertTrue(cm.removeConfig("app.properties"));
		// Removal goes through the same renaming, so the profiled entry is gone.
		assertNull(centre.get("app-dev.properties", "eldero"));
	}

	@Test
	public void missingInTheCentreFallsBackToTheClasspath() {
		// configtest/fallback-dev.properties exists nowhere, configtest/fallback.properties is a test resource
		assertEquals("from-classpath", cm.getProperties("configtest/fallback").getString("source"));
		// A name found neither in the centre nor on the classpath gives an empty result rather
		// than an exception.
		assertTrue(cm.getProperties("configtest/absent").isEmpty());
	}

	@Test
	public void customIpTableIsReadThroughConfigManager() {
		// set in the centre before IpCustomUtil's first use reads it
		assertTrue(cm.setContent("/data/config/ipsite_cus.txt",
				"# begin\tend\tcountry\tarea\n192.0.2.0\t192.0.2.3\t测试国\t一区\nbad line\n198.51.100.9\t198.51.100.9\t测试国\n"));
		assertEquals("测试国 一区", IpCustomUtil.getAddressByIP("192.0.2.3"));
		assertEquals("测试国", IpCustomUtil.getCountryByIP("198.51.100.9"));
		assertNull(IpCustomUtil.getAreaByIP("198.51.100.9"));
		assertNull(IpCustomUtil.getAddressByIP("192.0.2.4"));
		assertNull(IpCustomUtil.getCountryByIP("not-an-ip"));
	}
}
