// Stand-in for the Facebook SDK's login behaviour: the one that the app asks for.
package com.facebook.login;

public enum LoginBehavior {
    NATIVE_WITH_FALLBACK
}
