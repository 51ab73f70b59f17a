/*
 * Creates RSA key pairs, turns them into Base64 text and runs single-block RSA operations with
 * keys passed in as that text. generateKeyMap puts a 2048-bit pair into a map under two fixed
 * string keys. The encode methods read that map and emit MIME Base64 text: PKCS#8 for the private
 * key and X.509 SubjectPublicKeyInfo for the public key. The cipher methods rebuild a key from
 * such text through KeyFactory on every call, and pass only the name "RSA", so the provider's
 * default padding applies.
 */
package com.eldero.common.util.security;

import java.math.BigInteger;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.apache.commons.codec.binary.Hex;

/**
 * RSA key生成器
 *
 */
class RsaKeys{
	/**
	 * The input must be a single ciphertext block, which is 256 bytes for the 2048-bit keys made
	 * by generateKeyMap. Mode 2 is Cipher.DECRYPT_MODE.
	 */
	static byte[] decryptRsa(byte[] encryptedData, String privateKey) throws Exception {
		// Expects the Base64 PKCS#8 text produced by encodePrivateKey; line breaks added by the
		// encoder are accepted by the MIME decoder.
		byte[] key=base64Decode(privateKey);
		PKCS8EncodedKeySpec pkcs8encodedkeyspec = new PKCS8EncodedKeySpec(key);
		KeyFactory keyfactory = KeyFactory.getInstance("RSA");
		PrivateKey keyPrivate = keyfactory.generatePrivate(pkcs8encodedkeyspec);
		Cipher cipher = Cipher.getInstance(keyfactory.getAlgorithm());
		cipher.init(2, keyPrivate);
		return cipher.doFinal(encryptedData);
	}
	
	/**
	 * Mode 1 is Cipher.ENCRYPT_MODE. Plaintext longer than one block minus the padding makes
	 * doFinal throw, and the result is always one full block.
	 */
	static byte[] encryptRsa(byte[] encryptedData, String pubKey) throws Exception {
		byte[] key = base64Decode(pubKey);
		X509EncodedKeySpec x509encodedkeyspec = new X509EncodedKeySpec(key);
		KeyFactory keyfactory = KeyFactory.getInstance("RSA");
		PublicKey keyPublic = keyfactory.generatePublic(x509encodedkeyspec);
		Cipher cipher = Cipher.getInstance(keyfactory.getAlgorithm());
		cipher.init(1, keyPublic);
		return cipher.doFinal(encryptedData);
	}
	
	/**
	 * This reverses the usual key roles. Output made here is read back by decryptWithPublicKey
	 * using the matching public key text.
	 */
	static byte[] encryptWithPrivateKey(byte[] data, String privateKey) throws Exception {
		byte[] key = base64Decode(privateKey);
		KeyFactory keyfactory = KeyFactory.getInstance("RSA");
		PrivateKey keyPrivate = keyfactory.generatePrivate(new PKCS8EncodedKeySpec(key));
		Cipher cipher = Cipher.getInstance(keyfactory.getAlgorithm());
		cipher.init(1, keyPrivate);
		return cipher.doFinal(data);
	}
	
	static byte[] decryptWithPublicKey(byte[] encryptedData, String pubKey) throws Exception {
		byte[] key = base64Decode(pubKey);
		KeyFactory keyfactory = KeyFactory.getInstance("RSA");
		PublicKey keyPublic = keyfactory.generatePublic(new X509EncodedKeySpec(key));
		Cipher cipher = Cipher.getInstance(keyfactory.getAlgorithm());
		cipher.init(2, keyPublic);
		return cipher.doFinal(encryptedData);
	}
	
	static String encodePrivateKey(Map keys)throws Exception{
		// getEncoded on an RSA private key yields PKCS#8 bytes, which is the format decryptRsa
		// expects. A map without this entry throws a NullPointerException.
		return base64Encode(((Key) keys.get(RSAPRIVATEKEY)).getEncoded());
	}
	
	static String encodePublicKey(Map keys)throws Exception{
		return base64Encode(((RSAPublicKey) keys.get(RSAPUBLICKEY)).getEncoded());
	}
	
	static String encodeModulusAndExponent(Map keys)throws Exception{
		RSAPublicKey publicKey = (RSAPublicKey) keys.get(RSAPUBLICKEY);
		BigInteger bigintegermodulus = publicKey.getModulus();
		BigInteger bigintegerpublicexponent = publicKey.getPublicExponent();
		
		// BigInteger.toByteArray keeps a sign byte, so exponent 65537 becomes 01 00 01, giving
		// "010001". A 2048-bit modulus with its top bit set gains a leading 00, giving 514 hex
		// digits.
		String str=new StringBuffer().append(new String(Hex.encodeHex(bigintegerpublicexponent.toByteArray()))).append(",")
				.append(new String(Hex.encodeHex(bigintegermodulus.toByteArray()))).toString();
		// base64Encode may insert line breaks into the returned text.
		return base64Encode(str.getBytes());
	}
	
	static Map generateKeyMap() throws Exception {
		KeyPairGenerator keygenerator = KeyPairGenerator.getInstance("RSA");
		// A 2048-bit modulus gives 256-byte ciphertext blocks, and every cipher method here works
		// on exactly one block.
		keygenerator.initialize(2048);
		KeyPair keypair = keygenerator.generateKeyPair();
		RSAPublicKey key_public = (RSAPublicKey) keypair.getPublic();
		RSAPrivateKey key_private = (RSAPrivateKey) keypair.getPrivate();
		Map keymap = new HashMap(2);
		keymap.put(RSAPUBLICKEY, key_public);
		keymap.put(RSAPRIVATEKEY, key_private);
		return keymap;
	}
	
	private static byte[] base64Decode(String key) throws Exception {
		// The MIME decoder skips characters outside the Base64 alphabet, so the line breaks and
		// trailing separator added by base64Encode decode cleanly.
		return Base64.getMimeDecoder().decode(key);
	}

	private static String base64Encode(byte[] key) throws Exception {
		String lineSeparator = System.lineSeparator();
		// For example, a 294-byte public key encodes to 392 characters: five 76-character lines
		// and one of 12, each line followed by the system separator.
		return Base64.getMimeEncoder(76, lineSeparator.getBytes()).encodeToString(key) + lineSeparator;
	}

	/**
	 * These two strings are the map keys that generateKeyMap writes and the encode methods read.
	 * Maps already serialized to disk under the old names stop resolving if they are changed.
	 */
	private static final String RSAPRIVATEKEY = "RSAPrivateKey";
	private static final String RSAPUBLICKEY = "RSAPublicKey";
}
