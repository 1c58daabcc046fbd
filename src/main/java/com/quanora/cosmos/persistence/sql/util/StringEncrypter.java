package com.quanora.cosmos.persistence.sql.util;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Decrypts strings that were encrypted with a javax.crypto scheme, such as DES, and a key.
 */
public class StringEncrypter {

    private Cipher decipher;

    /**
     * Thrown when the scheme, the key or the encrypted text is not usable.
     */
    public static class EncryptionException extends Exception {
        public EncryptionException(Throwable cause) {
            super(cause);
        }
    }

    /**
     * @param scheme the encryption scheme, such as DES
     * @param key the key, of which DES uses the first 8 bytes
     */
    public StringEncrypter(String scheme, String key) throws EncryptionException {
        try {
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(scheme);
            decipher = Cipher.getInstance(scheme);
            decipher.init(Cipher.DECRYPT_MODE, keyFactory.generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }

    /**
     * @param encryptedString Base64 of the encrypted bytes
     * @return the decrypted text
     */
    public String decrypt(String encryptedString) throws EncryptionException {
        try {
            return new String(decipher.doFinal(Base64.getDecoder().decode(encryptedString)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new EncryptionException(e);
        }
    }
}
