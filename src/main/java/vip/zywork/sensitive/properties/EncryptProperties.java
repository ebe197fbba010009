/*
 * Binds the sensitive.encrypt.key setting to one string field; the test class supplies a
 * 16-character key this way.
 */
package vip.zywork.sensitive.properties;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * <b>功能描述：</b>加密配置<br>
 **/
@ConfigurationProperties(prefix = "sensitive.encrypt")
public class EncryptProperties {

    /**
     * AES密钥，长度为16、24或32字节
     */
    private String key;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
