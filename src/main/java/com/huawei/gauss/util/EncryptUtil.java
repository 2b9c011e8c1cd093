/*
 * Provides static helpers for HMAC-SHA256, PBKDF2-HMAC-SHA256 key derivation, SHA-256 digests,
 * 32-byte random challenges and a self-contained Base64 codec. The crypto methods use JCA
 * providers and rethrow each caught failure as a SQLException through toSQLException, so callers
 * handle one exception type. The Base64 pair shares the alphabet helpers toBase64Char and
 * fromBase64Char. Each of the two sizes its output array with its own length helper before filling
 * it.
 */
package com.huawei.gauss.util;

import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.sql.SQLException;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密工具
 *
 */
public class EncryptUtil
{
    
    /*
     * 客户端密钥名
     */
    public static final String CLIENT_KEY_NAME = "Zenith_Client_Key";
    
    /*
     * 服务端密钥名
     */
    public static final String SERVER_KEY_NAME = "Zenith_Server_Key";
    
    /*
     * PBKDF2 Iterations
     */
    public static final int PBKDF2_ITERATIONS = 10000;
    
    /*
     * PBKDF2 salt size
     */
    public static final int PBKDF2_SALT_SIZE = 16;
    
    /*
     * challenge key length
     */
    public static final int CHALLENGE_KEY_SIZE = 32;
    
    /*
     * hmac256 key length
     */
    public static final int HMAC256_KEY_SIZE = 32;
    
    /*
     * key size default
     */
    private static final int KEY_SIZE_DEFAULT = 32; // 256bit

    
    /*
     * User Password to Server Key algorithm
     */
    private static final String PBKDF2_ALGORITHM = "PBKDF2WithHmacSHA256";
    
    /*
     * HMAC algorithm
     */
    private static final String HMAC_ALGORITHM = "HmacSHA256";
    
    /*
     * Digest algorithm
     */
    private static final String DIGEST_ALGORITHM = "SHA-256";
    
    /**
     * 禁止使用，仅提供类方法
     */
    private EncryptUtil()
    {
        ;
    }
    
    /**
     * 使用HmacSHA256算法计算指定字节数组的消息认证码
     * @param key 密钥
     * @param data 数据
     * @return 消息认证码
     * @throws SQLException 当计算异常时
     */
    public static byte[] encryptHmacSHA256(byte[] key, byte[] data) throws SQLException
    {
        try
        {
            // A new Mac is obtained and keyed on every call, so no instance is shared between
            // calls or threads.
            SecretKeySpec keyspec = new SecretKeySpec(key, HMAC_ALGORITHM);
            Mac mac = Mac.getInstance(HMAC_ALGORITHM);
            mac.init(keyspec);
            return mac.doFinal(data);            
        }
        catch (NoSuchAlgorithmException e)
        {
            throw toSQLException(e);
        }
        catch (InvalidKeyException e)
        {
            throw toSQLException(e);
        }
    }
    
    /**
     * 用于根据指定的盐值、口令、迭代次数，生成一个PBKDF2密钥；
     * @param password 口令
     * @param salt 盐值
     * @param interation 迭代次数
     * @return 生成的密钥
     * @throws SQLException 当加密异常时
     */
    public static synchronized byte[] encryptPBKDF2(String password, byte[] salt, int interation)
        throws SQLException
    {
        try
        {
            // The key length is given in bits, so 32 bytes becomes 256 and the encoded secret is
            // 32 bytes long. PBEKeySpec rejects an empty salt or a non-positive iteration count
            // with IllegalArgumentException, which is caught below and rethrown as SQLException.
            PBEKeySpec keyspec = new PBEKeySpec(password.toCharArray(), salt, interation, KEY_SIZE_DEFAULT * 8);
            SecretKeyFactory skf = SecretKeyFactory.getInstance(PBKDF2_ALGORITHM);
            return skf.generateSecret(keyspec).getEncoded();
        }
        catch (IllegalArgumentException e)
        {
            throw toSQLException(e);
        }
        catch (NoSuchAlgorithmException e)
        {
            throw toSQLException(e);
        }
        catch (InvalidKeySpecException e)
        {
            throw toSQLException(e);
        }
    }
    
