/*
 * Serves each request on the JDK server's four daemon threads: handle routes it by path prefix to
 * the CDN, BOS or OSS branch. The two storage branches share one folder model, where an object's
 * bytes sit under bucket/objects and its content type under bucket/types, each file named by the
 * percent-encoded key. Writes, copies, deletes and listings are synchronized on the instance.
 * ETags are the hex MD5 of the file, upper-cased for OSS. Any exception is answered as a 500
 * carrying its text.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the Aliyun OSS, Baidu BOS and Baidu CDN web services, which cannot be reached here.
 * One JDK HttpServer on 127.0.0.1 answers the requests aliyun-sdk-oss 3.17.4 (OSSClient) and
 * bce-java-sdk 0.10.300 (BosClient, CdnClient) send for the calls OSSFileUtil, BOSFileUtil and
 * BOSCDNFileUtil make: put, get, head, delete, list and copy of objects, the CDN domain list and
 * URL purges. Objects are kept as files in a folder (one sub-folder per bucket; a bucket comes
 * into being with its first object). Each bucket is served on the CDN under its default domain
 * "bucket.cdn.bcebos.com"; purge tasks are recorded in the folder and report completed.
 * Signatures are not checked.
 * <p>
 * Routes: OSS path style "/bucket/key"; BOS "/v1/key" with the bucket as the first label of the host
 * (the BOS client addresses a bucket as host "bucket.endpoint-host" on the protocol's default port,
 * or the endpoint host itself when it begins with the bucket name: bucket "127" on 127.0.0.1, hence
 * port 80); CDN "/v2/domain", "/v2/cache/purge".
 * Start: {@code java -cp ... standin.CloudStorageStandIn port folder}, or {@link #start(int, File)}.
 */
public class CloudStorageStandIn {
	private static final ObjectMapper JSON = new ObjectMapper();
	private static final String CDN_SUFFIX = ".cdn.bcebos.com";

	private final HttpServer server;
	private final File root;
	private final ExecutorService executor;

