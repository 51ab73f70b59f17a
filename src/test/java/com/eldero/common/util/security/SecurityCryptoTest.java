/*
 * Prepares a copied web root once per class: keytool makes a fresh JKS key store and an exported
 * certificate under WEB-INF/config/security, and SecurityUtil.init then loads from that root.
 * Every test relies on this static setup, and init runs only after the certificate exists. The
 * tests round-trip one message with non-ASCII text and URL-special characters through RSA with
 * stored and generated keys, certificate encryption, DES, DESede, AES and dual encoding. They also
 * check the file-type whitelist, TOTP codes and base64.
 */
package com.eldero.common.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.eldero.common.TestWebRoot;

import java.io.File;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * SecurityUtil after init on the exploded web root: RSA and certificate key stores, DES/DESede/AES,
 * dual encoding, TOTP and base64.
 */
public class SecurityCryptoTest {

	/**
	 * Mixes Chinese with +, /, % and a space to catch any change made by charset or URL-style
	 * encoding.
	 */
	private static final String MSG = "user=张三&pwd=a+b/c%20 1";
	private static File root;
	private static File securityDir;

	@BeforeClass
	public static void init() throws Exception {
		root = new File(TestWebRoot.copy(SecurityCryptoTest.class));
		securityDir = new File(root, "WEB-INF/config/security");
		makeCertificate(new File(securityDir, "eldero.keystore"), new File(securityDir, "eldero.cer"));
		SecurityUtil.init(root.getPath());
	}

	/** The code only reads the certificate and key store: make them here with the JDK's keytool. */
	private static void makeCertificate(File keystore, File cer) throws Exception {
		// keytool -genkeypair refuses an alias that already exists in the store, so old files are
		// removed first.
		keystore.delete();
		cer.delete();
		// keytool is taken from the running JDK, so no PATH entry is needed.
		String keytool = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		run(keytool, "-genkeypair", "-storetype", "JKS", "-keystore", keystore.getPath(), "-storepass", "KEYSTORE_PASSWORD",
				"-keypass", "KEY_PASSWORD", "-alias", "www.eldero.com", "-keyalg", "RSA", "-keysize", "2048",
				"-dname", "CN=www.eldero.com", "-validity", "30");
		run(keytool, "-exportcert", "-rfc", "-keystore", keystore.getPath(), "-storepass", "KEYSTORE_PASSWORD",
				"-alias", "www.eldero.com", "-file", cer.getPath());
	}

	private static void run(String... cmd) throws Exception {
		// Output goes to a log file rather than a pipe, so keytool cannot block on a full buffer,
		// and a non-zero exit fails the setup.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).redirectOutput(new File("target/keytool.log")).start();
		assertEquals(0, p.waitFor());
	}

	@Test
	public void rsaWithStoredKeys() throws Exception {
		File store = new File(securityDir, "rsa.keystore");
		// rsa.keystore has to exist after init; it holds a serialized map that RsaKeys turns into
		// the same public key text.
		assertTrue(store.exists());
		Map<?, ?> stored = (Map<?, ?>) ObjectFileStore.readObject(store.getPath());
		String publicKey = SecurityUtil.getPublicKey();
		assertFalse(publicKey.contains("\n"));
		// The stored key's encoding may wrap lines, so CR and LF are stripped before it is
		// compared with the single-line public key.
		assertEquals(publicKey, RsaKeys.encodePublicKey(stored).replaceAll("[\r\n]", ""));

		String encoded = SecurityUtil.RSAEncode(MSG, publicKey);
		assertEquals(MSG, SecurityUtil.RSADecode(encoded));
		// The reverse direction works too: private-key encryption is undone with the public key.
		assertEquals(MSG, SecurityUtil.RSADecodeByPublicKey(SecurityUtil.RSAEncodeByPrivateKey(MSG), publicKey));
		assertTrue(SecurityUtil.getPublicExponentAndModulus().length() > 0);

		RSAKey other = SecurityUtil.createKey();
		assertEquals(MSG, SecurityUtil.RSADecode(SecurityUtil.RSAEncode(MSG, other.getPublicKey()), other.getPrivateKey()));
		// Decoding with the wrong private key yields null rather than throwing.
		assertNull(SecurityUtil.RSADecode(encoded, other.getPrivateKey()));
	}

	@Test
	public void certificateRoundTrip() {
		String encoded = SecurityUtil.CerEncode(MSG);
		assertEquals(MSG, SecurityUtil.CerDecode(encoded));
	}

	@Test
	public void symmetricCiphers() {
		String desKey = "_fileuploadfileter";
		String des = SecurityUtil.DESEncode(MSG, desKey);
		assertNotEquals(MSG, des);
		assertEquals(MSG, SecurityUtil.DESDecode(des, desKey));
		// A wrong key gives something other than the message, and the call is not expected to
		// throw.
		assertNotEquals(MSG, SecurityUtil.DESDecode(des, "anotherkey"));

		String key3 = SecurityUtil.DESedeGetKey();
		assertEquals(MSG, SecurityUtil.DESedeDecode(SecurityUtil.DESedeEncode(MSG, key3), key3));
		// Each DESedeGetKey call makes a new key, so ciphertext made with one key does not decode
		// under the next.
		assertNotEquals(MSG, SecurityUtil.DESedeDecode(SecurityUtil.DESedeEncode(MSG, key3), SecurityUtil.DESedeGetKey()));

		// 16 characters, the byte length of a 128-bit AES key.
		String aesKey = "0123456789abcdef";
		assertEquals(MSG, SecurityUtil.AESDecode(SecurityUtil.AESEncode(MSG, aesKey), aesKey));

		DualEncodeResult dual = SecurityUtil.DualEncode(MSG);
		// DualEncode returns the server's own public key together with the result and the getSkey
		// value that DualDecode needs.
		assertEquals(SecurityUtil.getPublicKey(), dual.getPubKey());
		assertEquals(MSG, SecurityUtil.DualDecode(dual.getResult(), dual.getSkey()));
	}

	@Test
	public void fileTypeCheckerUsesShippedWhitelist() {
		// FileTypeChecker depends on BaseInfo, so BaseInfo is pointed at the copied root first.
		com.eldero.common.BaseInfo.initWithPath(root.getPath(), "");
		// The extension check ignores case.
		assertTrue(FileTypeChecker.valid("photo.PNG"));
		assertFalse(FileTypeChecker.valid("index.jsp"));
		assertFalse(FileTypeChecker.valid("data.xyz"));
	}

	@Test
	public void totpAndBase64() {
		String secret = SecurityUtil.createAuthKey();
		int code = SecurityUtil.createAuthCode(secret);
		assertTrue(SecurityUtil.isValidateAuthCode(code, secret));
		// Adding one modulo 1000000 keeps a six-digit code, but that code must not validate.
		assertFalse(SecurityUtil.isValidateAuthCode((code + 1) % 1000000, secret));

		assertEquals(MSG, SecurityUtil.base64Decode(SecurityUtil.base64Encode(MSG)));
		// abc comes back as it is rather than decoded.
		assertEquals("abc", SecurityUtil.base64Decode("abc"));
	}
}
