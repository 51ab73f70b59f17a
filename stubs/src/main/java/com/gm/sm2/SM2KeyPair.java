package com.gm.sm2;

/**
 * Stand-in for com.gm.sm2.SM2KeyPair of an unserved third-party SM2 library: a generated SM2 key
 * pair as bytes (private key d, 32 bytes; public key as an uncompressed point 04||X||Y).
 * Holds only the members this library calls.
 */
public class SM2KeyPair {
	private final byte[] privateKey;
	private final byte[] publicKey;

	public SM2KeyPair(byte[] privateKey, byte[] publicKey) {
		this.privateKey = privateKey;
		this.publicKey = publicKey;
	}

	public byte[] getPrivateKey() {
		return privateKey;
	}

	public byte[] getPublicKey() {
		return publicKey;
	}
}
