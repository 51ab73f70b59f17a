/*
 * SM4 encryption and decryption through BouncyCastle's SM4Engine with PKCS7 padding: CBC mode uses
 * the given IV, and every other mode runs as ECB with the IV ignored.
 */
package com.gm.sm4;

import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;

/**
 * Stand-in for com.gm.sm4.SM4Helper of an unserved third-party SM4 library. Hands on to
 * BouncyCastle's SM4Engine (PKCS5 padding, which for 16-byte blocks is PKCS7).
 * Holds only the members this library calls.
 */
public class SM4Helper {

	public static byte[] encrypt(byte[] data, byte[] key, SM4ModeAndPaddingEnum mode, byte[] iv) throws InvalidCipherTextException {
		return process(true, data, key, mode, iv);
	}

	public static byte[] decrypt(byte[] data, byte[] key, SM4ModeAndPaddingEnum mode, byte[] iv) throws InvalidCipherTextException {
		return process(false, data, key, mode, iv);
	}

	private static byte[] process(boolean encrypt, byte[] data, byte[] key, SM4ModeAndPaddingEnum mode, byte[] iv) throws InvalidCipherTextException {
		BlockCipher engine = new SM4Engine();
		if (mode == SM4ModeAndPaddingEnum.SM4_CBC_PKCS5Padding) {
			engine = CBCBlockCipher.newInstance(engine);
		}
		PaddedBufferedBlockCipher cipher = new PaddedBufferedBlockCipher(engine, new PKCS7Padding());
		KeyParameter keyParameter = new KeyParameter(key);
		cipher.init(encrypt, mode == SM4ModeAndPaddingEnum.SM4_CBC_PKCS5Padding ? new ParametersWithIV(keyParameter, iv) : keyParameter);
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		len += cipher.doFinal(out, len);
		if (len == out.length) {
			return out;
		}
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
