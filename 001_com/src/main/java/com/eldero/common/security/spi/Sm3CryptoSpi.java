/*
 * Pluggable SM3 provider that turns a byte array or a string into a string result.
 */
package com.eldero.common.security.spi;

public interface Sm3CryptoSpi {

    String encode(byte[] srcData);

    String encodeHash(String data);
}
