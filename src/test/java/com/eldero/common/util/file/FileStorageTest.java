/*
 * Starts a CloudStorageStandIn server over an emptied store folder, builds the application from a
 * copied web root, then runs the same IFileUtil operations on local disk, OSS and BOS. Local tests
 * write, list, read, map to a URL and delete inside the web root's file-upload folder. The two
 * cloud tests share one round trip that also downloads, copies and deletes under the "web1/"
 * prefix. The last test checks that the BOS CDN purge answers only for a CDN domain.
 */
package com.eldero.common.util.file;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.eldero.common.TestWebRoot;
import com.eldero.common.test.BaseTest;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.mock.web.MockMultipartFile;

import standin.CloudStorageStandIn;

/**
 * IFileUtil on local disk, OSS and BOS, and the BOS CDN, as the web application's start builds them.
 * OSS, BOS and CDN go to the stand-in server on 127.0.0.1:80 that oss.xml, bos.xml and boscdn.xml
 * name (port 80: the BOS client dials a virtual-hosted bucket on the protocol's default port).
 */
public class FileStorageTest extends BaseTest {
	private static CloudStorageStandIn standIn;
	/**
	 * Fixed 100000-byte payload, filled from Random seed 10 in start(), so every run compares the
	 * same bytes.
	 */
	private static final byte[] DATA = new byte[100000];

	@BeforeClass
	public static void start() throws Exception {
		File store = new File("target/standin-store");
		// Emptying the store first keeps objects from an earlier run from satisfying the list and
		// exists checks.
		FileUtils.deleteDirectory(store);
		standIn = CloudStorageStandIn.start(80, store);
		new Random(10).nextBytes(DATA);
		initApp(TestWebRoot.copy(FileStorageTest.class), "");
	}

	@AfterClass
	public static void stop() {
		standIn.stop();
	}

	@Test
	public void localUploadListReadUrlDelete() {
		IFileUtil local = LocalFileUtil.getInstance();
		String dir = local.getAbsolutePath("file-upload");
		local.createDir(dir);
		assertTrue(local.writeMultipartFileToFile(dir + "/a.png", new MockMultipartFile("file", "a.png", "image/png", DATA)));
		assertTrue(local.getFileNames(dir).contains("a.png"));
		assertArrayEquals(DATA, local.readFileToByteArray(dir + "/a.png"));
		// getURL turns a web-root-relative path into a root-relative URL by adding a leading
		// slash.
		assertEquals("/file-upload/a.png", local.getURL("file-upload/a.png"));
		assertTrue(local.deleteFile(dir + "/a.png"));
		assertFalse(local.exists(dir + "/a.png"));
		// a binary stream is written byte for byte
		assertTrue(local.writeInputStreamToFile(dir + "/b.bin", new ByteArrayInputStream(DATA)));
		assertArrayEquals(DATA, local.readFileToByteArray(dir + "/b.bin"));
	}

	@Test
	public void localRefusesStopListedType() {
		IFileUtil local = LocalFileUtil.getInstance();
		String dir = local.getAbsolutePath("file-upload");
		local.createDir(dir);
		// The upper-case ".JSP" extension is still refused, and no file is left on disk.
		assertFalse(local.writeMultipartFileToFile(dir + "/x.JSP", new MockMultipartFile("file", "x.JSP", "text/plain", DATA)));
		assertFalse(local.exists(dir + "/x.JSP"));
	}

	@Test
	public void ossUploadListReadUrlDelete() throws Exception {
		cloudRoundTrip(OSSFileUtil.getInstance());
	}

	@Test
	public void bosUploadListReadUrlDelete() throws Exception {
		cloudRoundTrip(BOSFileUtil.getInstance());
	}

	private void cloudRoundTrip(IFileUtil util) throws Exception {
		// Each implementation writes its source under a folder named after its class, so the OSS
		// and BOS runs do not share local files.
		File local = new File("target/file-" + util.getClass().getSimpleName() + "/a.png");
		FileUtils.writeByteArrayToFile(local, DATA);
		String key = "web1/info/a.png";
		assertTrue(util.upload(local, key));
		// Listings under a prefix return bare names: the file as "a.png", the sub-folder as
		// "info".
		assertTrue(util.getFileNames("web1/info/").contains("a.png"));
		assertTrue(util.getDirectoryNames("web1/").contains("info"));
		assertArrayEquals(DATA, util.readFileToByteArray(key));
		// Fetching the object over HTTP through getURL must return the same bytes as the client
		// read.
		try (InputStream in = new URL(util.getURL(key)).openStream()) {
			assertArrayEquals(DATA, IOUtils.toByteArray(in));
		}
		// downDir rebuilds the sub-folders locally
		File down = new File(local.getParentFile(), "down");
		util.downDir("web1/", down.getPath() + "/");
		assertArrayEquals(DATA, Files.readAllBytes(new File(down, "info/a.png").toPath()));
		// copyDirectoryToDirectory puts the source folder itself under the target
		assertTrue(util.copyDirectoryToDirectory("web1/info/", "web1/copy/"));
		// Target "web1/copy/" plus the source folder "info" plus "a.png" gives the copied key.
		assertArrayEquals(DATA, util.readFileToByteArray("web1/copy/info/a.png"));
		assertTrue(util.deleteFile("web1/copy/info/a.png"));
		assertTrue(util.deleteFile(key));
		assertFalse(util.exists(key));
		assertFalse(util.getFileNames("web1/info/").contains("a.png"));
	}

	@Test
	public void cdnPurgeReachesCdn() {
		BOSFileUtil bos = BOSFileUtil.getInstance();
		bos.writeStringToFile("web1/cdn.txt", "cdn");
		BOSCDNFileUtil cdn = BOSCDNFileUtil.getInstance();
		// the bucket "127" is served under its default CDN domain
		assertTrue(bos.checkIsCdnEnable());
		// purgeUrl answers with a non-empty string for a URL on the bucket's CDN domain and an
		// empty one for any other host.
		assertNotEquals("", cdn.purgeUrl("http://127.cdn.bcebos.com/web1/cdn.txt"));
		assertEquals("", cdn.purgeUrl("http://not-a-cdn-domain.example/web1/cdn.txt"));
	}
}
