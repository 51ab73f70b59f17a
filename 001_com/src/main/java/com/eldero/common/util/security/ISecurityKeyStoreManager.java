/*
 * Stores and returns the current SM2 and RSA key objects; SecurityUtil reads the getters to serve
 * public keys and to decode data.
 */
package com.eldero.common.util.security;

import zentavio.smcrypto.Sm2Key;

public interface ISecurityKeyStoreManager {

	Sm2Key getSm2Key();

	void putSm2Key(Sm2Key sm2Key);

	RSAKey getRSAKey();

	void putRSAKey(RSAKey key);

}
