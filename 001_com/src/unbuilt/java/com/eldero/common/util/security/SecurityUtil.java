/*
 * Static entry points for RSA-named, Cer, DES, DESede and AES wrappers, for one-time password
 * codes through GoogleAuthenticator, and for SM2, SM3 and SM4 calls passed on to SmCryptoUtil.
 * Spring creates the object, injects keyStoreManager and calls init. init builds the 30-second
 * TOTP config and stores the object in a static field. The key-store methods reach the manager
 * through that field, so they depend on init having run. The RSA-named, Cer and key-store methods
 * catch every exception, log it and return null, so callers must treat null as failure.
 */
package com.eldero.common.util.security;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;
import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.warrenstrange.googleauth.GoogleAuthenticatorConfig;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.apache.commons.codec.binary.Hex;
import org.springframework.beans.factory.annotation.Autowired;

import zentavio.smcrypto.Sm2Key;
import zentavio.smcrypto.SmCryptoUtil;

/**
 * 支持RSA,DESede,DES,AES,支持公钥私钥操作
 *
 */
public class SecurityUtil {
	private static Log log = LogFactory.getInstance(SecurityUtil.class);

	/**
	 * Stays null until init runs; every GoogleAuthenticator created below is built from it.
	 */
	private static GoogleAuthenticatorConfig authenticatorConfig = null;

	@Autowired
	private ISecurityKeyStoreManager keyStoreManager;

	/**
	 * Set by init to the Spring-managed object. Before that, the static key-store methods
	 * dereference null, and their catch blocks log the NullPointerException and return null.
	 */
	private static SecurityUtil instance = null;
	//旧密码的正解密钥
	public static final String PASSWORD_DES_KEY = "com.eldero.setup.db";
	//正解环境SM密码密钥
	public static final String PASSWORD_SM3_KEY = "com.eldero.dbkey";

	/**
	 * Runs after injection. A 30000 ms step means a new one-time code every 30 seconds. Storing
	 * this as instance is what links the static methods to the injected keyStoreManager.
	 */
	@PostConstruct
	public void init() {
		GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder gacb =
				new GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder();
		gacb.setTimeStepSizeInMillis(30000);
		authenticatorConfig = gacb.build();
		instance = this;
	}

	/**
	 * 创建RSA密钥对
	 * @return
	 */
	public static RSAKey createRsaKey() {
		// Stays null unless both key strings pass f.a. Any exception from the e and f calls is
		// logged and also yields null, so callers must check the result.
		RSAKey rsaKey = null;
		try {
			Map keyMap= e.a();
			String privateKey = f.b(e.a(keyMap));
			String publicKey = f.b(e.b(keyMap));
			if(f.a(publicKey)&&f.a(privateKey)) {
				rsaKey = new RSAKey(publicKey, privateKey);
			}
		} catch (Exception e) {
			log.error("createRSA error",e);
		}
		return rsaKey;
	}

	/**
	 *@category 登录页面展示时根据公钥加密
	 * 从内存获取公钥
	 * @return
	 */
	public static String getRSAPublicKey()  {
		String publicKey = null;
		try {
			// A null instance, manager result or key throws NullPointerException, which is caught
			// below and gives null. Otherwise the stored public key is passed through f.b before
			// it is returned.
			publicKey = instance.keyStoreManager.getRSAKey().getPublicKey();
			publicKey= f.b(publicKey);
		}catch (Exception e){
			log.warn("getPublicKey error",e);
		}
		return publicKey;
	}

	/**
	 * 从内存获取私钥进行解密
	 * @return
	 */
	public static String RSADecode(String data) {
		String decodeResult = null;
		try {
			// Delegates to the two-argument RSADecode with the stored private key. That overload
			// catches its own errors, so this catch only sees failures in reaching the key store.
			decodeResult = RSADecode(data,instance.keyStoreManager.getRSAKey().getPrivateKey());
		}catch(Exception e){
			log.warn("RSADecode error",e);
		}
		return decodeResult;
	}

