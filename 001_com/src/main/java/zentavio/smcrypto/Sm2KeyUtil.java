/*
 * Generates SM2 key pairs through SM2KeyHelper and returns both keys as lowercase hex strings,
 * either in an Sm2Key or in a two-entry map under "Sm2PublicKey" and "Sm2PrivateKey". The map
 * getters read those same keys back, so a map built elsewhere must use exactly these names.
 */
package zentavio.smcrypto;

import com.gm.sm2.SM2KeyHelper;
import com.gm.sm2.SM2KeyPair;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.codec.binary.Hex;

class Sm2KeyUtil {

	/**
	 * 生成sm2密钥对
	 * @return  sm2公钥-私钥
	 */
	static Map<String,Object> createKeyMap() throws Exception {
        Sm2Key key = createKey();
        Map<String,Object> map = new HashMap<String,Object>(2);
        map.put("Sm2PublicKey", key.getPublicKey());
        map.put("Sm2PrivateKey", key.getPrivateKey());
        return map;
	}

    /**
     * 获取sm2密钥对中的私钥
     * @param keyMap	sm2密钥对
     * @return  sm2私钥
     */
	static String getPrivateKey(Map<String,Object> keyMap) throws Exception {
		return toStringOrEmpty(keyMap.get("Sm2PrivateKey"));
	}

    /**
     * 获取sm2密钥对中的公钥
     * @param keyMap	Sm2密钥对
     * @return  sm2公钥
     */
	static String getPublicKey(Map<String,Object> keyMap) throws Exception {
		return toStringOrEmpty(keyMap.get("Sm2PublicKey"));
	}

	/**
	 * Turns a missing or whitespace-only entry into "", so the getters never return null; any
	 * other value is returned untrimmed, e.g. " ab" stays " ab".
	 */
	private static String toStringOrEmpty(Object object) {
		if (object == null || object.toString().trim().length() == 0) {
			return "";
		}
		return object.toString();
	}

    /**
     * 生成sm2密钥对
     * @return  sm2公钥,私钥
     */
    static Sm2Key createKey() {
        SM2KeyPair sm2KeyPair = SM2KeyHelper.generateKeyPair();
        String privateKey = Hex.encodeHexString(sm2KeyPair.getPrivateKey());
        String publicKey = Hex.encodeHexString(sm2KeyPair.getPublicKey());
        return new Sm2Key(publicKey, privateKey);
    }

}
