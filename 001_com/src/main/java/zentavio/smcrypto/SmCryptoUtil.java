/*
 * Provides SM2 encryption, SM3 hashing and SM4 encryption as static calls, each routed either to
 * an installed SPI or to a built-in path over the SM2, SM3 and SM4 helper classes and Bouncy
 * Castle. The three SPI fields are shared mutable static state set through the setters. Whenever a
 * field is non-null, the matching methods hand their arguments to it unchecked and skip the local
 * blank checks, except where a forceSoftware flag is true. The string-level methods convert text
 * to and from UTF-8 and wrap the byte-level methods. SM2 ciphertext and SM3 digests are hex
 * strings and SM4 ciphertext is Base64. Most built-in encrypt, decrypt and hash failures are
 * caught, logged and turned into null.
 */
package zentavio.smcrypto;

import com.gm.sm2.SM2Helper;
import com.gm.sm2.SM2KeyHelper;
import com.gm.sm3.SM3Helper;
import com.gm.sm4.SM4Helper;
import com.gm.sm4.SM4ModeAndPaddingEnum;
import com.eldero.common.security.spi.Sm2CryptoSpi;
import com.eldero.common.security.spi.Sm3CryptoSpi;
import com.eldero.common.security.spi.Sm4CryptoSpi;
import com.eldero.common.util.StringUtil;

import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.codec.binary.Hex;
import org.apache.commons.lang.StringUtils;
import org.bouncycastle.crypto.engines.SM2Engine;
import org.bouncycastle.crypto.params.ECPrivateKeyParameters;
import org.bouncycastle.crypto.params.ECPublicKeyParameters;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import zentavio.smcrypto.util.Util;

/**
 * 国密工具类
 * <p>
 * 如需使用自定义实现, 可设置相关接口, 如:
 * Sm2CryptoSpi sm2CryptoSpi = ...;
 * SmCryptoUtil.setSm2CryptoSpi(sm2CryptoSpi);
 */
public class SmCryptoUtil {

	/**
	 * When non-null, createSm2Key, sm2Encode and sm2Decode delegate to this implementation, but
	 * createSm2KeyMap keeps using the built-in generator.
	 */
	private static Sm2CryptoSpi sm2Spi;
    private static Sm3CryptoSpi sm3Spi;
    private static Sm4CryptoSpi sm4Spi;
    private static Logger logger = LoggerFactory.getLogger(SmCryptoUtil.class);

	private static boolean isNotBlank(String str) {
        return StringUtils.isNotBlank(str);
    }

    /**
     * Strips every CR and LF, so a key split over several lines becomes one hex string; null or
     * blank text is returned unchanged.
     */
    private static String removeLineBreaks(String text) {
        if (isNotBlank(text)) {
            text = text.replaceAll("[\\r\\n]", "");
        }
        return text;
    }

    /**
     * 获取SM2私钥
     * @param keyMap 密钥信息, Map<String, Object>(createSm2KeyMap()返回的数据)
     */
    public static String getSm2PrivateKeyFromMap(Map<String, Object> keyMap) throws Exception {
        // Exceptions are not caught here, so a null map, for example, surfaces as an exception in
        // the caller.
        return Sm2KeyUtil.getPrivateKey(keyMap);
    }

    /**
     * 获取SM2公钥
     * @param keyMap 密钥信息, Map<String, Object>(createSm2KeyMap()返回的数据)
     */
    public static String getSm2PublicKeyFromMap(Map<String, Object> keyMap) {
        // Unlike the private-key getter, this one removes line breaks and turns any exception,
        // such as one from a null map, into a logged warning and a null result; a missing key
        // still gives "".
        String publicKey = null;
        try {
            publicKey = Sm2KeyUtil.getPublicKey(keyMap);
            publicKey = removeLineBreaks(publicKey);
        } catch (Exception e) {
            logger.warn("getPublicKey error", e);
        }
        return publicKey;
    }

    /**
     * 生成sm2公私钥
     * @return  Map<String, Object>, 密钥信息(包含Sm2PublicKey和Sm2PrivateKey)
     */
    public static Map<String,Object> createSm2KeyMap() throws Exception {
        // Always uses the built-in generator even when an SM2 SPI is installed; createSm2Key is
        // the variant that respects the SPI.
        return Sm2KeyUtil.createKeyMap();
    }

