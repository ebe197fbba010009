/*
 * Starts a Spring Boot context with a fixed 16-character key and exercises the sensitive-field
 * pipeline through a MyBatis mapper on table t_user. Each test inserts rows through the mapper. It
 * then either reads the raw column with JdbcTemplate or reads back through the mapper to check the
 * decrypted, masked values. @Transactional rolls each test back, so rows from one test do not
 * reach the next; the single-row count in selectAll relies on this.
 */
package vip.zywork.sensitive;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Options;
import org.apache.ibatis.annotations.Select;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.annotation.Transactional;

import vip.zywork.sensitive.annotation.Sensitive;
import vip.zywork.sensitive.encrypt.EncryptService;
import vip.zywork.sensitive.enums.SensitiveEnum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * <b>功能描述：</b>通过MyBatis映射器测试加密存储、解密读取与脱敏<br>
 **/
@SpringBootTest(properties = "sensitive.encrypt.key=0123456789abcdef")
@Transactional
class SensitiveTest {

    @SpringBootApplication
    static class TestApplication {
    }

    /**
     * Phone and code are SensitiveType and so are stored encrypted; name is a plain String, and
     * only its masking on read is asserted.
     */
    static class User {
        Long id;
        @Sensitive(displayType = SensitiveEnum.MOBILE_PHONE)
        SensitiveType phone;
        @Sensitive(displayType = SensitiveEnum.CHINESE_NAME)
        String name;
        @Sensitive(displayType = SensitiveEnum.NONE, front = 2, end = 3)
        SensitiveType code;
    }

    @Mapper
    interface UserMapper {

        /**
         * useGeneratedKeys writes the new row's id back into user.id, which the tests then use for
         * lookups.
         */
        @Insert("insert into t_user(phone, name, code) values(#{phone}, #{name}, #{code})")
        @Options(useGeneratedKeys = true, keyProperty = "id")
        int insert(User user);

        @Select("select id, phone, name, code from t_user")
        List<User> selectAll();

        @Select("select id, phone, name, code from t_user where id = #{id}")
        User selectById(Long id);
    }

    @Autowired
    private UserMapper userMapper;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Autowired
    private EncryptService encryptService;

    /**
     * Wraps phone and code in SensitiveType, inserts through the mapper and returns the user
     * carrying its generated id.
     */
    private User insert(String phone, String name, String code) {
        User user = new User();
        user.phone = new SensitiveType(phone);
        user.name = name;
        user.code = new SensitiveType(code);
        userMapper.insert(user);
        return user;
    }

    @Test
    void insertStoresSensitiveTypeEncrypted() {
        User user = insert("13812345678", "张三丰", "abcdefgh");
        // JdbcTemplate bypasses the mapper, so this is exactly the text stored in the column.
        String raw = jdbcTemplate.queryForObject("select phone from t_user where id = ?", String.class, user.id);
        // The stored value is lowercase hex, not the plain number.
        assertTrue(raw.matches("[0-9a-f]+"), raw);
        assertNotEquals("13812345678", raw);
        // Decrypting with the same service recovers the original, confirming a round trip under
        // the configured key.
        assertEquals("13812345678", encryptService.decrypt(raw));
    }

    @Test
    void selectDecryptsAndMasksListAndSingleResult() {
        User user = insert("13812345678", "张三丰", "abcdefgh");
        List<User> users = userMapper.selectAll();
        assertEquals(1, users.size());
        // The eleven-digit phone keeps its first three and last four digits: 138 + **** + 5678.
        assertEquals("138****5678", users.get(0).phone.getValue());
        // The Chinese name keeps its first character and masks the other two: 张三丰 becomes 张**.
        assertEquals("张**", users.get(0).name);
        // A single-object result is masked the same way as list elements.
        User one = userMapper.selectById(user.id);
        assertEquals("138****5678", one.phone.getValue());
        assertEquals("张**", one.name);
    }

    @Test
    void noneKeepsFrontAndEndAndMasksShortValueWholeAndNullAsNull() {
        User longCode = insert("13812345678", "张三丰", "abcdefgh");
        User shortCode = insert("13812345678", "张三丰", "abcd");
        User nullCode = insert("13812345678", "张三丰", null);
        // abcdefgh has 8 characters; keeping 2 in front (ab) and 3 at the end (fgh) leaves 3
        // masked, giving ab***fgh.
        assertEquals("ab***fgh", userMapper.selectById(longCode.id).code.getValue());
        // abcd has 4 characters, fewer than front plus end (5), so all four become stars.
        assertEquals("****", userMapper.selectById(shortCode.id).code.getValue());
        // A null code comes back as a SensitiveType holding null rather than as a null field, so
        // getValue is safe to call.
        assertNull(userMapper.selectById(nullCode.id).code.getValue());
    }

    @Test
    void decryptOfNonCiphertextFails() {
        // Text that is not valid ciphertext raises a RuntimeException with the message 解密失败,
        // meaning decryption failed.
        RuntimeException e = assertThrows(RuntimeException.class, () -> encryptService.decrypt("not a ciphertext"));
        assertEquals("解密失败", e.getMessage());
    }
}
