package com.gm.sm2;

import java.security.SecureRandom;

import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;

/**
 * Stand-in for com.gm.sm2.SM2Helper of an unserved third-party SM2 library. Hands on to
 * BouncyCastle's SM2Engine. Holds only the members this library calls.
 */
public class SM2Helper {

	public static byte[] encrypt(byte[] data, ECPublicKeyParameters publicKey, SM2Engine.Mode mode) throws InvalidCipherTextException {
		SM2Engine engine = new SM2Engine(mode);
		engine.init(true, new ParametersWithRandom(publicKey, new SecureRandom()));
		return engine.processBlock(data, 0, data.length);
	}

	public static byte[] decrypt(byte[] data, ECPrivateKeyParameters privateKey, SM2Engine.Mode mode) throws InvalidCipherTextException {
		SM2Engine engine = new SM2Engine(mode);
		engine.init(false, privateKey);
		return engine.processBlock(data, 0, data.length);
	}
}