	/**
	 * 传入公钥进行加密
	 * @return
	 */
	public static String RSAEncode(String srcStr, String publicKey) {
		String encodeResult = null;
		try {
			// Both inputs must pass f.a, or null is returned. The text is URL-encoded as UTF-8
			// first, so the bytes are plain ASCII; for example, "a b&" becomes "a+b%26". The bytes
			// returned by e.c are then hex-encoded in lower case.
			if(f.a(srcStr)&&f.a(publicKey)) {
				byte[] s = e.c(URLEncoder.encode(srcStr, "utf-8").getBytes(), publicKey);
				encodeResult = new String(Hex.encodeHex(s));
			}
		} catch (Exception e) {
			log.error("RSAEncode error", e);
		}
		return encodeResult;
	}

	public static String RSAEncodeByPrivateKey(String srcStr, String privateKey) {
		String encodeResult = null;
		try {
			// Uses the same URL-encode and hex envelope as RSAEncode, but the bytes go to e.d
			// together with the private key. RSADecodeByPublicKey unwraps the same envelope.
			if(f.a(srcStr)&&f.a(privateKey)) {
				byte[] s = e.d(URLEncoder.encode(srcStr, "utf-8").getBytes(), privateKey);
				encodeResult = new String(Hex.encodeHex(s));
			}
		} catch (Exception e) {
			log.error("RSAEncodeByPrivateKey error", e);
		}
		return encodeResult;
	}

	/**
	 * RSA解密
	 * @param data
	 * @param privateKey
	 * @return
	 */
	public static String RSADecode(String data, String privateKey) {
		String decodeResult = null;
		try {
			// Undoes RSAEncode's envelope in reverse order: hex decode, e.a with the private key,
			// bytes to String, then URL decode. Odd-length or non-hex input makes Hex.decodeHex
			// throw, which is logged and gives null.
			if(f.a(data)&&f.a(privateKey)) {
				byte[] t = e.a(Hex.decodeHex(data.toCharArray()), privateKey);
				decodeResult = new String(t);
				decodeResult = URLDecoder.decode(decodeResult, "utf-8");
			}
		} catch (Exception e) {
			log.error("RSAdecode error", e);
		}
		return decodeResult;
	}

	public static String RSADecodeByPublicKey(String data, String publicKey) {
		String decodeResult = null;
		try {
			// Same steps as the two-argument RSADecode, but uses e.b with the public key; it
			// returns null on failure in the same way.
			if(f.a(data)&&f.a(publicKey)) {
				byte[] t = e.b(Hex.decodeHex(data.toCharArray()), publicKey);
				decodeResult = new String(t);
				decodeResult = URLDecoder.decode(decodeResult, "utf-8");
			}
		} catch (Exception e) {
			log.error("RSADecodeByPublicKey error", e);
		}
		return decodeResult;
	}

	/**
	 * 加密证书
	 * @param
	 * @return
	 */
	public static String CerEncode(String srcStr) {
		String encodeResult = null;
		try {
			// Same URL-encode then hex envelope as RSAEncode, but d.b takes no key. CerDecode
			// unwraps the result with d.a.
			if(f.a(srcStr)) {
				byte[] s = d.b(URLEncoder.encode(srcStr, "utf-8").getBytes());
				encodeResult = new String(Hex.encodeHex(s));
			}
		} catch (Exception e) {
			log.error("CerEncode error", e);
		}
		return encodeResult;
	}

	/**
	 * 解密证书
	 * @param data
	 * @param
	 * @return
	 */
	public static String CerDecode(String data) {
		String decodeResult = null;
		try {
			// Hex decode, d.a, then URL decode, the reverse of CerEncode. Bad hex input is logged
			// and returns null.
			if(f.a(data)) {
				byte[] t = d.a(Hex.decodeHex(data.toCharArray()));
				decodeResult = new String(t);
				decodeResult = URLDecoder.decode(decodeResult, "utf-8");
			}
		} catch (Exception e) {
			log.error("CerDecode error", e);
		}
		return decodeResult;
	}

	/**
	 * 获取3DES密钥
	 * @return
	 */
	public static String DESedeGetKey(){
		// The DESede, DES and AES wrappers below have no catch of their own, so anything thrown by
		// the one-letter helpers reaches the caller.
		return c.a();
	}

