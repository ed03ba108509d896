// Stand-in for the Facebook SDK's login result: the sign-in succeeded, and its token is the current one.
package com.facebook.login;

public class LoginResult {
    LoginResult() {
    }
}
