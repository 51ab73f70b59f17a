/*
 * Mutable pair of public and private key strings. SecurityUtil.createRsaKey builds one, and
 * getRSAPublicKey and RSADecode read one back from the key store manager.
 */
package com.eldero.common.util.security;

public class RSAKey {
	private String publicKey;
	private String privateKey;

	public RSAKey() {
	}

	public RSAKey(String publicKey, String privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public String getPublicKey() {
		return this.publicKey;
	}

	public String getPrivateKey() {
		return this.privateKey;
	}

	public void setPublicKey(String publicKey) {
		this.publicKey = publicKey;
	}

	public void setPrivateKey(String privateKey) {
		this.privateKey = privateKey;
	}
}
