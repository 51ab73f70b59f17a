/*
 * Offers DESede encryption and decryption through DesCipher, plus generation of a random key
 * returned as text.
 */
package com.eldero.common.util.security;

import com.eldero.common.util.log.LogWriter;

import javax.crypto.KeyGenerator;

import org.apache.commons.codec.binary.Base64;

/**
 * 3DES加密解密 (DESede/ECB/PKCS5Padding), 密钥取字符串的前24个字节, 密文为Base64
 */
class TripleDesCipher {

	/**
	 * 生成新密钥: 随机3DES密钥的Base64文本 (32个字符, 也可作AES-256密钥)
	 */
	static String initKey() {
		// When the key is used with encrypt or decrypt here, only the first 24 UTF-8 bytes of its
		// 32 characters feed DESedeKeySpec. A provider failure is logged and returns null.
		try {
			return Base64.encodeBase64String(KeyGenerator.getInstance("DESede").generateKey().getEncoded());
		} catch (Exception e) {
			LogWriter.error("DESede initKey error", e);
			return null;
		}
	}

	static String encrypt(String text, String skey) {
		return DesCipher.encrypt(text, "DESede", skey);
	}

	static String decrypt(String text, String skey) {
		return DesCipher.decrypt(text, "DESede", skey);
	}
}
