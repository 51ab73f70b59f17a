/*
 * Builds and runs one HTTP GET or POST per instance through commons-httpclient, using process-wide
 * settings loaded from an XML config file: domain-to-IP rewrites, URL fragments that mark a "not
 * found" page, and an optional proxy. A caller gets an instance from getInstanceGet or
 * getInstancePost, which rewrites and encodes the URL. The caller then adds params, files, headers
 * or cookies, calls execute, reads the body through getResult, getInputStream or getByte, and
 * finishes with close. execute stores the status code and, on 200, a ResponseInfo parsed from the
 * response headers. getResult needs that ResponseInfo for its gzip check and can re-decode
 * ISO-8859-1 bodies using a meta tag or byte-level detection. The static host and not-found
 * collections are shared by every instance and are written back to the config file by the add and
 * set methods.
 */
package com.eldero.common.util;

import com.eldero.common.BaseInfo;
import com.eldero.common.util.log.LogWriter;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.Header;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.SimpleHttpConnectionManager;
import org.apache.commons.httpclient.URIException;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.RequestEntity;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;

import org.apache.commons.httpclient.util.EncodingUtil;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.parser.Parser;
import org.jsoup.select.Elements;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;

/**
 * 模拟http请求
 *
 */
public class HttpSender {
	/**
	 * Each instance owns its own client and connection manager, and close shuts that manager down.
	 */
	private HttpClient client = null;
	/**
	 * Only the two factory methods assign this field, because the constructor is private.
	 * addParam, setRequestBody and execute in multipart mode cast it to PostMethod, so they need a
	 * POST instance.
	 */
	private HttpMethod method;
	private String url;
	/**
	 * Set by execute, and forced to 404 when a not-found page matches. It stays 0 if execute never
	 * reached executeMethod.
	 */
	private int code;
	/**
	 * Once true, addParam puts StringParts into parts instead of form parameters, and execute
	 * sends parts as a multipart body. Call uploadMode before addParam if the params belong in
	 * that body, because addFile sets this flag only after its own part is added.
	 */
	private boolean multipart = false;
	List<Part> parts = new ArrayList<Part>();
	/**
	 * Decoded body cached by getResult; findMetaCharset parses this field, not a parameter.
	 */
	private String result;
	/**
	 * Fallback charset for re-decoding in getResult, used when the detected charset equals it.
	 */
	private String resultCharset = "utf-8";
	
	private boolean autoCheckCharset = true;
	
	/**
	 * Domain-to-IP map read by every constructor; filled by init, addHost and setHosts.
	 */
	private static Map<String, String> hosts = new HashMap<String, String>();

	/**
	 * URL fragments; when one appears in a response path or Location header, execute treats the
	 * response as 404.
	 */
	private static Set<String> notFoundPages = new HashSet<String>();

	/**
	 * Captures the text after "charset=" up to the next semicolon, e.g. "text/html; charset=gbk"
	 * gives "gbk".
	 */
	private static Pattern charsetPattern = Pattern
			.compile(".*charset=([^;]*).*");
	/**
	 * Parallel to encodedChars: index i here is replaced by index i there, so both arrays must
	 * keep equal length.
	 */
	private static String[] encodeChars = { "{", "}", ",", "-", "_", "$", "^",
			"*", "+", "\\", ";", "\"", "'" };

	/**
	 * Filled by init with StringUtil.encoder of each encodeChars entry.
	 */
	private static String[] encodedChars = null;
	/**
	 * Quoted form first, so `filename="a.txt"` yields a.txt without quotes before the looser
	 * unquoted pattern is tried.
	 */
	private static List<Pattern> fileNamePatterns = new ArrayList<Pattern>();
	/**
	 * Computed once at class load from BaseInfo.getRealPath; all config reads and writes use this
	 * path.
	 */
	private static String configPath = BaseInfo.getRealPath()
			+ "/WEB-INF/config/httpsender.xml";
	/**
	 * Built lazily by getResponseInfo after a 200 and reused; getResult dereferences it.
	 */
	private ResponseInfo responseInfo = null;
	
	private static String proxyHost = null;   //代理ip
	/**
	 * Remains null unless the config value is numeric. The constructor sets a proxy only when both
	 * host and port are present.
	 */
	private static Integer proxyPort = null;  //代理端口
	private static String proxyProtocol = null;  //代理协议

