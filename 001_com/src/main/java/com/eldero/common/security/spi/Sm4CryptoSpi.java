/*
 * Pluggable SM4 provider offering CBC and ECB encoding and decoding, each in a String form and a
 * byte[] form. Keys and CBC initial vectors are passed as hex strings; ECB takes no vector.
 */
package com.eldero.common.security.spi;

public interface Sm4CryptoSpi {

    String encodeCBC(String data, String hexKey, String hexIv);

    String decodeCBC(String encryptData, String hexKey, String hexIv);

    String encodeECB(String data, String hexKey);

    String decodeECB(String encryptData, String hexKey);

    byte[] encodeCBC(byte[] data, String hexKey, String hexIv);

    byte[] decodeCBC(byte[] encryptData, String hexKey, String hexIv);

    byte[] encodeECB(byte[] data, String hexKey);

    byte[] decodeECB(byte[] encryptData, String hexKey);
}
