package com.eldero.common.util;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 密码算法，不可逆。使用随机盐，格式为 salt:hash
 *
 */
class PasswordHasher {

	/**
	 * This method hashes passwords
	 * @param input 密码
	 * @return null if input is failed
	 */
	static String hash(String input) {
		// Returns null if the algorithm or key spec is unavailable; a null input throws
		// NullPointerException, which is not caught here.
		String hash = null;

		try {
			hash = createHash(input.toCharArray());
		} catch (NoSuchAlgorithmException e) {
		} catch (InvalidKeySpecException e1) {
		}

		return hash;
	}

	/**
	 * Output is 48 hex chars of salt, a colon, then 48 hex chars of hash, since both are 24 bytes.
	 */
	private static String createHash(char[] password) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// Generate a random salt
		SecureRandom random = new SecureRandom();
		byte []salt = new byte[24];
		random.nextBytes(salt);

		// Hash the password
		byte []hash = pbkdf2(password, salt, 1189, 24);
		// format salt:hash
		return toHex(salt) + ":" + toHex(hash);
	}

	/**
	 * This method is used for the verification of password
	 * 
	 * @param input
	 *            is the Plain password to be compared
	 * @param hash
	 *            is the Already existing hash password
	 * @return boolean result of the password verification
	 */
	static boolean verify(String input, String hash) {
		boolean result = false;
		try {
			result = matches(input.toCharArray(), hash);
			// Sleeps only after a completed comparison, adding a fixed 300 ms to each verify; any
			// exception leaves result false.
			Thread.sleep(300L);
		} catch (NoSuchAlgorithmException e) {
		} catch (InvalidKeySpecException e1) {
		} catch (Exception e2) {
		}
		return result;
	}

	/**
	 * Stored value must be "salt:hash" in hex; the derived length follows the stored hash so both
	 * arrays match in size.
	 */
	private static boolean matches(char[] password, String goodHash) throws NoSuchAlgorithmException, InvalidKeySpecException {
		if(StringUtil.isEmpty(goodHash)){
			return false;
		}
		String[] params = goodHash.split(":");
		byte []salt = fromHex(params[0]);
		byte []hash = fromHex(params[1]);

		byte []testHash = pbkdf2(password, salt, 1189, hash.length);

		return slowEquals(hash, testHash);
	}

	// Compares two byte arrays in length-constant time.
	private static boolean slowEquals(byte []a, byte []b) {
		// Length difference is folded into diff, and every byte pair is visited, so time does not
		// depend on where the first mismatch is.
		int diff = a.length ^ b.length;
		for (int i = 0; i < a.length && i < b.length; i++) {
			diff |= a[i] ^ b[i];
		}

		if (diff == 0) {
			return true;
		}else {
			return false;
		}
	}

	private static byte [] pbkdf2(char[] password, byte []salt, int iterations, int bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		PBEKeySpec spec = new PBEKeySpec(password, salt, iterations, bytes * 8);
		SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");

		return skf.generateSecret(spec).getEncoded();
	}

	private static byte []fromHex(String hex) {
		byte []bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}

	/**
	 * BigInteger drops leading zero bytes, so zeros are padded back; e.g. bytes {0x00,0x0f} give
	 * "f", padded to "000f".
	 */
	private static String toHex(byte []array) {
		BigInteger bi = new BigInteger(1, array);
		String hex = bi.toString(16);
		int paddingLength = (array.length * 2) - hex.length();

		if (paddingLength > 0) {
			return String.format("%0" + paddingLength + "d", 0) + hex;
		}else {
			return hex;
		}
	}
}