	/**
	 * DESede解密
	 * @param key
	 * @param data
	 * @return
	 */
	public static String DESedeDecode(String key, String data){
		return c.b(key, data);
	}

	/**
	 * DESede加密
	 * @param key
	 * @param data
	 * @return
	 */
	public static String DESedeEncode(String key, String data){
		return c.a(key, data);
	}

	/**
	 * DES加密
	 * @param key
	 * @param data
	 * @return
	 */
	public static String DESEncode(String key, String data){
		return b.a(key, data);
	}

	/**
	 * DES解密
	 * @param key
	 * @param data
	 * @return
	 */
	public static String DESDecode(String key, String data){
		return b.b(key, data);
	}

	/**
	 * AES加密
	 * @param key
	 * @param content
	 * @return
	 */
	public static String AESEncode(String key, String content) {
		return a.a(key,content);
	}

	/**
	 * AES解密
	 * @param key
	 * @param content
	 * @return
	 */
	public static String AESDecode(String key, String content) {
		return a.b(key,content);
	}

	/**
	 * 生成验证码秘钥
	 * @return
	 */
	public static String createAuthKey() {
		// Each call creates a new secret. The returned string is what createAuthCode and
		// isValidateAuthCode take as secret.
		final GoogleAuthenticator gAuth = new GoogleAuthenticator(authenticatorConfig);
		final GoogleAuthenticatorKey authenticatorKey = gAuth.createCredentials();
		return authenticatorKey.getKey();
	}

	/**
	 * 动态验证码
	 * @param secret 私匙
	 * @return
	 */
	public static int createAuthCode(String secret){
		GoogleAuthenticator ga = new GoogleAuthenticator(authenticatorConfig);
		// Returns the code for the current 30-second step. Because the result is an int, leading
		// zeros are dropped; for example, code 012345 comes back as 12345.
		return  ga.getTotpPassword(secret);
	}

	/**
	 * 验证动态验证码
	 * @return
	 */
	public static boolean isValidateAuthCode(int code,String secret){
		GoogleAuthenticator ga = new GoogleAuthenticator(authenticatorConfig);
		// authorize checks code against the secret's codes for the time steps allowed by the
		// config's window, not only the current one.
		return ga.authorize(secret, code);
	}

	/**
	 * Accessor pair named rsaKeyStoreManager for keyStoreManager, which holds both SM2 and RSA
	 * keys. Setting it on the object that init stored changes what the static key methods read.
	 */
	public ISecurityKeyStoreManager getRsaKeyStoreManager() {
		return this.keyStoreManager;
	}

	public void setRsaKeyStoreManager(ISecurityKeyStoreManager keyStoreManager) {
		this.keyStoreManager = keyStoreManager;
	}

	public static Sm2Key createSm2Key(){
		// Delegates to SmCryptoUtil. At startup, SecurityDelegateFactory may have set an
		// SmAdapter's providers there.
		return SmCryptoUtil.createSm2Key();
	}

	/**
	 *@category 登录页面展示时根据公钥加密
	 * 从内存获取公钥
	 * @return
	 */
	public static String getSm2PublicKey()  {
		String publicKey = null;
		try {
			// Unlike getRSAPublicKey, a missing SM2 key is checked here and gives null without an
			// exception. A present key is passed through f.b.
			Sm2Key sm2Key = instance.keyStoreManager.getSm2Key();
			if (sm2Key!=null){
				publicKey = sm2Key.getPublicKey();
				publicKey= f.b(publicKey);
			}
		}catch (Exception e){
			log.warn("getPublicKey error",e);
		}
		return publicKey;
	}

	/**
	 * 从内存获取私钥进行解密
	 * @return
	 */
	public static String sm2Decode(String data) {
		String decodeResult = null;
		try {
			// Returns null when no SM2 key is stored. Otherwise it defers to the two-argument
			// sm2Decode, and any exception is caught and logged here.
			Sm2Key sm2Key = instance.keyStoreManager.getSm2Key();
			if (sm2Key!=null){
				decodeResult = sm2Decode(data,sm2Key.getPrivateKey());
			}
		}catch(Exception e){
			log.warn("sm2Decode error",e);
		}
		return decodeResult;
	}

