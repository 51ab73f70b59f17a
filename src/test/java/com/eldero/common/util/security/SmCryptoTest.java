/*
 * Round-trips one mixed-language message through SM2, SM3 and SM4 using two static utilities,
 * SmCryptoUtil and SecuritySMUtil, and compares their outputs where both should agree. The last
 * test registers an SmAdapter bean in a context scanned over the security package. It checks that
 * refreshing the context installs the adapter's SM3 provider into SmCryptoUtil's static state,
 * which the finally block clears again so that later hashes use the built-in code.
 */
package com.eldero.common.util.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.eldero.common.security.SecurityDelegateFactory;
import com.eldero.common.security.SmAdapter;
import com.eldero.common.security.spi.Sm2CryptoSpi;
import com.eldero.common.security.spi.Sm3CryptoSpi;
import com.eldero.common.security.spi.Sm4CryptoSpi;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

import zentavio.smcrypto.Sm2Key;
import zentavio.smcrypto.SmCryptoUtil;

/**
 * SM2/SM3/SM4 through SmCryptoUtil (com.gm stand-ins) and SecuritySMUtil (zentavio.smcrypto), and the
 * SPI hand-over of 001's security beans.
 */
public class SmCryptoTest {

	private static final String MSG = "国密 sm test 123";
	/**
	 * Expected digest of the text abc, in lower-case hex, shared by every SM3 check here.
	 */
	private static final String SM3_ABC = "66c7f0f462eeedd9d1f2d46bdc10e4e24167c4875cf2f7a2297da02b8f4ba8e0";

	@Test
	public void smCryptoUtil() {
		Sm2Key key = SmCryptoUtil.createSm2Key();
		String encoded = SmCryptoUtil.sm2Encode(MSG, key.getPublicKey());
		assertEquals(MSG, SmCryptoUtil.sm2Decode(encoded, key.getPrivateKey()));
		// ciphertext sent without the leading 04 of C1 is accepted too
		assertEquals(MSG, SmCryptoUtil.sm2Decode(encoded.substring(2), key.getPrivateKey()));
		// also when the x coordinate of C1 itself starts with the byte 04
		do {
			// Each encryption uses a fresh random point, so roughly one ciphertext in 256 begins
			// with the extra 04 byte and the loop ends quickly on average.
			encoded = SmCryptoUtil.sm2Encode(MSG, key.getPublicKey());
		} while (!encoded.startsWith("0404"));
		assertEquals(MSG, SmCryptoUtil.sm2Decode(encoded.substring(2), key.getPrivateKey()));
		// A different private key yields null instead of an exception.
		assertNull(SmCryptoUtil.sm2Decode(encoded, SmCryptoUtil.createSm2Key().getPrivateKey()));

		assertEquals(SM3_ABC, SmCryptoUtil.sm3Hash("abc"));
		assertEquals(SM3_ABC, SmCryptoUtil.sm3Encode("616263"));

		String ecb = SmCryptoUtil.sm4Encode_ECB(MSG, "key");
		assertEquals(MSG, SmCryptoUtil.sm4Decode_ECB(ecb, "key"));
		assertNotEquals(MSG, SmCryptoUtil.sm4Decode_ECB(ecb, "other"));
		String cbc = SmCryptoUtil.sm4Encode_CBC(MSG, "key", "iv");
		// With an IV, CBC gives a different ciphertext from ECB under the same key.
		assertNotEquals(ecb, cbc);
		assertEquals(MSG, SmCryptoUtil.sm4Decode_CBC(cbc, "key", "iv"));
		// A wrong IV garbles the result without throwing.
		assertNotEquals(MSG, SmCryptoUtil.sm4Decode_CBC(cbc, "key", "iv2"));
	}

	@Test
	public void securitySMUtil() {
		// SecuritySMUtil hands its SM2 pair back in an RSAKey holder, used here only for its two
		// key strings.
		RSAKey key = SecuritySMUtil.createKey();
		assertEquals(MSG, SecuritySMUtil.sm2ToDecode(SecuritySMUtil.sm2ToEncode(MSG, key.getPublicKey()), key.getPrivateKey()));
		assertEquals(SM3_ABC, SecuritySMUtil.sm3ToEncode("616263"));
		String secretKey = "JeH7F0iSEAYgk8N1";
		String iv = "aaaaaaaaaaaaaaaa";
		assertEquals(MSG, SecuritySMUtil.sm4ToDecode_ECB(SecuritySMUtil.sm4ToEncode_ECB(MSG, secretKey), secretKey));
		assertEquals(MSG, SecuritySMUtil.sm4ToDecode_CBC(SecuritySMUtil.sm4ToEncode_CBC(MSG, secretKey, iv), secretKey, iv));
		// both SM4 implementations give the same ciphertext for a 16-character key
		assertEquals(SmCryptoUtil.sm4Encode_ECB(MSG, secretKey), SecuritySMUtil.sm4ToEncode_ECB(MSG, secretKey));
	}

	@Test
	public void adapterBeanHandsSpiToSmCryptoUtil() {
		// The JDK proxy answers spi to every call, so a hash result of spi proves that this
		// provider is in use.
		final Sm3CryptoSpi sm3 = (Sm3CryptoSpi) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { Sm3CryptoSpi.class }, (proxy, method, args) -> "spi");
		AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext();
		try {
			// The adapter supplies only an SM3 provider and returns null for SM2 and SM4.
			context.registerBean(SmAdapter.class, () -> new SmAdapter() {
				public Sm2CryptoSpi getSm2CryptoSpi() { return null; }
				public Sm3CryptoSpi getSm3CryptoSpi() { return sm3; }
				public Sm4CryptoSpi getSm4CryptoSpi() { return null; }
			});
			context.scan("com.eldero.common.security");
			context.refresh();
			// Scanning the package defines securityFactory as a SecurityDelegateFactory, and
			// refreshing the context passes the adapter's provider on to SmCryptoUtil.
			assertSame(SecurityDelegateFactory.class, context.getBean("securityFactory").getClass());
			assertEquals("spi", SmCryptoUtil.sm3Hash("abc"));
		} finally {
			context.close();
			// Closing the context leaves the static provider in place, so it is cleared
			// explicitly; the last assertion confirms that the built-in digest is back.
			SmCryptoUtil.setSm3CryptoSpi(null);
		}
		assertEquals(SM3_ABC, SmCryptoUtil.sm3Hash("abc"));
	}
}