	static {
		// Static initializers run in textual order, so every static field declared above is
		// already set when init runs.
		init();
	}

	/**
	 * Adds the filename patterns, then loads hosts, not-found pages and proxy settings only if
	 * BaseInfo reports it is prepared and the config file exists. Otherwise those stay as they
	 * were. encodedChars is rebuilt on every call.
	 */
	public static void init() {
		fileNamePatterns.add(Pattern.compile("filename=\"(\\S+)\"",
				Pattern.CASE_INSENSITIVE));
		fileNamePatterns.add(Pattern.compile("filename=(\\S+)",
				Pattern.CASE_INSENSITIVE));

		if (BaseInfo.isPrepared()) {
			if (new File(configPath).exists()) {
				String configXml = FileUtil.readFileToString(configPath);
				Document doc = Jsoup.parse(configXml, "", Parser.xmlParser());
				Elements hostDoms = doc.select("config>hosts>host");

				if (CollectionUtils.isNotEmpty(hostDoms)) {
					Iterator<Element> domIte = hostDoms.iterator();

					while (domIte.hasNext()) {
						Element dom = domIte.next();
						String ip = dom.attr("ip");
						String domain = dom.attr("domain");

						// Entries missing either attribute are skipped; a domain repeated later in
						// the file replaces the earlier IP.
						if (StringUtil.isEmpty(ip) || StringUtil.isEmpty(domain)) {
							continue;
						}
						hosts.put(domain, ip);
					}
				}

				Elements notFoundDoms = doc.select("config>notfounds>page");
				if (CollectionUtils.isNotEmpty(notFoundDoms)) {
					Iterator<Element> domIte = notFoundDoms.iterator();
					while (domIte.hasNext()) {
						Element dom = domIte.next();
						String page = dom.attr("url");
						if (StringUtil.isNotEmpty(page)) {
							notFoundPages.add(page);
						}

					}
				}
				
				//在系统准备完毕后，读取配置文件中代理项目的配置，如果有，就利用这项配置进行代理
				Elements proxyDoms = doc.select("config>proxy");
				if(CollectionUtils.isNotEmpty(proxyDoms)){
					// jsoup's Elements.attr reads from the first matched element that has the
					// attribute, so only one proxy entry takes effect.
					String proxyIp = proxyDoms.attr("host");
					String proxyPortStr = proxyDoms.attr("port");
					String protocol = proxyDoms.attr("protocol");
					if(StringUtil.isNotEmpty(proxyIp)){
						proxyHost = proxyIp;
					}
					// A non-numeric port leaves proxyPort unchanged.
					if(StringUtil.isNotEmpty(proxyPortStr) && NumberUtil.isNumeric(proxyPortStr)){
						proxyPort = NumberUtil.getInt(proxyPortStr);
					}
					if(StringUtil.isNotEmpty(protocol)){
						proxyProtocol = protocol;
					}
				}
			}
		}

		// Must run even without a config file, since the constructor passes encodedChars to
		// replaceEach.
		encodedChars = new String[encodeChars.length];

		for (int i = 0; i < encodeChars.length; i++) {
			String en = StringUtil.encoder(encodeChars[i]);
			encodedChars[i] = en;
		}
	}

	/**
	 * Updates memory first, then appends a host element under config>hosts and rewrites the whole
	 * file. The values are concatenated into the XML text as given. With no hosts element, the
	 * file is rewritten without the new entry.
	 */
	public static void addHost(String domain, String ip) {
		if (StringUtil.isEmpty(domain) || StringUtil.isEmpty(ip)) {
			return;
		}
		hosts.put(domain, ip);

		if (new File(configPath).exists()) {
			String configXml = FileUtil.readFileToString(configPath);
			Document doc = Jsoup.parse(configXml, "", Parser.xmlParser());
			Elements doms = doc.select("config>hosts");
			if (CollectionUtils.isNotEmpty(doms)) {
				doms.append("<host domain=\"" + domain + "\" ip=\"" + ip
						+ "\"/>");
			}
			FileUtil.writeStringToFile(configPath, doc.outerHtml());
		}
	}

