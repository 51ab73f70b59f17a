/*
 * Public text-level front end for RSA and certificate encryption. init(web root) must be called
 * first. It points CerKeyStore at its certificate and keystore files, then fills the shared key
 * map from rsa.keystore, or generates and saves a new pair. The RSA methods use that map or a
 * public key supplied by the caller, and the Cer methods use the certificate files. Ciphertext
 * travels as lowercase hex. Blank input or any exception yields null after logging.
 */
package com.eldero.common.util.security;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class SecurityUtil {
	/**
	 * Before init this map is empty, so getPublicKey and the other readers hit a
	 * NullPointerException inside RsaKeys, which is caught and returned as null.
	 */
	private static final Map keys = new HashMap();
	private static final Log logger = LogFactory.getLog(SecurityUtil.class);
	/**
	 * 初始化keystore文件路径
	 * @param pathroot 项目根路径
	 */
	public static void init(String pathroot){
		CerKeyStore.setPaths(pathroot);
		String rsa_store = new StringBuffer(String.valueOf(pathroot)).append("/WEB-INF/config/security/rsa.keystore").toString();
		if(new File(rsa_store).exists()){
			Map tempkeys=(Map) ObjectFileStore.readObject(rsa_store);
			// A file that is missing, unreadable (readObject gives null) or empty leaves keys
			// empty, so a new pair is generated below.
			if(tempkeys != null &&tempkeys.size()>0){
				keys.putAll(tempkeys);
			}
		}
		// A fresh pair replaces the old one, so text encrypted with a previously published public
		// key no longer decrypts.
		if(keys.size()==0)
			createKeyStore(pathroot);
	}
	/**
	 * 创建RSA keystore文件
	 * @param pathroot
	 */
	private static void createKeyStore(String pathroot){
		String rsa_store = new StringBuffer(String.valueOf(pathroot)).append("/WEB-INF/config/security/rsa.keystore").toString();
		try {
			Map tempkeys=RsaKeys.generateKeyMap();
			// The keys are usable in memory even when the save fails, because storeObject only
			// logs. In that case the next init generates yet another pair.
			keys.putAll(tempkeys);
			//store keys
			ObjectFileStore.storeObject(tempkeys, rsa_store);
		} catch (Exception e) {
			e.printStackTrace();
			logger.error("createRSAStore error",e);
		}
	}
	/**
	 * 获取公钥参数"publicExponent,modulus"（base64编码）
	 * @return
	 */
	public static String getPublicExponentAndModulus(){
		String state=null;
		try {
			 state=RsaKeys.encodeModulusAndExponent(keys);
		} catch (Exception e) {
			logger.error("getPublicExponentAndModulus error",e);
		}
		return state;
	}
	/**
	 * 获取公钥参数"base64corde"
	 * @return
	 */
	public static String getPublicKey(){
		String state=null;
		try {
			 state=RsaKeys.encodePublicKey(keys);
		} catch (Exception e) {
			logger.error("getPublicKey error",e);
		}
		return state;
	}
	/**
	 * RSA加密
	 * @param encodecont
	 * @param publickey
	 * @return
	 */
	public static String RSAEncode(String encodecont,String publickey){
		String str=null;
		try {
			if(ObjectFileStore.isNonBlank(encodecont) && ObjectFileStore.isNonBlank(publickey)){
				// URL-encoding turns the text into ASCII before encryption. For example, "a b"
				// becomes "a+b" and "中" becomes the 9 bytes "%E4%B8%AD", which counts against the
				// block limit.
				byte[] temp=RsaKeys.encryptRsa(URLEncoder.encode(encodecont, "utf-8").getBytes(),publickey);
				str=new String(Hex.encodeHex(temp));
			}
		} catch (Exception e) {
			logger.error("RSAEncode error",e);
		}
		return str;
	}
	/**
	 * RSA解密
	 * @param encodecont
	 * @return
	 */
	public static String RSAdecode(String encodecont){
		String te=null;
		try {
			if(ObjectFileStore.isNonBlank(encodecont)){
				// The private key is Base64-encoded from the map on every call, only for
				// decryptRsa to decode it again.
				byte[] temp=RsaKeys.decryptRsa(Hex.decodeHex(encodecont.toCharArray()),RsaKeys.encodePrivateKey(keys));
				int zeroindex=ArrayUtils.lastIndexOf(temp, (byte)0);
				// Only the bytes after the last zero byte are kept: [2, 9, 0, 'a', 'b'] becomes
				// "ab". URL-encoded text never contains a zero byte, because URLEncoder writes it
				// as "%00", so only leading padding is cut.
				if(zeroindex>-1) temp = ArrayUtils.subarray(temp, zeroindex+1, temp.length);
				te=new String(temp);
				te=URLDecoder.decode(te, "utf-8");
			}
		} catch (Exception e) {
			logger.error("RSAdecode error",e);
		}
		return te;
	}
	
	
	/**
	 * CER加密
	 * @param encodecont
	 * @return
	 */
	public static String CerEncode(String encodecont) {
		String str=null;
		try {
			if(ObjectFileStore.isNonBlank(encodecont)){
				// This works like RSAEncode, except the public key comes from the certificate file
				// set by init.
				byte[] temp=CerKeyStore.encryptWithPublicKey(URLEncoder.encode(encodecont, "utf-8").getBytes());
				str=new String(Hex.encodeHex(temp));
			}
		} catch (Exception e) {
			logger.error("CerEncode error",e);
		}
		return str;
	}
	/**
	 * CER解密
	 * @param encodecont
	 * @return
	 */
	public static String CerDecode(String encodecont){
		String te=null;
		try {
			if(ObjectFileStore.isNonBlank(encodecont)){
				byte[] temp=CerKeyStore.decryptWithPrivateKey(Hex.decodeHex(encodecont.toCharArray()));
				int zeroindex=ArrayUtils.lastIndexOf(temp, (byte)0);
				// The same zero-byte trimming as in RSAdecode, followed by reversing the
				// URL-encoding applied in CerEncode.
				if(zeroindex>-1) temp = ArrayUtils.subarray(temp, zeroindex+1, temp.length);
				te=new String(temp);
				te=URLDecoder.decode(te, "utf-8");
			}
		} catch (Exception e) {
			logger.error("CerDecode error",e);
		}
		return te;
	}
}
