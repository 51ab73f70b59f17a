/*
 * Encrypts and decrypts UTF-8 text with the SM4 block cipher in ECB or CBC mode, giving Base64
 * ciphertext. Callers set the public secretKey, iv and hexString fields first. Each operation
 * reads those fields again, turns them into bytes through toBytes, and runs the shared process
 * routine with PKCS7 padding. Failures are logged and returned as null instead of being thrown.
 */
package zentavio.smcrypto.util;

import org.apache.commons.codec.binary.Base64;
import org.bouncycastle.crypto.BlockCipher;
import org.bouncycastle.crypto.engines.SM4Engine;
import org.bouncycastle.crypto.modes.CBCBlockCipher;
import org.bouncycastle.crypto.paddings.PKCS7Padding;
import org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.bouncycastle.crypto.params.KeyParameter;
import org.bouncycastle.crypto.params.ParametersWithIV;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SM4对称加密 (PKCS5填充), 密文为Base64
 * hexString为true时, secretKey和iv为十六进制字符串, 否则为16个字符的明文
 */
public class SM4Utils {

	private static Logger logger = LoggerFactory.getLogger(SM4Utils.class);

	public String secretKey = "";

	public String iv = "";

	public boolean hexString = false;

	public String encryptData_ECB(String plainText) {
		return encrypt(plainText, false);
	}

	public String decryptData_ECB(String cipherText) {
		return decrypt(cipherText, false);
	}

	public String encryptData_CBC(String plainText) {
		return encrypt(plainText, true);
	}

	public String decryptData_CBC(String cipherText) {
		return decrypt(cipherText, true);
	}

	private String encrypt(String plainText, boolean cbc) {
		try {
			// Any failure ends in the catch block and a null return, for example a key of the
			// wrong length.
			return Base64.encodeBase64String(process(true, plainText.getBytes("utf-8"), cbc));
		} catch (Exception e) {
			logger.error("sm4 encrypt error", e);
			return null;
		}
	}

	private String decrypt(String cipherText, boolean cbc) {
		try {
			// Malformed Base64 or a padding failure in doFinal is caught below, so the caller gets
			// null.
			return new String(process(false, Base64.decodeBase64(cipherText), cbc), "utf-8");
		} catch (Exception e) {
			logger.error("sm4 decrypt error", e);
			return null;
		}
	}

	private byte[] toBytes(String value) throws Exception {
		// With hexString true, a 32-digit hex string gives the 16-byte key that SM4 needs.
		// Otherwise the text's UTF-8 bytes are used, so 16 ASCII characters give 16 bytes.
		return hexString ? ByteUtils.hexToBytes(value) : value.getBytes("utf-8");
	}

	private byte[] process(boolean encrypt, byte[] data, boolean cbc) throws Exception {
		BlockCipher engine = new SM4Engine();
		KeyParameter key = new KeyParameter(toBytes(secretKey));
		PaddedBufferedBlockCipher cipher;
		if (cbc) {
			// CBC also takes the IV, which has to match the 16-byte SM4 block size.
			cipher = new PaddedBufferedBlockCipher(CBCBlockCipher.newInstance(engine), new PKCS7Padding());
			cipher.init(encrypt, new ParametersWithIV(key, toBytes(iv)));
		} else {
			cipher = new PaddedBufferedBlockCipher(engine, new PKCS7Padding());
			cipher.init(encrypt, key);
		}
		// getOutputSize allows for the padding. When encrypting, 20 input bytes give 32, and 16
		// input bytes also give 32 because a full padding block is added.
		byte[] out = new byte[cipher.getOutputSize(data.length)];
		int len = cipher.processBytes(data, 0, data.length, out, 0);
		len += cipher.doFinal(out, len);
		// After decryption strips the padding, the output is shorter than the buffer, so only len
		// bytes are copied out.
		byte[] result = new byte[len];
		System.arraycopy(out, 0, result, 0, len);
		return result;
	}
}
