package com.eldero.common;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import org.apache.commons.io.FileUtils;

/**
 * A web root of the test's own: a fresh copy of the exploded web root (target/eldero, without
 * WEB-INF/lib, which the tests take from their classpath) under target/webroots/. target/eldero,
 * from which the war is packed, stays as the build made it.
 */
public final class TestWebRoot {

	private TestWebRoot() {
	}

	/**
	 * Any earlier copy is deleted first, so files from a previous run cannot leak in. An
	 * IOException is rethrown unchecked, so the call can initialise a static field.
	 */
	public static String copy(Class<?> test) {
		File built = new File("target/eldero").getAbsoluteFile();
		File copy = new File("target/webroots/" + test.getSimpleName()).getAbsoluteFile();
		final File lib = new File(built, "WEB-INF/lib");
		try {
			FileUtils.deleteDirectory(copy);
			// Skips the lib directory and, with it, everything beneath it.
			FileUtils.copyDirectory(built, copy, file -> !file.equals(lib));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return copy.getPath();
	}
}