	/**
	 * Replaces all hosts: the memory map is cleared first. Valid pairs are written both to memory
	 * and to the emptied hosts element. When the config file is absent, the map is simply left
	 * empty.
	 */
	public static void setHosts(Map<String, String> map) {
		hosts.clear();
		if (new File(configPath).exists()) {
			String configXml = FileUtil.readFileToString(configPath);
			Document doc = Jsoup.parse(configXml, "", Parser.xmlParser());
			Elements doms = doc.select("config>hosts");
			doms.html("");
			if (MapUtils.isNotEmpty(map)) {
				Set<String> domains = map.keySet();
				for (String domain : domains) {
					String ip = map.get(domain);
					if (StringUtil.isEmpty(ip) || StringUtil.isEmpty(domain)) {
						continue;
					}
					doms.append("<host domain=\"" + domain + "\" ip=\"" + ip
							+ "\"/>");
					hosts.put(domain, ip);
				}

			}
			FileUtil.writeStringToFile(configPath, doc.outerHtml());
		}
	}

	/**
	 * Empty or already known pages return early, so the file is not rewritten for duplicates.
	 */
	public static void addNotFound(String page) {
		if (StringUtil.isEmpty(page) || notFoundPages.contains(page)) {
			return;
		}
		notFoundPages.add(page);

		if (new File(configPath).exists()) {
			String configXml = FileUtil.readFileToString(configPath);
			Document doc = Jsoup.parse(configXml, "", Parser.xmlParser());
			Elements doms = doc.select("config>notfounds");
			if (CollectionUtils.isNotEmpty(doms)) {
				doms.append("<page url=\"" + page + "\"/>");
			}
			FileUtil.writeStringToFile(configPath, doc.outerHtml());
		}

	}

	/**
	 * Same replace-all pattern as setHosts; entries are re-added to memory only when the config
	 * file exists.
	 */
	public static void setNotFounds(Collection<String> nfps) {
		notFoundPages.clear();
		if (new File(configPath).exists()) {
			String configXml = FileUtil.readFileToString(configPath);
			Document doc = Jsoup.parse(configXml, "", Parser.xmlParser());
			Elements doms = doc.select("config>notfounds");
			doms.html("");
			if (CollectionUtils.isNotEmpty(nfps)) {
				for (String page : nfps) {
					if (StringUtil.isNotEmpty(page)) {
						doms.append("<page url=\"" + page + "\"/>");
						notFoundPages.add(page);
					}
				}
			}
			FileUtil.writeStringToFile(configPath, doc.outerHtml());
		}

	}

	/**
	 * Returns the live static map; edits through it affect later instances but are not saved to
	 * the file.
	 */
	public static Map<String, String> getHosts() {
		return hosts;
	}

	public static Set<String> getNotFoundPages() {
		return notFoundPages;
	}

	/**
	 * Sets redirect, charset and user-agent parameters, applies the proxy, and rewrites the URL
	 * through hosts. It then encodes the special characters and applies default timeouts; the
	 * factories build their method from the resulting this.url.
	 */
	private HttpSender(String url) {
		this.client = new HttpClient(
				new SimpleHttpConnectionManager(true));
		client.getParams().setParameter(
				"http.protocol.allow-circular-redirects", true);
		client.getParams().setParameter("http.protocol.max-redirects", 10);
		client.getParams().setHttpElementCharset("utf-8");
		client.getParams().setParameter(
				"http.useragent",
				"Mozilla/5.0 (Windows; U; Windows NT 6.1; en-US) AppleWebKit/534.16 (KHTML, like Gecko) Chrome/10.0.648.133 Safari/534.16");
		
		// A proxy is applied whenever host and port are both set; protocol does not alter the
		// call.
		if(StringUtil.isNotEmpty(proxyHost) && proxyPort!= null && StringUtil.isNotEmpty(proxyProtocol)){
			client.getHostConfiguration().setProxy(proxyHost, proxyPort);
		}else if(StringUtil.isNotEmpty(proxyHost) && proxyPort!= null){
			client.getHostConfiguration().setProxy(proxyHost, proxyPort);
		}
		
		// 检查是否符合主机跳转设置
		Set<String> domains = hosts.keySet();

		for (String domain : domains) {
			if (StringUtil.contains(url, domain)) {
				this.url = StringUtil.replace(url, domain, hosts.get(domain),
						true);
				break;
			}
		}

		// No domain matched, so the URL is used unchanged.
		if (StringUtil.isEmpty(this.url)) {
			this.url = url;
		}

		// Any exception here is ignored and the URL keeps its unencoded form.
		try {
			// 对url中的特殊字符进行编码
			this.url = StringUtils.replaceEach(this.url, encodeChars,
					encodedChars);
		} catch (Exception e) {
		}

		this.url = StringUtil.encodeChineseUrl(this.url);

		// Defaults of 5 s to connect and 30 s to read; callers may override them after the factory
		// returns.
		setConnectTimeOut(5);
		setReadTimeOut(30);
	}

