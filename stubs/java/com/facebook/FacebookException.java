// Stand-in for the Facebook SDK's exception: an error from the sign-in screen, a dialog or the Graph API.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
