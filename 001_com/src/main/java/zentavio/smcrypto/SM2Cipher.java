/*
 * Provides SM2 public-key encryption over the sm2p256v1 curve using raw byte-array keys. The
 * static domain parameters are built once and shared by key generation, encryption and decryption.
 * Each call creates a new SM2Engine in the mode of the instance's Type, so an instance keeps no
 * per-call state. generateKeyPair returns a 32-byte private scalar and an uncompressed public
 * point, which are the forms encrypt and decrypt take back.
 */
package zentavio.smcrypto;

import java.math.BigInteger;
import java.security.SecureRandom;

import org.bouncycastle.asn1.gm.GMNamedCurves;
import org.bouncycastle.asn1.x9.X9ECParameters;
import org.bouncycastle.crypto.AsymmetricCipherKeyPair;
import org.bouncycastle.crypto.InvalidCipherTextException;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.generators.ECKeyPairGenerator;
import org.bouncycastle.crypto.params.ECDomainParameters;
import org.bouncycastle.crypto.params.ECKeyGenerationParameters;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.bouncycastle.crypto.params.ParametersWithRandom;
import org.bouncycastle.util.BigIntegers;

/**
 * SM2非对称加密 (曲线sm2p256v1)
 * 公钥为非压缩点(04||X||Y), 私钥为32字节的d
 */
public class SM2Cipher {

	/**
	 * 密文格式
	 */
	public enum Type {
		/**
		 * The only ciphertext layout offered; each constant carries the matching Bouncy Castle
		 * engine mode.
		 */
		C1C3C2(SM2Engine.Mode.C1C3C2);

		private final SM2Engine.Mode mode;

		Type(SM2Engine.Mode mode) {
			this.mode = mode;
		}
	}

	/**
	 * SM2密钥对
	 */
	public static class KeyPair {
		private final byte[] privateKey;
		private final byte[] publicKey;

		KeyPair(byte[] privateKey, byte[] publicKey) {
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

	private static final ECDomainParameters DOMAIN;
	static {
		// Looked up once at class load; the cofactor H is passed on so the domain matches the
		// named curve.
		X9ECParameters x9 = GMNamedCurves.getByName("sm2p256v1");
		DOMAIN = new ECDomainParameters(x9.getCurve(), x9.getG(), x9.getN(), x9.getH());
	}

	private final Type type;

	public SM2Cipher(Type type) {
		this.type = type;
	}

	/**
	 * 生成密钥对
	 */
	public KeyPair generateKeyPair() {
		ECKeyPairGenerator generator = new ECKeyPairGenerator();
		generator.init(new ECKeyGenerationParameters(DOMAIN, new SecureRandom()));
		AsymmetricCipherKeyPair pair = generator.generateKeyPair();
		BigInteger d = ((ECPrivateKeyParameters) pair.getPrivate()).getD();
		// getEncoded(false) gives the uncompressed form 04||X||Y, which is 65 bytes for this
		// 256-bit curve.
		byte[] publicKey = ((ECPublicKeyParameters) pair.getPublic()).getQ().getEncoded(false);
		// The scalar is left-padded to exactly 32 bytes, so a d with leading zero bytes still
		// comes out as 32 bytes.
		return new KeyPair(BigIntegers.asUnsignedByteArray(32, d), publicKey);
	}

	/**
	 * 公钥加密
	 * @param publicKey 公钥
	 * @param data 明文
	 */
	public byte[] encrypt(byte[] publicKey, byte[] data) throws InvalidCipherTextException {
		SM2Engine engine = new SM2Engine(type.mode);
		// decodePoint turns the encoded public key back into a point on the shared curve.
		ECPublicKeyParameters key = new ECPublicKeyParameters(DOMAIN.getCurve().decodePoint(publicKey), DOMAIN);
		// Encryption draws a random ephemeral key from a new SecureRandom, so two encryptions of
		// the same data give different ciphertexts.
		engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
		return engine.processBlock(data, 0, data.length);
	}

	/**
	 * 私钥解密
	 * @param privateKey 私钥
	 * @param data 密文
	 */
	public byte[] decrypt(byte[] privateKey, byte[] data) throws InvalidCipherTextException {
		SM2Engine engine = new SM2Engine(type.mode);
		// Signum 1 reads the bytes as an unsigned number, matching the unsigned 32-byte form that
		// generateKeyPair writes.
		engine.init(false, new ECPrivateKeyParameters(new BigInteger(1, privateKey), DOMAIN));
		return engine.processBlock(data, 0, data.length);
	}
}
