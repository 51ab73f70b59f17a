/*
 * Runs one check against each of several static helpers: charset conversion, writing and reading
 * files with batched line reading, log level switching, decimal math and number parsing, a
 * file-backed Properties store with class-path reading, and annotated-field lookup across a class
 * hierarchy. The tests share only the TemporaryFolder rule, which gives each test a fresh
 * directory and removes it afterwards. The log test changes global log4j levels and does not
 * restore them.
 */
package com.eldero.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.common.annotation.AnnotationBean;
import com.eldero.common.util.CharsetUtil.Charsets;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** One job each of CharsetUtil, FileUtil, LogUtil, MathUtil, NumberUtil, Properties, ClassPathUtil, AnnotationUtil. */
public class MiscUtilsJobsTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Base and Child form a hierarchy in which Child's annotated name hides Base's annotated name,
	 * so the lookup result shows whether duplicates by name are collapsed.
	 */
	static class Base {
		@Deprecated
		String name;
		@Deprecated
		String code;
	}

	static class Child extends Base {
		@Deprecated
		String name;
		/**
		 * plain is the one field declared in Child without an annotation.
		 */
		int plain;
	}

	@Test
	public void charsetChangesBetweenEncodings() {
		// The two characters take 3 UTF-8 bytes each, 6 in all. Read as ISO-8859-1, each byte
		// becomes one char, hence length 6, and the reverse call restores the text.
		String garbled = CharsetUtil.changeCharset("中文", Charsets.UTF_8, Charsets.ISO_8859_1);
		assertEquals(6, garbled.length());
		assertEquals("中文", CharsetUtil.changeCharset(garbled, Charsets.ISO_8859_1, Charsets.UTF_8));
		// With a null target charset the text comes back unchanged.
		assertEquals("中文", CharsetUtil.changeCharset("中文", null));
	}

	@Test
	public void fileWrittenReadAndLinesProcessedInBatches() throws Exception {
		// The sub directory does not exist yet, so the write has to create the parent directories.
		File f = new File(tmp.getRoot(), "sub/a.TXT");
		assertTrue(FileUtil.writeStringToFile(f, "l1\nl2\nl3", "UTF-8"));
		assertEquals(Arrays.asList("l1", "l2", "l3"), FileUtil.readLines(f));
		// The extension comes back lower-cased and the query suffix is ignored: a.TXT?v=1 gives
		// txt.
		assertEquals("txt", FileUtil.getExtension(f.getName() + "?v=1"));
		final List<Integer> batches = new ArrayList<Integer>();
		// With a batch size of 2, the three lines arrive as one batch of 2 and a final batch of 1.
		FileUtil.lineIterator(f, 2, list -> batches.add(list.size()));
		assertEquals(Arrays.asList(2, 1), batches);
		// A run of dots is collapsed to one, so b...c becomes b.c. Comparing against new File
		// keeps the separator right for the platform.
		assertEquals(new File("a/b.c/d").getPath(), FileUtil.safeInstance("a/b...c/d").getPath());
	}

	@Test
	public void logLevelsSwitchByNumber() {
		assertEquals(Integer.valueOf(2), LogUtil.getLogLevel("warn"));
		assertEquals("info", LogUtil.getLogLevelName(4, 2));
		// The level change reaches named log4j loggers globally and nothing resets it, so later
		// tests in the same JVM see the last level set here.
		LogUtil.changeLogLevel(4);
		assertEquals(Level.DEBUG, Logger.getLogger("com.eldero").getLevel());
		assertEquals(Level.INFO, Logger.getLogger("jdbc.sqlonly").getLevel());
		LogUtil.changeLogLevel(9);
		assertEquals(Level.ERROR, Logger.getLogger("com.eldero").getLevel());
		assertTrue(LogUtil.getAllLog("jdbc.").containsKey("jdbc.sqlonly"));
	}

	@Test
	public void mathAndNumbersAreExact() {
		// The string form adds decimally, so 0.1 plus 0.2 gives exactly 0.3. The double overload
		// must match it with zero tolerance, where plain double addition gives
		// 0.30000000000000004.
		assertEquals("0.3", MathUtil.add("0.1", "0.2"));
		assertEquals(0.3, MathUtil.add(0.1, 0.2), 0);
		// Dividing 2 by 3 yields two decimal places here, 0.67.
		assertEquals("0.67", MathUtil.divide("2", "3"));
		// 2.125 at two places gives 2.12, not 2.13, so a half-up rule would fail this check.
		assertEquals(2.12, MathUtil.round(2.125, 2), 0);
		assertEquals(12, NumberUtil.getInt("12"));
		// An unparsable string falls back to the given default.
		assertEquals(7L, NumberUtil.getLong("x", 7L));
		// Values are compared across Integer and Double, so 1 equals 1.0.
		assertTrue(NumberUtil.equals(1, 1.0d));
		assertTrue(NumberUtil.great(2.5d, 2));
		assertFalse(NumberUtil.isNumeric("1a"));
	}

	@Test
	public void propertiesSavedAndReloadedAndClassPathRead() {
		File f = new File(tmp.getRoot(), "app.properties");
		// The store is bound to a path that does not exist yet; load parses text into it and save
		// writes it to that path.
		Properties p = new Properties(f.getPath());
		p.load("a=1\nflag=true\n");
		p.addProperty("name", "值");
		p.save();
		// A second instance reads the saved file, which shows that the values, including the
		// non-ASCII one, survive the round trip.
		Properties back = new Properties(f.getPath());
		assertEquals(1, back.getInt("a"));
		assertTrue(back.getBoolean("flag"));
		assertEquals("值", back.getString("name"));
		// a UTF-8 file is read as UTF-8, and a comma list stays one value
		FileUtil.writeStringToFile(f, "title=订单\nhosts=a:1,b:2\n", "UTF-8");
		back = new Properties(f.getPath());
		assertEquals("订单", back.getString("title"));
		assertEquals("a:1,b:2", back.getString("hosts"));
		// The resource is read from the test class path, and a missing resource yields null rather
		// than an exception.
		assertEquals("source=from-classpath", ClassPathUtil.getContentAsString("configtest/fallback.properties").trim());
		assertNull(ClassPathUtil.getContentAsStream("configtest/none.properties"));
	}

	@Test
	public void annotatedFieldsFoundOncePerNameUpTheHierarchy() {
		// The lookup starts at Child and walks up the hierarchy, skipping any name already seen,
		// so the result is Child's name followed by Base's code.
		List<AnnotationBean<Deprecated>> beans = AnnotationUtil.findAnnotationFromFields(Child.class, Deprecated.class);
		List<String> names = new ArrayList<String>();
		for (AnnotationBean<Deprecated> b : beans) {
			names.add(b.getName());
		}
		assertEquals(Arrays.asList("name", "code"), names);
		assertEquals("plain", AnnotationUtil.findNoAnnotationFields(Child.class).get(0).getName());
	}
}
