/*
 * Implements EncryptService with AES. A cipher is built from the configured key's bytes on every
 * call; encrypt writes the ciphertext as hex, and decrypt turns ciphertext back into a string.
 */
package vip.zywork.sensitive.encrypt;

import cn.hutool.crypto.SecureUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;

import vip.zywork.sensitive.properties.EncryptProperties;

/**
 * <b>功能描述：</b>AES加密<br>
 **/
public class AESEncryptService implements EncryptService {

    private static final Logger log = LoggerFactory.getLogger(AESEncryptService.class);

    @Autowired
    private EncryptProperties encryptProperties;

    @Override
    public String encrypt(String content) {
        try {
            // AES needs a key of 16, 24 or 32 bytes. getBytes uses the platform default charset,
            // so the key bytes depend on it.
            return SecureUtil.aes(encryptProperties.getKey().getBytes()).encryptHex(content);
        } catch (Exception e) {
            // Any failure is logged with its cause and rethrown as an unchecked exception carrying
            // only a message.
            log.error("加密失败：", e);
            throw new RuntimeException("加密失败");
        }
    }

    @Override
    public String decrypt(String content) {
        try {
            return SecureUtil.aes(encryptProperties.getKey().getBytes()).decryptStr(content);
        } catch (Exception e) {
            log.error("解密失败：", e);
            throw new RuntimeException("解密失败");
        }
    }
}
