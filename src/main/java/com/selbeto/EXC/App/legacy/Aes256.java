package com.selbeto.EXC.App.legacy;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256-CBC with PKCS5 padding and Base64 text, for the fields sent to an "encrypted version"
 * server (IsVersionEncrypted) and the login password. The key and IV are fixed and shared with
 * the server.
 */
public class Aes256 {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    // 32 bytes (AES-256) and 16 bytes (one AES block).
    private static final byte[] KEY = "ExchangeAgentsAes256SharedKey#01".getBytes(StandardCharsets.US_ASCII);
    private static final byte[] IV = "ExchangeAgentsIV".getBytes(StandardCharsets.US_ASCII);

    public static String encrypt(String text) throws UnsupportedEncodingException, InvalidKeyException,
            IllegalBlockSizeException, InvalidAlgorithmParameterException, BadPaddingException,
            NoSuchAlgorithmException, NoSuchPaddingException {
        // The plaintext is UTF-8. PKCS5 always adds 1 to 16 bytes, so 5 bytes of text give 16
        // bytes, which is 24 Base64 characters.
        byte[] encrypted = getCipher(Cipher.ENCRYPT_MODE).doFinal(text.getBytes("UTF-8"));
        return Base64.getEncoder().encodeToString(encrypted);
    }

    /**
     * Throws when the text is not Base64 or not a ciphertext made with this key (bad block size or
     * padding).
     */
    public static String decrypt(String text) throws Exception {
        // trim drops surrounding whitespace, while the basic Base64 decoder still rejects line
        // breaks inside the text.
        byte[] decrypted = getCipher(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(text.trim()));
        return new String(decrypted, "UTF-8");
    }

    private static Cipher getCipher(int mode) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, InvalidAlgorithmParameterException {
        // A new Cipher on every call, since Cipher instances hold mode state and are not
        // thread-safe.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(KEY, "AES"), new IvParameterSpec(IV));
        return cipher;
    }
}
