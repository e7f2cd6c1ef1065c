/*
 * Encrypts a string with an embedded RSA public key and returns Base64 text, used for sending
 * passwords.
 */
package com.tc.xty.utils;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * 密码 RSA 加密（服务端持有私钥）
 */
public class EncryptUtils {

    /**
     * X.509 SubjectPublicKeyInfo in Base64; it is parsed again on every call.
     */
    private static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDYb3E8ZSpjUYZrpLl1ILBwaQuXC+THtBSXKvk2HYCP1fwNpZh5f4cYt1eZb4ZcXwL1OYo3tWmSI74AnM+/SHjc/CP5BH/aUyJdp73VK5xgyqv2b8lKr3N10TJloijhHim3IJwTL3HHWvFd9URp3D0PkNISk2GFqvku3pfMZlgLqwIDAQAB";

    /**
     * 返回 Base64 编码的密文；null 视为空串
     */
    public static String doEncryptMethod(String plain) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(PUBLIC_KEY, Base64.NO_WRAP)));
            // PKCS#1 v1.5 padding is randomized, so the same password gives a different ciphertext
            // each time, and the input must fit in a single RSA block.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key);
            byte[] data = cipher.doFinal((plain == null ? "" : plain).getBytes("UTF-8"));
            return Base64.encodeToString(data, Base64.NO_WRAP);
        } catch (Exception e) {
            // Every failure, including input too long for the key, becomes an unchecked exception
            // rather than a null.
            throw new IllegalStateException(e);
        }
    }
}
