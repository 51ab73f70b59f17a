/*
 * Wraps the project's ciphers behind static calls: RSA with a key pair kept in the static keyStore
 * map, certificate encryption through CerKeyStore, DES, 3DES and AES wrappers, a hybrid
 * RSA-plus-AES mode, TOTP codes, and Base64 helpers. init must run first, because it sets
 * CerKeyStore's paths, fills keyStore and builds authConfig. The one-argument RSA methods and the
 * auth-code methods read that state. The RSA and certificate methods URL-encode text in UTF-8
 * before encrypting and hex-encode the cipher bytes, and their decoders reverse both steps. They
 * log any exception and return null.
 */
package com.eldero.common.util.security;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;
import com.warrenstrange.googleauth.GoogleAuthenticator;
import com.warrenstrange.googleauth.GoogleAuthenticatorConfig;
import com.warrenstrange.googleauth.GoogleAuthenticatorKey;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.commons.codec.binary.Hex;
import org.springframework.util.Base64Utils;

/**
 * 加密组件接口封装类
 */
public class SecurityUtil {

	/**
	 * 密钥存储
	 */
	private static final Map<String, Object> keyStore = new HashMap<String, Object>();
	/**
	 * 动态密码验证器配置
	 */
	private static GoogleAuthenticatorConfig authConfig = null;
	
	/**
	 * 初始化信息
	 */
	public static void init(String realPath) {
		// CerKeyStore gets the same root path first; CerEncode and CerDecode rely on it.
		CerKeyStore.setPaths(realPath);
		String keyfile = new StringBuilder(String.valueOf(realPath)).append("/WEB-INF/config/security/rsa.keystore").toString();
		if (new File(keyfile).exists()) {
			// Reads back the map that createRSAStore stored at this path; a null or empty map
			// leaves keyStore unchanged.
			Map<String, Object> map = (Map<String, Object>) ObjectFileStore.readObject(keyfile);
			if (map != null && map.size() > 0) {
				keyStore.putAll(map);
			}
		}
		// With no usable stored keys a new pair is generated and written out, so later starts load
		// the same pair and earlier ciphertexts stay decodable.
		if (keyStore.size() == 0) {
			createRSAStore(realPath);
		}
		GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder configBuilder = new GoogleAuthenticatorConfig.GoogleAuthenticatorConfigBuilder();
		// A 30 000 ms step means each TOTP code belongs to a 30-second window.
		configBuilder.setTimeStepSizeInMillis(30000L);
		authConfig = configBuilder.build();
	}

	/**
	 * 生成RSA密钥
	 */
	private static void createRSAStore(String realPath) {
		String keyfile = new StringBuilder(String.valueOf(realPath)).append("/WEB-INF/config/security/rsa.keystore").toString();
		try {
			Map<String, Object> map = RsaKeys.generateKeyMap();
			keyStore.putAll(map);
			// The map is put in memory before it is written, so if the write fails the pair still
			// serves this run; the error is only logged.
			ObjectFileStore.storeObject(map, keyfile);
		} catch (Exception e) {
			LogWriter.error("createRSAStore error", e);
		}
	}
	
	/**
	 * 生成RSA新密钥
	 * 
	 * @return RSA密钥
	 */
	public static RSAKey createKey() {
		RSAKey key = null;
		try {
			Map<String, Object> keyMap = RsaKeys.generateKeyMap();
			String privateKey = RsaKeys.encodePrivateKey(keyMap);
			// Line breaks are stripped so each key is one line; if either part ends up blank the
			// method returns null.
			privateKey = StringUtil.removeEnter(privateKey);
			String publicKey = RsaKeys.encodePublicKey(keyMap);
			publicKey = StringUtil.removeEnter(publicKey);
			if (StringUtil.isNotBlank(publicKey) && StringUtil.isNotBlank(privateKey)) {
				key = new RSAKey(publicKey, privateKey);
			}
		} catch (Exception e) {
			LogWriter.error("createRSA error", e);
		}
		return key;
	}
	
	/**
	 * 获取指数+模
	 */
	public static String getPublicExponentAndModulus() {
		String checkpubkey = null;
		try{
			// Reads the shared keyStore, so it needs init to have run; any failure is logged and
			// yields null.
			checkpubkey = RsaKeys.encodeModulusAndExponent(keyStore);
		}catch(Exception e){
			LogWriter.error("getPublicExponentAndModulus error", e);
		}
		return checkpubkey;
	}

	/**
	 * 获取公钥
	 *
	 */
	public static String getPublicKey() {
		String publickey = null;
		try {
			publickey = RsaKeys.encodePublicKey(keyStore);
			publickey = StringUtil.removeEnter(publickey);
		} catch (Exception e) {
			LogWriter.error("getPublicKey error", e);
		}
		return publickey;
	}

