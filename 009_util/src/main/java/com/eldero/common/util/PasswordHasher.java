/*
 * Produces and checks salted SM3-based password digests, and checks PBKDF2WithHmacSHA1 records.
 * hashPassword trims the password, derives a salt vector from a random UUID string and passes it
 * to formatHash, which hashes the password wrapped between the two halves of the vector and
 * appends the vector. verifyHash splits a stored digest, reruns formatHash with the stored vector
 * and compares the strings. checkPassword parses hex "salt:hash" records through verifyPbkdf2,
 * deriveKey and constantTimeEquals, and both checks return false instead of throwing.
 */
package com.eldero.common.util;

import com.eldero.common.util.log.Log;
import com.eldero.common.util.log.LogFactory;
import zentavio.smcrypto.SmCryptoUtil;

import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 密码散列
 * 
 * 生成与校验sm3加盐散列密码，并提供PBKDF2WithHmacSHA1散列密码的校验方法
 */
class PasswordHasher {
	private static Log log = LogFactory.getInstance(PasswordHasher.class);

	/**
	 * Returns null when any step throws, since the error is only logged. The flag chooses
	 * sm3Encode or sm3Hash for both the salt vector and, through formatHash, the final digest, and
	 * so also fixes which stored format is produced.
	 */
	static String hashPassword(String password, boolean useSm4) {
		String digest = null;
		try {
			password = StringUtil.trim(password);// 去掉前后空格
			String raw_salt = StringUtil.getUUIDString();
			String vector_salt = null;
			if(useSm4) {
				vector_salt = SmCryptoUtil.sm3Encode(raw_salt);
			} else {
				vector_salt = SmCryptoUtil.sm3Hash(raw_salt);
			}
			digest = formatHash(password, vector_salt, useSm4);
		} catch (Exception e) {
			log.error("createHash sm3 password error", e);
		}
		return digest;
	}
	
	/**
	 * With vector "abcd" and password "pw", half is 2, so "ab"+"pw"+"cd" is hashed; an odd-length
	 * vector gives its extra character to the second half. Only the sm3Hash branch appends "/1",
	 * which lets verifyHash tell the two formats apart by counting segments.
	 */
	static String formatHash(String password, String vector_salt, boolean useSm4) {
		int half = vector_salt.length() / 2;
		String vector_row1 = vector_salt.substring(0, half);
		String vector_row2 = vector_salt.substring(half, vector_salt.length());
		String pwd = new StringBuilder(vector_row1.length() + password.length() + vector_row2.length())
				.append(vector_row1).append(password).append(vector_row2).toString();
		String codedPassword = null;
		String digest = null;
		if (useSm4) {
			codedPassword = SmCryptoUtil.sm3Encode(pwd);
			digest = new StringBuilder(codedPassword.length() + vector_salt.length() + 1).append(codedPassword)
					.append("/").append(vector_salt).toString(); // 格式：sm4加密密码+"/"+加密向量
		} else {
			codedPassword = SmCryptoUtil.sm3Hash(pwd);
			digest = new StringBuilder(codedPassword.length() + vector_salt.length() + 3).append(codedPassword)
					.append("/").append(vector_salt).append("/1").toString();// 格式：sm3加密密码+"/"+加密向量+"/1"
		}
		return digest;
	}
	
	/**
	 * Any exception, including one from a null or malformed record, leaves the result false.
	 */
	static boolean checkPassword(String originalPassword, String storedPassword) {
		boolean passwordsEqual = false;
		try {
			passwordsEqual = verifyPbkdf2(originalPassword.toCharArray(), storedPassword);
		} catch (NoSuchAlgorithmException | InvalidKeySpecException e) {
		} catch (Exception e) {
		}
		return passwordsEqual;
	}
	
	/**
	 * A stored value with exactly two "/" segments is checked as the sm3Encode format, and any
	 * other count as the sm3Hash format. In both cases segment 1 is the vector. The input is
	 * trimmed as hashPassword does, and a value with no "/" throws on index 1, which is caught and
	 * gives false.
	 */
	static boolean verifyHash(String userPassword, String storedPassword) {
		boolean isEqual = false;
		try {
			boolean useSm4 = false; 
			String[] sourceSplit = storedPassword.split("/"); // 被认证的数据库密码
			if (sourceSplit.length == 2) {
				useSm4 = true;
			}
			String newUserPassword = formatHash(StringUtil.trim(userPassword), sourceSplit[1], useSm4);
			isEqual = StringUtil.equals(storedPassword, newUserPassword);
		} catch (Exception e) {
		}
		return isEqual;
	}

	/**
	 * 对密码进行校验的方法
	 * 
	 * @param chars
	 *            源字符
	 * @param dbRecord
	 *            存放的数据
	 * @return 返回是否一致
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	private static boolean verifyPbkdf2(char[] chars, String dbRecord) throws NoSuchAlgorithmException, InvalidKeySpecException {
		if (StringUtil.isEmpty(dbRecord)) {
			return false;
		}
		// The hash length also sets the derived key length, so a matching password yields arrays
		// of equal length. The fixed iteration count means only records made with the same count
		// can verify.
		String[] dba = dbRecord.split(":");
		byte[] salt = hexToBytes(dba[0]);
		byte[] hash = hexToBytes(dba[1]);
		// 与计算hash得到的散列值比较
		return constantTimeEquals(hash, deriveKey(chars, salt, 1189, hash.length));
	}

	/**
	 * 验证两个字节序列对象内容相同(同长度,同内容)
	 * 
	 * @param a
	 *            字节数组对象a
	 * @param b
	 *            字节数组对象b
	 * @return 两个字节序列对象内容全部相同，返回true，否则返回false
	 */
	private static boolean constantTimeEquals(byte[] a, byte[] b) {
		// XOR of the lengths makes a length mismatch nonzero. The loop visits every shared index
		// with no early exit, so run time does not depend on where the first differing byte lies.
		int diff = a.length ^ b.length;
		for (int i = 0; i < a.length && i < b.length; i++) {
			diff |= a[i] ^ b[i];
		}
		return diff == 0;
	}

	/**
	 * 使用KeySpec提供的加密算法创建指定长度字节序列的散列
	 * 
	 * @param chars   密码字符数组
	 * @param salt    散列盐
	 * @param iters   循环次数
	 * @param bytes   散列字节数
	 * @return 散列生成后的字节序列
	 * @throws NoSuchAlgorithmException
	 * @throws InvalidKeySpecException
	 */
	private static byte[] deriveKey(char[] chars, byte[] salt, int iters, int bytes) throws NoSuchAlgorithmException, InvalidKeySpecException {
		// PBEKeySpec takes the key length in bits, so a 20-byte stored hash asks for 160.
		PBEKeySpec keySpec = new PBEKeySpec(chars, salt, iters, bytes * 8);
		SecretKeyFactory secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		return secretKeyFactory.generateSecret(keySpec).getEncoded(); // 生成PBKDF2加密字节序列
	}

	/**
	 * 将16进制字符串转换为字节数组
	 * 
	 * @param hex
	 *            16进制字符串
	 * @return 字节数组
	 */
	private static byte[] hexToBytes(String hex) {
		byte[] ret = new byte[hex.length() / 2];
		for (int i = 0; i < ret.length; i++) {
			// Each pair of hex digits becomes one byte: "ff" parses to 255 and casts to -1. A
			// trailing odd digit is dropped because length / 2 truncates.
			ret[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return ret;
	}
}
