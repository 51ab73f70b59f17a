package com.eldero.common.util.security;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES加密解密 (DES/ECB/PKCS5Padding), 密钥取字符串的前8个字节, 密文为Base64
 */
class DesCipher {

	static String encrypt(String text, String skey) {
		String result = text;
		if (StringUtil.isNotEmpty(text)) {
			try {
				result = Base64.encodeBase64String(cipher(Cipher.ENCRYPT_MODE, skey).doFinal(text.getBytes("utf-8")));
			} catch (Exception e) {
				result = null;
				LogWriter.error("DES encrypt error", e);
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
				LogWriter.error("DES decrypt error", e);
			}
		}
		return result;
	}

	private static Cipher cipher(int mode, String skey) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESKeySpec(skey.getBytes("utf-8"))));
		return cipher;
	}
}