	private CloudStorageStandIn(int port, File root) throws IOException {
		this.root = root;
		root.mkdirs();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		executor = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "cloud-storage-stand-in");
			t.setDaemon(true);
			return t;
		});
		server.setExecutor(executor);
		server.createContext("/", this::handle);
		server.start();
	}

	public static CloudStorageStandIn start(int port, File root) throws IOException {
		return new CloudStorageStandIn(port, root);
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 80;
		File dir = new File(args.length > 1 ? args[1] : "standin-store");
		start(port, dir);
		System.out.println("cloud storage stand-in on 127.0.0.1:" + port + ", objects in " + dir.getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath();
			if (path.startsWith("/v2/")) {
				cdn(ex, path.substring(3));
			} else if (path.startsWith("/v1/") || path.equals("/v1")) {
				bos(ex, path.substring(3));
			} else {
				oss(ex, path);
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	// ---------------- Aliyun OSS (XML) ----------------

	private void oss(HttpExchange ex, String rawPath) throws Exception {
		String[] bk = bucketAndKey(rawPath);
		String bucket = bk[0], key = bk[1];
		Map<String, String> q = query(ex.getRequestURI());
		String method = ex.getRequestMethod();
		if (bucket.isEmpty()) {
			ossError(ex, 400, "InvalidBucketName", "No bucket in the request");
			return;
		}
		if (key.isEmpty()) {
			if ("GET".equals(method)) {
				ossList(ex, bucket, q);
			} else {
				ossError(ex, 405, "MethodNotAllowed", "Only object requests and listing are served");
			}
			return;
		}
		// Query parameters are not looked at for object requests. A GET with ?acl therefore
		// returns the object, and a PUT carrying partNumber and uploadId overwrites the whole
		// object with that part, whereas OSS treats these as separate operations.
		switch (method) {
		case "PUT": {
			String copySource = ex.getRequestHeaders().getFirst("x-oss-copy-source");
			if (copySource != null) {
				String[] src = bucketAndKey(copySource);
				if (!objectFile(src[0], src[1]).isFile()) {
					ossError(ex, 404, "NoSuchKey", "The specified key does not exist.");
					return;
				}
				// The metadata directive header is ignored and the source's content type is always
				// copied, whereas OSS honours a REPLACE directive and takes the request's own
				// headers.
				String etag = copy(src[0], src[1], bucket, key).toUpperCase(Locale.ROOT);
				String xml = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<CopyObjectResult><ETag>\"" + etag
						+ "\"</ETag><LastModified>" + iso(new Date(), true) + "</LastModified></CopyObjectResult>";
				sendXml(ex, 200, xml);
			} else {
				// Only the content type is kept: x-oss-meta-* headers are dropped and a
				// Content-MD5 header is not checked, whereas OSS stores user metadata and rejects
				// a body whose digest does not match.
				String etag = store(bucket, key, readBody(ex), ex.getRequestHeaders().getFirst("Content-Type"));
				ex.getResponseHeaders().set("ETag", "\"" + etag.toUpperCase(Locale.ROOT) + "\"");
				requestId(ex, "x-oss-request-id");
				ex.sendResponseHeaders(200, -1);
			}
			return;
		}
		case "GET":
		case "HEAD": {
			File f = objectFile(bucket, key);
			if (!f.isFile()) {
				ossError(ex, 404, "NoSuchKey", "The specified key does not exist.");
				return;
			}
			requestId(ex, "x-oss-request-id");
			sendObject(ex, bucket, key, f, true);
			return;
		}
		case "DELETE":
			delete(bucket, key);
			requestId(ex, "x-oss-request-id");
			ex.sendResponseHeaders(204, -1);
			return;
		default:
			ossError(ex, 405, "MethodNotAllowed", "Method not served");
		}
	}

	private void ossList(HttpExchange ex, String bucket, Map<String, String> q) throws IOException {
		if (!bucketDir(bucket).isDirectory()) {
			ossError(ex, 404, "NoSuchBucket", "The specified bucket does not exist.");
			return;
		}
		boolean url = "url".equals(q.get("encoding-type"));
		Listing l = list(bucket, q.get("prefix"), q.get("marker"), q.get("delimiter"), intOr(q.get("max-keys"), 100));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<ListBucketResult>");
		sb.append("<Name>").append(xml(bucket)).append("</Name>");
		sb.append("<Prefix>").append(xmlOpt(q.get("prefix"), url)).append("</Prefix>");
		sb.append("<Marker>").append(xmlOpt(q.get("marker"), url)).append("</Marker>");
		sb.append("<MaxKeys>").append(l.maxKeys).append("</MaxKeys>");
		sb.append("<Delimiter>").append(xmlOpt(q.get("delimiter"), url)).append("</Delimiter>");
		if (url) {
			sb.append("<EncodingType>url</EncodingType>");
		}
		sb.append("<IsTruncated>").append(l.truncated).append("</IsTruncated>");
		if (l.truncated) {
			sb.append("<NextMarker>").append(xmlOpt(l.nextMarker, url)).append("</NextMarker>");
		}
		for (String key : l.keys) {
			File f = objectFile(bucket, key);
			sb.append("<Contents><Key>").append(xmlOpt(key, url)).append("</Key>");
			sb.append("<LastModified>").append(iso(new Date(f.lastModified()), true)).append("</LastModified>");
			sb.append("<ETag>\"").append(md5(f).toUpperCase(Locale.ROOT)).append("\"</ETag><Type>Normal</Type>");
			sb.append("<Size>").append(f.length()).append("</Size><StorageClass>Standard</StorageClass>");
			sb.append("<Owner><ID>standin</ID><DisplayName>standin</DisplayName></Owner></Contents>");
		}
		for (String p : l.prefixes) {
			sb.append("<CommonPrefixes><Prefix>").append(xmlOpt(p, url)).append("</Prefix></CommonPrefixes>");
		}
		sb.append("</ListBucketResult>");
		requestId(ex, "x-oss-request-id");
		sendXml(ex, 200, sb.toString());
	}

	private void ossError(HttpExchange ex, int status, String code, String message) throws IOException {
		String id = requestId(ex, "x-oss-request-id");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("x-oss-ec", code);
			ex.sendResponseHeaders(status, -1);
			return;
		}
		sendXml(ex, status, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<Error><Code>" + code + "</Code><Message>"
				+ xml(message) + "</Message><RequestId>" + id + "</RequestId><HostId>127.0.0.1</HostId></Error>");
	}

	// ---------------- Baidu BOS (JSON) ----------------

	/**
	 * The BOS client addresses buckets virtual-host style: the bucket is the first label of the Host
	 * header ("bucket.endpoint-host"; with the endpoint host 127.0.0.1 that is the bucket "127"), the
	 * path is "/v1/key".
	 */
	private void bos(HttpExchange ex, String rawPath) throws Exception {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host"));
		String bucket = host.split("[.:]")[0];
		String key = pctDecode(rawPath.length() > 1 ? rawPath.substring(1) : "");
		Map<String, String> q = query(ex.getRequestURI());
		String method = ex.getRequestMethod();
		if (bucket.isEmpty()) {
			bosError(ex, 400, "InvalidBucketName", "No bucket in the request");
			return;
		}
		if (key.isEmpty()) {
			if ("GET".equals(method)) {
				bosList(ex, bucket, q);
			} else {
				bosError(ex, 405, "MethodNotAllowed", "Only object requests and listing are served");
			}
			return;
		}
		switch (method) {
		case "PUT": {
			String copySource = ex.getRequestHeaders().getFirst("x-bce-copy-source");
			if (copySource != null) {
				String[] src = bucketAndKey(copySource);
				if (!objectFile(src[0], src[1]).isFile()) {
					bosError(ex, 404, "NoSuchKey", "The specified key does not exist.");
					return;
				}
				String etag = copy(src[0], src[1], bucket, key);
				Map<String, Object> body = new LinkedHashMap<>();
				body.put("eTag", etag);
				body.put("lastModified", iso(new Date(), false));
				sendJson(ex, 200, body);
			} else {
				// As on the OSS branch, x-bce-meta-* headers are not stored and Content-MD5 is not
				// checked here, unlike BOS.
				String etag = store(bucket, key, readBody(ex), ex.getRequestHeaders().getFirst("Content-Type"));
				ex.getResponseHeaders().set("ETag", "\"" + etag + "\"");
				requestId(ex, "x-bce-request-id");
				ex.sendResponseHeaders(200, -1);
			}
			return;
		}
		case "GET":
		case "HEAD": {
			File f = objectFile(bucket, key);
			if (!f.isFile()) {
				bosError(ex, 404, "NoSuchKey", "The specified key does not exist.");
				return;
			}
			requestId(ex, "x-bce-request-id");
			ex.getResponseHeaders().set("x-bce-storage-class", "STANDARD");
			sendObject(ex, bucket, key, f, false);
			return;
		}
		case "DELETE":
			if (!objectFile(bucket, key).isFile()) {
				bosError(ex, 404, "NoSuchKey", "The specified key does not exist.");
				return;
			}
			delete(bucket, key);
			requestId(ex, "x-bce-request-id");
			ex.sendResponseHeaders(204, -1);
			return;
		default:
			bosError(ex, 405, "MethodNotAllowed", "Method not served");
		}
	}

	private void bosList(HttpExchange ex, String bucket, Map<String, String> q) throws IOException {
		if (!bucketDir(bucket).isDirectory()) {
			bosError(ex, 404, "NoSuchBucket", "The specified bucket does not exist.");
			return;
		}
		Listing l = list(bucket, q.get("prefix"), q.get("marker"), q.get("delimiter"), intOr(q.get("maxKeys"), 1000));
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("name", bucket);
		body.put("prefix", q.getOrDefault("prefix", ""));
		body.put("delimiter", q.getOrDefault("delimiter", ""));
		body.put("marker", q.getOrDefault("marker", ""));
		body.put("maxKeys", l.maxKeys);
		body.put("isTruncated", l.truncated);
		if (l.truncated) {
			body.put("nextMarker", l.nextMarker);
		}
		List<Map<String, Object>> contents = new ArrayList<>();
		for (String key : l.keys) {
			File f = objectFile(bucket, key);
			Map<String, Object> c = new LinkedHashMap<>();
			c.put("key", key);
			c.put("lastModified", iso(new Date(f.lastModified()), false));
			c.put("eTag", md5(f));
			c.put("size", f.length());
			c.put("storageClass", "STANDARD");
			Map<String, Object> owner = new LinkedHashMap<>();
			owner.put("id", "standin");
			owner.put("displayName", "standin");
			c.put("owner", owner);
			contents.add(c);
		}
		body.put("contents", contents);
		List<Map<String, Object>> prefixes = new ArrayList<>();
		for (String p : l.prefixes) {
			Map<String, Object> m = new LinkedHashMap<>();
			m.put("prefix", p);
			prefixes.add(m);
		}
		body.put("commonPrefixes", prefixes);
		requestId(ex, "x-bce-request-id");
		sendJson(ex, 200, body);
	}

	private void bosError(HttpExchange ex, int status, String code, String message) throws IOException {
		String id = requestId(ex, "x-bce-request-id");
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.sendResponseHeaders(status, -1);
			return;
		}
		Map<String, Object> body = new LinkedHashMap<>();
		body.put("code", code);
		body.put("message", message);
		body.put("requestId", id);
		sendJson(ex, status, body);
	}

	// ---------------- Baidu CDN (JSON) ----------------

	private void cdn(HttpExchange ex, String path) throws Exception {
		String method = ex.getRequestMethod();
		if ("/domain".equals(path) && "GET".equals(method)) {
			List<Map<String, Object>> domains = new ArrayList<>();
			for (String d : domains()) {
				Map<String, Object> m = new LinkedHashMap<>();
				m.put("name", d);
				domains.add(m);
			}
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("domains", domains);
			body.put("isTruncated", false);
			sendJson(ex, 200, body);
		} else if ("/cache/purge".equals(path) && "POST".equals(method)) {
			JsonNode req = JSON.readTree(readBody(ex));
			Set<String> domains = domains();
			List<Map<String, Object>> tasks = new ArrayList<>();
			for (JsonNode t : req.path("tasks")) {
				String url = t.path("url").asText();
				String host = new URI(url.contains("://") ? url : "http://" + url).getHost();
				if (host == null || !domains.contains(host)) {
					bosError(ex, 400, "InvalidArgument", "Domain of " + url + " is not a CDN domain here");
					return;
				}
				Map<String, Object> task = new LinkedHashMap<>();
				task.put("url", url);
				task.put("type", t.path("type").asText("file"));
				tasks.add(task);
			}
			if (tasks.isEmpty()) {
				bosError(ex, 400, "InvalidArgument", "No purge task given");
				return;
			}
			String id = UUID.randomUUID().toString().replace("-", "");
			Map<String, Object> record = new LinkedHashMap<>();
			record.put("createdAt", iso(new Date(), false));
			record.put("tasks", tasks);
			File purgeDir = new File(root, ".cdn-purge");
			purgeDir.mkdirs();
			JSON.writeValue(new File(purgeDir, id + ".json"), record);
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("id", id);
			sendJson(ex, 201, body);
		} else if ("/cache/purge".equals(path) && "GET".equals(method)) {
			String id = query(ex.getRequestURI()).get("id");
			File f = id == null ? null : new File(new File(root, ".cdn-purge"), id.replaceAll("[^0-9a-zA-Z]", "") + ".json");
			if (f == null || !f.isFile()) {
				bosError(ex, 404, "NoSuchPurgeTask", "No purge task " + id);
				return;
			}
			JsonNode record = JSON.readTree(f);
			List<Map<String, Object>> details = new ArrayList<>();
			for (JsonNode t : record.path("tasks")) {
				Map<String, Object> d = new LinkedHashMap<>();
				d.put("status", "completed");
				d.put("task", JSON.convertValue(t, Map.class));
				d.put("createdAt", record.path("createdAt").asText());
				d.put("finishedAt", record.path("createdAt").asText());
				d.put("progress", 100);
				details.add(d);
			}
			Map<String, Object> body = new LinkedHashMap<>();
			body.put("details", details);
			body.put("isTruncated", false);
			sendJson(ex, 200, body);
		} else {
			bosError(ex, 404, "NotFound", "Not served: " + method + " /v2" + path);
		}
	}

	/** Every bucket is served under its default CDN domain. */
	private Set<String> domains() {
		Set<String> result = new TreeSet<>();
		File[] dirs = root.listFiles(File::isDirectory);
		if (dirs != null) {
			for (File d : dirs) {
				if (!d.getName().startsWith(".")) {
					result.add(d.getName() + CDN_SUFFIX);
				}
			}
		}
		return result;
	}

	// ---------------- object store in the folder ----------------

	private File bucketDir(String bucket) {
		return new File(root, bucket);
	}

	/** The key is URL-encoded into one file name, so "a/b/" and "a/b/c" live side by side. */
	private File objectFile(String bucket, String key) throws UnsupportedEncodingException {
		// A key's encoded form becomes a single file name. Keys whose encoding passes the file
		// system's name limit (often 255 bytes) therefore fail with a 500 here, though the
		// services accept much longer keys.
		return new File(new File(bucketDir(bucket), "objects"), urlEncode(key).replace(".", "%2E"));
	}

	private File typeFile(String bucket, String key) throws UnsupportedEncodingException {
		return new File(new File(bucketDir(bucket), "types"), objectFile(bucket, key).getName());
	}

	private synchronized String store(String bucket, String key, byte[] data, String contentType) throws IOException {
		File f = objectFile(bucket, key);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		File t = typeFile(bucket, key);
		t.getParentFile().mkdirs();
		Files.write(t.toPath(), (contentType == null ? "application/octet-stream" : contentType).getBytes(StandardCharsets.UTF_8));
		return md5(f);
	}

	private synchronized String copy(String srcBucket, String srcKey, String bucket, String key) throws IOException {
		File f = objectFile(bucket, key);
		f.getParentFile().mkdirs();
		Files.copy(objectFile(srcBucket, srcKey).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		File t = typeFile(bucket, key);
		t.getParentFile().mkdirs();
		Files.copy(typeFile(srcBucket, srcKey).toPath(), t.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return md5(f);
	}

	private synchronized void delete(String bucket, String key) throws IOException {
		Files.deleteIfExists(objectFile(bucket, key).toPath());
		Files.deleteIfExists(typeFile(bucket, key).toPath());
	}

	private static class Listing {
		List<String> keys = new ArrayList<>();
		Set<String> prefixes = new LinkedHashSet<>();
		boolean truncated;
		String nextMarker;
		int maxKeys;
	}

	/** Keys in byte order after marker under prefix; with a delimiter, deeper keys fold into common prefixes. */
	private synchronized Listing list(String bucket, String prefix, String marker, String delimiter, int maxKeys)
			throws UnsupportedEncodingException {
		prefix = prefix == null ? "" : prefix;
		marker = marker == null ? "" : marker;
		TreeSet<String> all = new TreeSet<>();
		String[] names = new File(bucketDir(bucket), "objects").list();
		for (String n : names == null ? new String[0] : names) {
			all.add(pctDecode(n));
		}
		Listing l = new Listing();
		l.maxKeys = maxKeys;
		String last = null;
		for (String key : all) {
			if (!key.startsWith(prefix) || key.compareTo(marker) <= 0) {
				continue;
			}
			String entry = key;
			boolean isPrefix = false;
			if (delimiter != null && !delimiter.isEmpty()) {
				int i = key.indexOf(delimiter, prefix.length());
				if (i >= 0) {
					entry = key.substring(0, i + delimiter.length());
					isPrefix = true;
					if (l.prefixes.contains(entry) || entry.compareTo(marker) <= 0) {
						continue;
					}
				}
			}
			if (l.keys.size() + l.prefixes.size() >= maxKeys) {
				l.truncated = true;
				l.nextMarker = last;
				break;
			}
			if (isPrefix) {
				l.prefixes.add(entry);
			} else {
				l.keys.add(entry);
			}
			last = entry;
		}
		return l;
	}

	// ---------------- HTTP helpers ----------------

	private void sendObject(HttpExchange ex, String bucket, String key, File f, boolean upperEtag) throws IOException {
		File t = typeFile(bucket, key);
		String type = t.isFile() ? new String(Files.readAllBytes(t.toPath()), StandardCharsets.UTF_8) : "application/octet-stream";
		String etag = md5(f);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("ETag", "\"" + (upperEtag ? etag.toUpperCase(Locale.ROOT) : etag) + "\"");
		ex.getResponseHeaders().set("Last-Modified", httpDate(new Date(f.lastModified())));
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		// Range and conditional headers such as If-None-Match are ignored. Every GET gets the
		// whole body with a 200 despite the Accept-Ranges header, whereas the services answer a
		// range with 206 and a matching ETag with 304.
		if ("HEAD".equals(ex.getRequestMethod())) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(f.length()));
			ex.sendResponseHeaders(200, -1);
			return;
		}
		byte[] data = Files.readAllBytes(f.toPath());
		ex.sendResponseHeaders(200, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data);
			}
		}
	}

	private void sendXml(HttpExchange ex, int status, String xml) throws IOException {
		send(ex, status, "application/xml", xml.getBytes(StandardCharsets.UTF_8));
	}

	private void sendJson(HttpExchange ex, int status, Object body) throws IOException {
		send(ex, status, "application/json; charset=utf-8", JSON.writeValueAsBytes(body));
	}

	private void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
		if (data.length > 0) {
			try (OutputStream os = ex.getResponseBody()) {
				os.write(data);
			}
		}
	}

	private static String requestId(HttpExchange ex, String header) {
		String id = UUID.randomUUID().toString();
		ex.getResponseHeaders().set(header, id);
		return id;
	}

	private static byte[] readBody(HttpExchange ex) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = ex.getRequestBody()) {
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
		return out.toByteArray();
	}

	/** "/bucket/a/b.png" (raw, percent-encoded) gives {"bucket", "a/b.png"}. */
	private static String[] bucketAndKey(String raw) {
		String p = raw.startsWith("/") ? raw.substring(1) : raw;
		int i = p.indexOf('/');
		if (i < 0) {
			return new String[] { pctDecode(p), "" };
		}
		return new String[] { pctDecode(p.substring(0, i)), pctDecode(p.substring(i + 1)) };
	}

	private static Map<String, String> query(URI uri) {
		Map<String, String> q = new LinkedHashMap<>();
		String raw = uri.getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				if (pair.isEmpty()) {
					continue;
				}
				int i = pair.indexOf('=');
				q.put(pctDecode(i < 0 ? pair : pair.substring(0, i)), i < 0 ? "" : pctDecode(pair.substring(i + 1)));
			}
		}
		return q;
	}

	/** Percent-decoding as the SDKs encode (a space is %20, "+" stays "+"). */
	private static String pctDecode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length) {
				out.write(Integer.parseInt(new String(b, i + 1, 2, StandardCharsets.US_ASCII), 16));
				i += 2;
			} else {
				out.write(b[i]);
			}
		}
		return new String(out.toByteArray(), StandardCharsets.UTF_8);
	}

	private static String urlEncode(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
	}

	private static String xmlOpt(String s, boolean url) throws UnsupportedEncodingException {
		if (s == null) {
			return "";
		}
		return xml(url ? urlEncode(s) : s);
	}

	private static String xml(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static int intOr(String s, int def) {
		try {
			return s == null ? def : Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static String md5(File f) throws IOException {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(f.toPath()));
			StringBuilder sb = new StringBuilder();
			for (byte x : d) {
				sb.append(String.format("%02x", x));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IOException(e);
		}
	}

	private static String iso(Date d, boolean millis) {
		SimpleDateFormat f = new SimpleDateFormat(millis ? "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'" : "yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}

	private static String httpDate(Date d) {
		SimpleDateFormat f = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(d);
	}
}
