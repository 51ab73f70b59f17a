/*
 * Encrypts and decrypts strings in ECB mode with PKCS5 padding, turning UTF-8 plaintext into
 * Base64 ciphertext and back. The two-argument methods fix DES; the three-argument ones take an
 * algorithm name and serve TripleDesCipher and AesCipher. Each call builds its own Cipher through
 * cipher(), so calls share no cipher state.
 */
package com.eldero.common.util.security;

import com.eldero.common.util.StringUtil;
import com.eldero.common.util.log.LogWriter;

import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.codec.binary.Base64;

/**
 * DES加密解密 (DES/ECB/PKCS5Padding), 密钥取字符串的前8个字节, 密文为Base64
 * <p>按算法名(DES, DESede, AES)加解密的方法也供TripleDesCipher、AesCipher使用</p>
 */
class DesCipher {

	static String encrypt(String text, String skey) {
		return encrypt(text, "DES", skey);
	}

	static String decrypt(String text, String skey) {
		return decrypt(text, "DES", skey);
	}

	static String encrypt(String text, String algorithm, String skey) {
		String result = text;
		// Text that StringUtil.isNotEmpty rejects is returned unchanged. Any failure, such as a
		// null key or a key of the wrong length, is logged and gives null.
		if (StringUtil.isNotEmpty(text)) {
			try {
				result = Base64.encodeBase64String(cipher(Cipher.ENCRYPT_MODE, algorithm, skey).doFinal(text.getBytes("utf-8")));
			} catch (Exception e) {
				result = null;
				LogWriter.error(algorithm + " encrypt error", e);
			}
		}
		return result;
	}

	static String decrypt(String text, String algorithm, String skey) {
		String result = text;
		if (StringUtil.isNotEmpty(text)) {
			try {
				result = new String(cipher(Cipher.DECRYPT_MODE, algorithm, skey).doFinal(Base64.decodeBase64(text)), "utf-8");
			} catch (Exception e) {
				result = null;
				LogWriter.error(algorithm + " decrypt error", e);
			}
		}
		return result;
	}

	private static Cipher cipher(int mode, String algorithm, String skey) throws Exception {
		byte[] bytes = skey.getBytes("utf-8");
		Key key;
		// AES takes the UTF-8 key bytes whole, so there must be 16, 24 or 32 of them. DES reads
		// the first 8 bytes through its key spec, and every other name, DESede included, reads the
		// first 24; either fails if fewer bytes exist.
		if ("AES".equals(algorithm)) {
			key = new SecretKeySpec(bytes, algorithm);
		} else {
			key = SecretKeyFactory.getInstance(algorithm)
					.generateSecret("DES".equals(algorithm) ? new DESKeySpec(bytes) : new DESedeKeySpec(bytes));
		}
		Cipher cipher = Cipher.getInstance(algorithm + "/ECB/PKCS5Padding");
		cipher.init(mode, key);
		return cipher;
	}
}
