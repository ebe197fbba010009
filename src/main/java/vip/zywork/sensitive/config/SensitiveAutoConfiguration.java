/*
 * Registers three Spring beans during auto-configuration: an AES-based EncryptService, an
 * EncryptTypeHandler and a SensitiveInterceptor built from that service. It also binds
 * EncryptProperties, which makes the sensitive.encrypt.key setting available as a bean.
 */
package vip.zywork.sensitive.config;

import java.util.ArrayList;

import org.springframework.boot.autoconfigure.AutoConfiguration;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

import vip.zywork.sensitive.EncryptTypeHandler;
import vip.zywork.sensitive.SensitiveInterceptor;
import vip.zywork.sensitive.encrypt.AESEncryptService;
import vip.zywork.sensitive.encrypt.EncryptService;
import vip.zywork.sensitive.properties.EncryptProperties;

/**
 * <b>功能描述：</b>自动配置，创建加解密服务、加密类型处理器和脱敏插件，由MyBatis自动加载<br>
 **/
@AutoConfiguration
@EnableConfigurationProperties(EncryptProperties.class)
public class SensitiveAutoConfiguration {

    @Bean
    public EncryptService encryptService() {
        return new AESEncryptService();
    }

    @Bean
    public EncryptTypeHandler encryptTypeHandler() {
        return new EncryptTypeHandler();
    }

    @Bean
    public SensitiveInterceptor sensitiveInterceptor(EncryptService encryptService) {
        // The EncryptService parameter is filled from the container, so the interceptor uses that
        // bean. The second argument starts as an empty list.
        return new SensitiveInterceptor(encryptService, new ArrayList<>());
    }
}
