/*
 * Stand-in for Smart Lock's credential request (play-services-auth below 21, left out of the
 * build): see Credentials. The stand-in keeps one kind of credential, so the request holds nothing.
 */
package com.google.android.gms.auth.api.credentials;

public class CredentialRequest {

    CredentialRequest() {
    }

    public static final class Builder {

        /** Asks for email and password credentials, the only kind the stand-in keeps. */
        public Builder setPasswordLoginSupported(boolean supported) {
            return this;
        }

        public CredentialRequest build() {
            return new CredentialRequest();
        }
    }
}
