/*
 * Registers a SecurityDelegateFactory bean named securityFactory, so Spring autowires its fields
 * and runs its startup hook.
 */
package com.eldero.common.security;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

/**
 * Security 模块配置
 */
@Configuration("com.eldero.common.security.SecurityConfiguration")
public class SecurityConfiguration {

    @Bean("securityFactory")
    public SecurityDelegateFactory initSecurityFactory() {
        System.out.println("initSecurityFactory");
        return new SecurityDelegateFactory();
    }

}
