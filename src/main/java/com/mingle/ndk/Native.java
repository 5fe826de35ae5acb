/*
 * Supplies named configuration constants and a hash key, taken from a native library when it is
 * loaded and from a built-in table of encoded strings otherwise. loadLibrary has to succeed first;
 * until then libraryLoaded stays false and every lookup uses the Java side. Every constant, from
 * either source, passes through NativeCryptHelper.decrypt before it is returned.
 */
package com.mingle.ndk;

import android.content.Context;
import android.util.Log;

import com.getkeepsafe.relinker.ReLinker;

import java.util.HashMap;

public class Native {
    private static Native instance;
    /**
     * This flag is static, so all instances share it, and only loadLibrary sets it.
     */
    private static boolean libraryLoaded = false;
    private static final HashMap constants = new HashMap();

    public static Native getInstance() {
        if (instance == null) {
            instance = new Native();
        }
        return instance;
    }

    // Encoded fallback values used when the native library cannot be loaded
    private static void initConstants() {

        // Clearing first means a repeated call rebuilds the table instead of adding to it.
        constants.clear();

        constants.put("STAGING_PUSHER_API_KEY", "W1FbBARTBwdQXQxVAwZSBFVRVQc=");
        constants.put("PUSHER_API_KEY", "WFMAUAcOAwtTDQEGAgFWV1dQV1s=");

        constants.put("STAGING_AUTHORIZATION_USER", "UxZRAVRB");
        constants.put("STAGING_AUTHORIZATION_PASSWORD", "QBQKSn0EF0ZGYFAvcFFJVFYbATo=");


        constants.put("INBOX_SERVER_TOKEN", "CFUJVVNVWwUGXghTBgFbU1JSA1YBUQNQBQMJCgBXAVE=");
        constants.put("INBOX_STAGING_SERVER_TOKEN", "CFUJVVNVWwUGXghTBgFbU1JSA1YBUQNQBQMJCgBXAVE=");


        constants.put("SALT_STAGING", "UxZRFkVWBVpbX2cNUhQ=");
        constants.put("SALT_PRODUCTION", "CwcIXFIFUQYMCAtUUwIBAVdQUFEGVVICBVFUC1AHVgEMUA9UAgcGCgIMXVYDAFNSAwdRUgMBAAUCAwAKAQQHVg==");

        constants.put("INBOX_SALT_STAGING", "UxZROlhZAFxNZ0sXVgQLX1M+DAcS");
        constants.put("INBOX_SALT_PRODUCTION", "C1ddB1MCU1YFDQxVAlFQCQUHB1pTAAgEVFJUDVAHAAcIVVxVBgVSAFcBDQAHUwZQVgVTVwZUU1IDA1ZdDQNTAA==");

        constants.put("DEFAULT_API_VALUE", "AV0AXQdVB1dWWgAHBQEGVFFSWlMGA1ULAwMAXgdVAQI=");

    }

    public static void loadLibrary(Context ctx) {
        try {
            // The plain system loader is tried first, and ReLinker is the second attempt, with its
            // log sent to Logcat under the MingleNdk tag. If both fail, the flag stays false and
            // the Java fallbacks are used.
            System.loadLibrary("Security");
            libraryLoaded = true;
        } catch (Throwable ignored) {
            try {
                ReLinker.log(str -> Log.d("MingleNdk", str)).loadLibrary(ctx, "Security");
                libraryLoaded = true;
            } catch (Throwable exc) {
                libraryLoaded = false;
            }
        }
    }

    public String getHashKey() {
        String base = "9e9e17b3588c7cb14";
        if (libraryLoaded) {
            // With the library loaded, the result comes from the JNI call given only the second
            // half. Otherwise the two halves are joined in Java.
            return getHashKeyFromJni("abbe0132f084b52");
        } else {
            return base + "abbe0132f084b52";
        }
    }

    public String getConstant(String keyName) {
        String value = null;

        if (libraryLoaded) {
            value = getConstantFromJni(keyName);
        } else {
            if (constants != null) {
                // The table is filled only on first use. A key absent from it yields null, which
                // is what decrypt then receives.
                if (constants.size() <= 0) {
                    initConstants();
                }
                value = (String) constants.get(keyName);
            }
        }
        // Both paths return decrypt applied to the raw value.
        return NativeCryptHelper.decrypt(value);
    }

    native String getHashKeyFromJni(String badKey);


    native String getConstantFromJni(String keyName);
}
