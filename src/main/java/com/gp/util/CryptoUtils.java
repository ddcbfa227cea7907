package com.gp.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * AES in CBC mode with PKCS5 padding; key and IV are taken as their UTF-8 bytes and the token is
 * Base64 text.
 */
public class CryptoUtils {

    static Logger LOGGER = LoggerFactory.getLogger(CryptoUtils.class);

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    private CryptoUtils() {
    }

    private static Cipher initCipher(int mode, String key, String randomIV) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES"),
            new IvParameterSpec(randomIV.getBytes(StandardCharsets.UTF_8)));
        return cipher;
    }

    /**
     * Returns null, after logging, when the key or IV is not usable.
     */
    public static String encrypt(String key, String randomIV, String origin) {
        try {
            byte[] bytes = initCipher(Cipher.ENCRYPT_MODE, key, randomIV).doFinal(origin.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(bytes);
        } catch (GeneralSecurityException e) {
            LOGGER.error("fail to encrypt origin text", e);
        }
        return null;
    }

    /**
     * Returns null, after logging, when the token is not Base64 or does not decrypt under the key
     * and IV.
     */
    public static String decrypt(String key, String randomIV, String token) {
        try {
            byte[] bytes = initCipher(Cipher.DECRYPT_MODE, key, randomIV).doFinal(Base64.getDecoder().decode(token));
            return new String(bytes, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            LOGGER.error("fail to decrypt token", e);
        }
        return null;
    }
}
