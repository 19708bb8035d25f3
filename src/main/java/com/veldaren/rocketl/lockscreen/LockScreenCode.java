/*
 * Stores and checks the unlock code. save draws a fresh random salt and writes it as Base64 text
 * beside the hash of salt plus code. matches reads both values back and compares a new hash of the
 * entered code with the stored one. Both methods use the same private preferences file, so a later
 * save replaces the code.
 */
package com.veldaren.rocketl.lockscreen;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * The unlock code, kept as a salted SHA-256 hash.
 */
final class LockScreenCode {
    private static final String PREFS = "lock_screen";
    private static final String KEY_SALT = "salt";
    private static final String KEY_HASH = "hash";

    private LockScreenCode() {
    }

    private static SharedPreferences prefs(Context context) {
        // The application context keeps the preferences lookup independent of the calling
        // activity.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    static void save(Context context, String code) {
        // A new salt is drawn on each save, so saving the same code twice stores different hashes.
        byte[] salt = new byte[16];
        new SecureRandom().nextBytes(salt);
        // The Base64 text is both what is stored and what is hashed, so matches feeds in exactly
        // the same salt bytes.
        String saltText = Base64.encodeToString(salt, Base64.NO_WRAP);
        prefs(context).edit().putString(KEY_SALT, saltText).putString(KEY_HASH, hash(saltText, code)).apply();
    }

    static boolean matches(Context context, String code) {
        String salt = prefs(context).getString(KEY_SALT, null);
        String stored = prefs(context).getString(KEY_HASH, null);
        // Before any save, both values are null and every code is rejected.
        return salt != null && stored != null && stored.equals(hash(salt, code));
    }

    private static String hash(String salt, String code) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            // The digest covers the UTF-8 bytes of the salt followed by those of the code.
            digest.update(salt.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest.digest(code.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide SHA-256, so this is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