	public static String sm2Encode(String srcStr, String publicKey) {
		return SmCryptoUtil.sm2Encode(srcStr, publicKey);
	}

	/**
	 * 使用sm2私钥解密
	 * @param data
	 * @param privateKey
	 * @return
	 */
	public static String sm2Decode(String data, String privateKey){
		return SmCryptoUtil.sm2Decode(data, privateKey);
	}

	@Deprecated
	public static String sm3Encode(String srcStr){
		return SmCryptoUtil.sm3Encode(srcStr);
	}

	public static String sm3Hash(String srcStr){
		return SmCryptoUtil.sm3Hash(srcStr);
	}

	/**
	 * 使用sm3加密
	 * @param srcData
	 * @return
	 */
	public static String sm3Encode(byte[] srcData){
		return SmCryptoUtil.sm3Encode(srcData);
	}

	/**
	 * SM4-ECB-加密
	 * @param data hexkey
	 * @return
	 */
	public static String sm4Encode_ECB(String data, String hexkey){
		return SmCryptoUtil.sm4Encode_ECB(data, hexkey);
	}

	/**
	 * SM4-ECB-加密
	 * @param encryptData hexkey
	 * @return
	 */
	public static String sm4Encode_ECB_Local(String encryptData, String hexkey){
		// Same as sm4Encode_ECB, but passes true as SmCryptoUtil's third argument;
		// decodePasswordLocal uses the matching decode call.
		return SmCryptoUtil.sm4Encode_ECB(encryptData, hexkey, true);
	}

	public static String sm4Decode_ECB(String data, String hexkey){
		return SmCryptoUtil.sm4Decode_ECB(data, hexkey);
	}


	public static String sm4Decode_ECB_Local(String encryptData, String hexkey){
		return SmCryptoUtil.sm4Decode_ECB(encryptData, hexkey, true);
	}

	/**
	 * SM4-CBC-加密
	 * @param data
	 * @param hexkey hexIv
	 * @return
	 */
	public static String sm4Encode_CBC(String data, String hexkey, String hexIv){
		return SmCryptoUtil.sm4Encode_CBC(data, hexkey, hexIv);
	}


	/**
	 * SM4-CBC-解密
	 * @param encryptData
	 * @param hexkey hexIv
	 * @return
	 */
	public static String sm4Decode_CBC(String encryptData, String hexkey, String hexIv){
		return SmCryptoUtil.sm4Decode_CBC(encryptData, hexkey, hexIv);
	}

	//密码加密
	public static String encodePassword(String password) {
		String result = null;
		if(StringUtil.isNotEmpty(password)) {
			// A null or empty password returns null. The fixed PASSWORD_SM3_KEY is passed as the
			// SM4 hex key, so decodePassword must use the same constant to read the value back.
			result = sm4Encode_ECB(password, PASSWORD_SM3_KEY);
		}
		return result;
	}

	//密码解密
	public static String decodePassword(String password){
		String result = null;
		if(StringUtil.isNotEmpty(password)){
			// SM4 is tried first. A result that StringUtil.isEmpty rejects falls back to DESDecode
			// with PASSWORD_DES_KEY.
			result = sm4Decode_ECB(password, PASSWORD_SM3_KEY);
			if(StringUtil.isEmpty(result)){
				result = DESDecode(password, PASSWORD_DES_KEY);
			}
		}
		return result;
	}

	//密码解密
	public static String decodePasswordLocal(String password){
		String result = null;
		if(StringUtil.isNotEmpty(password)){
			// Same SM4-then-DES fallback as decodePassword, but the SM4 step uses the _Local
			// variant.
			result = sm4Decode_ECB_Local(password, PASSWORD_SM3_KEY);
			if(StringUtil.isEmpty(result)){
				result = DESDecode(password, PASSWORD_DES_KEY);
			}
		}
		return result;
	}
}
