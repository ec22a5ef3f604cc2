// Stand-in for the Flutter secure storage's cipher. It encrypts and decrypts for real with
// AES/CBC; its key is made on first use and kept on the device in a preferences file of its own.
// A value is the 16-byte IV followed by the ciphertext.
package com.it_nomads.fluttersecurestorage.ciphers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts with an AES key kept as plain Base64 in its own preferences, unlike the library, which
 * keeps that key wrapped by an RSA key held in the Android Keystore.
 */
public class StorageCipher18Implementation {
    private final SecretKeySpec key;

    public StorageCipher18Implementation(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("FlutterSecureKeyStore", 0);
        String stored = prefs.getString("AESKey", null);
        if (stored == null) {
            byte[] fresh = new byte[16];
            new SecureRandom().nextBytes(fresh);
            stored = Base64.encodeToString(fresh, Base64.NO_WRAP);
            prefs.edit().putString("AESKey", stored).commit();
        }
        key = new SecretKeySpec(Base64.decode(stored, 0), "AES");
    }

    /** Encrypts, as the Flutter side does before it stores a value. */
    public byte[] encrypt(byte[] plain) {
        byte[] iv = new byte[16];
        new SecureRandom().nextBytes(iv);
        byte[] body = crypt(Cipher.ENCRYPT_MODE, iv, plain, 0);
        byte[] out = Arrays.copyOf(iv, 16 + body.length);
        System.arraycopy(body, 0, out, 16, body.length);
        return out;
    }

    public byte[] decrypt(byte[] encrypted) {
        return crypt(Cipher.DECRYPT_MODE, Arrays.copyOf(encrypted, 16), encrypted, 16);
    }

    private byte[] crypt(int mode, byte[] iv, byte[] data, int offset) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(mode, key, new IvParameterSpec(iv));
            return cipher.doFinal(data, offset, data.length - offset);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
