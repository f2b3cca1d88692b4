/*
 * Stand-in for Google sign-in's status codes (play-services-auth), left out of the build: see
 * GoogleSignIn. The value is the real API's.
 */
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class GoogleSignInStatusCodes extends CommonStatusCodes {

    public static final int SIGN_IN_FAILED = 12500;

    private GoogleSignInStatusCodes() {
    }
}
