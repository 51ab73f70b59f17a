/*
 * Pluggable SM2 provider: creates a key, encodes with a public key string and decodes with a
 * private key string.
 */
package com.eldero.common.security.spi;

import zentavio.smcrypto.Sm2Key;

public interface Sm2CryptoSpi {

    Sm2Key createKey();
    
    String encode(String srcData, String publicKey);
    
    String decode(String d, String privateKey);
}