    /**
     * 生成sm2公私钥
     * @return  Sm2Key, 包含公钥和私钥
     */
    public static Sm2Key createSm2Key() {
        Sm2Key key = null;
        if (sm2Spi != null) {
            key = sm2Spi.createKey();
        } else {
            key = Sm2KeyUtil.createKey();
        }
        return key;
    }

	/**
	 * Sm2加密
	 * @param content	明文
	 * @param publicKey	SM2公钥
	 * @return  密文
	 */
	public static String sm2Encode(String content, String publicKey) {
        String encrypt = null;
        // The built-in path returns null for empty content or key, decodes the hex public key into
        // EC parameters, encrypts the UTF-8 plaintext in C1C3C2 order and hex-encodes the result.
        if (sm2Spi == null) {
            try {
                if (StringUtil.isEmpty(content)) {
                    return encrypt;
                }
                if (StringUtil.isEmpty(publicKey)) {
                    return encrypt;
                }
                byte[] bypk = null;
                ECPublicKeyParameters pubKeyParameters = null;
                // Invalid hex in the key throws here and is caught below, so the method returns
                // null instead of propagating.
                bypk = Hex.decodeHex(publicKey.toCharArray());
                pubKeyParameters = SM2KeyHelper.buildECPublicKeyParameters(bypk);
                return Hex.encodeHexString(SM2Helper.encrypt(content.getBytes("utf-8"), pubKeyParameters, SM2Engine.Mode.C1C3C2));
            } catch (Exception e) {
                logger.warn("sm2ToEncode error", e);
            }
        } else {
            // The SPI receives the arguments as given, including null or empty ones.
            encrypt = sm2Spi.encode(content, publicKey);
        }
        return encrypt;
	}

    /**
     * sm2解密
     * @param encodeStr	密文
     * @param privateKey	SM2私钥
     * @return 明文
     */
    public static String sm2Decode(String encodeStr, String privateKey) {
        String decrypt = null;
        if (sm2Spi == null) {
            try {
                if (StringUtil.isEmpty(encodeStr)) {
                    return decrypt;
                }
                //加密字符串
                String srcData = encodeStr;
                //拼接04
                if (!srcData.startsWith("04")) {
                    // Hex without the leading 04 marker of the C1 point gets it prepended, e.g.
                    // "ab12..." becomes "04ab12...".
                    srcData = new StringBuilder(18).append("04").append(encodeStr).toString();
                }
                byte[] maprivatekey = null;
                ECPrivateKeyParameters priKeyParameters = null;
                // A null private key throws here and is caught by the outer handler, giving null.
                maprivatekey = Hex.decodeHex(privateKey.toCharArray());
                priKeyParameters = SM2KeyHelper.buildECPrivateKeyParameters(maprivatekey);
                byte[] cipherDataByte = Hex.decodeHex(srcData.toCharArray());
                byte[] bytes;
                try {
                    bytes = SM2Helper.decrypt(cipherDataByte, priKeyParameters, SM2Engine.Mode.C1C3C2);
                } catch (Exception e) {
                    // If the marker was added and decryption still fails, the error goes to the
                    // outer handler. If the input already began with 04, those two characters may
                    // belong to a C1 sent without its marker, so one more attempt is made with
                    // another 04 in front, e.g. "04cd..." becomes "0404cd...".
                    if (!srcData.equals(encodeStr)) {
                        throw e;
                    }
                    bytes = SM2Helper.decrypt(Hex.decodeHex(("04" + encodeStr).toCharArray()), priKeyParameters, SM2Engine.Mode.C1C3C2);
                }
                return new String(bytes, "utf-8");
            } catch (Exception e) {
                logger.warn("sm2ToDecode error", e);
            }
        } else {
            // As with encryption, the SPI gets the arguments unchecked.
            decrypt = sm2Spi.decode(encodeStr, privateKey);
        }
        return decrypt;
    }

