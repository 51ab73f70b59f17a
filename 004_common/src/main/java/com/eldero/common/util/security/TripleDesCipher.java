package com.eldero.common.util.security;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * 3DES加密解密 (DESede/ECB/PKCS5Padding), 密钥取字符串的前24个字节, 密文为Base64
 */
class TripleDesCipher {

	/**
	 * 生成新密钥: 随机3DES密钥的Base64文本 (32个字符, 也可作AES-256密钥)
	 */
	static String initKey() {
		try {
			return Base64.encodeBase64String(KeyGenerator.getInstance("DESede").generateKey().getEncoded());
		} catch (Exception e) {
			LogWriter.error("DESede initKey error", e);
			return null;
		}
	}

	static String encrypt(String text, String skey) {
		String result = text;
		if (StringUtil.isNotEmpty(text)) {
			try {
				result = Base64.encodeBase64String(cipher(Cipher.ENCRYPT_MODE, skey).doFinal(text.getBytes("utf-8")));
			} catch (Exception e) {
				result = null;
				LogWriter.error("DESede encrypt error", e);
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
				LogWriter.error("DESede decrypt error", e);
			}
		}
		return result;
	}

	private static Cipher cipher(int mode, String skey) throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
		cipher.init(mode, factory.generateSecret(new DESedeKeySpec(skey.getBytes("utf-8"))));
		return cipher;
	}
}