	/**
	 * Returns null when construction throws, so callers must check before use. The Connection:
	 * close header asks the server not to keep the socket open.
	 */
	public static HttpSender getInstancePost(String url) {
		HttpSender result = null;
		try {
			result = new HttpSender(url);
			result.method = new CharsetPostMethod(result.url);

			result.method.addRequestHeader("Connection", "close");

		} catch (Exception e) {
			LogWriter.error("getInstancePost error", e);
		}
		return result;
	}

	/**
	 * Same as getInstancePost, but builds a GetMethod, so the POST-only methods cannot be used on
	 * it.
	 */
	public static HttpSender getInstanceGet(String url) {
		HttpSender result = null;
		try {

			result = new HttpSender(url);
			result.method = new GetMethod(result.url);

			result.method.addRequestHeader("Connection", "close");
		} catch (Exception e) {
			LogWriter.error("getInstanceGet error", e);
		}
		return result;
	}

	/**
	 * 设置允许redirect跳转
	 */
	public void setAllowedRedirect(boolean allowed) {
		method.setFollowRedirects(allowed);

	}

	/**
	 * 添加参数
	 */
	public void addParam(String name, String value) {
		// Empty names are dropped. On a GET instance the non-multipart branch throws
		// ClassCastException, which is not caught here.
		if (StringUtil.isEmpty(name)) {
			return;
		}
		if (multipart) {
			try {
				parts.add(new StringPart(name, value));
			} catch (Exception e) {
				LogWriter.error("addParam error", e);
			}
		} else {
			((PostMethod) method).addParameter(name, value);
		}
	}

	/**
	 * File names are sent in UTF-8 unless the three-argument overload is used.
	 */
	public void addFile(String name, File file) {
		addFile(name, file, "utf-8");
	}

	// 增加文件上传参数
	public void addFile(String name, File file, String charset) {
		if (StringUtil.isEmpty(name)) {
			return;
		}
		try {
			// A missing file makes the part constructor throw FileNotFoundException. It is logged,
			// and then neither the part is added nor multipart mode switched on.
			parts.add(new CustomFilePart(name, file, charset));
			uploadMode();
		} catch (Exception e) {
			LogWriter.error("addFile error", e);
		}
	}

	/**
	 * POST only; in multipart mode execute replaces this entity with the multipart one.
	 */
	public void setRequestBody(RequestEntity requestBody) {
		((PostMethod) method).setRequestEntity(requestBody);
	}

	/**
	 * Returns this so calls can be chained.
	 */
	public HttpSender uploadMode() {
		multipart = true;

		return this;
	}

	/**
	 * 已经过时，请用setConnectTimeOut和setReadTimeOut替换
	 */
	@Deprecated
	public void setTimeOut(int second) {
		// Sets only the connect timeout; the read timeout keeps its value.
		setConnectTimeOut(second);
	}

	/**
	 * 连接超时
	 * 
	 * @param second 单位为秒
	 */
	public void setConnectTimeOut(int second) {
		// Seconds become milliseconds, e.g. 5 gives 5000. This sets both the wait for a connection
		// from the manager and the socket connect timeout.
		client.getParams().setConnectionManagerTimeout(second * 1000);
		client.getHttpConnectionManager().getParams()
				.setConnectionTimeout(second * 1000);
	}

	/**
	 * 读取超时，即等待服务端响应的时间
	 * 
	 * @param second 单位为秒
	 */
	public void setReadTimeOut(int second) {
		// Socket read timeout in milliseconds, the longest wait for data from the server.
		client.getHttpConnectionManager().getParams()
				.setSoTimeout(second * 1000);

	}

