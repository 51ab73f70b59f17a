package com.gm.sm2;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.util.BigIntegers;

/**
 * Stand-in for com.gm.sm2.SM2KeyHelper of an unserved third-party SM2 library. Hands on to
 * BouncyCastle (curve sm2p256v1). Holds only the members this library calls.
 */
public class SM2KeyHelper {
	static final ECDomainParameters DOMAIN;
	static {
		X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
		DOMAIN = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
	}

	public static SM2KeyPair generateKeyPair() {
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		BigInteger d = ((ECPrivateKeyParameters) pair.getPrivate()).getD();
		byte[] publicKey = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
		return new SM2KeyPair(BigIntegers.asUnsignedByteArray(32, d), publicKey);
	}

	/** @param publicKey the public key point, uncompressed (04||X||Y, or X||Y) or compressed */
	public static ECPublicKeyParameters buildECPublicKeyParameters(byte[] publicKey) {
		if (publicKey.length == 64) {
			byte[] withPrefix = new byte[65];
			withPrefix[0] = 0x04;
			System.arraycopy(publicKey, 0, withPrefix, 1, 64);
			publicKey = withPrefix;
		}
		return new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(publicKey), DOMAIN);
	}

	/** @param privateKey the private key d, big-endian unsigned */
	public static ECPrivateKeyParameters buildECPrivateKeyParameters(byte[] privateKey) {
		return new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN);
	}
}
