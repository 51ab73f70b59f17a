package com.eldero.common.util.security;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * AES加密解密 (AES/ECB/PKCS5Padding), 密钥为16/24/32个字节的字符串 (如TripleDesCipher.initKey()), 密文为Base64
 */
class AesCipher {

	static String encrypt(String text, String skey) {
		String result = text;
		if (StringUtil.isNotEmpty(text)) {
			try {
				result = Base64.encodeBase64String(cipher(Cipher.ENCRYPT_MODE, skey).doFinal(text.getBytes("utf-8")));
			} catch (Exception e) {
				result = null;
				LogWriter.error("AES encrypt error", e);
			}
		}
		return result;
	}

	static String decrypt(String text, String skey) {
		String result = text;
		if (StringUtil.isNotEmpty(text)) {
			try {
				result = new String(cipher(Cipher.DECRYPT_MODE, skey).doFinal(Base64.decodeBase64(text)), "utf-8");
			} catch (Exception e) {
				result = null;
				LogWriter.error("AES decrypt error", e);
			}
		}
		return result;
	}

	private static Cipher cipher(int mode, String skey) throws Exception {
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(skey.getBytes("utf-8"), "AES"));
		return cipher;
	}
}