    /**
     * 生成数据摘要
     * @param data 要生成数据摘要的数据，比如明文
     * @return 摘要后的数据。
     * @throws SQLException 当生成异常时
     */
    public static byte[] generateSHA256(byte[] data) throws SQLException
    {
        try
        {
            // A fresh MessageDigest per call keeps this method free of shared state.
            MessageDigest messageDigest = MessageDigest.getInstance(DIGEST_ALGORITHM);
            messageDigest.update(data);
            return messageDigest.digest();
        }
        catch (NoSuchAlgorithmException e)
        {
            throw toSQLException(e);
        }
    }
    
    /**
     * <生成挑战码>
     * @return 挑战码
     */
    public static byte[] generateChallenge()
    {
        byte[] bytes = new byte[CHALLENGE_KEY_SIZE];
        // SecureRandom fills all 32 bytes, so each call returns a new random challenge.
        SecureRandom random = new SecureRandom();
        random.nextBytes(bytes);
        
        return bytes;
    }
    
    /**
     * <验证挑战码>
     * @param scrambleKey 收到的数据
     * @param clientKey 对端的挑战
     * @return true 成功 false 失败
     */
    public static boolean verifyChallenge(byte[] scrambleKey, byte[] clientKey)
    {
        // Returns false for null input, or when the received data is shorter than clientKey or
        // than a full challenge.
        if (scrambleKey == null || clientKey == null || scrambleKey.length < clientKey.length
            || scrambleKey.length < CHALLENGE_KEY_SIZE)
        {
            return false;
        }
       
        // Only the first 32 bytes of scrambleKey are compared, and bytes after them are ignored.
        // Arrays.equals also requires clientKey to be exactly 32 bytes long, so a 16-byte
        // clientKey never matches.
        byte[] recvChallenge = new byte[CHALLENGE_KEY_SIZE];
        System.arraycopy(scrambleKey, 0, recvChallenge, 0, CHALLENGE_KEY_SIZE);
        return Arrays.equals(clientKey, recvChallenge);
    }
    
    private static int base64EncodedLength(int len)
    {
        if (len == 0)
        {
            return 0;
        }
        
        // Pads the length up to a multiple of 3, then turns each 3 bytes into 4 characters. For
        // example, 5 rounds up to 6 and gives 8.
        int innerLen = len;
        switch (innerLen % 3)
        {
            case 1:
                innerLen += 2;
                break;
            case 2:
                innerLen += 1;
                break;
            default:
        }
        return innerLen / 3 * 4;
    }
    
    private static int base64DecodedLength(byte[] src)
    {
        if (src == null || src.length == 0)
        {
            return 0;
        }
        
        int count = 0;
        // Count the alphabet characters before the first '=' or non-positive byte, as decodeBase64
        // reads them; each 4 characters give 3 bytes, e.g. "QUI=" gives 2.
        for (int i = 0; i < src.length && src[i] > 0 && src[i] != '='; i++)
        {
            if (fromBase64Char(src[i]) < 64)
            {
                count++;
            }
        }
        // A leftover of 2 or 3 characters yields 1 or 2 bytes (2*3/4 = 1, 3*3/4 = 2), while a
        // single leftover character yields none.
        return count / 4 * 3 + (count % 4) * 3 / 4;
    }
    
    private static byte toBase64Char(byte num)
    {
        byte chr = 0;
        // Only the low six bits are used, so callers may pass a whole data byte, as encodeBase64
        // does for the last character of each group.
        byte innerN = (byte) (num & 0x3F);
        if (innerN < 26)
        {
            chr = (byte) (innerN + 'A');
        }
        else if (innerN < 52)
        {
            chr = (byte) (innerN - 26 +'a');
        }
        else if (innerN < 62)
        {
            chr = (byte) (innerN - 52 + '0');
        }
        else if (innerN == 62)
        {
            chr = '+';
        }
        else
        {
            chr = '/';
        }
        
        return chr;
    }
    
    private static byte fromBase64Char(byte ch)
    {
        byte ret = 0;
        if (ch >= 'A' && ch <= 'Z')
        {
            ret = (byte) (ch - 'A');
        }
        else if (ch >= 'a' && ch <= 'z')
        {
            ret = (byte) (ch - 'a' + 26);
        }
        else if (ch >= '0' && ch <= '9')
        {
            ret = (byte) (ch - '0' + 52);
        }
        else if (ch == '+')
        {
            ret = (byte) 62;
        }
        else if (ch == '/')
        {
            ret = (byte) 63;
        }
        else
        {
            // Any byte outside the alphabet, '=' included, maps to 64. base64DecodedLength leaves
            // such bytes uncounted and decodeBase64 skips them.
            ret = (byte) 64;
        }
        
        return ret;
    }
    
