/*
 * Stand-in for the Facebook sign-in SDK (not served).
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
