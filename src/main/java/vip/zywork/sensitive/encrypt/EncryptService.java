package vip.zywork.sensitive.encrypt;

/**
 * <b>功能描述：</b>加解密接口<br>
 **/
public interface EncryptService {

    /**
     * 加密
     * @param content
     * @return
     */
    String encrypt(String content);

    /**
     * 解密
     * @param content
     * @return
     */
    String decrypt(String content);
}
