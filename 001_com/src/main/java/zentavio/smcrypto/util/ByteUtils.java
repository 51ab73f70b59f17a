/*
 * Converts between byte arrays and hexadecimal text by delegating to Bouncy Castle's Hex encoder.
 */
package zentavio.smcrypto.util;

import org.bouncycastle.util.encoders.Hex;

/**
 * 字节数组与十六进制字符串转换
 */
public class ByteUtils {

	public static String bytesToHex(byte[] bytes) {
		return Hex.toHexString(bytes);
	}

	public static byte[] hexToBytes(String hex) {
		return Hex.decode(hex);
	}
}
