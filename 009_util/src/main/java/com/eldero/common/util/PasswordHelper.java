package com.eldero.common.util;

import com.nulabinc.zxcvbn.Strength;
import com.nulabinc.zxcvbn.Zxcvbn;

public class PasswordHelper{
	public static final int PWDSLEVEL_L = 0; //弱密码
	public static final int PWDSLEVEL_M = 1; //中级密码
	public static final int PWDSLEVEL_S = 2; //强密码
	
	public PasswordHelper() {
		
	}
	
	public static Integer check(String password) {
		Integer result = null;
		Zxcvbn zxcvbn = new Zxcvbn();
		Strength strength = zxcvbn.measure(password);
		int level = strength.getScore();
		// A zxcvbn score from 0 to 4 collapses into three levels: 0 or 1 is weak, 2 is medium, 3
		// or 4 is strong.
		if (level <= 1) {
			result =PWDSLEVEL_L;
		} else if (level == 2) {
			result =PWDSLEVEL_M;
		} else if (level >= 3) {
			result =PWDSLEVEL_S;
		}
		return result;
	}
	
	private static boolean hasText(String str) {
		boolean hasText = false;
		// Text that is only whitespace counts as empty.
		if ((str != null) && (str.trim().length() > 0)) {
			hasText = true;
		}
		return hasText;
	}
	
	/**
	 * 密码加密
	 * @param value
	 * @return 
	 */
	@Deprecated
	public static String encodePwd(String value) {
		String pass = null;
		if (hasText(value)) {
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
	@Deprecated
	public static boolean isValidatePwd(String value, String crucial) {
		boolean result = false;
		if (hasText(value)) {
			try {
				// Both the "/" format of encodePwd and the ":" format are checked, as in Md5Util. Any
				// other format, or any exception, gives false.
				result = Md5Util.isValidatePwd(value, crucial);
			} catch (Exception e) {
			}
		}
		return result;
	}
}
