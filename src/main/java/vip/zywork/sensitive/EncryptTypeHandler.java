/*
 * Converts SensitiveType values to and from VARCHAR columns. It encrypts through the injected
 * EncryptService when writing and decrypts when reading, so the column holds ciphertext while
 * mapped objects hold plaintext.
 */
package vip.zywork.sensitive;

import cn.hutool.core.util.StrUtil;

import java.sql.CallableStatement;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.ibatis.type.BaseTypeHandler;
import org.apache.ibatis.type.JdbcType;
import org.apache.ibatis.type.MappedJdbcTypes;
import org.apache.ibatis.type.MappedTypes;
import org.springframework.beans.factory.annotation.Autowired;

import vip.zywork.sensitive.encrypt.EncryptService;

/**
 * 脱敏加密类型处理器
 */
@MappedJdbcTypes(JdbcType.VARCHAR)
@MappedTypes(SensitiveType.class)
public class EncryptTypeHandler extends BaseTypeHandler<SensitiveType> {

    /**
     * Injected by field, so this handler must be created as a Spring bean for the service to be
     * present when values are converted.
     */
    @Autowired
    private EncryptService encryptService;

    @Override
    public void setNonNullParameter(PreparedStatement ps, int i, SensitiveType parameter, JdbcType jdbcType) throws SQLException {
        // MyBatis only routes non-null parameters here, but a SensitiveType wrapping a null value
        // still reaches this branch and is stored as SQL NULL instead of being encrypted.
        if (parameter != null && parameter.getValue() != null) {
            ps.setString(i, encryptService.encrypt(parameter.getValue()));
        } else {
            ps.setString(i, null);
        }
    }

    @Override
    public SensitiveType getNullableResult(ResultSet rs, String columnName) throws SQLException {
        String columnValue = rs.getString(columnName);
        // Null or blank column values are wrapped unchanged and never passed to decrypt. The other
        // two getters apply the same rule to index-based and callable-statement reads.
        return StrUtil.isBlank(columnValue) ?
                new SensitiveType(columnValue) :
                new SensitiveType(encryptService.decrypt(columnValue));
    }

    @Override
    public SensitiveType getNullableResult(ResultSet rs, int columnIndex) throws SQLException {
        String columnValue = rs.getString(columnIndex);
        return StrUtil.isBlank(columnValue) ?
                new SensitiveType(columnValue) :
                new SensitiveType(encryptService.decrypt(columnValue));
    }

    @Override
    public SensitiveType getNullableResult(CallableStatement cs, int columnIndex) throws SQLException {
        String columnValue = cs.getString(columnIndex);
        return StrUtil.isBlank(columnValue) ?
                new SensitiveType(columnValue) :
                new SensitiveType(encryptService.decrypt(columnValue));
    }
}
