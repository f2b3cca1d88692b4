/*
 * Stand-in for Smart Lock's client (play-services-auth below 21, left out of the build): see
 * Credentials. Without a saved credential a request fails as the real one does when nothing is
 * saved: ApiException with CommonStatusCodes.SIGN_IN_REQUIRED (not resolvable).
 */
package com.google.android.gms.auth.api.credentials;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class CredentialsClient {

    CredentialsClient() {
    }

    public Task<CredentialRequestResponse> request(CredentialRequest request) {
        Credential credential = Credentials.savedCredential;
        if (credential == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.SIGN_IN_REQUIRED)));
        }
        return Tasks.forResult(new CredentialRequestResponse(credential));
    }
}
