/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken: the signed-in account of the
 * stand-in sign-in (see com.facebook.login.LoginManager). It holds the account itself, so the
 * profile request can answer without a network.
 */
package com.facebook;

public class AccessToken {
    private static AccessToken currentAccessToken;

    final String userId, name, email;

    AccessToken(String userId, String name, String email) {
        this.userId = userId;
        this.name = name;
        this.email = email;
    }

    /** The token of the last successful sign-in, or null. */
    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    static void setCurrentAccessToken(AccessToken token) {
        currentAccessToken = token;
    }
}
