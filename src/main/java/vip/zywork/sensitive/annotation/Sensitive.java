package vip.zywork.sensitive.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import vip.zywork.sensitive.enums.SensitiveEnum;

/**
 * <b>功能描述：</b>脱敏注解类<br>
 **/
@Documented
@Target({ElementType.FIELD})
@Retention(RetentionPolicy.RUNTIME)
public @interface Sensitive {

    /**
     * 脱敏类型
     *
     * @return
     */
    SensitiveEnum displayType();

    /**
     * 开头不隐藏的字符数
     *
     * @return
     */
    int front() default 0;

    /**
     * 末尾不隐藏的字符数
     *
     * @return
     */
    int end() default 0;
}
