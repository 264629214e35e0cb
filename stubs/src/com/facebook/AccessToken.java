/*
 * Stand-in for the Facebook sign-in SDK (not served): the signed-in user's token, holding the
 * profile that the me-request answers.
 */
package com.facebook;

public class AccessToken {
    // The user that signs in, as "id,name,email" (the e-mail may be left out)
    public static final String USER_SETTING = "dailyearncash.facebook.user";
    private static AccessToken current;
    final String[] profile;

    public AccessToken(String[] profile) {
        this.profile = profile;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }
}
