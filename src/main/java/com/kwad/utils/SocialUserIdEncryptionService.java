package com.kwad.utils;

import android.util.Base64;

import com.kwad.Constants;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the id a social network gives a user before it is sent as the social login id.
 * AES with the shared Constants.SECRET_KEY; the same id always gives the same text, so the server
 * can match a later sign-in with the same network.
 */
public class SocialUserIdEncryptionService {

    private static final String ALGORITHM = "AES";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

    private final SecretKeySpec key;

    public SocialUserIdEncryptionService() {
        key = new SecretKeySpec(Constants.SECRET_KEY.getBytes(), ALGORITHM);
    }

    /**
     * Base64 (no line breaks) of the AES-encrypted UTF-8 bytes of socialId.
     */
    public String encrypt(String socialId) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key);
        byte[] encrypted = cipher.doFinal(socialId.getBytes("UTF-8"));
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }
}
