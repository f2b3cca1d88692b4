package via.rider.activities.profile;

import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;

/** Hears how a mailing-list subscription change ended. */
public interface MailingListCallback {

    void onSuccess(UpdateProfileResponse updateProfileResponse);

    void onError(APIError error);
}
