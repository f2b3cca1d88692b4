/*
 * Stand-in for Google sign-in's client (play-services-auth), left out of the build: see
 * GoogleSignIn. Its sign-in intent names this stand-in (ACTION_SIGN_IN) and no activity handles
 * it; the result is read with GoogleSignIn.getSignedInAccountFromIntent.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    /** The action of the sign-in intent (a stand-in name, handled by no activity). */
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.api.signin.STAND_IN_SIGN_IN";

    GoogleSignInClient() {
    }

    public Intent getSignInIntent() {
        return new Intent(ACTION_SIGN_IN);
    }

    /** Nothing is kept per app, so signing out succeeds at once. */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
