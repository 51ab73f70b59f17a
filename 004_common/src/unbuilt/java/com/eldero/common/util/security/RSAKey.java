/*
 * Holds a public and a private key string, set once by the constructor and read only through
 * getters.
 */
package com.eldero.common.util.security;

public class RSAKey {
	
	private String publicKey;
	private String privateKey;
	
	public RSAKey(String publicKey, String privateKey) {
		super();
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}
	
	public String getPublicKey() {
		return publicKey;
	}
	public String getPrivateKey() {
		return privateKey;
	}

}
