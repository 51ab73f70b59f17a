/*
 * After Spring has injected this bean, copies the SM2, SM3 and SM4 providers from an optional
 * SmAdapter bean into SmCryptoUtil's static setters. With no SmAdapter bean, SmCryptoUtil is not
 * touched.
 */
package com.eldero.common.security;

import org.springframework.beans.factory.InitializingBean;
import org.springframework.beans.factory.annotation.Autowired;

import zentavio.smcrypto.SmCryptoUtil;

public class SecurityDelegateFactory implements InitializingBean {

    @Autowired(required = false)
    private SmAdapter smAdapter;

    @Override
    public void afterPropertiesSet() throws Exception {
        // Because required = false, the field stays null when the context has no SmAdapter bean,
        // and this check is what skips the setup.
        if (smAdapter != null){
            SmCryptoUtil.setSm2CryptoSpi(smAdapter.getSm2CryptoSpi());
            SmCryptoUtil.setSm3CryptoSpi(smAdapter.getSm3CryptoSpi());
            SmCryptoUtil.setSm4CryptoSpi(smAdapter.getSm4CryptoSpi());
        }
    }
}