	/**
	 * Returns true only for status 200 after the not-found check. Exceptions are logged and give
	 * false, leaving code at its previous value.
	 */
	public boolean execute() {
		boolean result = false;

		try {
			LogWriter.info("begin http excute:" + url);
			// Parts are collected until now so that params and files added in any order go into
			// one entity.
			if (multipart) {
				Part[] pas = null;
				if (parts.size() > 0) {
					pas = new Part[parts.size()];
					parts.toArray(pas);
				}
				((PostMethod) method).setRequestEntity(new MultipartRequestEntity(
						pas, method.getParams()));
			}
			code = client.executeMethod(method);
			LogWriter.info("end http excute:" + url);
			// The request path and the Location header are both compared with every not-found
			// fragment.
			String path = method.getPath();
			String location = getHeaderValue("Location");

			// Example: with "/404.html" registered, a 200 response whose path is "/site/404.html"
			// gets code 404, so execute returns false.
			if (CollectionUtils.isNotEmpty(notFoundPages)) {
				for (String notPage : notFoundPages) {
					if (StringUtil.contains(path, notPage)
							|| StringUtil.contains(location, notPage)) {
						code = 404;
						LogWriter.warn(url + " redirected to 404, path is "
								+ path + ",notFindPage is " + notPage);
						break;
					}
				}
			}
			// Any other 2xx also counts as failure, and responseInfo is built only here.
			if (code == 200) {
				result = true;
				responseInfo = getResponseInfo();
			}

		} catch (Exception e) {
			LogWriter.error("http execute error:" + url, e);
		}

		return result;
	}

	/**
	 * 设置获取的结果的编码
	 */
	public void setResultCharset(String resultCharset) {
		this.resultCharset = resultCharset;
	}

	/**
	 * 是否开启自动检查编码，默认开启
	 */
	public void setAutoCheckCharset(boolean autoCheckCharset) {
		this.autoCheckCharset = autoCheckCharset;
	}

	public int getCode() {
		return code;
	}

	/**
	 * Expects execute to have returned true; otherwise responseInfo is null and the resulting
	 * exception is logged. In that case the previous result, initially null, is returned.
	 */
	public String getResult() {
		InputStream is = null;

		try {
			LogWriter.info("begin http getResult:" + url);
			// httpclient reports ISO-8859-1 when the Content-Type header names no charset, which
			// is what triggers the re-decode below.
			String charset = ((HttpMethodBase) method).getResponseCharSet();
			if (StringUtil
					.equalsIgnoreCase("gzip", responseInfo.getEncoding())) {
				is = method.getResponseBodyAsStream();
				// Gzip bodies are inflated before decoding, since getResponseBodyAsString would
				// return compressed bytes.
				GZIPInputStream gz = new GZIPInputStream(
						method.getResponseBodyAsStream());
				// Decompressed bytes are read with the response charset; when that is ISO-8859-1 the
				// byte-preserving re-decode below gives the original bytes back.
				result = IOUtils.toString(new InputStreamReader(gz,
						charset));
			} else {
				result = ((HttpMethodBase) method).getResponseBodyAsString();
			}

			// ISO-8859-1 maps each byte to one char, so getBytes("ISO-8859-1") recovers the raw
			// bytes for decoding with the right charset. parseHtmlCharset never returns empty, so
			// charset2 is always set here. The else branch therefore runs only when charset2
			// equals resultCharset, ignoring case.
			if (StringUtil.equals(charset, "ISO-8859-1") && autoCheckCharset) {
				String charset2 = findMetaCharset();
				LogWriter.info("get charset from content type:" +charset2);
				if (StringUtil.isEmpty(charset2)) {
					charset2 = parseHtmlCharset(result);
					LogWriter.info("get charset from byte:" +charset2);
				}
				LogWriter.info("end http getResult:" + url + ";charset=" + charset2);
				if (StringUtil.isNotEmpty(charset2)
						&& !charset2.equalsIgnoreCase(resultCharset)) {
					result = new String(result.getBytes("ISO-8859-1"), charset2);
				} else {
					result = new String(result.getBytes("ISO-8859-1"),
							resultCharset);
				}

			}

		} catch (Exception e) {
			LogWriter.error("getResult error", e);
		} finally {
			// Closes the stream opened for the gzip case.
			if (is != null) {
				IOUtils.closeQuietly(is);
			}
		}
		return result;
	}

