package com.dalsatro.jigsaroid.billing;

import android.content.Context;
import android.provider.Settings;

import com.dalsatro.jigsaroid.bill.Hex;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class KeyUtil {
    // The texts are used as they are written; nothing is decoded.
    public static String decodeText(String s, int b) {
        return s;
    }

    public static String decodeCodes(int[] c, int n) {
        return new String(c, 0, c.length);
    }

    /**
     * Lowercase hex SHA-256 of the id ("" for null), the device's ANDROID_ID and the package name,
     * so a stored token only matches on this device for this app. Null only when SHA-256 is
     * unavailable.
     */
    public static String createToken(Context context, String id) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            String source = (id == null ? "" : id)
                    + Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID)
                    + context.getPackageName();
            return Hex.encode(digest.digest(source.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
