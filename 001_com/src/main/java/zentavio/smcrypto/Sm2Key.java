/*
 * Holds an SM2 public key and private key as strings, stored unchanged with no encoding or
 * checking.
 */
package zentavio.smcrypto;

/**
 * SM2密钥对, 公钥和私钥均为Hex字符串
 */
public class Sm2Key {
	private String publicKey;
	private String privateKey;

	public Sm2Key(String publicKey, String privateKey) {
		this.publicKey = publicKey;
		this.privateKey = privateKey;
	}

	public String getPublicKey() {
		return this.publicKey;
	}

	public String getPrivateKey() {
		return this.privateKey;
	}
}