	/**
	 * Scans meta tags in document order. A tag's charset attribute wins; otherwise its content
	 * attribute is matched with charsetPattern. Example: content="text/html; charset=gb2312" gives
	 * "gb2312". With no hit it returns null or an empty string.
	 */
	private String findMetaCharset() {
		String resultCharset = null;
		if (StringUtil.isNotEmpty(result)) {
			Document doc = Jsoup.parse(result);
			Elements eles = doc.select("meta");
			for (Element ele : eles) {
				resultCharset = ele.attr("charset");
				if (!StringUtil.isEmpty(resultCharset)) {
					return resultCharset;
				}
				String charset = ele.attr("content");
				if (StringUtil.isNotEmpty(charset)) {
					Matcher m = charsetPattern.matcher(charset);
					if (m.find()) {
						return m.group(1);
					}
				}
			}
			return resultCharset;
		} else {
			return resultCharset;
		}
	}

	/**
	 * Returns the raw stream without gzip inflation; read it before close releases the connection.
	 */
	public InputStream getInputStream() {
		InputStream is = null;

		try {
			LogWriter.info("begin http getInputStream:" + url);
			is = method.getResponseBodyAsStream();
			LogWriter.info("end http getInputStream:" + url);
		} catch (Exception e) {
			LogWriter.error("getInputStream error", e);
		}

		return is;
	}

	/**
	 * Buffers the whole raw body in memory; gzip is not undone here.
	 */
	public byte[] getByte() {
		byte[] bytes = null;
		try {
			LogWriter.info("begin http getByte:" + url);
			bytes = method.getResponseBody();
			LogWriter.info("end http getByte:" + url);
		} catch (Exception e) {
			LogWriter.error("getInputStream error", e);
		}
		return bytes;
	}

	/**
	 * The cookie domain is the host of the request URI, which is the IP when a host rewrite was
	 * applied. If the URI cannot be read, the cookie is still added, without a domain.
	 */
	public void addCookie(String name, String value) {
		if (StringUtil.isEmpty(name)) {
			return;
		}
		Cookie cookie = new Cookie();
		cookie.setName(name);
		cookie.setValue(value);
		// commons-httpclient 只发送带domain和path的cookie：domain取请求地址的主机，path为根
		try {
			cookie.setDomain(method.getURI().getHost());
		} catch (URIException e) {
			LogWriter.error("addCookie error", e);
		}
		cookie.setPath("/");
		client.getState().addCookie(cookie);
	}

	/**
	 * Returns every cookie in the client state, including ones the server set during execute.
	 */
	public Cookie[] getCookies() {
		return client.getState().getCookies();
	}

	public void addHeader(String name, String value) {
		if (StringUtil.isEmpty(name)) {
			return;
		}
		method.addRequestHeader(name, value);
	}

	/**
	 * 获取最后次请求，返回中的headerValue
	 */
	public String getHeaderValue(String name) {
		// Reads the response headers of the last execute; null for an empty name or a missing
		// header.
		String result = null;
		if (StringUtil.isEmpty(name)) {
			return result;
		}
		Header header = method.getResponseHeader(name);
		if (header != null) {
			result = header.getValue();
		}
		return result;
	}

	/**
	 * 系统获取最后次请求，返回中的所有headerValue
	 */
	public Map<String, String> getHeaders() {
		// Returns null when there are no headers; a repeated header name keeps its last value.
		Header[] hds = method.getResponseHeaders();
		Map<String, String> result = null;

		if (ArrayUtils.isEmpty(hds)) {
			return result;
		}
		result = new HashMap<String, String>();
		for (Header hd : hds) {
			result.put(hd.getName(), hd.getValue());
		}

		return result;
	}
	
