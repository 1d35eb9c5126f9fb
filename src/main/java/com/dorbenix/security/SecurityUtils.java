package com.dorbenix.security;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts chat messages with the app's DES key; the cipher text travels as Base64.
 */
public class SecurityUtils {

    private static final SecretKeySpec KEY = new SecretKeySpec(
            "Dx7#kQ2m".getBytes(StandardCharsets.UTF_8), "DES");

    public static String encodeServiceRequestWithDES(String text)
            throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, KEY);
        return Base64.encodeToString(
                cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP);
    }

    /**
     * Gives the plain text back; text that is not this cipher text is given back as it is.
     */
    public static String decodeServiceResponseWithDES(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, KEY);
            return new String(cipher.doFinal(Base64.decode(text,
                    Base64.NO_WRAP)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return text;
        }
    }
}
