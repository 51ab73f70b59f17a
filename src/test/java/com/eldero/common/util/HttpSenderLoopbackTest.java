/*
 * Starts a JDK HttpServer on a free loopback port and drives HttpSender and HttpBLF against it.
 * Its handler echoes the method, raw query, body, X-Test header and cookies, serves a page at /gbk
 * that declares GBK only in a meta tag, and delays /slow. The class saves httpsender.xml before
 * the tests and writes it back afterwards, and it resets hosts and not-found pages, because
 * hostsAndNotFoundPagesFromConfig changes both the file and memory.
 */
package com.eldero.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.eldero.common.BaseInfo;
import com.eldero.common.TestWebRoot;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.concurrent.Executors;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * HttpSender / HttpBLF 对 127.0.0.1 上的 JDK HttpServer 发请求
 */
public class HttpSenderLoopbackTest {

	private static HttpServer server;
	private static String base;
	private static File config;
	private static byte[] configBytes;

	@BeforeClass
	public static void start() throws Exception {
		if (BaseInfo.getRealPath() == null) {
			BaseInfo.initWithPath(TestWebRoot.copy(HttpSenderLoopbackTest.class), "");
		}
		config = new File(BaseInfo.getRealPath(), "WEB-INF/config/httpsender.xml");
		configBytes = Files.readAllBytes(config.toPath());
		// Port 0 lets the system pick a free port, and base is built from the port actually bound.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets the slow handler sleep without blocking other requests.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			byte[] body;
			if (path.equals("/slow")) {
				try {
					// The delay must outlast the read timeout set for the /slow request so that
					// request fails.
					Thread.sleep(3000);
				} catch (InterruptedException e) {
				}
			}
			if (path.equals("/gbk")) {
				// 不在Content-Type中给出编码，只在meta中声明
				body = "<html><head><meta charset=\"gbk\"></head><body>中文页面</body></html>".getBytes("GBK");
				ex.getResponseHeaders().add("Content-Type", "text/html");
			} else {
				// A missing query, header or cookie appears as the text null, which the exact byte
				// comparison in the first test relies on.
				String echo = ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " "
						+ IOUtils.toString(ex.getRequestBody(), StandardCharsets.UTF_8) + " X="
						+ ex.getRequestHeaders().getFirst("X-Test") + " C=" + ex.getRequestHeaders().getFirst("Cookie");
				body = echo.getBytes(StandardCharsets.UTF_8);
				ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
				ex.getResponseHeaders().add("Content-Disposition", "attachment; filename=\"r.txt\"");
			}
			// The exact body length is sent, which the size check in the first test matches.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stop() throws Exception {
		HttpSender.setHosts(Collections.<String, String>emptyMap());
		HttpSender.setNotFounds(Collections.<String>emptySet());
		Files.write(config.toPath(), configBytes);
		server.stop(0);
	}

	@Test
	public void getWithHeaderCookieAndResponseInfo() {
		HttpSender get = HttpSender.getInstanceGet(base + "/echo?q=1");
		get.addHeader("X-Test", "h");
		get.addCookie("sid", "c1");
		assertTrue(get.execute());
		String r = get.getResult();
		assertTrue(r, r.startsWith("GET q=1") && r.contains("X=h") && r.contains("sid=c1"));
		HttpSender.ResponseInfo info = get.getResponseInfo();
		assertEquals("text/plain", info.getContentType());
		// The charset comes back lower-cased even though the header gives UTF-8.
		assertEquals("utf-8", info.getCharset());
		assertEquals("r.txt", info.getDownloadName());
		assertEquals(r.getBytes(StandardCharsets.UTF_8).length, info.getSize());
		get.close();

		HttpSender bytes = HttpSender.getInstanceGet(base + "/echo");
		assertTrue(bytes.execute());
		// With no query, body, header or cookie, the echo holds null for each, and the empty body
		// leaves two spaces together.
		assertArrayEquals("GET null  X=null C=null".getBytes(StandardCharsets.UTF_8), bytes.getByte());
		bytes.close();
	}

	@Test
	public void postParamsAndMultipartFile() throws Exception {
		HttpSender post = HttpSender.getInstancePost(base + "/echo");
		post.addParam("name", "值");
		assertTrue(post.execute());
		// Form parameters go out URL-encoded as UTF-8, so 值 becomes %E5%80%BC.
		assertTrue(post.getResult(), post.getResult().startsWith("POST null name=%E5%80%BC"));
		post.close();

		File file = File.createTempFile("upload", ".txt");
		Files.write(file.toPath(), "file-body".getBytes(StandardCharsets.UTF_8));
		HttpSender upload = HttpSender.getInstancePost(base + "/echo");
		upload.addFile("f", file);
		upload.addParam("k", "v");
		assertTrue(upload.execute());
		// The multipart body is read raw from the stream to check the part headers and the file
		// content.
		String r = IOUtils.toString(upload.getInputStream(), StandardCharsets.UTF_8);
		assertTrue(r, r.contains("filename=\"" + file.getName() + "\"") && r.contains("file-body")
				&& r.contains("name=\"k\""));
		upload.close();
		file.delete();
	}

	@Test
	public void charsetFromMetaAndReadTimeout() {
		HttpSender gbk = HttpSender.getInstanceGet(base + "/gbk");
		assertTrue(gbk.execute());
		// The page declares its charset only in a meta tag, so correct text shows HttpSender
		// honours that tag.
		assertTrue(gbk.getResult(), gbk.getResult().contains("中文页面"));
		gbk.close();

		HttpSender slow = HttpSender.getInstanceGet(base + "/slow");
		slow.setReadTimeOut(1);
		assertFalse(slow.execute());
		slow.close();
	}

	/**
	 * httpsender.xml 只在 BaseInfo.isPrepared() 时读入；这里走门后的配置写入路径（setHosts/addNotFound），
	 * 它们改写配置文件并更新内存中的映射
	 */
	@Test
	public void hostsAndNotFoundPagesFromConfig() throws Exception {
		HttpSender.setHosts(Collections.singletonMap("svc.invalid", "127.0.0.1"));
		HttpSender.addNotFound("/gone");
		String xml = new String(Files.readAllBytes(config.toPath()), StandardCharsets.UTF_8);
		assertTrue(xml, xml.contains("domain=\"svc.invalid\"") && xml.contains("url=\"/gone\""));

		// The made-up host name resolves only through the host map set above, which points at
		// loopback.
		HttpSender mapped = HttpSender.getInstanceGet(base.replace("127.0.0.1", "svc.invalid") + "/echo");
		assertTrue(mapped.execute());
		mapped.close();

		HttpSender gone = HttpSender.getInstanceGet(base + "/gone");
		assertFalse(gone.execute());
		// The echo server answers 200 for every path, so this 404 comes from the not-found set and
		// not from the server.
		assertEquals(404, gone.getCode());
		gone.close();
	}

	@Test
	@SuppressWarnings("deprecation")
	public void httpBlfGetAndPost() {
		HttpBLF blf = new HttpBLF();
		// HttpBLF encodes the space in the query as +.
		assertTrue(blf.sendGet(base + "/echo", Collections.singletonMap("a", "1 2")).startsWith("GET a=1+2 "));
		// The URL's own query ends up in the POST body after the given parameters.
		assertTrue(blf.sendPost(base + "/echo?x=1", Collections.singletonMap("k", "v")).startsWith("POST null k=v&x=1"));
		// A failed connection is reported as the string error.
		assertEquals("error", blf.sendGet("http://127.0.0.1:1/none", Collections.<String, String>emptyMap()));
	}
}
