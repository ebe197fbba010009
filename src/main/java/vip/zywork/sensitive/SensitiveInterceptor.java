/*
 * A MyBatis plugin that masks @Sensitive fields in query results after the query has run. Executor
 * calls are routed through intercept, and only SELECT queries are post-processed. Each returned
 * object has its annotated String or SensitiveType fields rewritten in place, either by
 * displayHandler or by the annotation's front/end counts. SensitiveType fields mapped through
 * EncryptTypeHandler have already been decrypted at this point, so the masking works on plaintext.
 */
package vip.zywork.sensitive;

import cn.hutool.core.util.DesensitizedUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.ibatis.cache.CacheKey;
import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.executor.statement.StatementHandler;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.util.StringUtils;

import vip.zywork.sensitive.annotation.Sensitive;
import vip.zywork.sensitive.encrypt.EncryptService;
import vip.zywork.sensitive.enums.SensitiveEnum;

/**
 * 脱敏插件
 */
@Intercepts({
        // The update signature has two arguments and the two query overloads have four and six.
        // intercept relies on these argument counts to tell the calls apart.
        @Signature(type = Executor.class, method = "update", args = {MappedStatement.class, Object.class}),
        @Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class}),
        @Signature(type = Executor.class, method = "query", args = {MappedStatement.class, Object.class, RowBounds.class, ResultHandler.class, CacheKey.class, BoundSql.class})
})
public class SensitiveInterceptor implements Interceptor {

    private static final Logger log = LoggerFactory.getLogger(SensitiveInterceptor.class);

    private EncryptService encryptService;
    private List<Class<?>> classes;

    public SensitiveInterceptor(EncryptService encryptService, List<Class<?>> classes) {
        this.encryptService = encryptService;
        this.classes = classes;
    }

    // Returns the executor's own result object, with its elements changed in place, rather than
    // building a new one.
    @Override
    public Object intercept(Invocation invocation) throws Throwable {
        // 目标类型
        Object target = invocation.getTarget();
        // 参数
        Object[] args = invocation.getArgs();
        // 执行器
        if (target instanceof Executor) {
            Object parameter = args[1];
            // Only the update signature has exactly two arguments. An insert sent through update
            // therefore has length 2, while both query overloads give 4 or 6.
            boolean isUpdate = args.length == 2;
            //通过MappedStatement获取当前执行的Sql类型
            MappedStatement ms = (MappedStatement) args[0];
            SqlCommandType sqlCommandType = ms.getSqlCommandType();
            // Both checks are needed: the call must come through query and the statement must be a
            // SELECT before any masking happens.
            if (!isUpdate && sqlCommandType == SqlCommandType.SELECT) {
                Object result = invocation.proceed();
                if (result instanceof ArrayList) {
                    ArrayList list = (ArrayList) result;
                    // An empty result list is returned at once, without any reflection.
                    if (list.size() == 0) {
                        return result;
                    }
                    // Each row object is masked in place, and the same list instance is returned
                    // to MyBatis.
                    for (Object o : list) {
                        doSensitive(o);
                    }
                } else {
                    // A result that is not an ArrayList is scanned as one object, using the
                    // annotations declared on its own class.
                    doSensitive(result);
                }
                return result;
            }
        }
        // Updates, and non-SELECT statements sent through query, pass through untouched.
        return invocation.proceed();
    }

    @Override
    public Object plugin(Object target) {
        // StatementHandler targets are wrapped too. Because no signature names StatementHandler,
        // intercept simply proceeds for them.
        if (target instanceof Executor || target instanceof StatementHandler) {
            return Plugin.wrap(target, this);
        }
        return target;
    }

    /**
     * 根据实体对象的脱敏设置进行加密或脱敏
     *
     * @param parameterObject
     * @param isEncrypt
     * @throws Throwable
     */
    private void doSensitive(Object parameterObject, boolean isEncrypt) throws Throwable {
        if (Objects.nonNull(parameterObject)) {
            List<Field> sensitiveFields = getSensitiveFields(parameterObject.getClass());
            for (Field field : sensitiveFields) {
                if (field.isAnnotationPresent(Sensitive.class)) {
                    field.setAccessible(true);
                    Sensitive sensitive = field.getAnnotation(Sensitive.class);
                    Object fieldValue = field.get(parameterObject);
                    if (fieldValue instanceof String) {
                        String strFieldValue = (String) fieldValue;
                        if (isEncrypt) {//添加加密逻辑
                            strFieldValue = encryptService.encrypt(strFieldValue);
                        } else {//填加脱敏逻辑
                            strFieldValue = encryptService.decrypt(strFieldValue);
                            SensitiveEnum type = sensitive.displayType();//获取当前字段的脱敏类型
                            if (type != SensitiveEnum.NONE) {
                                strFieldValue = displayHandler(type, strFieldValue);
                            }
                        }
                        field.set(parameterObject, strFieldValue);
                    }
                    if (fieldValue instanceof SensitiveType) {
                        SensitiveType sensitiveType = (SensitiveType) fieldValue;
                        String strFieldValue = sensitiveType.getValue();
                        SensitiveEnum type = sensitive.displayType();//获取当前字段的脱敏类型
                        if (!isEncrypt && type != SensitiveEnum.NONE) {
                            strFieldValue = displayHandler(type, strFieldValue);
                            sensitiveType.setValue(strFieldValue);
                        }
                        field.set(parameterObject, sensitiveType);
                    }
                }
            }
        }
    }