	/**
	 * RSA加密
	 * 
	 * @param message 明文
	 * @param publickey 公钥
	 */
	public static String RSAEncode(String message, String publickey) {
		String result = null;
		try {
			if (StringUtil.isNotBlank(message) && StringUtil.isNotBlank(publickey)) {
				byte[] bytes ;
				// URL-encoding first turns the text into ASCII, so getBytes gives the same bytes
				// under any default charset; for example, "a b" becomes "a+b". Each cipher byte
				// becomes two lowercase hex characters.
				bytes = RsaKeys.encryptRsa(URLEncoder.encode(message,"utf-8").getBytes(), publickey);
				result = new String(Hex.encodeHex(bytes));
			}
		} catch (Exception e) {
			LogWriter.error("RSAEncode error", e);
		}
		return result;
	}

	/**
	 * 私钥加密
	 * 
	 */
	public static String RSAEncodeByPrivateKey(String message) {
		String result = null;
		try {
			// Encodes keyStore's private key into string form and hands it to the two-argument
			// overload.
			result = RSAEncodeByPrivateKey(message, RsaKeys.encodePrivateKey(keyStore));
		} catch (Exception e) {
			LogWriter.error("RSAEncodeByPrivateKey error", e);
		}
		return result;
	}

	/**
	 * 私钥加密
	 * 
	 */
	public static String RSAEncodeByPrivateKey(String message, String privatekey) {
		String result = null;
		try {
			if (StringUtil.isNotBlank(message) && StringUtil.isNotBlank(privatekey)) {
				byte[] bytes ;
				bytes = RsaKeys.encryptWithPrivateKey(URLEncoder.encode(message,"utf-8").getBytes(), privatekey);
				result = new String(Hex.encodeHex(bytes));
			}
		} catch (Exception e) {
			LogWriter.error("RSAEncodeByPrivateKey error", e);
		}
		return result;
	}

	/**
	 * 解密
	 * 
	 * @param message 密文
	 * 
	 */
	public static String RSADecode(String message) {
		String result = null;
		try {
			result = RSADecode(message, RsaKeys.encodePrivateKey(keyStore));
		} catch (Exception e) {
			LogWriter.error("RSADecode error", e);
		}
		return result;
	}

	/**
	 * 解密
	 * 
	 * @param message 密文
	 * @param privateKey 私钥
	 * 
	 */
	public static String RSADecode(String message, String privateKey) {
		String result = null;
		try {
			if (StringUtil.isNotBlank(message) && StringUtil.isNotBlank(privateKey)) {
				byte[] bytes ;
				// Commons Codec's decodeHex throws on odd length or a non-hex character; that
				// exception is caught and null is returned. URL-decoding undoes RSAEncode's step,
				// so "a+b" turns back into "a b".
				bytes = RsaKeys.decryptRsa(Hex.decodeHex(message.toCharArray()), privateKey);
				result = new String(bytes);
				result = URLDecoder.decode(result,"utf-8");
			}
		} catch (Exception e) {
			LogWriter.error("RSAdecode error", e);
		}
		return result;
	}

	/**
	 * 公钥解密
	 * 
	 * @param message 密文
	 * @param publicKey 公钥
	 * 
	 */
	public static String RSADecodeByPublicKey(String message, String publicKey) {
		String result = null;
		try {
			if (StringUtil.isNotBlank(message) && StringUtil.isNotBlank(publicKey)) {
				byte[] bytes ;
				// Mirrors RSAEncodeByPrivateKey: hex is decoded, decrypted with the given public
				// key, then URL-decoded.
				bytes = RsaKeys.decryptWithPublicKey(Hex.decodeHex(message.toCharArray()), publicKey);
				result = new String(bytes);
				result = URLDecoder.decode(result,"utf-8");
			}
		} catch (Exception e) {
			LogWriter.error("RSADecodeByPublicKey error", e);
		}
		return result;
	}

	/**
	 * 解密
	 * 
	 * @deprecated Use RSADecode(message)
	 */
	@Deprecated
	public static String RSAdecode(String message) {
		return RSADecode(message);
	}

	/**
	 * 国密CA加密
	 * 
	 * @param message 明文
	 * 
	 */
	public static String CerEncode(String message) {
		String result = null;
		try {
			if (StringUtil.isNotBlank(message)) {
				byte[] bytes ;
				// Uses the same URL-encode-then-hex pipeline as RSAEncode, but with CerKeyStore's
				// key instead of keyStore.
				bytes = CerKeyStore.encryptWithPublicKey(URLEncoder.encode(message,"utf-8").getBytes());
				result = new String(Hex.encodeHex(bytes));
			}
		} catch (Exception e) {
			LogWriter.error("CerEncode error", e);
		}
		return result;
	}

	/**
	 * 国密CA解密
	 * 
	 * @param message 密文
	 * 
	 */
	public static String CerDecode(String message) {
		String result = null;
		try {
			if (StringUtil.isNotBlank(message)) {
				byte[] bytes ;
				bytes = CerKeyStore.decryptWithPrivateKey(Hex.decodeHex(message.toCharArray()));
				result = new String(bytes);
				result = URLDecoder.decode(result,"utf-8");
			}
		} catch (Exception e) {
			LogWriter.error("CerDecode error", e);
		}
		return result;
	}

	/**
	 * 生成3DES密钥
	 * 
	 */
	public static String DESedeGetKey() {
		return TripleDesCipher.initKey();
	}

