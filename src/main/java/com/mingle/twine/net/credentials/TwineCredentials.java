/*
 * Fixed connection settings and keys, all static and final, set once when the class is first
 * initialized. Addresses, the port and the TLS flag are copied from build settings. Every key,
 * salt, token and staging login is fetched by name through Native's constant lookup. The private
 * constructor means the class is never instantiated.
 */
package com.mingle.twine.net.credentials;

import com.mingle.ndk.Native;
import com.mingle.twine.BuildConfig;

/**
 * Server addresses come from BuildConfig settings; keys come from Native's constants, the staging
 * or production entry as BuildConfig.IS_STAGING chooses.
 */
public final class TwineCredentials {

    public static final String BASE_URL = BuildConfig.BASE_URL;

    public static final String inboxServerAddress = BuildConfig.INBOX_URL;

    public static final String PUSHER_HOST = BuildConfig.PUSHER_HOST;

    public static final int PUSHER_PORT = BuildConfig.PUSHER_PORT;

    public static final boolean PUSHER_USE_TLS = BuildConfig.PUSHER_USE_TLS;

    /**
     * These lookups run during class initialization, so if Native.getInstance or getConstant
     * throws, the first use of any field in this class fails with an initialization error.
     */
    public static final String PUSHER_KEY = Native.getInstance()
            .getConstant(BuildConfig.IS_STAGING ? "STAGING_PUSHER_API_KEY" : "PUSHER_API_KEY");

    public static final String GIPHY_URL = BuildConfig.GIPHY_URL;

    public static final String GIPHY_KEY = Native.getInstance().getConstant("GIPHY_KEY");

    public static final String POLLFISH_API_KEY = Native.getInstance().getConstant("POLLFISH_API_KEY");

    public static final String SALT = Native.getInstance()
            .getConstant(BuildConfig.IS_STAGING ? "SALT_STAGING" : "SALT_PRODUCTION");

    public static final String inboxServerToken = Native.getInstance()
            .getConstant(BuildConfig.IS_STAGING ? "INBOX_STAGING_SERVER_TOKEN" : "INBOX_SERVER_TOKEN");

    public static final String inboxServerSalt = Native.getInstance()
            .getConstant(BuildConfig.IS_STAGING ? "INBOX_SALT_STAGING" : "INBOX_SALT_PRODUCTION");

    /**
     * These two names are looked up the same way in every build, whatever IS_STAGING holds.
     */
    public static final String stagingAuthorizationUser = Native.getInstance().getConstant("STAGING_AUTHORIZATION_USER");

    public static final String stagingAuthorizationPassword = Native.getInstance().getConstant("STAGING_AUTHORIZATION_PASSWORD");

    private TwineCredentials() {
    }
}
