/*
 * Stand-in for Google sign-in's entry point (play-services-auth), left out of the build: signing
 * in needs Google Play services and Google's account servers, which can't be had here. This
 * sign-in service reports "not signed in" (the sign-in failed) unless a run or a test sets the
 * account it returns with setSignedInAccountForTesting. GoogleSignInOptions and
 * GoogleSignInAccount are the real classes from play-services-base.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;

public final class GoogleSignIn {

    @Nullable
    private static volatile GoogleSignInAccount signedInAccount;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    /**
     * The result of the sign-in screen: the account set by a run or a test, or else a task failing
     * with ApiException(SIGN_IN_FAILED).
     */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(@Nullable Intent data) {
        GoogleSignInAccount account = signedInAccount;
        if (account == null) {
            return Tasks.forException(new ApiException(new Status(GoogleSignInStatusCodes.SIGN_IN_FAILED)));
        }
        return Tasks.forResult(account);
    }

    /** The stand-in's own call: the account every later sign-in returns; null signs out again. */
    public static void setSignedInAccountForTesting(@Nullable GoogleSignInAccount account) {
        signedInAccount = account;
    }

    /** The stand-in's own call: a real GoogleSignInAccount with these values (the class has no public constructor). */
    public static GoogleSignInAccount createAccountForTesting(String idToken, String email, String givenName, String familyName) {
        // zaa is the class's own factory: (id, idToken, email, displayName, givenName, familyName,
        // photoUrl, expiration in seconds, obfuscated id, granted scopes). It never expires.
        return GoogleSignInAccount.zaa(null, idToken, email, null, givenName, familyName,
                null, Long.MAX_VALUE, "stand-in:" + email, Collections.emptySet());
    }
}
