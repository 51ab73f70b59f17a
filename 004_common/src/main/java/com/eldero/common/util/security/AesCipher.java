/*
 * Routes AES encryption and decryption through DesCipher's algorithm-named methods, so key
 * handling, Base64 output and null-on-failure all follow that class.
 */
package com.eldero.common.util.security;

/**
 * AES加密解密 (AES/ECB/PKCS5Padding), 密钥为16/24/32个字节的字符串 (如TripleDesCipher.initKey()), 密文为Base64
 */
class AesCipher {

	static String encrypt(String text, String skey) {
		return DesCipher.encrypt(text, "AES", skey);
	}

	static String decrypt(String text, String skey) {
		return DesCipher.decrypt(text, "AES", skey);
	}
}
