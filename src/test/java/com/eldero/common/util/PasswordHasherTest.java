/*
 * Checks the password helpers against fixed inputs: Md5Util's salted hash with a "/1" tail,
 * Md5Util and PasswordHelper both accepting a hex "salt:hash" PBKDF2 record, and the strength
 * levels CheckPwdStrong and PasswordHelper give sample passwords.
 */
package com.eldero.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import org.apache.commons.codec.binary.Hex;
import org.junit.Test;

public class PasswordHasherTest {

	@Test
	public void sm3SaltedHash() {
		String hash = Md5Util.encodePwd(" Secret#1 ");
		// The stored string ends in "/1"; swapping that tail for "/2" makes the correct password
		// fail.
		assertTrue(hash.endsWith("/1"));
		assertNotEquals(hash, Md5Util.encodePwd("Secret#1"));
		assertTrue(Md5Util.isValidatePwd("Secret#1", hash));
		// the password is trimmed when checked, as when it was set
		assertTrue(Md5Util.isValidatePwd(" Secret#1 ", hash));
		assertFalse(Md5Util.isValidatePwd("Secret#2", hash));
		assertFalse(Md5Util.isValidatePwd("Secret#1", hash.replace("/1", "/2")));
	}

	@Test
	public void pbkdf2Records() throws Exception {
		byte[] salt = "0123456789abcdef".getBytes();
		byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
				.generateSecret(new PBEKeySpec("Secret#1".toCharArray(), salt, 1189, 24 * 8)).getEncoded();
		// The record is the hex salt, a colon, then the hex hash: 32 + 1 + 48 = 81 characters.
		String record = Hex.encodeHexString(salt) + ":" + Hex.encodeHexString(hash);
		assertTrue(Md5Util.isValidatePwd("Secret#1", record));
		assertTrue(PasswordHelper.isValidatePwd("Secret#1", record));
		assertFalse(PasswordHelper.isValidatePwd("Secret#2", record));
		// Round trip: whatever encodePwd produces must be accepted by isValidatePwd for the same
		// password.
		assertTrue(PasswordHelper.isValidatePwd("Secret#1", PasswordHelper.encodePwd("Secret#1")));
	}

	@Test
	public void strengthLevels() {
		assertEquals(Integer.valueOf(CheckPwdStrong.PWDSLEVEL_L), CheckPwdStrong.check("abcdefgh"));
		assertEquals(Integer.valueOf(CheckPwdStrong.PWDSLEVEL_M), CheckPwdStrong.check("abc123"));
		assertEquals(Integer.valueOf(CheckPwdStrong.PWDSLEVEL_S), CheckPwdStrong.check("abc12_"));
		assertEquals(Integer.valueOf(PasswordHelper.PWDSLEVEL_L), PasswordHelper.check("password"));
		assertEquals(Integer.valueOf(PasswordHelper.PWDSLEVEL_S), PasswordHelper.check("vK7#qz!Lm2$wPe9"));
	}
}
