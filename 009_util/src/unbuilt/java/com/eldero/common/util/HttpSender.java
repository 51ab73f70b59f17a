/*
 * Wraps Apache HttpClient in a one-shot request object. A static factory builds an instance for
 * GET, POST, HEAD, PUT or DELETE, and the caller then adds parameters, files, headers, cookies and
 * timeouts. The caller calls execute, reads the body, headers or a ResponseInfo summary, and
 * finally calls close. Class loading runs init, which reads HttpSenderProperties for pool sizes,
 * host-to-IP rewrites, pages treated as 404 and a proxy, then builds one shared pooled client and,
 * when the gmssl switch is on, registers the GM providers. The URL is rewritten once in the
 * constructor, the request entity is assembled only inside execute, and every response reader
 * depends on the response that execute stores.
 */
package com.eldero.common.util;

import cn.gmssl.jce.provider.GMJCE;

import com.eldero.boot.autoconfiguration.HttpSenderProperties;
import com.eldero.boot.autoconfiguration.HttpSenderProperties.HostElement;
import com.eldero.boot.autoconfiguration.HttpSenderProperties.HttpsenderProxy;
import com.eldero.common.BaseInfo;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;
import com.eldero.common.util.log.ThreadLocalHolder;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Provider;
import java.security.Security;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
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

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.NoopHostnameVerifier;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.ssl.SSLContexts;
import org.apache.http.ssl.TrustStrategy;
import org.apache.http.util.EntityUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.mozilla.intl.chardet.nsDetector;
import org.mozilla.intl.chardet.nsICharsetDetectionObserver;
import org.mozilla.intl.chardet.nsPSMDetector;

/**
 * Instance fields have no locking and are overwritten by each execute, so one instance serves one
 * exchange at a time; the static maps, proxy and pool settings are shared by every instance.
 */
public class HttpSender implements Closeable{
	private static Log logger = LogFactory.getInstance(HttpSender.class);
	private static String userAgent="Mozilla/5.0 (Windows NT 10.0; Win64; x64; rv:98.0) Gecko/20100101 Firefox/98.0";
	//线程安全
	private static CloseableHttpClient defaultHttpClient=null;
	/**
	 * Client used by execute: either the shared defaultHttpClient or a per-instance client built
	 * around a caller's socket factory.
	 */
	private CloseableHttpClient httpClient=null;
	/**
	 * Created by the getInstance and new...Sender factories right after construction; the setters
	 * and execute all dereference it.
	 */
	private HttpRequestBase request;
	private String url;
	/**
	 * Taken from the response in execute, and forced to 404 when the Location header contains a
	 * configured not-found page.
	 */
	private int statusCode;//状态码
	/**
	 * Switched on by any uploadMode variant or file add; execute then sends a multipart body
	 * instead of a URL-encoded form.
	 */
	private boolean uploadMode=false;
	/**
	 * Last exception caught by execute, getResult, getInputStream or getByte; it is never cleared,
	 * so a later success leaves an earlier failure visible.
	 */
	private Exception exception;
	//请求参数
	private List<NameValuePair> params=new ArrayList<NameValuePair>();
	/**
	 * Built in the constructor and replaced wholesale by each setter through RequestConfig.copy,
	 * because RequestConfig is immutable; it is attached to the request only inside execute.
	 */
	private RequestConfig requestConfig=null;
	//执行结果
	private String result;
	//结果编码：默认为utf-8
	private String resultCharset="utf-8";
	//是否需要根据网页内容解析编码,默认是true，如果设置了resultCharset，则需要设置autoCheckCharset为false
	private boolean autoCheckCharset = true;
	
	//域名与ip映射关系
	private static Map<String, String> hosts = new HashMap<String, String>();
	//404页面集合
	private static Set<String> notFoundPages = new HashSet<String>();
	//页面编码
    private static Pattern charsetPattern = Pattern.compile(".*charset=([^;]*).*");
    //url需转义字符
    private static String []escapeChars = new String[]{"{","}",",","-","_","$","^","*","+","\\",";","\"","\'"};
    /**
     * Filled by init from escapeChars, index by index; both arrays must keep the same length
     * because replaceEach pairs them by position.
     */
    private static String []escapedChars = null;
    //文件名正则表达式
    private static List<Pattern> filenamePatterns = new ArrayList<Pattern>();
	
    /**
     * Cached summary of the last successful response; execute fills it for status 200 or 201, and
     * getResult checks its encoding for gzip.
     */
    private ResponseInfo responseInfo = null;
    
    //代理host
    private static String proxyHost = null;
    //代理端口
    private static Integer proxyPort = null;
    //代理协议
    private static String proxyProtocol = null;
    //multipartBuilder
    private MultipartEntityBuilder multipartBuilder = null;
    /**
     * Stored by execute and read by every getter; a response entity is streamed, so only one of
     * getResult, getByte or getInputStream can read the body per exchange.
     */
    private CloseableHttpResponse response = null;
    /**
     * Passed through a fresh HttpClientContext on every execute, so cookies added here are sent
     * and cookies set by the server land here, even on the shared client.
     */
    private CookieStore cookieStore = new BasicCookieStore();
    
    // 设置连接总数,默认1000
 	private static Integer maxTotal = 1000;
 	// 单个路由的最大连接数,默认200
 	private static Integer maxPerRoute = 200;
    
	static{
		// init runs first so that configured pool sizes are in place before the shared client is
		// built in finally; the shared client is built even when init throws.
		try {
			init();
		} catch (Exception e) {
			logger.error("init HttpSender error",e);
		}finally{
			// If createTrustAllSocketFactory fails it returns null, and createConnectionManager
			// then falls back to the library's default SSL socket factory.
			defaultHttpClient=createHttpClient(createTrustAllSocketFactory());
			//添加安全协议
			HttpSenderProperties httpSenderProperties = SpringUtil.getBean(HttpSenderProperties.class);
			if(httpSenderProperties != null && httpSenderProperties.isGmsslEnable()) {
				logger.info("gmssl enabled");
				// Positions 1 and 2 put these providers ahead of the JDK ones, so lookups that
				// name no provider try them first; insertProviderAt returns -1 and changes nothing
				// if a provider of that name is already installed.
				Security.insertProviderAt(new GMJCE(), 1);
				try {
					// The JSSE provider is loaded reflectively by class name; on failure only a
					// message is logged and the provider stays absent, so the GMSSL context
					// builders below cannot find GMJSSE.
					Security.insertProviderAt((Provider) Class.forName("cn.gmssl.jsse.provider.GMJSSE").getDeclaredConstructor().newInstance(), 2);
				} catch (Exception e) {
					logger.error("security insert provider error");
				}
			}
		}
	}
	
