/*
 * Mutable wrapper around one string; the tests write such fields encrypted and read them back
 * decrypted and masked.
 */
package vip.zywork.sensitive;

/**
 * <b>功能描述：</b>加密存储的字段类型，入库时加密，查询时解密<br>
 **/
public class SensitiveType {

    private String value;

    public SensitiveType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