    /**
     * Sm3摘要
     * @param hexString 需要摘要的十六进制字符串
     */
    @Deprecated
    public static String sm3Encode(String hexString) {
        // Hex input is converted to bytes and hashed by sm3Encode(byte[]); blank input or any
        // conversion or hash failure yields null.
        if (StringUtils.isBlank(hexString)) return null;
        String ret = null;
        try {
            ret = sm3Encode(Util.hexStringToBytes(hexString));
        } catch (Exception e) {
            logger.error("sm3Encode error", e);
            return null;
        }
        return ret;
    }

    /**
     * Sm3摘要
     * @param content 需要摘要的字符串
     */
    public static String sm3Hash(String content) {
        // Blank content returns null before any SPI is consulted. An SPI hashes the string itself
        // through encodeHash, while the built-in path hashes the UTF-8 bytes and returns lowercase
        // hex.
        if (StringUtils.isBlank(content)) return null;
        String ret = null;
        if (sm3Spi != null) {
            ret = sm3Spi.encodeHash(content);
        } else {
            try {
                ret = sm3Encode(content.getBytes("utf-8"));
            } catch (Exception e) {
                logger.error("sm3Encode error", e);
                return null;
            }
        }
        return ret;
    }

    /**
     * Sm3摘要
     * @param datas 需要摘要的字节数组
     */
    public static String sm3Encode(byte[] datas) {
        // Neither null-checked nor wrapped in try, so a failure inside the digest reaches the
        // caller instead of becoming null.
        if (sm3Spi != null) {
            return sm3Spi.encode(datas);
        } else {
            return Hex.encodeHexString(SM3Helper.digest(datas));
        }
    }

    /**
     * SM4加密, ECB模式 (由于iv参数为null, 该方法只适用于ECB模式)
     * @param plainText 需要加密的字符串
     * @param key 密钥
     *
     * @return Base64编码的密文
     */
	public static String sm4Encode_ECB(String plainText, String key) {
        return sm4Encode_ECB(plainText, key, false);
	}

    /**
     * SM4加密, ECB模式 (由于iv参数为null, 该方法只适用于ECB模式)
     * @param plainText 需要加密的字符串
     * @param key 密钥
     *
     * @param forceSoftware 强制使用内置实现, 不使用Spi实现
     * @return Base64编码的密文
     */
	public static String sm4Encode_ECB(String plainText, String key, boolean forceSoftware) {
        String ret = null;
		// The SPI gets the raw strings. Only the built-in path rejects a blank text or key with
		// null and Base64-encodes the ciphertext of the UTF-8 bytes.
		if (sm4Spi != null && !forceSoftware) {
			ret = sm4Spi.encodeECB(plainText, key);
        } else {
            if (StringUtils.isBlank(plainText) || StringUtils.isBlank(key)) return null;
            try {
                // forceSoftware is passed on so that the byte-level call also bypasses the SPI.
                ret = Base64.encodeBase64String(sm4Encode_ECB(plainText.getBytes("utf-8"), key, forceSoftware));
            } catch (Exception e) {
                logger.error("sm4Encode_ECB error", e);
                return null;
            }
        }
        return ret;
	}

    /**
     * SM4解密, ECB模式 (由于iv参数为null, 该方法只适用于ECB模式)
     * @param cipherKey 需要解密的字符串
     * @param key 密钥
     *
     * @return 原字符串
     */
	public static String sm4Decode_ECB(String cipherKey, String key) {
        return sm4Decode_ECB(cipherKey, key, false);
	}
    /**
     * SM4解密, ECB模式 (由于iv参数为null, 该方法只适用于ECB模式)
     * @param cipherKey 需要解密的字符串
     * @param key 密钥
     * @param forceSoftware 强制使用内置实现, 不使用Spi实现
     *
     * @return 原字符串
     */
	public static String sm4Decode_ECB(String cipherKey, String key, boolean forceSoftware) {
        String ret = null;
        if (sm4Spi != null && !forceSoftware) {
            ret = sm4Spi.decodeECB(cipherKey, key);
        } else {
            if (StringUtils.isBlank(cipherKey) || StringUtils.isBlank(key)) return null;
            try {
                // The Base64 text is decoded, then decrypted and read as UTF-8; a null byte result
                // or a caught exception falls through to the null still held in ret.
                byte[] resultBytes = sm4Decode_ECB(Base64.decodeBase64(cipherKey), key, forceSoftware);
                if (resultBytes != null) {
                    String result = new String(resultBytes, "utf-8");
                    return result;
                }
            } catch (Exception e) {
                logger.error("sm4Decode_ECB error", e);
            }
        }
		return ret;
	}

