package com.gm.sm3;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * Stand-in for com.gm.sm3.SM3Helper of an unserved third-party SM3 library. Hands on to
 * BouncyCastle's SM3Digest. Holds only the members this library calls.
 */
public class SM3Helper {

	public static byte[] digest(byte[] data) {
		SM3Digest digest = new SM3Digest();
		digest.update(data, 0, data.length);
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		return hash;
	}
}
