package vip.zywork.sensitive.enums;

/**
 * <b>功能描述：</b>脱敏类型枚举<br>
 **/
public enum SensitiveEnum {  // 脱敏类型
    // 用户id
    USER_ID,
    // 中文姓名
    CHINESE_NAME,
    // 身份证号
    ID_CARD,
    // 固定电话
    FIXED_PHONE,
    // 手机号
    MOBILE_PHONE,
    // 地址
    ADDRESS,
    // 电子邮件
    EMAIL,
    // 密码
    PASSWORD,
    // 中国车牌，包含普通车辆、新能源车辆
    CAR_LICENSE,
    // 银行卡
    BANK_CARD,
    // IPV4
    IPV4,
    // IPV6
    IPV6,
    // 隐藏开头
    FIRST_MASK,
    // 默认，会根据注解的 front 和 end 属性脱敏
    NONE
}
