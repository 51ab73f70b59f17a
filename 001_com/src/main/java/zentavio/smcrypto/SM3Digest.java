/*
 * Wraps a Bouncy Castle SM3 digest that collects data across update calls until doFinal produces
 * the hash.
 */
package zentavio.smcrypto;

/**
 * SM3摘要
 */
public class SM3Digest {

	private final org.bouncycastle.crypto.digests.SM3Digest digest = new org.bouncycastle.crypto.digests.SM3Digest();

	/**
	 * 追加需要摘要的数据
	 */
	public void update(byte[] data) {
		digest.update(data, 0, data.length);
	}

	/**
	 * 完成摘要, 返回32字节摘要值
	 */
	public byte[] doFinal() {
		// The buffer is sized from the digest itself, and Bouncy Castle's doFinal resets the
		// digest so the instance can start a new hash.
		byte[] hash = new byte[digest.getDigestSize()];
		digest.doFinal(hash, 0);
		return hash;
	}
}