	/**
	 * 获取服务器相应对象信息
	 */
	public ResponseInfo getResponseInfo() {
		// Computed at most once per instance and only after a 200; otherwise it returns the
		// current value, which can be null.
		if (code == 200 && responseInfo == null) {
			responseInfo = new ResponseInfo();
			String temp = getHeaderValue("last-modified");
			if (temp != null) {
				// The header date is reparsed and stored as "yyyy-MM-dd HH:mm:ss".
				responseInfo
						.setLastModify(DateUtil.dateToString(
								new Date(Date.parse(temp)),
								"yyyy-MM-dd HH:mm:ss"));
			}

			temp = getHeaderValue("content-type");

			if (temp != null) {
				// Example: "Text/HTML; Charset=UTF-8" is lowercased per piece. "text/html" sets
				// the content type, and " charset=utf-8" loses its whitespace and prefix, giving
				// "utf-8".
				String tempArr[] = StringUtil.split(temp, ";");
				for (String t : tempArr) {
					t = t.toLowerCase();
					if (t.contains("/")) {
						responseInfo.setContentType(t.trim());
					}
					if (t.contains("charset")) {
						String temp2 = StringUtils.deleteWhitespace(t);
						responseInfo.setCharset(StringUtil.removeString(temp2,
								"charset="));
					}
				}

			}
			
			temp = this.getHeaderValue("Content-Disposition");

			// The file name is extracted only when the header mentions attachment or filename.
			if (temp != null
					&& (StringUtil.contains(temp.toLowerCase(), "attachment") || StringUtil
							.contains(temp.toLowerCase(), "filename"))) {
				// 只使用第一个匹配上的文件名规则
				for (Pattern p : fileNamePatterns) {
					Matcher m = p.matcher(temp);
					if (m.find()) {
						String fileName = m.group(1);
						fileName = StringUtil.decoder(fileName);

						if (StringUtil.isNotEmpty(fileName)) {
							responseInfo.setDownloadName(fileName);
						}
						break;
					}

				}

			}

			responseInfo.setEncoding(getHeaderValue("content-encoding"));
			responseInfo.setSize(NumberUtil.getLong(getHeaderValue("content-length")));
			
		}
		return responseInfo;
	}

	/**
	 * Aborting before release discards any unread body, so read results first. Shutting down the
	 * manager makes the instance unusable afterwards.
	 */
	public void close() {
		try {
			if (method != null) {
				method.abort();
				method.releaseConnection();
			}
			if (client != null
					&& client.getHttpConnectionManager() instanceof SimpleHttpConnectionManager) {

				((SimpleHttpConnectionManager) client
						.getHttpConnectionManager()).shutdown();
			}
		} catch (Exception e) {
			LogWriter.error("close error", e);
		}

	}

	/**
	 * 获取Url的header中的信息
	 */
	public static ResponseInfo getResponseInfo(String url) {
		return getResponseInfo(url, true);
	}

	/**
	 * 获取Url的header中的信息
	 * 
	 * @param redirect 是否允许跳转
	 */
	public static ResponseInfo getResponseInfo(String url, boolean redirect) {
		return getResponseInfo(url, redirect, 5);
	}

	/**
	 * 获取Url的header中的信息
	 * 
	 * @param redirect 是否允许跳转
	 * @param timeout 单位秒，默认5秒
	 */
	public static ResponseInfo getResponseInfo(String url, boolean redirect,
			int timeout) {
		// A timeout of 0 or less keeps the 5-second connect default. The body is never read; the
		// result is null unless the status was 200.
		HttpSender client = getInstanceGet(url);
		if (timeout > 0) {
			client.setConnectTimeOut(timeout);
		}
		client.setAllowedRedirect(redirect);
		client.execute();
		ResponseInfo result = client.getResponseInfo();
		client.close();
		return result;
	}
	
	/**
	 * 设置请求输出编码和提交编码
	 */
	public void setRequestCharset(String charset) {
		// Takes effect only on POST instances; on GET the call does nothing.
		if (StringUtil.isNotEmpty(charset)
				&& method instanceof CharsetPostMethod) {
			((CharsetPostMethod) method).setRequestCharSet(charset);
			setHttpElementCharset(charset);
		}
	}

	/**
	 * 设置访问对方的输出编码
	 */
	public void setHttpElementCharset(String charset) {
		// Charset httpclient uses for HTTP elements such as headers.
		client.getParams().setHttpElementCharset(charset);
	}

	/**
	 * Header summary for one response. Fields not present in the headers keep their defaults: an
	 * empty contentType and null strings.
	 */
	public static class ResponseInfo {
		private String contentType = "";
		private String lastModify = null;

		private long size = 0;
		private String encoding = null;
		private String charset = null;
		private String downloadName = null;

		public String getContentType() {
			return contentType;
		}

		public void setContentType(String contentType) {
			this.contentType = contentType;
		}

		public String getLastModify() {
			return lastModify;
		}

		public void setLastModify(String lastModify) {
			this.lastModify = lastModify;
		}

		public long getSize() {
			return size;
		}

		public void setSize(long size) {
			this.size = size;
		}

		public String getEncoding() {
			return encoding;
		}

		public void setEncoding(String encoding) {
			this.encoding = encoding;
		}

		public String getCharset() {
			return charset;
		}

