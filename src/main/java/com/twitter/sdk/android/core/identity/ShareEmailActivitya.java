/*
 * Holds one static native int-to-int method whose body lives in native code.
 */
package com.twitter.sdk.android.core.identity;

public class ShareEmailActivitya {

    public static native int a(int enumValue);
}