    /**
     * 根据实体对象的脱敏设置进行脱敏
     *
     * @param parameterObject
     * @throws Throwable
     */
    private void doSensitive(Object parameterObject) throws Throwable {
        // A null row is skipped. Otherwise the row's fields are overwritten, so callers see only
        // the masked values.
        if (Objects.nonNull(parameterObject)) {
            List<Field> sensitiveFields = getSensitiveFields(parameterObject.getClass());
            for (Field field : sensitiveFields) {
                if (field.isAnnotationPresent(Sensitive.class)) {
                    // Needed so that private entity fields can be read and written through
                    // reflection.
                    field.setAccessible(true);
                    Sensitive sensitive = field.getAnnotation(Sensitive.class);
                    Object fieldValue = field.get(parameterObject);
                    // Only String and SensitiveType values are masked. Null values and other types
                    // match neither branch and stay as they are.
                    if (fieldValue instanceof String) {
                        String strFieldValue = (String) fieldValue;
                        SensitiveEnum type = sensitive.displayType();
                        strFieldValue = fieldHandler(type, strFieldValue, sensitive);
                        field.set(parameterObject, strFieldValue);
                    }
                    // The wrapper itself is mutated, and the same instance is set back on the
                    // field.
                    if (fieldValue instanceof SensitiveType) {
                        SensitiveType sensitiveType = (SensitiveType) fieldValue;
                        String strFieldValue = sensitiveType.getValue();
                        SensitiveEnum type = sensitive.displayType();
                        strFieldValue = fieldHandler(type, strFieldValue, sensitive);
                        sensitiveType.setValue(strFieldValue);
                        field.set(parameterObject, sensitiveType);
                    }
                }
            }
        }
    }

    /**
     * 获取脱敏注解字段
     *
     * @param clazz
     * @return
     */
    private List<Field> getSensitiveFields(Class<?> clazz) {
        List<Field> sensitiveFields = new ArrayList<>();
        // getDeclaredFields skips inherited fields, so @Sensitive on a superclass field is not
        // masked.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(Sensitive.class)) {
                sensitiveFields.add(field);
            }
        }
        return sensitiveFields;
    }

    /**
     * 对当前字段脱敏
     *
     * @param sensitiveEnum
     * @param param
     * @return
     */
    private String displayHandler(SensitiveEnum sensitiveEnum, String param) {
        // Null or blank input is returned as is, so none of the masking calls ever see it.
        if (!StringUtils.hasText(param)) {
            return param;
        }
        try {
            switch (sensitiveEnum) {
                case NONE:
                    return param;
                case CAR_LICENSE:
                    return DesensitizedUtil.carLicense(param);
                case ADDRESS:
                    // Half the length, rounded down, is hidden. An 11-character address has its
                    // last 5 characters masked.
                    int sensitiveSize = param.length() / 2;
                    return DesensitizedUtil.address(param, sensitiveSize);
                case BANK_CARD:
                    return DesensitizedUtil.bankCard(param);
                case CHINESE_NAME:
                    return DesensitizedUtil.chineseName(param);
                case EMAIL:
                    return DesensitizedUtil.email(param);
                case FIXED_PHONE:
                    return DesensitizedUtil.fixedPhone(param);
                case ID_CARD:
                    // Keeps the first 3 and last 4 characters and masks the rest.
                    return DesensitizedUtil.idCardNum(param, 3, 4);
                case IPV4:
                    return DesensitizedUtil.ipv4(param);
                case IPV6:
                    return DesensitizedUtil.ipv6(param);
                case MOBILE_PHONE:
                    return DesensitizedUtil.mobilePhone(param);
                case PASSWORD:
                    return DesensitizedUtil.password(param);
                case FIRST_MASK:
                    return DesensitizedUtil.firstMask(param);
                case USER_ID:
                    // Every non-blank user id is replaced by the fixed string "0".
                    return "0";
                default:
                    return param;
            }
        } catch (Exception e) {
            // If any masking call throws, the error is logged and the unmasked input is returned
            // by the line below.
            log.error("displayHandler error", e);
        }
        return param;
    }

    /**
     * 获取脱敏后的值
     *
     * @param type
     * @param strFieldValue
     * @param sensitive 脱敏注解
     * @return
     */
    private String fieldHandler(SensitiveEnum type, String strFieldValue, Sensitive sensitive) {
        // A specific display type takes priority. Only NONE falls back to the annotation's front
        // and end counts.
        if (type != SensitiveEnum.NONE) {
            strFieldValue = displayHandler(type, strFieldValue);
        } else if (strFieldValue != null) {
            int front = sensitive.front();
            int end = sensitive.end();
            // With front=3 and end=4, a 3-character value gives 7 > 3, so the whole value is
            // masked, for example "abc" becomes "***".
            if ((front + end) > strFieldValue.length()) {
                // 输入字段或者参数长度小于脱敏设置，将长度全部脱敏
                strFieldValue = DesensitizedUtil.password(strFieldValue);
            } else {
                // With front=3 and end=4, "13812345678" (11 characters) keeps its first 3 and last
                // 4 characters, giving "138****5678". With the defaults of 0 and 0, every
                // character is masked.
                strFieldValue = DesensitizedUtil.idCardNum(strFieldValue, front, end);
            }
        }
        return strFieldValue;
    }
}