		public void setCharset(String charset) {
			this.charset = charset;
		}

		public String getDownloadName() {
			return downloadName;
		}

		public void setDownloadName(String downloadName) {
			this.downloadName = downloadName;
		}

		@Override
		public String toString() {
			return JsonUtil.objectToString(this);
		}
	}

	/**
	 * Observer passed to nsDetector; charset holds the last value the detector reported, or null
	 * if it never reported.
	 */
	public static class ParseCharset implements nsICharsetDetectionObserver {

		private String charset;

		/**
		 * 功能：编码检查的结果处理数据方法
		 */
		public void Notify(String charset) {
			// 自动赋值给属性
			this.charset = charset;
		}

		/**
		 * 功能：返回检测内容的编码
		 */
		public String getCharset() {
			return this.charset;
		}
	}
	
	/**
	 *  字符集设置的post method
	 */
	private static class CharsetPostMethod extends PostMethod {

		/**
		 * Overrides getRequestCharSet so that the charset set through setRequestCharset is the one
		 * httpclient reads for this POST.
		 */
		private String charset = "utf-8";

		public CharsetPostMethod(String url) {
			super(url);
		}

		public String getRequestCharSet() {
			return charset;
		}

		public void setRequestCharSet(String charset) {
			this.charset = charset;
		}
	}


	/**
	 * Turns the text back into bytes with ISO-8859-1, which matches how getResult obtained it, and
	 * feeds them to the detector in 1024-byte chunks. Any failure or missing result yields
	 * "utf-8".
	 */
	public String parseHtmlCharset(String html) {
		String charset = "utf-8";
		BufferedInputStream bis = null;
		try {
			nsDetector det = new nsDetector(0);
			ParseCharset observer = new ParseCharset();
			det.Init(observer);
			bis = new BufferedInputStream(new ByteArrayInputStream(html.getBytes("iso-8859-1")));

			byte[] buf = new byte[1024];
			int len;
			boolean done = false;
			boolean isAscii = true;

			while ((len = bis.read(buf, 0, buf.length)) != -1) {

				// Chunks are checked for ASCII until the first non-ASCII one; only that chunk and
				// later ones go to DoIt, and feeding stops once DoIt reports done. If every chunk
				// is ASCII, the detector gets no data.
				if (isAscii) {
					isAscii = det.isAscii(buf, len);
				}

				if (!isAscii) {
					if (!done) {
						done = det.DoIt(buf, len, false);
					}
				}
			}
			det.DataEnd();

			charset = observer.getCharset();
			// Guarantees a non-empty charset, which getResult depends on.
			if (charset == null || charset.trim().length() == 0) {
				charset = "utf-8";
			}

		} catch (Exception e) {
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
				}
			}
		}
		return charset;
	}

	/**
	 * Rewrites the disposition header so the file name is encoded in the chosen charset while the
	 * field name stays ASCII. Example: a file name with Chinese characters and charset utf-8 is
	 * sent as UTF-8 bytes in quotes.
	 */
	public class CustomFilePart extends FilePart {
        private String charset = "utf-8";

        public CustomFilePart(String name, File file, String charset) throws FileNotFoundException {
            super(name, file);
            this.charset = charset;
        }

        @Override
        protected void sendDispositionHeader(OutputStream out) throws IOException {
            out.write(CONTENT_DISPOSITION_BYTES);
            out.write(QUOTE_BYTES);
            out.write(EncodingUtil.getAsciiBytes(getName()));
            out.write(QUOTE_BYTES);
            // When the source has no file name, the filename attribute is left out entirely.
            String filename = this.getSource().getFileName();
            if (filename != null) {
                out.write(EncodingUtil.getAsciiBytes("; filename="));
                out.write(QUOTE_BYTES);
                out.write(EncodingUtil.getBytes(filename, charset));
                out.write(QUOTE_BYTES);
            }
        }
    }

	/**
	 * 代理请求的host
	 */
	public static String getProxyHost() {
		// Set only by init from the config file; the constructor reads it for every new instance.
		return proxyHost;
	}

	/**
	 * 代理请求的端口号
	 */
	public static Integer getProxyPort() {
		return proxyPort;
	}
	/**
	 * 代理请求的协议
	 */
	public static String getProxyProtocol(){
		// Stored from the config file, but only host and port are passed to the client.
		return proxyProtocol;
	}
}