	/**
	 * 3DES解密
	 * 
	 * @param text 密文
	 * @param skey 密钥
	 * 
	 */
	public static String DESedeDecode(String text, String skey) {
		return TripleDesCipher.decrypt(text, skey);
	}

	/**
	 * 3DES加密
	 * 
	 * @param text 明文
	 * @param skey 密钥
	 * 
	 */
	public static String DESedeEncode(String text, String skey) {
		return TripleDesCipher.encrypt(text, skey);
	}

	/**
	 * DES加密
	 * 
	 * @param text 明文
	 * @param skey 密钥
	 * 
	 */
	public static String DESEncode(String text, String skey) {
		return DesCipher.encrypt(text, skey);
	}

	/**
	 * DES解密
	 * 
	 * @param text 密文
	 * @param skey 密钥
	 * 
	 */
	public static String DESDecode(String text, String skey) {
		return DesCipher.decrypt(text, skey);
	}
	
	/**
	 * AES加密
	 * 
	 * @param text 明文
	 * @param skey 密钥
	 * 
	 */
	public static String AESEncode(String text, String skey) {
		return AesCipher.encrypt(text, skey);
	}

	/**
	 * AES解密
	 * 
	 * @param text 密文
	 * @param skey 密钥
	 * 
	 */
	public static String AESDecode(String text, String skey) {
		return AesCipher.decrypt(text, skey);
	}
	
	/**
	 * 混合式加密
	 * 
	 * @param text 明文
	 * 
	 */
	public static DualEncodeResult DualEncode(String text) {
		// The string from TripleDesCipher.initKey is used as the AES key for the text. That key is
		// RSA-encrypted with keyStore's public key so that DualDecode can recover it with the
		// private key.
		String skey = TripleDesCipher.initKey();
		String encodekey = RSAEncode(skey, getPublicKey());
		DualEncodeResult result = new DualEncodeResult();
		result.setSkey(encodekey);
		result.setResult(AESEncode(text, skey));
		result.setPubKey(getPublicKey());
		return result;
	}
	
	/**
	 * 混合式解密
	 * 
	 * @param text 密文
	 * @param skey rsa加密后的密钥
	 * 
	 */
	public static String DualDecode(String text, String skey) {
		// If RSA decoding fails, skey becomes null and AESDecode receives a null key.
		skey = RSADecode(skey);
		return AESDecode(text, skey);
	}
	
	/**
	 * 产生新的动态密码验证key
	 */
	public static String createAuthKey() {
		// Each call builds a new authenticator from the shared authConfig, so init must have set
		// it.
		final GoogleAuthenticator gAuth = new GoogleAuthenticator(authConfig);
		final GoogleAuthenticatorKey key = gAuth.createCredentials();
		return key.getKey();
	}

	/**
	 * 获取动态密码
	 * 
	 * @param secret 动态验证key
	 */
	public static int createAuthCode(String secret) {
		GoogleAuthenticator gAuth = new GoogleAuthenticator(authConfig);
		int code = gAuth.getTotpPassword(secret);
		return code;
	}
	
	/**
	 * 判断动态密码验证是否成功
	 * 
	 * @param code 动态密码
	 * @param secret 动态验证key
	 */
	public static boolean isValidateAuthCode(int code, String secret) {
		final GoogleAuthenticator gAuth = new GoogleAuthenticator(authConfig);
		boolean isCodeValid = gAuth.authorize(secret, code);
		return isCodeValid;
	}

	/**
	 * base64加密
	 * 
	 * @param text 明文
	 */
	public static String base64Encode(String text) {
		// Null or empty text is returned unchanged. The catch cannot trigger, because every Java
		// platform supports UTF-8.
		String result = text;
		if (StringUtil.isNotEmpty(text)) {
			try {
				result = Base64Utils.encodeToString(text.getBytes("utf-8"));
			} catch (UnsupportedEncodingException e) {
			}
		}
		return result;
	}

	/**
	 * base64解密
	 * 
	 * @param text 密文
	 */
	public static String base64Decode(String text) {
		String result = text;
		// Text that fails the strict pattern is returned unchanged instead of being decoded: "abc"
		// (length 3) comes back as "abc", while "YWJj" decodes to "abc".
		if (StringUtil.isNotEmpty(text) && isBase64(text)) {
			byte[] bs = Base64Utils.decodeFromString(text);
			if (bs != null) {
				try {
					result = new String(bs, "utf-8");
				} catch (UnsupportedEncodingException e) {
				}
			}
		}
		return result;
	}
	
	/**
	 * 校验是否base64加密
	 * 
	 * @param text 密文
	 */
	private static boolean isBase64(String text) {
		// Accepts only the standard alphabet, a length that is a multiple of 4, and at most two
		// trailing '='. Whitespace, line breaks and the URL-safe '-' and '_' fail the match.
		String base64Pattern = "^([A-Za-z0-9+/]{4})*([A-Za-z0-9+/]{4}|[A-Za-z0-9+/]{3}=|[A-Za-z0-9+/]{2}==)$";
		boolean matches = Pattern.matches(base64Pattern, text);
		return matches;
	}
	
}
