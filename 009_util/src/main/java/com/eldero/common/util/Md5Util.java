package com.eldero.common.util;

import org.apache.commons.codec.digest.DigestUtils;

/**
 * MD5处理类
 */
public class Md5Util {
	
	/**
	 * 密码加密
	 * @param value
	 * @return 
	 */
	public static String encodePwd(String value) {
		String pass = null;
		if (StringUtil.isNotEmpty(value)) {
			// An empty or null value returns null rather than a hash.
			pass = PasswordHasher.hashPassword(value, false);
		}
		return pass;
	}
	
	/**
	 * 密码校验
	 * @param value 明文
	 * @param crucial 密文
	 * @return 
	 */
	public static boolean isValidatePwd(String value, String crucial) {
		boolean result = false;
		if (StringUtil.isNotEmpty(value)) {
			// 根据密文格式选择校验方式
			if (StringUtil.contains(crucial, "/")) {
				result = PasswordHasher.verifyHash(value, crucial);
			} else if (StringUtil.contains(crucial, ":")) { // 不同的加密方式
				result = PasswordHasher.checkPassword(value, crucial);
			}
		}
		return result;
	}

	/**
	 * 获取32位MD5加密字符串（小写英文+数字）(原始的密文MD5)
	 * @param data 明文
	 * @return 密文
	 */
	public static String encode(String data) {
		// A null input throws.
		return DigestUtils.md5Hex(data);
	}
}
