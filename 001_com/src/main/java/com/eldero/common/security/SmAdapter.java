/*
 * Supplies the three SM provider objects that SecurityDelegateFactory reads once at startup and
 * passes to SmCryptoUtil.
 */
package com.eldero.common.security;

import com.eldero.common.security.spi.Sm2CryptoSpi;
import com.eldero.common.security.spi.Sm3CryptoSpi;
import com.eldero.common.security.spi.Sm4CryptoSpi;

public interface SmAdapter {

    Sm2CryptoSpi getSm2CryptoSpi();
    Sm3CryptoSpi getSm3CryptoSpi();
    Sm4CryptoSpi getSm4CryptoSpi();
}
