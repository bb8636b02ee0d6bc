/*
 * Encrypts and decrypts with AES in ECB mode with PKCS5 padding, decoding the Base64 key string on
 * every call. encrypt turns UTF-8 text into Base64 text, while encryptBytes and decrypt work on
 * raw bytes, so decrypt reverses encryptBytes directly but needs encrypt's output Base64-decoded
 * first.
 */
package com.bm.kukacar.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESUtils {


    /**
     * The decoded key must be 16, 24 or 32 bytes long, or cipher.init throws.
     */
    public static String encrypt(String str, String key) throws Exception {
        String code = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // 密钥以base64形式传入
            byte[] raw = Base64.decode(key, Base64.DEFAULT);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            // PKCS5 padding rounds up to whole 16-byte blocks: 5 input bytes give 16, and exactly
            // 16 give 32.
            byte[] encrypted = cipher.doFinal(str.getBytes("UTF-8"));
            // 进行base64编码
            code = Base64.encodeToString(encrypted, Base64.DEFAULT);
        } catch (Exception e) {
            // Any failure propagates, so the method never returns null.
            throw e;

        }
        return code;
    }

    public static byte[] encryptBytes(byte[] data, String key) throws Exception {
        byte[] encrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            // 密钥以base64形式传入
            byte[] raw = Base64.decode(key, Base64.DEFAULT);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            cipher.init(Cipher.ENCRYPT_MODE, skeySpec);
            encrypted = cipher.doFinal(data);
        } catch (Exception e) {
            throw e;

        }
        return encrypted;
    }



    public static byte[] decrypt(byte[] data, String key) throws Exception {
        byte[] decrypted = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            byte[] raw = Base64.decode(key, Base64.DEFAULT);
            SecretKeySpec skeySpec = new SecretKeySpec(raw, "AES");
            cipher.init(Cipher.DECRYPT_MODE, skeySpec);
            // A wrong key or corrupted data usually throws a padding or block-size exception here.
            decrypted = cipher.doFinal(data);
        } catch (Exception e) {
            throw e;

        }
        return decrypted;

    }



}