    /**
     * <编码base64>
     * @param data 要编码的数据
     * @return base64
     */
    public static byte[] encodeBase64(byte[] data)
    {
        int encLen = base64EncodedLength(data.length);
        byte[] dest = new byte[encLen];

        int index = 0;
        int loop = 0;
        byte chr = 0;
        for (int n = 0; n < data.length; n++)
        {
            // Bytes are taken in groups of 3, and chr carries the previous byte's leftover low
            // bits, already moved into the high positions of the next six-bit value. For "AB"
            // (0x41 0x42), 0x41>>2 = 16 gives 'Q', then 0x10|0x42>>4 = 20 gives 'U', leaving chr =
            // 8.
            switch (n % 3)
            {
                case 0:
                    dest[loop++] = toBase64Char((byte) ((data[index] & 0xFF) >> 2));
                    chr = (byte) ((((data[index++] & 0xFF) << 4) & 0x3F));
                    break;
                case 1:
                    dest[loop++] = toBase64Char((byte) (chr | ((data[index] & 0xFF) >> 4)));
                    chr = (byte) ((((data[index++] & 0xFF) << 2) & 0x3F));
                    break;
                case 2:
                    dest[loop++] = toBase64Char((byte) (chr | ((data[index] & 0xFF) >> 6)));
                    dest[loop++] = toBase64Char((byte) (data[index++]));
                    break;
                default:
            }
        }
        
        // A partial group flushes chr as one more character and pads to a multiple of 4. One
        // leftover byte gets "==" and two get "=", so "AB" ends as "QUI=".
        if (data.length % 3 != 0)
        {
            dest[loop++] = toBase64Char(chr);
            if ((data.length % 3) == 1)
            {
                dest[loop++] = '=';
            }
            dest[loop++] = '=';
        }
        
        return dest;
    }
    
    /**
     * <解码base64>
     * @param data 要解码的数据
     * @return 解码后的数据
     */
    public static byte[] decodeBase64(byte[] data)
    {
        int index = 0;
        int loop = 0;
        int decLen = base64DecodedLength(data);
        byte sixBits = 0;
        byte chr = 0;
        byte[] dest = new byte[decLen];
        
        // A null, empty or padding-only input yields length 0 and returns here, before the loop
        // reads data.
        if (decLen == 0)
        {
            return dest;
        }

        for (int n = 0; index < data.length && data[index] != '='; n++)
        {
            // 跳过非base64字符；非正字节以65标记
            do
            {
                // Characters outside the alphabet (64) are skipped; the end of data, '=', or a zero
                // or negative byte, such as NUL or any non-ASCII byte, yields 65 and ends decoding.
                sixBits = index < data.length && data[index] > 0 && data[index] != '='
                    ? fromBase64Char(data[index++]) : (byte) 65;
            }while (sixBits == 64);
            
            if (sixBits == 65)
            {
                break;
            }
            
            // n counts only accepted characters, and every four of them fill three bytes. Each
            // case completes a byte from chr and the top bits of the new value, then keeps the
            // remaining low bits in chr. For "QUI=", the values 16, 20, 8 give 0x40|1 = 'A' and
            // 0x40|2 = 'B'.
            switch (n % 4)
            {
                case 0:
                    chr = (byte) ((sixBits & 0xFF) << 2);
                    break;
                case 1:
                    dest[loop++] = (byte) (chr | ((sixBits & 0xFF) >> 4));
                    chr = (byte) (sixBits << 4);
                    break;
                case 2:
                    dest[loop++] = (byte) (chr | ((sixBits & 0xFF) >> 2));
                    chr = (byte) (sixBits << 6);
                    break;
                case 3:
                    dest[loop++] = (byte) (chr | sixBits);
                    break;
                default:
            }
        }
        // The number of bytes written equals the length from base64DecodedLength, since both count
        // the same characters up to the first '=' or non-positive byte.
        return dest;
    }
    
    private static SQLException toSQLException(Exception exp)
    {
        return new SQLException("encrypt failed.", exp);
    }
}
