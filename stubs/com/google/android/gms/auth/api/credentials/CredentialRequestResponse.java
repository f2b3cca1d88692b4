/*
 * Stand-in for Smart Lock's request result (play-services-auth below 21, left out of the build):
 * see Credentials.
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialRequestResponse {

    private final Credential credential;

    CredentialRequestResponse(Credential credential) {
        this.credential = credential;
    }

    public Credential getCredential() {
        return credential;
    }
}
