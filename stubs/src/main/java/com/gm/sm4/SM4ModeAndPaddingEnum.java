package com.gm.sm4;

/**
 * Stand-in for com.gm.sm4.SM4ModeAndPaddingEnum of an unserved third-party SM4 library.
 * Holds only the constants this library uses.
 */
public enum SM4ModeAndPaddingEnum {
	SM4_ECB_PKCS5Padding,
	SM4_CBC_PKCS5Padding
}