	/**
	 * Public and not idempotent: a second call appends the two filename patterns again and merges
	 * configuration into the existing host and not-found collections instead of replacing them.
	 */
	public static void init(){
		//文件名匹配
		filenamePatterns.add(Pattern.compile("filename=\"(\\S+)\"",Pattern.CASE_INSENSITIVE));
		// Tried after the quoted form, so filename="report.pdf" is captured by the first pattern
		// without its quotes, while filename=report.pdf matches only this one.
		filenamePatterns.add(Pattern.compile("filename=(\\S+)",Pattern.CASE_INSENSITIVE));
		//加载配置 
		if(BaseInfo.getInstance().isPrepared()){
			HttpSenderProperties httpSenderProperties = SpringUtil.getBean(HttpSenderProperties.class);
			if(httpSenderProperties.getMaxTotal() != null) {
				maxTotal = httpSenderProperties.getMaxTotal();
			}
			if(httpSenderProperties.getMaxPerRoute() != null) {
				maxPerRoute = httpSenderProperties.getMaxPerRoute();
			}
			List<HostElement> hostElements = httpSenderProperties.getHosts();
			if(CollectionUtils.isNotEmpty(hostElements)) {
				// Entries missing either ip or domain are skipped; a repeated domain keeps the
				// last ip listed.
				hostElements.forEach(hostElement->{
					String ip = hostElement.getIp();
					String domain = hostElement.getDomain();
					if(!StringUtil.isEmpty(ip) && !StringUtil.isEmpty(domain)) {
						hosts.put(domain, ip);
					}
				});
			}
			List<String> notfounds = httpSenderProperties.getNotfounds();
			if(CollectionUtils.isNotEmpty(notfounds)) {
				notFoundPages.addAll(notfounds);
			}
			//代理
			HttpsenderProxy httpsenderProxy = httpSenderProperties.getProxy();
			if(httpsenderProxy != null) {
				String host = httpsenderProxy.getHost();
				// The port is turned into a string and kept only if numeric, so 8080 becomes the
				// Integer 8080, while a non-numeric value leaves proxyPort null and the
				// constructor then sets no proxy.
				String port = StringUtil.getString(httpsenderProxy.getPort());
				String protocol = httpsenderProxy.getProtocol();
				if(StringUtil.isNotEmpty(host)) {
					proxyHost = host;
				}
				if(StringUtil.isNotEmpty(port) && NumberUtil.isNumeric(port)) {
					proxyPort = NumberUtil.getInt(port);
				}
				if(StringUtil.isNotEmpty(protocol)) {
					proxyProtocol = protocol;
				}
			}

		}		
		//特殊字符编码
		escapedChars = new String[escapeChars.length];
		// Runs whether or not configuration was loaded, so escapedChars is ready for the
		// constructor; each entry is StringUtil.encoder applied to the escapeChars entry at the
		// same index.
		for(int j=0;j<escapeChars.length;j++){
			escapedChars[j] = StringUtil.encoder(escapeChars[j]);
		}
	}

	// 创建国密https上下文
	private static SSLContext createGmSslContext() throws NoSuchAlgorithmException, KeyManagementException, NoSuchProviderException {
		// Needs the GMJSSE provider that the static block registers; without it getInstance throws
		// NoSuchProviderException.
		SSLContext sslcontext = SSLContext.getInstance("GMSSLv1.1", "GMJSSE");
		// 忽略证书的信任认证
		TrustManager trustManager = new GmHttpsTrustManager();
		// No key managers are passed, so the client presents no certificate; a null SecureRandom
		// leaves the random source to the provider.
		sslcontext.init(null, new TrustManager[] { trustManager }, null);
		return sslcontext;
	}

	// 创建国密双证书https上下文
	private static SSLContext createKeyStoreGmSslContext(KeyStore keyStore, String certPassword) throws Exception {
		// Uses the same protocol and trust manager as createGmSslContext, but adds key managers
		// built from keyStore so the client can present its own certificates.
		SSLContext sslcontext = SSLContext.getInstance("GMSSLv1.1", "GMJSSE");
		// 忽略证书的信任认证
		TrustManager trustManager = new GmHttpsTrustManager();
		// 初始化 KeyManagerFactory 请使用sun公司实现
		javax.net.ssl.KeyManager[] kms = null;
		// 如果PFX证书
		if (keyStore != null) {
			// Key managers exist only for a non-null keyStore; certPassword must then be non-null
			// because toCharArray is called on it, and it must also unlock the private keys.
			KeyManagerFactory keyManagerFactory = KeyManagerFactory.getInstance("SunX509");
			keyManagerFactory.init(keyStore, certPassword.toCharArray());
			kms = keyManagerFactory.getKeyManagers();
		}
		sslcontext.init(kms, new TrustManager[] { trustManager }, null);
		return sslcontext;
	}

	/**
	 * Restricts the handshake to protocol GMSSLv1.1 and the single cipher suite ECC_SM4_CBC_SM3
	 * and skips hostname matching; any failure is rethrown as a plain Exception carrying a fixed
	 * message.
	 */
	public static SSLConnectionSocketFactory createGmSSlConnectionSocketFactory() throws Exception {
		SSLConnectionSocketFactory socketFactory = null;
		try {
			SSLContext sslcontext = createGmSslContext();
			socketFactory = new SSLConnectionSocketFactory(sslcontext, new String[] { "GMSSLv1.1" },
					new String[] { "ECC_SM4_CBC_SM3" }, NoopHostnameVerifier.INSTANCE);
		} catch (Exception e) {
			throw new Exception("create gmssl context error, init gmssl scoket factory error.");
		}
		return socketFactory;
	}

	// 创建国密双证书https
	public static SSLConnectionSocketFactory createDoubleCertificateGmSSlConnectionSocketFactory(String pfxPath,String keyStorePass) throws Exception {
		SSLConnectionSocketFactory socketFactory = null;
		try {
			//实例化密钥库
			KeyStore keyStore;
			// try-with-resources closes the PKCS12 file once the store is loaded and the factory
			// built; the same keyStorePass opens both the store and its keys.
			try(InputStream pfxInput = new FileInputStream(pfxPath)){
				// The store is read through the GMJCE provider, which must already be installed.
				keyStore = KeyStore.getInstance("PKCS12", "GMJCE");
				keyStore.load(pfxInput, keyStorePass.toCharArray());
				//信任库
				SSLContext sslContext = createKeyStoreGmSslContext(keyStore,keyStorePass);
				socketFactory = new SSLConnectionSocketFactory(sslContext, new String[] { "GMSSLv1.1" },
						new String[] { "ECC_SM4_CBC_SM3" }, NoopHostnameVerifier.INSTANCE);
			}
		} catch (Exception e) {
			throw new Exception("create gmssl context error, init gmssl scoket factory error.");
		}
		return socketFactory;

	}
	
