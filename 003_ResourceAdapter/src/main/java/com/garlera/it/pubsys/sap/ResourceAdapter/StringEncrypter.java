package com.garlera.it.pubsys.sap.ResourceAdapter;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the passwords of the JCo destinations file: Base64 text of AES-128 (ECB, PKCS5 padding)
 * under the key below, the ASCII text "PubSysSapDest!!!" (hex 50756253797353617044657374212121).
 */
public class StringEncrypter {

    private static final byte[] KEY = "PubSysSapDest!!!".getBytes(StandardCharsets.US_ASCII);

    /**
     * The text could not be decrypted.
     */
    public static class EncryptionException extends Exception {

        private static final long serialVersionUID = 1L;

        public EncryptionException(String message, Throwable cause) {
            super(message, cause);
        }
    }

    public String decrypt(String encryptedString) throws EncryptionException {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY, "AES"));
            byte[] decrypted = cipher.doFinal(Base64.getDecoder().decode(encryptedString.trim()));
            return new String(decrypted, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException ex) {
            throw new EncryptionException("Cannot decrypt: " + ex.getMessage(), ex);
        }
    }
}
