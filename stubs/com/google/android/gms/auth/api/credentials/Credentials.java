/*
 * Stand-in for Smart Lock's entry point (play-services-auth below 21, left out of the build: the
 * credentials are kept by Google Play services on a device, which can't be had here). No
 * credential is saved, so requests fail, unless a run or a test saves one with
 * setSavedCredentialForTesting.
 */
package com.google.android.gms.auth.api.credentials;

import android.app.Activity;

import androidx.annotation.Nullable;

public final class Credentials {

    @Nullable
    static volatile Credential savedCredential;

    private Credentials() {
    }

    public static CredentialsClient getClient(Activity activity) {
        return new CredentialsClient();
    }

    /** The stand-in's own call: the credential every later request returns; null removes it. */
    public static void setSavedCredentialForTesting(@Nullable Credential credential) {
        savedCredential = credential;
    }
}
