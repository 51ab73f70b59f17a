package com.eldero.common.util.security;

import com.eldero.common.util.log.LogWriter;

import zentavio.smcrypto.SM2Cipher;
import zentavio.smcrypto.SM3Digest;
import zentavio.smcrypto.util.ByteUtils;
import zentavio.smcrypto.util.SM4Utils;

/**
 * 国密算法工具类
 * SM2加密解密，SM3摘要，SM4加密解密
 *
 */
public class SecuritySMUtil {
	/**
	 * SM2生成公私钥
	 * 返回RSA实体类，公钥和私钥分别是Hex字符串
	 * @return RSAKey 实例
	 */
	public static RSAKey createKey() {
        // Must use the same C1C3C2 layout as sm2ToEncode and sm2ToDecode, or ciphertext will not
        // round-trip.
        SM2Cipher sm2 = new SM2Cipher(SM2Cipher.Type.C1C3C2);
        SM2Cipher.KeyPair keyPair = sm2.generateKeyPair();
        String privateKey = ByteUtils.bytesToHex(keyPair.getPrivateKey());
        String publicKey = ByteUtils.bytesToHex(keyPair.getPublicKey());
        return new RSAKey(publicKey,privateKey);
	}

	/**
     * 公钥加密，密文为C1C3C2格式
     * @param msg 明文
     * @param publicKey 公钥(HEX)
     * @return {String} 密文
     */
    public static String sm2ToEncode(String msg, String publicKey) {
		String secretStr = null;
    	try{
    		byte[] secretData = null;
    		//SM2 国密非对称加密 初始化类
    		SM2Cipher sm2 = new SM2Cipher(SM2Cipher.Type.C1C3C2);
    		// (msg字节数组)使用公钥(hex字符串)加密
    		byte[] msgData = msg.getBytes();
    		secretData = sm2.encrypt(ByteUtils.hexToBytes(publicKey), msgData);
    		// 输出密文的HEX
    		secretStr = ByteUtils.bytesToHex(secretData);
    	}catch(Exception e){
    		LogWriter.error("sm2ToEncode error", e);
    	}
    	return secretStr;
    }

    /**
     * 私钥解密
     * @param secret 密文
     * @param privateKey 私钥
     * @return {String} 明文
     */
    public static String sm2ToDecode(String secret, String privateKey) {
		String msg = null;
    	try{
    		//SM2 国密非对称加密 初始化类
    		SM2Cipher sm2 = new SM2Cipher(SM2Cipher.Type.C1C3C2);
    		byte[] secretData = sm2.decrypt(ByteUtils.hexToBytes(privateKey), ByteUtils.hexToBytes(secret));
    		msg = new String(secretData);
    	}catch(Exception e){
    		LogWriter.error("sm2ToDecode error", e);
    	}
    	return msg;
    }
    
    /**
     * SM3摘要算法
     * 相同输入摘要一致
     * Hex(明文)到Hex(摘要)工具方法
     * @param plainStrHex 明文HEX字符串
     * @return {String} 摘要的HEX字符串
     */
    public static String sm3ToEncode(String plainStrHex){
    	SM3Digest sm3 = new SM3Digest();
		sm3.update(ByteUtils.hexToBytes(plainStrHex));
		byte[] hash = sm3.doFinal();
		// 输出摘要的HEX
        return ByteUtils.bytesToHex(hash);
    }

	/**
	 * sm4加密(ECB模式)
	 * @param secretValue 明文
	 * @param secretKey 密钥
	 * @return 密文
	 */
	public static String sm4ToEncode_ECB(String secretValue,String secretKey){
		// The key is set as plain text because hexString is false, so it must be 16 characters for
		// the 128-bit key.
		SM4Utils sm4 = new SM4Utils();
		sm4.secretKey = secretKey;//16字节=128位
		sm4.hexString = false;
		return sm4.encryptData_ECB(secretValue); 
	}

	/**
	 * sm4解密(ECB模式)
	 * @param secretValue 密文
	 * @param secretKey 密钥
	 * @return 明文
	 */
	public static String sm4ToDecode_ECB(String secretValue,String secretKey){
		SM4Utils sm4 = new SM4Utils();
		sm4.secretKey = secretKey;//16字节=128位
		sm4.hexString = false;
		return sm4.decryptData_ECB(secretValue);
	}

	/**
	 * sm4加密(CBC模式)
	 * @param secretValue 明文
	 * @param secretKey 密钥
	 * @param iv 向量
	 * @return 密文
	 */
	public static String sm4ToEncode_CBC(String secretValue,String secretKey,String iv){
		// In CBC mode the iv is also plain text of 16 characters, and decrypting needs the same
		// iv.
		SM4Utils sm4 = new SM4Utils();
		sm4.secretKey = secretKey;//16字节=128位
		sm4.hexString = false;
		sm4.iv = iv;
		return sm4.encryptData_CBC(secretValue);
	}

	/**
	 * sm4解密(CBC模式)
	 * @param secretValue 密文
	 * @param secretKey 密钥
	 * @param iv 向量
	 * @return 明文
	 */
	public static String sm4ToDecode_CBC(String secretValue,String secretKey,String iv){
		SM4Utils sm4 = new SM4Utils();
		sm4.secretKey = secretKey;//16字节=128位
		sm4.hexString = false;
		sm4.iv=iv;
		return sm4.decryptData_CBC(secretValue);
	}


    // 测试
    public static void main(String[] args) {
    	// SM4示例数据
    	String secretKey = "JeI3E8rXQUPax7U2";//SM4密钥
    	String planStr = "aaa呵呵";//需要加密内容
    	String iv = "aaaaaaaaaaaaaaaa";//CBC模式向量
    	System.out.println("=============SM4-ECB==============");
    	String secretValue = sm4ToEncode_ECB(planStr,secretKey);
    	System.out.println(secretValue);
		String planStr2 = sm4ToDecode_ECB(secretValue,secretKey);
		System.out.println(planStr2);
		System.out.println("=============SM3==============");
		System.out.println(sm3ToEncode(planStr));
		System.out.println("=============SM2==============");
		RSAKey sm2RSAKey = createKey();
		System.out.println(sm2RSAKey.getPublicKey());
		System.out.println(sm2RSAKey.getPrivateKey());
		//sm2加密
		String secretValue2 = sm2ToEncode(planStr,sm2RSAKey.getPublicKey());
		System.out.println(secretValue2);
		// sm2解密
		String planStr3 = sm2ToDecode(secretValue2,sm2RSAKey.getPrivateKey());
		System.out.println(planStr3);
		System.out.println("=============SM4-CBC==============");
    	// SM4加密
    	String secretValue3 = sm4ToEncode_CBC(planStr,secretKey,iv);
    	System.out.println(secretValue3);
    	// SM4解密
		String planStr4 = sm4ToDecode_CBC(secretValue3,secretKey,iv);
		System.out.println(planStr4);
    }
}