    /**
     * SM4加密, ECB模式
     *
     * @param input
     * @param key
     */
    public static byte[] sm4Encode_ECB(byte[] input, String key) {
        byte[] ret = null;
        // This overload consults the SPI whenever one is set, since it has no forceSoftware
        // parameter.
        if (sm4Spi != null) {
            ret = sm4Spi.encodeECB(input, key);
        } else {
            if (input == null || StringUtils.isBlank(key)) return null;
            try {
                // ECB takes no IV, hence null. With PKCS5 padding the ciphertext is the input
                // rounded up to the next multiple of the 16-byte block, always adding at least one
                // byte, e.g. 20 bytes give 32 and 16 bytes give 32.
                input = SM4Helper.encrypt(input, Util.fill(key, 16, "*").getBytes("utf-8"), SM4ModeAndPaddingEnum.SM4_ECB_PKCS5Padding, null);
                ret = input;
            } catch (Exception e) {
                logger.error("sm4Encode_ECB error", e);
            }
        }
        return ret;
    }

    /**
     * SM4加密, ECB模式
     *
     * @param input
     * @param key
     * @param forceSoftware 强制使用内置实现, 不使用Spi实现
     */
    public static byte[] sm4Encode_ECB(byte[] input, String key, boolean forceSoftware) {
        byte[] ret = null;
        if (sm4Spi != null && !forceSoftware) {
            ret = sm4Spi.encodeECB(input, key);
        } else {
            if (input == null || StringUtils.isBlank(key)) return null;
            try {
                // This is the same built-in path as the two-argument overload, and it is reached
                // only when no SPI is set or forceSoftware is true.
                input = SM4Helper.encrypt(input, Util.fill(key, 16, "*").getBytes("utf-8"), SM4ModeAndPaddingEnum.SM4_ECB_PKCS5Padding, null);
                ret = input;
            } catch (Exception e) {
                logger.error("sm4Encode_ECB error", e);
            }
        }
        return ret;
    }

    /**
     * SM4解密, ECB模式
     *
     * @param input
     * @param key
     */
    public static byte[] sm4Decode_ECB(byte[] input, String key) {
        return sm4Decode_ECB(input, key, false);
    }

    /**
     * SM4解密, ECB模式
     *
     * @param input
     * @param key
     * @param forceSoftware 强制使用内置实现, 不使用Spi实现
     */
    public static byte[] sm4Decode_ECB(byte[] input, String key, boolean forceSoftware) {
        byte[] ret = null;
        if (sm4Spi != null && !forceSoftware) {
            ret = sm4Spi.decodeECB(input, key);
        } else {
            if (input == null || StringUtils.isBlank(key)) return null;
            try {
                // Decryption checks and strips the padding, so a wrong key or truncated input
                // typically throws here, which is logged and gives null.
                input = SM4Helper.decrypt(input, Util.fill(key, 16, "*").getBytes("utf-8"), SM4ModeAndPaddingEnum.SM4_ECB_PKCS5Padding, null);
                ret = input;
            } catch (Exception e) {
                logger.error("sm4Decode_ECB error", e);
            }
        }
        return ret;
    }

    /**
     * SM4加密, CBC模式 (该方法适用于CBC模式)
     * @param plainText 需要加密的字符串
     * @param key 密钥
     * @param iv 初始向量
     *
     * @return Base64编码的密文
     */
	public static String sm4Encode_CBC(String plainText, String key, String iv) {
        String ret = null;
		// CBC has no forceSoftware variant, so an installed SPI always handles it; the built-in
		// path requires a non-blank text, key and IV.
		if (sm4Spi != null) {
            ret = sm4Spi.encodeCBC(plainText, key, iv);
        } else {
            if (StringUtils.isBlank(plainText) || StringUtils.isBlank(key) || StringUtils.isBlank(iv)) return null;
            try {
                ret = Base64.encodeBase64String(sm4Encode_CBC(plainText.getBytes("utf-8"), key, iv));
            } catch (Exception e) {
                logger.error("sm4Encode_CBC error", e);
                return null;
            }
        }
        return ret;
	}

