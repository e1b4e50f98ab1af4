/*
 * Encrypts and decrypts the stored purchase columns with AES/CBC, using a key and IV derived once,
 * in the constructor, from the salt, package name and device id. encrypt puts HEADER in front of
 * the text, encrypts it and returns Base64 without line breaks. decrypt reverses the Base64 and
 * the cipher, and accepts the result only if HEADER is still at its front. Every failure comes out
 * as RequestException, so a wrong key, malformed Base64 and text that was never encrypted all look
 * the same to the caller.
 */
package com.almero.app.appsplay.iabl.client;

import com.almero.app.appsplay.iabl.client.util.Base64;
import com.almero.app.appsplay.iabl.client.util.ClientException;
import com.almero.app.appsplay.iabl.client.util.RequestException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the stored purchase columns: AES/CBC with a key and IV derived by PBKDF2 from the
 * app's salt, its package name and the device id, so that the rows only read back on the device
 * and in the app that wrote them. Every plain text starts with a marker that decrypt checks.
 */
final class RequestValidator implements StringCipher {
    private static final String HEADER = "com.almero.app.appsplay.iabl|";
    private final SecretKeySpec key;
    private final IvParameterSpec iv;

    RequestValidator(byte[] salt, String packageName, String deviceId) {
        try {
            SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
            // The package name and device id are joined with no separator to form the password.
            // PBKDF2 with 1024 iterations yields 384 bits, that is 48 bytes: bytes 0 to 31 become
            // a 256-bit AES key and bytes 32 to 47 the 16-byte IV.
            byte[] derived = factory.generateSecret(new PBEKeySpec((packageName + deviceId).toCharArray(),
                    salt, 1024, 384)).getEncoded();
            key = new SecretKeySpec(Arrays.copyOfRange(derived, 0, 32), "AES");
            iv = new IvParameterSpec(Arrays.copyOfRange(derived, 32, 48));
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String encrypt(String s) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] encrypted = cipher.doFinal((HEADER + s).getBytes(StandardCharsets.UTF_8));
            return android.util.Base64.encodeToString(encrypted, android.util.Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public String decrypt(String s) throws RequestException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            String plain = new String(cipher.doFinal(Base64.decode(s)), StandardCharsets.UTF_8);
            // A wrong key usually fails the padding check in doFinal, but it can also yield
            // garbage with valid padding; the header check turns that case into a RequestException
            // too.
            if (!plain.startsWith(HEADER)) {
                throw new RequestException("Header not found: " + s);
            }
            return plain.substring(HEADER.length());
        } catch (GeneralSecurityException | ClientException e) {
            throw new RequestException(e.getMessage());
        }
    }
}
