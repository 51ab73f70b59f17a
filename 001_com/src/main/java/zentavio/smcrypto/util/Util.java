package zentavio.smcrypto.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.binary.Hex;

/**
 * 国密工具: 字符串补位, 十六进制转换
 */
public class Util {

	/**
	 * 在字符串右侧补足字符至指定长度
	 * @param str 字符串
	 * @param length 目标长度
	 * @param fillStr 补位字符
	 */
	public static String fill(String str, int length, String fillStr) {
		StringBuilder sb = new StringBuilder(str);
		// fillStr is appended whole each time, so a longer fillStr can overshoot: fill("ab", 5,
		// "xy") gives "abxyxy". A string already at length is returned unchanged.
		while (sb.length() < length) {
			sb.append(fillStr);
		}
		return sb.toString();
	}

	/**
	 * 十六进制字符串转字节数组
	 * @param hexString 十六进制字符串
	 */
	public static byte[] hexStringToBytes(String hexString) throws DecoderException {
		// Odd length or non-hex characters raise DecoderException.
		return Hex.decodeHex(hexString.toCharArray());
	}
}
