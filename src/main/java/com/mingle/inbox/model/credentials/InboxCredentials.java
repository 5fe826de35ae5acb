/*
 * Holds, unchanged, the six inbox server settings passed to its constructor: the basic-auth flag,
 * user name and password, token, action-token key and base address. The fields are final and there
 * are no setters, so a new instance is needed to change any of them. Nothing here checks which
 * fields are present; null strings are kept and returned as given.
 */
package com.mingle.inbox.model.credentials;

/**
 * Inbox server settings: its address, the action-token salt, and either basic auth (staging user
 * and password) or the server token.
 */
public class InboxCredentials {

    /**
     * Only stored here; nothing in this class chooses between the user name and password and the
     * token by this flag.
     */
    private final boolean basicAuth;
    private final String username;
    private final String password;
    private final String token;
    private final String actionTokenKey;
    private final String baseUrl;

    public InboxCredentials(boolean basicAuth, String username, String password, String token, String actionTokenKey, String baseUrl) {
        this.basicAuth = basicAuth;
        this.username = username;
        this.password = password;
        this.token = token;
        this.actionTokenKey = actionTokenKey;
        this.baseUrl = baseUrl;
    }

    public boolean isBasicAuth() {
        return basicAuth;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public String getToken() {
        return token;
    }

    public String getActionTokenKey() {
        return actionTokenKey;
    }

    public String getBaseUrl() {
        return baseUrl;
    }
}