    /**
     * SM4解密, CBC模式 (该方法适用于CBC模式)
     * @param cipherKey 需要解密的字符串
     * @param key 密钥
     * @param iv 初始向量
     *
     * @return 原字符串
     */
	public static String sm4Decode_CBC(String cipherKey, String key, String iv) {
        String ret = null;
        // The branch order is reversed compared with encoding, but the routing is the same: the
        // built-in path runs only when no SM4 SPI is set.
        if (sm4Spi == null) {
            if (StringUtils.isBlank(cipherKey) || StringUtils.isBlank(key) || StringUtils.isBlank(iv)) return null;
            try {
                byte[] resultBytes = sm4Decode_CBC(Base64.decodeBase64(cipherKey), key, iv);
                if (resultBytes != null) {
                    String result = new String(resultBytes, "utf-8");
                    return result;
                }
            } catch (Exception e) {
                logger.error("sm4Decode_CBC error", e);
            }
        } else {
            ret = sm4Spi.decodeCBC(cipherKey, key, iv);
        }
		return ret;
	}

    /**
     * SM4加密, CBC模式
     *
     * @param input
     * @param key
     * @param iv 初始向量
     */
    public static byte[] sm4Encode_CBC(byte[] input, String key, String iv) {
        if (sm4Spi != null) {
            return sm4Spi.encodeCBC(input, key, iv);
        } else {
            if (input == null || StringUtils.isBlank(key) || StringUtils.isBlank(iv)) return null;
            try {
                // The key and IV each go through Util.fill with 16 and "*", matching the 16-byte
                // SM4 key and block size, so decryption must be given the same key and IV strings
                // to reproduce them.
                key = Util.fill(key, 16, "*");
                iv = Util.fill(iv, 16, "*");
                return SM4Helper.encrypt(input, key.getBytes("utf-8"), SM4ModeAndPaddingEnum.SM4_CBC_PKCS5Padding, iv.getBytes("utf-8"));
            } catch (Exception e) {
                logger.error("sm4Encode_CBC error", e);
            }
            return null;
        }
    }

    /**
     * SM4解密, CBC模式
     *
     * @param input
     * @param key
     * @param iv 初始向量
     */
    public static byte[] sm4Decode_CBC(byte[] input, String key, String iv) {
        if (sm4Spi != null) {
            return sm4Spi.decodeCBC(input, key, iv);
        } else {
            if (input == null || StringUtils.isBlank(key) || StringUtils.isBlank(iv)) return null;
            try {
                key = Util.fill(key, 16, "*");
                iv = Util.fill(iv, 16, "*");
                // Decryption mirrors encryption with the same key and IV handling and the same
                // padding mode; a failure is logged and returns null.
                return SM4Helper.decrypt(input, key.getBytes("utf-8"), SM4ModeAndPaddingEnum.SM4_CBC_PKCS5Padding, iv.getBytes("utf-8"));
            } catch (Exception e) {
                logger.error("sm4Decode_CBC error", e);
            }
            return null;
        }
    }

    /**
     * 设置sm2加解密接口
     * @param sm2Spi sm2加解密接口
     */
    public static void setSm2CryptoSpi(Sm2CryptoSpi sm2Spi) {
        // Passing null restores the built-in path for every SM2 method that checks the SPI; the
        // static field affects all later callers.
        SmCryptoUtil.sm2Spi = sm2Spi;
    }

    /**
     * 设置sm3摘要接口
     * @param sm3Spi sm3摘要接口
     */
    public static void setSm3CryptoSpi(Sm3CryptoSpi sm3Spi) {
        // Passing null restores the built-in SM3 hashing for all later callers.
        SmCryptoUtil.sm3Spi = sm3Spi;
    }

    /**
     * 设置sm4加解密接口
     * @param sm4Spi sm4加解密接口
     */
    public static void setSm4CryptoSpi(Sm4CryptoSpi sm4Spi) {
        // Passing null restores the built-in SM4 paths for all later callers, including the CBC
        // methods, which lack a forceSoftware switch.
        SmCryptoUtil.sm4Spi = sm4Spi;
    }
}
