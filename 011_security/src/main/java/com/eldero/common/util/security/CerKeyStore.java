/*
 * Encrypts bytes with the public key of an X.509 certificate file and decrypts them with the
 * private key held in a JKS keystore file. setPaths must run before either cipher method, because
 * it fills the two static paths that the load helpers open. Each encrypt or decrypt call reads its
 * key from disk again and keeps nothing cached. Mode 1 is Cipher.ENCRYPT_MODE and mode 2 is
 * Cipher.DECRYPT_MODE.
 */
package com.eldero.common.util.security;

import java.io.FileInputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

import javax.crypto.Cipher;

/**
 * 使用证书公钥加密、keystore私钥解密
 */
class CerKeyStore{
	private static String certPath=null;
	private static String keyStorePath=null;

	static void setPaths(String realPath){
		// String.valueOf turns a null root into the text "null", so setPaths(null) gives a path
		// like "null/WEB-INF/config/security/..." instead of throwing here.
		certPath=new StringBuffer(String.valueOf(realPath)).append("/WEB-INF/config/security/eldero.cer").toString();
		keyStorePath=new StringBuffer(String.valueOf(realPath)).append("/WEB-INF/config/security/eldero.keystore").toString();
	}
	/**从 keyStore 中载入 私钥
	 * @param fileName
	 * @param alias 
	 * @param keyStorePass
	 * @param keyPass
	 * @return
	 * @throws Exception
	 */
	private static PrivateKey loadPrivateKey(String fileName, String alias, String keyStorePass, String keyPass)
			throws Exception {
		// KeyStore.getKey returns null when the alias is absent, so a wrong alias shows up later
		// as a NullPointerException in decryptWithPrivateKey.
		return (PrivateKey) loadKeyStore(fileName, keyStorePass).getKey(alias, keyPass.toCharArray());
	}
	/**
	 * 从证书中载入公钥
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	private static PublicKey loadPublicKey(String fileName) throws Exception {
		return loadCertificate(fileName).getPublicKey();
	}
	/**
	 * 从文件中载入 证书
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	private static Certificate loadCertificate(String fileName) throws Exception {
		CertificateFactory certificatefactory = CertificateFactory.getInstance("X.509");
		FileInputStream fileinputstream = new FileInputStream(fileName);
		Certificate certificate = certificatefactory.generateCertificate(fileinputstream);
		fileinputstream.close();
		return certificate;
	}
	
	private static KeyStore loadKeyStore(String fileName, String keyStorePass)throws Exception {
		FileInputStream fileinputstream = new FileInputStream(fileName);
		KeyStore keyStore = KeyStore.getInstance("JKS");
		keyStore.load(fileinputstream, keyStorePass.toCharArray());
		fileinputstream.close();
		return keyStore;
	}
	/**
	 *读取私钥，解密
	 * @param encryptedData
	 * @return
	 * @throws Exception
	 */
	static byte[] decryptWithPrivateKey(byte[] encryptedData)throws Exception{
		PrivateKey privateKey=loadPrivateKey(keyStorePath, "www.eldero.com", "KEYSTORE_PASSWORD", "KEY_PASSWORD");
		// Only the algorithm name reaches Cipher.getInstance, so the provider's default mode and
		// padding apply, and the same default must be used on the encrypting side.
		Cipher c = Cipher.getInstance(privateKey.getAlgorithm());
		c.init(2, privateKey);
		return c.doFinal(encryptedData);
	}
	
	/**
	 * The argument is the plaintext, and it must fit in a single RSA block for the certificate
	 * key, or doFinal throws.
	 */
	static byte[] encryptWithPublicKey(byte[] encryptedData)throws Exception{
		PublicKey publicKey=loadPublicKey(certPath);
		Cipher c = Cipher.getInstance(publicKey.getAlgorithm());
		c.init(1, publicKey);
		return c.doFinal(encryptedData);
	}
}