	/**
	 * Errors are printed and null is returned; the static block passes that null on to
	 * createConnectionManager.
	 */
	private static SSLConnectionSocketFactory createTrustAllSocketFactory(){
		SSLConnectionSocketFactory socketFactory=null;
		try {
			SSLContext sslcontext = SSLContexts.custom().loadTrustMaterial(new TrustStrategy() {
			    @Override
			    public boolean isTrusted(X509Certificate[] chain,String authType) throws CertificateException {
			        // 直接信任所有的证书 
			        return true;
			    }
			}).build();
			// This init call replaces the trust material the builder configured above, so
			// HttpsTrustManager and a fresh SecureRandom are what the context finally uses.
			sslcontext.init(null, new X509TrustManager[]{ new HttpsTrustManager() }, new java.security.SecureRandom());
			socketFactory = new SSLConnectionSocketFactory(sslcontext, NoopHostnameVerifier.INSTANCE);		
		} catch (Exception e) {
			e.printStackTrace();
		}
		return socketFactory;
	}
	
	/**
	 * 创建管理器
	 * @param socketFactory
	 * @return
	 */
	public static PoolingHttpClientConnectionManager createConnectionManager(SSLConnectionSocketFactory socketFactory){
		// Plain sockets serve http; https uses the given factory or, when it is null, the
		// library's default SSL socket factory.
		Registry<ConnectionSocketFactory> sfr = RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.getSocketFactory()).register("https", socketFactory==null?SSLConnectionSocketFactory.getSocketFactory():socketFactory).build();  
		PoolingHttpClientConnectionManager connManager= new PoolingHttpClientConnectionManager(sfr);  
		// The limits are read when the manager is built, so a manager keeps the values that
		// maxTotal and maxPerRoute held at that moment.
		connManager.setMaxTotal(maxTotal);
		connManager.setDefaultMaxPerRoute(maxPerRoute);
		return connManager;
	}
	
	/**
	 * 创建closeableHttpClient
	 * @param socketFactory
	 * @return
	 */
	private static CloseableHttpClient createHttpClient(SSLConnectionSocketFactory socketFactory){
		PoolingHttpClientConnectionManager cm=createConnectionManager(socketFactory);
		// Builds only the shared client, and unlike the per-instance client in the constructor it
		// sets no default cookie store, relying on the context cookie store that execute supplies.
		return HttpClientBuilder.create().setConnectionManager(cm).build();
	}
	
	/**
	 * Returns the live static map, so changes made through it affect URL rewriting for every later
	 * instance.
	 */
	public static Map<String, String> getHosts() {
		return hosts;
	}

	public static Set<String> getNotFoundPages() {
		return notFoundPages;
	}

	/**
	 * Private: instances come only from the factory methods, which also create the request object.
	 */
	private HttpSender(String path,SSLConnectionSocketFactory socketFactory) {
		RequestConfig.Builder requestConfigBuilder=RequestConfig.custom();
		//redirect最大次数
		requestConfigBuilder.setMaxRedirects(10);
		//是否允许循环重定向
		requestConfigBuilder.setCircularRedirectsAllowed(true);
		//connection timeout 5秒
		requestConfigBuilder.setConnectTimeout(5000);
		//socket timeout 30秒
		requestConfigBuilder.setSocketTimeout(30000);
		// A null factory shares the static client and its pool; a non-null factory builds a new
		// pool and client for this instance alone.
		if(socketFactory==null){
			this.httpClient=defaultHttpClient;
			logger.debug("use default HttpClient");
		}else{
			PoolingHttpClientConnectionManager cm=createConnectionManager(socketFactory);
			this.httpClient=HttpClientBuilder.create().setConnectionManager(cm).setDefaultCookieStore(cookieStore).build();	
			logger.debug("use cus HttpClient");
		}
		// A proxy is set only when both host and port are known; without a protocol, HttpHost uses
		// its default http scheme.
		if(StringUtil.isNotEmpty(proxyHost) && proxyPort != null && StringUtil.isNotEmpty(proxyProtocol)){
			requestConfigBuilder.setProxy(new HttpHost(proxyHost, proxyPort, proxyProtocol));
		} else if (StringUtil.isNotEmpty(proxyHost) && proxyPort != null) {
			requestConfigBuilder.setProxy(new HttpHost(proxyHost, proxyPort));
		}
		
		this.requestConfig=requestConfigBuilder.build();
		//域名地址替换为ip
		Iterator<String> iterator = hosts.keySet().iterator(); 
		// Rewrites only the first configured domain found in the path; HashMap iteration order is
		// unspecified, so if two configured domains both occur in a path, which one is rewritten
		// is not fixed.
		while(iterator.hasNext()){
			String key = iterator.next();
			if(StringUtil.contains(path, key)){
				this.url=StringUtil.replace(path, key, hosts.get(key), true);
				break;
			}
		}
		//未匹配到域名时使用原地址
		if(StringUtil.isEmpty(this.url)){
			// url is still null here when no domain matched, so the path is used unchanged.
			this.url=path;
		}
		// Non-ASCII parts are encoded first, then each character in escapeChars is replaced by its
		// encoded form; if replaceEach throws, the URL keeps the result of the previous step.
		this.url=StringUtil.encodeChineseUrl(this.url);
		try {
			this.url=StringUtils.replaceEach(this.url, escapeChars, escapedChars);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * 
	 * getInstancePost(根据url构造一个POST请求Sender,不验证安全证书).
	 * 
	 * @param path
	 * @return
	 */
	public static HttpSender getInstancePost(String path){
		// Delegates with a null factory, so the request runs on the shared client.
		return getInstancePost(path, null);
	}

	/**
	 * Sets the built-in User-Agent, then overwrites it with the configured one when present;
	 * setHeader replaces rather than appends.
	 */
	private static void applyDefaultHeaders(HttpSender instance){
		instance.request.setHeader("User-Agent", userAgent);
		// 设置配置文件中的useragent
		HttpSenderProperties httpSenderProperties = SpringUtil.getBean(HttpSenderProperties.class);
		if (httpSenderProperties != null && StringUtil.isNotEmpty(httpSenderProperties.getUserAgent())){
			instance.request.setHeader("User-Agent", httpSenderProperties.getUserAgent());
		}
	}

	public void setConnectionDirective(String connectionDirective){
		request.setHeader("Connection", "close");
	}
	/**
	 * getInstancePost(创建一个Instance,除了不安全请求以外也可以用于https安全请求，此时会根据SSLConnectionSocketFactory对象验证证书).
	 * 
	 * @param path
	 * @param socketFactory
	 * @return
	 */
	public static HttpSender getInstancePost(String path,SSLConnectionSocketFactory socketFactory){
		// Construction errors are logged and null is returned, so callers receive null instead of
		// an exception.
		HttpSender instance=null;
		try {
			instance=new HttpSender(path,socketFactory);
			instance.request=new HttpPost(instance.url);
			applyDefaultHeaders(instance);
		} catch (Exception e) {
			logger.error("getInstancePost error",e);
		}
		return instance;
	}

	/**
	 * getInstanceGet(根据URL构造一个GET请求Sender,不验证安全证书).
	 * 
	 * @param path
	 * @return
	 */
	public static HttpSender getInstanceGet(String path){
		return getInstanceGet(path,null);
	}
	
	/**
	 * getInstanceGet(根据URL构造一个GET请求Sender,验证安全证书).
	 * 
	 * @param path
	 * @param socketFactory
	 * @return
	 */
	public static HttpSender getInstanceGet(String path,SSLConnectionSocketFactory socketFactory){
		// Same steps as getInstancePost but with an HttpGet; execute gives GET no entity, so added
		// parameters are never sent.
		HttpSender instance=null;
		try {
			instance=new HttpSender(path,socketFactory);
			instance.request=new HttpGet(instance.url);
			applyDefaultHeaders(instance);
		} catch (Exception e) {
			logger.error("getInstanceGet error",e);
		}
		return instance;
	}

	/**
	 * getInstanceHead(根据URL构造一个Head请求Sender,不验证安全证书).
	 * 
	 * @param path
	 * @return
	 */
	public static HttpSender getInstanceHead(String path){
		return getInstanceHead(path,null);
	}


	/**
	 * getInstanceHead(根据URL构造一个Head请求Sender,验证安全证书).
	 * 
	 * @param path
	 * @param socketFactory
	 * @return
	 */
	public static HttpSender getInstanceHead(String path,SSLConnectionSocketFactory socketFactory){
		HttpSender instance=null;
		try {
			instance=new HttpSender(path,socketFactory);
			// HEAD responses carry no body, so only the status and headers are meaningful
			// afterwards.
			instance.request=new HttpHead(instance.url);
			applyDefaultHeaders(instance);
		} catch (Exception e) {
			logger.error("getInstanceHead error",e);
		}
		return instance;
	}

	/**
	 * getInstancePut(根据path构造一个put请求Sender,不验证证书).
	 * 
	 * @param path
	 * @return
	 */
	public static HttpSender  getInstancePut(String path){
		// Delegates to the private newPutSender with a null factory; POST and PUT are the only
		// methods that execute gives a body.
		return newPutSender(path,null);
	}

	/**
	 * newPutSender(根据path构造一个put请求Sender,验证证书).
	 * 
	 * @param path
	 * @param socketFactory
	 * @return
	 */
	private static HttpSender newPutSender(String path,SSLConnectionSocketFactory socketFactory){
		HttpSender instance=null;
		try {
			instance=new HttpSender(path,socketFactory);
			instance.request=new HttpPut(instance.url);
			applyDefaultHeaders(instance);
		} catch (Exception e) {
			logger.error("getInstanceHead error",e);
		}
		return instance;
	}

	/**
	 * getInstanceDelete(根据path构造一个delete请求Sender,不验证证书)
	 * 
	 * @param path
	 * @return
	 */
	public static HttpSender getInstanceDelete(String path){
		// DELETE gets no entity from execute, so added parameters are not sent.
		return newDeleteSender(path,null);
	}

	/**
	 * newDeleteSender(根据path构造一个delete请求Sender,验证证书)
	 * 
	 * @param path
	 * @param socketFactory
	 * @return
	 */
	private static HttpSender newDeleteSender(String path,SSLConnectionSocketFactory socketFactory){
		HttpSender instance=null;
		try {
			instance=new HttpSender(path,socketFactory);
			instance.request=new HttpDelete(instance.url);
			applyDefaultHeaders(instance);
		} catch (Exception e) {
			logger.error("getInstanceHead error",e);
		}
		return instance;
	}

	/**
	 * setUserAgent(请求获取资源时候，告知服务器自己的身份).
	 * 
	 * @param userAgent
	 */
	public void setUserAgent(String userAgent) {
		// Overrides whichever User-Agent applyDefaultHeaders set; it relies on the request the
		// factory already created.
		request.setHeader("User-Agent", userAgent);
	}


	/**
	 * setAllowedRedirect(是否允许重定向，默认值为true).
	 * 
	 * @param isAllowed
	 */
	public void setAllowedRedirect(boolean isAllowed){
		// Takes effect at the next execute, when the config is attached to the request.
		this.requestConfig=RequestConfig.copy(requestConfig).setRedirectsEnabled(isAllowed).build();
	}
	
	/**
	 * 
	 * addParam(给Post请求或者Put请求添加参数,Get请求自动忽略，不真正添加).
	 * 
	 * @param paramName
	 * @param paramValue
	 */
	public void addParam(String paramName,String paramValue){
		// Empty names are dropped; a null value is passed on unchanged.
		if(StringUtil.isNotEmpty(paramName)){
			// In upload mode the value becomes a UTF-8 text/plain part; otherwise it waits in
			// params until execute, which moves it into the multipart body if upload mode was
			// switched on later.
			if(uploadMode){
				try {
					this.multipartBuilder.addTextBody(paramName, paramValue,ContentType.create("text/plain", "UTF-8"));
				} catch (Exception e) {
					logger.error("addParam error",e);
				}
			}else{
				this.params.add(new BasicNameValuePair(paramName, paramValue));
			}
		}
	}
	
	/***
	 * addFile(此方法会自动切换为uploadMode，传二进制流作参数)
	 * 
	 * @param attachParamName
	 * @param attachFileBytes
	 * @param attachDownloadName
	 */
	public void addFile(String attachParamName, byte[] attachFileBytes, String attachDownloadName){
		// Nothing is added, and upload mode stays off, unless the name, the bytes and the download
		// name are all present.
		if(StringUtil.isNotEmpty(attachParamName) && attachFileBytes!=null && StringUtil.isNotEmpty(attachDownloadName)){
			uploadMode();
			this.multipartBuilder.addBinaryBody(attachParamName,attachFileBytes, ContentType.MULTIPART_FORM_DATA,attachDownloadName);
		}
	}
	
	/**
	 * addFile(此方法会自动切换为uploadMode，传inputStream作参数)
	 *
	 * @param attachParamName
	 * @param attachInputStream
	 * @param attachDownloadName
	 */
	public void addFile(String attachParamName, InputStream attachInputStream, String attachDownloadName){
		if(StringUtil.isNotEmpty(attachParamName) && attachInputStream!=null && StringUtil.isNotEmpty(attachDownloadName)){
			uploadMode();
			// The multipart body reads the stream only when the request is written, so the stream
			// must stay open until execute returns.
			this.multipartBuilder.addBinaryBody(attachParamName,attachInputStream, ContentType.MULTIPART_FORM_DATA,attachDownloadName);
		}
	}
	
	
	/**
	 * 
	 * addFile(给Post请求添加附件).
	 * 
	 * @param uploadPrm
	 * @param uploadFile
	 */
	public void addFile(String uploadPrm,File uploadFile){
		// Delegates with utf-8, which the three-argument version does not use.
		addFile(uploadPrm, uploadFile, "utf-8");
	}
	
	/**
	 * addFile(给Post请求添加附件，charset参数不生效).
	 * 
	 * @param uploadPrm
	 * @param uploadFile
	 * @param charset
	 */
	public void addFile(String uploadPrm,File uploadFile,String charset){
		if(StringUtil.isNotEmpty(uploadPrm)){
			try {
				uploadMode();
				// The part takes the file's own name; a null file raises an exception here, which
				// is logged and swallowed.
				this.multipartBuilder.addBinaryBody(uploadPrm, uploadFile,ContentType.MULTIPART_FORM_DATA,uploadFile.getName());
			} catch (Exception e) {
				logger.error("addFile error",e);
			}
		}
	}
	
	/**
	 * setRequestBody(只有HttpPost和HttpPut请求的时候才起作用),并不多见,一般情况用不到.
	 * 
	 * @param entity
	 */
	public void setRequestBody(HttpEntity entity){
		// Only POST and PUT accept an entity; execute keeps this entity in form mode but replaces
		// it with the multipart entity in upload mode.
		if(request instanceof HttpPost){
			((HttpPost) request).setEntity(entity);
		}else if(request instanceof HttpPut){
			((HttpPut) request).setEntity(entity);
		} else {
			logger.error("current request method cannot set the request body");
		}
	}
	
	/**
	 * uploadMode(ContentType:multipart/form-data允许任意字符,默认字符集为utf-8,默认模式为BROWER_COMPATIBLE).
	 */
	public HttpSender uploadMode(){
		// UTF-8 and browser-compatible mode are applied only when this call creates the builder;
		// if another uploadMode variant created it first, that builder's settings are left as they
		// are.
		uploadMode=true;
		if(this.multipartBuilder==null){
			this.multipartBuilder=MultipartEntityBuilder.create();
			this.multipartBuilder.setCharset(Charset.forName("UTF-8"));
			this.multipartBuilder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
		}
		return this;
	}

	/**
	 * uploadMode(ContentType:multipart/form-data允许任意字符,用户可以自定义mode,Entity会根据传入的mode构建boundary).
	 * 
	 * @param httpMultiPartmode
	 */
	public HttpSender uploadMode(HttpMultipartMode httpMultiPartmode){
		// Creates the builder without the UTF-8 default and sets only the mode, so the library's
		// default charset applies unless another variant sets one.
		uploadMode=true;
		if(this.multipartBuilder==null){
			this.multipartBuilder=MultipartEntityBuilder.create();
		}
		this.multipartBuilder.setMode(httpMultiPartmode);
		return this;
	}

	/**
	 * uploadMode(ContentType:multipart/form-data允许任意字符,可以自定义编码).
	 * 
	 * @param charset
	 */
	public HttpSender uploadMode(String charset){
		uploadMode=true;
		if(this.multipartBuilder==null){
			this.multipartBuilder=MultipartEntityBuilder.create();
		}
		// Charset.forName throws for an unknown or null name, and the exception reaches the
		// caller.
		this.multipartBuilder.setCharset(Charset.forName(charset));
		return this;
	}

	/**
	 * 
	 * uploadMode(ContentType:..."multipart/form-data"并且Mode和Charset都可以自定义).
	 * 
	 * @param httpMultiPartmode
	 * @param charset
	 */
	public HttpSender uploadMode(HttpMultipartMode httpMultiPartmode,String charset){
		uploadMode=true;
		if(this.multipartBuilder==null){
			this.multipartBuilder=MultipartEntityBuilder.create();
		}
		this.multipartBuilder.setCharset(Charset.forName(charset));
		this.multipartBuilder.setMode(httpMultiPartmode);
		return this;
	}

	
	/**
	 * 
	 * setTimeOut(请求超时时间(秒)，默认5秒).
	 * @param timeOut
	 * @deprecated 使用setConnectTimeOut
	 */
	@Deprecated
	public void setTimeOut(int timeOut){
		// Delegates to setConnectTimeOut, so the value is in seconds.
		setConnectTimeOut(timeOut);
	}
	
	/**
	 * setConnectTimeOut(连接超时（秒）)
	 * @param connectTimeOut
	 */
	public void setConnectTimeOut(int connectTimeOut){
		// Seconds are multiplied by 1000: setConnectTimeOut(3) gives a 3000 ms connect timeout,
		// and 0 means no timeout in HttpClient.
		this.requestConfig=RequestConfig.copy(requestConfig).setConnectTimeout(connectTimeOut*1000).build();
	}
	
	/**
	 * setReadTimeOut(读取超时时间（秒）)
	 * @param readTimeOut
	 */
	public void setReadTimeOut(int readTimeOut){
		// Sets the socket timeout, also in seconds, which limits the idle time while waiting for
		// data; the constructor default is 30 s.
		this.requestConfig=RequestConfig.copy(requestConfig).setSocketTimeout(readTimeOut*1000).build();
	}
	
	
	/**
	 * 
	 * execute(执行请求,返回是否成功执行).
	 * 
	 * @return
	 */
	public boolean execute(){
		// True only for a final status of 200 or 201; any other status, including a remapped 404,
		// gives false without setting exception.
		boolean flag=false;
		try {
			logger.info("begin http excute:"+url);
			if(uploadMode){
				// 普通参数也要用multipartBuilder追加
				if(params.size()>0){
					params.forEach(param -> {
						addParam(param.getName(), param.getValue());
					});
					params.clear();
				}
				// Only POST and PUT receive the multipart entity; for other methods the builder is
				// ignored.
				if(this.request instanceof HttpPost){
					((HttpPost) this.request).setEntity(multipartBuilder.build());
				}else if(this.request instanceof HttpPut){
					((HttpPut) this.request).setEntity(multipartBuilder.build());
				}
			}else{
				if(this.request instanceof HttpPost){
					// An entity already set through setRequestBody is kept; otherwise the queued
					// parameters are sent URL-encoded as UTF-8, as an empty form when none were
					// added.
					if(((HttpPost) this.request).getEntity() == null){
						UrlEncodedFormEntity urlEncodedFormEntity=new UrlEncodedFormEntity(params,"UTF-8");
						((HttpPost) this.request).setEntity(urlEncodedFormEntity);
					}
				}else if(this.request instanceof HttpPut){
					if(((HttpPut) this.request).getEntity() == null){
						UrlEncodedFormEntity urlEncodedFormEntity=new UrlEncodedFormEntity(params,"UTF-8");
						((HttpPut) this.request).setEntity(urlEncodedFormEntity);
					}
				}
			}
			//设置点位头
			this.request.setHeader("traceid", ThreadLocalHolder.getTraceId());
			// These values come from ThreadLocalHolder, so they reflect whichever thread calls
			// execute.
			this.request.setHeader("pointDataId", ThreadLocalHolder.getThreadLocal().getPointDataId());
			this.request.setHeader("pointEventDescribe", ThreadLocalHolder.getThreadLocal().getPointEventDescribe());
			this.request.setHeader("pointDataName", ThreadLocalHolder.getThreadLocal().getPointDataName());
			this.request.setHeader("pointName", ThreadLocalHolder.getThreadLocal().getPointName());
			this.request.setHeader("pointId", ThreadLocalHolder.getThreadLocal().getPointId());
			this.request.setHeader("linkName", ThreadLocalHolder.getThreadLocal().getLinkName());
			this.request.setHeader("linkCode", ThreadLocalHolder.getThreadLocal().getLinkCode());
			//设置请求from  
			if(BaseInfo.getInstance() != null) {
				this.request.setHeader("from", BaseInfo.getInstance().getServiceName());
			}
			this.request.setConfig(requestConfig); 
			// A fresh context per call carries this instance's cookie store, so cookies persist
			// across repeated execute calls on the same instance.
			HttpClientContext context = HttpClientContext.create();
			context.setCookieStore(cookieStore);
			response = this.httpClient.execute(this.request, context);  
			// This is the status of the final response after any redirects the client followed.
			this.statusCode=response.getStatusLine().getStatusCode();
			logger.info("end http excute:"+url);
			//增加404跳转页面判断功能
			String path = "";
			//Location response Header
			String location = this.getHeaderValue("Location");
			if(CollectionUtils.isNotEmpty(notFoundPages)) {
				for (String notFoundPage : notFoundPages) {
					if(StringUtil.isNotEmpty(notFoundPage) && (StringUtil.contains(path, notFoundPage) || StringUtil.contains(location, notFoundPage))) {
						this.statusCode = 404;
						logger.warn(url + " redirected to 404, path is " + path + ",notFindPage is "+ notFoundPage);
						break;
					}
				}
			}
		    if(this.statusCode==HttpStatus.SC_OK || this.statusCode==HttpStatus.SC_CREATED){
		    	flag=true;
		    	// Builds and caches the header summary now, so that getResult can check its gzip
		    	// encoding.
		    	responseInfo = getResponseInfo();
		    }
		} catch (Exception e) {
			logger.error("http execute error:"+url,e);
			// Failures are logged and stored for getException; statusCode keeps whatever value it
			// already held.
			this.exception=e;
			flag=false;
		}
		return flag;
	}
	
	/**
	 * Used for decoding when autoCheckCharset is false, and as the fallback target when detection
	 * finds nothing or finds this same charset.
	 */
	public void setResultCharset(String charset) {
		this.resultCharset = charset;
	}
	
	/**
	 * 是否需要根据网页内容解析编码
	 * @param autoCheckCharset
	 */
	public void setAutoCheckCharset(boolean autoCheckCharset) {
		// When false, getResult decodes with resultCharset and skips meta-tag and byte-based
		// detection.
		this.autoCheckCharset = autoCheckCharset;
	}
	/**
	 * 获取http状态码
	 * @return
	 */
	public int getCode(){
		return this.statusCode;
	}
	
	/**
	 * 
	 * getResult(返回执行结果的内容，字符编码为utf-8).
	 * 
	 * @return
	 */
	public String getResult(){
		// The text is also stored in the result field, which parseMetaCharset reads.
		InputStream in=null;
		try {
			logger.info("begin http getResult:"+url);
			// The first decode uses the Content-Type charset if the server sent one, else
			// ISO-8859-1, which maps each byte to exactly one char so the raw bytes can be
			// recovered later.
			String iso = "ISO-8859-1";
			ContentType contentType = ContentType.get(response.getEntity());
			if(contentType != null && contentType.getCharset() != null) {
				iso = contentType.getCharset().name();
			}
			//判断gzip
			if (responseInfo != null && StringUtil.equalsIgnoreCase("gzip", responseInfo.getEncoding())) {
                in = getInputStream();
                // Gzip is handled only when responseInfo recorded a gzip content-encoding, which
                // happens only after a 200 or 201; the decompressed stream is decoded with the
                // same charset as above.
                GZIPInputStream gzis = new GZIPInputStream(in);
                result = IOUtils.toString(new InputStreamReader(gzis, iso));
			}else{
			    // With detection on, a body with no declared charset is decoded as ISO-8859-1 for
			    // now; with detection off, resultCharset is used directly.
			    result = EntityUtils.toString(this.response.getEntity(), autoCheckCharset ? iso : resultCharset);	
			}
			//通过meta标签或者解析byte字节方式解析编码
			if (StringUtil.equals(iso,"ISO-8859-1") && autoCheckCharset) {
				// 根据meta标签获取charset
				String charset = parseMetaCharset();
				// This block also runs when the server explicitly declared ISO-8859-1, because
				// only the charset name is compared.
				logger.info("get charset from content type:" + charset);
				// 服务器端没有返回charset字符集情况下，把内容转化为bytes，从中截取解析charset
				if (StringUtil.isEmpty(charset)) {
					// Falls back to statistical detection on the raw bytes; parseHtmlCharset never
					// returns empty and defaults to utf-8.
					charset = parseHtmlCharset(result);
					logger.info("get charset from byte:" + charset);
				}
				logger.info("end http getResult:" + url + ";charset=" + charset);
				// Worked case: a GBK page with no header charset is first read as ISO-8859-1, the
				// meta tag yields gbk, and the text is turned back into its bytes and decoded as
				// GBK; an empty or equal charset decodes with resultCharset instead.
				if (StringUtil.isNotEmpty(charset) && !charset.equalsIgnoreCase(resultCharset)) {
					result = new String(result.getBytes("ISO-8859-1"), charset);
				}else{
					result = new String(result.getBytes("ISO-8859-1"), resultCharset);
				}
			}
		} catch (Exception e) {
			logger.error("getResult error:"+url,e);
			this.exception=e;
		} finally {
			if (in != null) {
				// Closes the stream opened on the gzip path; on the plain path
				// EntityUtils.toString closes the content stream itself.
				IOUtils.closeQuietly(in);
			}
		}
		// Null when an exception came before any assignment in this call, unless an earlier call
		// already filled the field.
		return result;
	}
	
	/**
	 * 根据页面meta标签解析charset参数
	 * @return
	 */
	private String parseMetaCharset() {
		// Scans meta tags in document order: a charset attribute wins, otherwise a content
		// attribute such as "text/html; charset=gbk" yields gbk through charsetPattern.
		String charset = null;
		if (StringUtil.isNotEmpty(result)) {

			Document document = Jsoup.parse(result);
			List<Element> meta = document.select("meta");
			for (Element e : meta) {
				// jsoup returns an empty string for a missing attribute, so charset is reset on
				// every tag and can end up empty rather than null when nothing matches.
				charset = e.attr("charset");
				if (!StringUtil.isEmpty(charset)) {
					break;
				}

				String content = e.attr("content");
				if (StringUtil.isNotEmpty(content)) {
					// The leading .* is greedy, so when charset= occurs several times the last
					// occurrence is captured, up to the next semicolon.
					Matcher matcher = charsetPattern.matcher(content);
					if (matcher.find()) {
						charset = matcher.group(1);
						break;
					}
				}
			}
		}
		return charset;
	}
	
	public InputStream getInputStream(){
		InputStream inputStream=null;
		try {
			logger.info("begin http getInputStream:"+url);
			// Returns the live entity stream; the caller must close it, and once it has been read
			// the body is gone for getResult and getByte.
			inputStream=response.getEntity().getContent();
			logger.info("end http getInputStream:"+url);
		} catch (Exception e) {
			logger.error("getInputStream error:"+url,e);
			this.exception=e;
		}
		return inputStream;
	}
	
	public byte[] getByte(){
		byte[] byteArray=null;
			try {
				logger.info("begin http getByte:"+url);
				HttpEntity httpEntity=response.getEntity();
				// Reads the whole body into memory and closes the stream.
				byteArray=EntityUtils.toByteArray(httpEntity);
				logger.info("end http getByte:"+url);
			} catch (Exception e) {
				logger.error("getInputStream error:"+url,e);
				this.exception=e;
			}
		return byteArray;
	}
	
	
	/**
	 * 添加Cookie.
	 * 
	 * @param key
	 * @param val
	 */
	public void addCookie(String key,String val){
		if(StringUtil.isNotEmpty(key)){
			// Empty keys are ignored; the cookie carries only a name and a value.
			BasicClientCookie basicClientCookie=new BasicClientCookie(key, val);	
			cookieStore.addCookie(basicClientCookie);
		}
	}
	
	
	/**
	 * 添加Cookie.
	 * 
	 * @param basicClientCookie
	 */
	public void addCookie(BasicClientCookie basicClientCookie){
		cookieStore.addCookie(basicClientCookie);
	}
	
	
	/**
	 * 获取Cookie.
	 * 
	 * @return
	 */
	public Cookie[] getCookies(){
		Cookie[] cookies=null;
		List<Cookie> cookieList=cookieStore.getCookies();
		if(cookieList!=null){
			// Copies the store's list into an array; an empty store gives an empty array.
			cookies=cookieList.toArray(new Cookie[cookieList.size()]);
		}
		
		return cookies;
	}
	

	/**
	 * 添加header(setHeader(name,value)会覆盖,addHeader(name,value)不会覆盖，有时需要共存，比如cookie).
	 * 
	 * @param name
	 * @param value
	 */
	public void addHeader(String name,String value){
		if(StringUtil.isNotEmpty(name)){
			// addHeader keeps earlier headers of the same name, unlike setUserAgent and the trace
			// headers in execute, which replace them.
			this.request.addHeader(name, value);
		}
	}
	
	/**
	 * 获取某个Header的value.
	 * 
	 * @param name
	 * @return
	 */
	public String getHeaderValue(String name){
		String value=null;
		if(StringUtil.isNotEmpty(name)){
			// HttpClient matches header names case-insensitively, so getResponseInfo can ask for
			// lower-case names.
			Header header=response.getFirstHeader(name);
			if(header!=null){
				value=header.getValue();
			}
		}
		return value;
	}
	
	public Map<String, String> getHeaders(){
		Header[] headers=response.getAllHeaders();
		Map<String, String> headerMap=null;
		// Returns null rather than an empty map when there are no headers; repeated names such as
		// Set-Cookie collapse to the last value.
		if(ArrayUtils.isNotEmpty(headers)){
			headerMap=new HashMap<String, String>();
			for(Header header:headers){
				headerMap.put(header.getName(), header.getValue());
			}
		}
		return headerMap;
	}
	
	/**
	 * 根据HTTP响应报文获取文档信息
	 */
	public ResponseInfo getResponseInfo(){
		// Builds the summary once, and only for 200 or 201; for any other status it returns the
		// cached value, which is null unless an earlier successful call filled it.
		if((statusCode == HttpStatus.SC_OK || statusCode==HttpStatus.SC_CREATED) && responseInfo == null){
			responseInfo = new ResponseInfo();
			//获取http请求的Last-Modify属性   Fri, 14 Aug 2015 03:04:57 GMT
			String lastModify = getHeaderValue("last-modified");
			if (lastModify != null) {
				// Date.parse throws IllegalArgumentException on an unparseable value; when called
				// from execute, that lands in execute's catch and turns the call into a failure.
				Date lastModifyTime = new Date(Date.parse(lastModify));
				lastModify = DateUtil.dateToString(lastModifyTime, "yyyy-MM-dd HH:mm:ss");
				responseInfo.setLastModify(lastModify);
			}
			String contentType = getHeaderValue("content-type");				
			if(contentType != null){
				//Content-Type字段一般如下:Content-Type:text/html;charset=UTF-8
				String [] contentTypes = StringUtil.split(contentType, ";");
				// Example: "text/html; charset=UTF-8" splits into "text/html", stored as the
				// content type, and " charset=utf-8", which has its whitespace and charset=
				// removed to give utf-8; every part is lower-cased first.
				for(String ct : contentTypes){
					ct = ct.toLowerCase();
					if(ct.contains("/")){
						//获取ContentType
						responseInfo.setContentType(ct.trim());
					}
					if(ct.contains("charset")){
						//获取charset属性  Content-Type:text/html;charset=UTF-8
						ct = StringUtils.deleteWhitespace(ct);						
						responseInfo.setCharset(StringUtil.removeString(ct, "charset="));						
					}
				}
			}
			String contentDisposition = getHeaderValue("Content-Disposition");
			if (contentDisposition != null) {	
				if(StringUtil.contains(contentDisposition.toLowerCase(), "attachment") || StringUtil.contains(contentDisposition.toLowerCase(), "filename")) {
					// Patterns are tried in order, and the loop stops at the first match even if
					// the decoded name is empty.
					for(Pattern fp : filenamePatterns) {
						Matcher matcher = fp.matcher(contentDisposition);
						if(matcher.find()){
							// The captured name is passed through StringUtil.decoder before it is
							// stored.
							String downloadName = StringUtil.decoder(matcher.group(1));
							if(StringUtil.isNotEmpty(downloadName)) {
								responseInfo.setDownloadName(downloadName);
							}
							break;
						}
					}
				}
			}
			//编码
			responseInfo.setEncoding(getHeaderValue("content-encoding"));
			//字节数
			responseInfo.setSize(NumberUtil.getLong(getHeaderValue("content-length")));
		}
		return responseInfo;
	}

	/**
	 * @desc 中止当前请求并释放连接
	 */
	@Override
	public void close() {
		try {
			if (this.request != null) {
				// abort cancels any exchange still in progress, then releaseConnection returns the
				// connection to the pool; the client itself stays open.
				this.request.abort();
				this.request.releaseConnection();
			}
		}catch(Exception e){
			logger.error("close error",e);
		}
	}	
	
	public static  ResponseInfo getResponseInfo(String url){
		return getResponseInfo(url, true);
	}
	
	public static ResponseInfo getResponseInfo(String url,boolean isAllowedRedirect){
		return getResponseInfo(url,isAllowedRedirect,5);
	}
	
	/**
	 * One-shot GET probe: timeout is a connect timeout in seconds and is applied only when
	 * positive; the result is null unless the final status is 200 or 201.
	 */
	public static ResponseInfo getResponseInfo(String url,boolean isAllowedRedirect,int timeout){
		ResponseInfo responseInfo = null;
		HttpSender httpSender = HttpSender.getInstanceGet(url);
		if (timeout > 0){
			httpSender.setConnectTimeOut(timeout);
		}
		httpSender.setAllowedRedirect(isAllowedRedirect);
		httpSender.execute();
		responseInfo = httpSender.getResponseInfo();
		httpSender.close();
		return responseInfo;
	}
	
	/**
	 * Plain holder filled by getResponseInfo; contentType stays an empty string when the response
	 * has no Content-Type header.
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
		public String toString(){
			return JsonUtil.objectToString(this);
		}
	}
	
	/**
	 *  设置请求编码，默认utf-8  放入http请求头中
	 * @param requestCharset
	 */
	public void setRequestCharset(String requestCharset) {
		// Empty names are ignored; the value travels as an HTTP header named
		// http.protocol.element-charset and does not change how execute encodes form parameters,
		// which is always UTF-8.
		if (StringUtil.isNotEmpty(requestCharset)) {
			setHttpElementCharset(requestCharset);
		}
	}
	
	public void setHttpElementCharset(String requestCharset) {
		addHeader("http.protocol.element-charset", requestCharset);
	}
	
    /**
     * Returns utf-8 whenever detection yields nothing or any step throws.
     */
    public String parseHtmlCharset(String content) {
        String charset = "utf-8";
        BufferedInputStream bis = null;
        try {
            nsDetector det = new nsDetector(nsPSMDetector.ALL);
            ParseCharset pc = new ParseCharset();
            det.Init(pc);
            // Re-encoding with ISO-8859-1 recovers the original bytes only if content was itself
            // decoded as ISO-8859-1, as getResult does before calling here.
            bis = new BufferedInputStream(new ByteArrayInputStream(content.getBytes("iso-8859-1")));
            byte[] buf = new byte[1024];
            boolean isAscii = true;
            boolean done = false;
            int len;
            while ((len = bis.read(buf, 0, buf.length)) != -1) {
                // ASCII-only chunks are skipped; once a chunk holds a non-ASCII byte, isAscii
                // stays false and chunks go to the detector until it reports done.
                if (isAscii) {
                    isAscii = det.isAscii(buf, len);
                }
                if (!isAscii) {
                    if (!done) {
                        done = det.DoIt(buf, len, false);
                    }
                }
            }
            // DataEnd lets the detector report its best guess through ParseCharset.Notify if it
            // has not already done so.
            det.DataEnd();
            charset = pc.getCharset();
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
     * Observer for nsDetector; each Notify overwrites the stored charset, so the last report wins.
     */
    public static class ParseCharset implements nsICharsetDetectionObserver {
        private String charset;

        @Override
        public void Notify(String s) {
            charset = s;
        }

        public String getCharset() {
            return charset;
        }
    }

	public static String getProxyHost() {
		return proxyHost;
	}

	public static Integer getProxyPort() {
		return proxyPort;
	}
	
	public static String getProxyProtocol() {
		return proxyProtocol;
	}
	/**
	 * Both check methods throw nothing and no issuers are listed; createTrustAllSocketFactory
	 * installs it in its SSL context.
	 */
	public static class HttpsTrustManager implements X509TrustManager {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }
        
        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
    }
	
	/**
	 * Used by both GMSSL contexts; each check only logs, at debug level, the subject name of every
	 * certificate in the chain and throws nothing.
	 */
	public static class GmHttpsTrustManager implements X509TrustManager {
		 /**    
	     * @param x509Certificates x509证书    
	     * @param s  
		 * @throws CertificateException 
	     */    
	    @Override    
	    public void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {    
	        for(int i=0;i<x509Certificates.length;i++){    
	        	logger.debug(x509Certificates[i].getSubjectDN().getName());    
	        }    
	    }    
	    @Override    
	    public void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {    
	        for(int i=0;i<x509Certificates.length;i++){    
	        	logger.debug(x509Certificates[i].getSubjectDN().getName());    
	        }    
	    }    
	    @Override    
	    public X509Certificate[] getAcceptedIssuers() {    
	        return null;
	    }    
	}  
	
	public Exception getException() {
		return exception;
	}
}
