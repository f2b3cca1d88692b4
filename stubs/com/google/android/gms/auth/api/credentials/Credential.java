/*
 * Stand-in for Smart Lock's saved credential (play-services-auth below 21, left out of the build:
 * the credentials are kept by Google Play services on a device, which can't be had here). Only
 * what the app reads. A run or a test makes one with the constructor and saves it with
 * Credentials.setSavedCredentialForTesting.
 */
package com.google.android.gms.auth.api.credentials;

import androidx.annotation.Nullable;

public class Credential {

    private final String id;
    @Nullable
    private final String givenName;
    @Nullable
    private final String familyName;

    public Credential(String id, @Nullable String givenName, @Nullable String familyName) {
        this.id = id;
        this.givenName = givenName;
        this.familyName = familyName;
    }

    /** The account's identifier: the email address. */
    public String getId() {
        return id;
    }

    @Nullable
    public String getGivenName() {
        return givenName;
    }

    @Nullable
    public String getFamilyName() {
        return familyName;
    }
}
