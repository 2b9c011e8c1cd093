/*
 * Encrypts a string with AES-128 in GCM mode and returns Base64 text laid out as the 12-byte IV
 * followed by the ciphertext and its 16-byte tag. decryptData reverses that layout using the same
 * 16-byte key. Every failure, including the methods' own argument checks, is rethrown as a
 * SQLException that wraps the cause.
 */
package com.huawei.gauss.util;

import java.nio.charset.StandardCharsets;
import java.sql.SQLException;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.bind.DatatypeConverter;

/**
 * Function: AES128 加密数据 <br/>
 */
public class AES128
{
    private static final int AES_BLOCK_SIZE = 16;
    private static final int AES_IV_LEN = 12;
    private static final int BUFFER_LENGTH = 16;
    
    /**
     * 获取加密数据
     *
     * @param plainText 未加密数据
     * @param key 密钥
     * @return 加密值
     * @throws SQLException 加密异常
     */
    public String encryptData(String plainText, byte[] key) throws SQLException
    {
        try 
        {
            if (plainText == null || key == null || key.length != BUFFER_LENGTH) 
            {
                throw new SQLException("Encrypt failed, input parameters is invailed.");
            }
            SecretKey sKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            // No IV is passed, so the provider generates a fresh one on each call; it is read back
            // below because it must travel with the ciphertext.
            cipher.init(Cipher.ENCRYPT_MODE, sKey);
            byte[] ivValue = cipher.getIV();
            if (ivValue == null || ivValue.length != AES_IV_LEN) 
            {
                throw new SQLException("Encrypt failed, because iv lenth is invailed.");
            }

            byte[] encodeData = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            int encryptDataLen = encodeData.length;
            // GCM adds no padding, only the authentication tag. For "abc", the 3 UTF-8 bytes
            // become 19 here, 31 with the IV, and 44 Base64 characters.
            if (encryptDataLen != plainText.getBytes(StandardCharsets.UTF_8).length + AES_BLOCK_SIZE) 
            {
                throw new SQLException("Encrypt failed, because encode lenth is invailed.");
            }
	
            // [IV, encodeData]
            byte[] resultMessage = new byte[AES_IV_LEN + encryptDataLen];
            System.arraycopy(ivValue, 0, resultMessage, 0, AES_IV_LEN);
            System.arraycopy(encodeData, 0, resultMessage, AES_IV_LEN, encryptDataLen);

            // base64 to string
            return DatatypeConverter.printBase64Binary(resultMessage);
        }
        catch (Exception e)
        {
            throw toSqlException(e);
        }
    }

    /**
     * 获取解密数据
     *
     * @param cipherBase64 加密值
     * @param key 密钥
     * @return 解密数据
     * @throws SQLException 解密异常
     */
    public String decryptData(String cipherBase64, byte[] key) throws SQLException
    {
        try
        {
            if (cipherBase64 == null || key == null || key.length != BUFFER_LENGTH)
            {
                throw new SQLException("Encrypt failed, input parameters is invailed.");
            } 
            byte[] encodeText = DatatypeConverter.parseBase64Binary(cipherBase64);
            // The first 12 bytes are the IV and the tag is 128 bits long. Input shorter than 12
            // bytes makes this constructor throw, which is wrapped below.
            GCMParameterSpec gcmParams = new GCMParameterSpec(AES_BLOCK_SIZE * 8, encodeText, 0, AES_IV_LEN);
            SecretKey sKey = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
            cipher.init(Cipher.DECRYPT_MODE, sKey, gcmParams);
            // doFinal checks the tag before returning plaintext, so a wrong key or altered text
            // throws instead of yielding garbage.
            byte[] decryptedData = cipher.doFinal(encodeText, AES_IV_LEN, encodeText.length - AES_IV_LEN);
            return new String(decryptedData, StandardCharsets.UTF_8);
        }
        catch (Exception e)
        {
            throw toSqlException(e);
        }
    }

    private static SQLException toSqlException(Exception exp) {
        return new SQLException("encrypt failed.", exp);
    }
}
