package via.rider.util;

import android.widget.Switch;

import androidx.core.util.Consumer;

import via.rider.ViaRiderApplication;
import via.rider.activities.ViaBaseActivity;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.infra.frontend.error.APIError;

/** The rider's wheelchair accessible vehicle (WAV) choice, changed on the backend. */
public final class WavUtils {

    /** The screen the WAV switch is on. */
    public enum Source {
        ACCOUNT
    }

    private WavUtils() {
    }

    /**
     * Stores the choice in the rider's profile on the backend, then loads the account again (its
     * WAV and special settings follow the choice) and keeps it for the session. The switch is
     * disabled and progress shown meanwhile. A failed update calls onRevert and shows the error; a failed reload
     * calls onAccountFailure. With showMessage, the update's message is shown.
     */
    public static void updateWavToggle(ViaBaseActivity activity, Switch toggle, RiderProfile riderProfile,
                                       Consumer<Boolean> setProgress, boolean isWav,
                                       Consumer<UpdateProfileResponse> onUpdated, Consumer<GetAccountResponse> onAccountLoaded,
                                       Consumer<APIError> onAccountFailure, Runnable onRevert, Source source, boolean showMessage) {
        toggle.setEnabled(false);
        setProgress.accept(true);
        riderProfile.setWav(isWav);
        new UpdateProfileRequest(activity.getWhoAmI(), activity.getTenantId(), riderProfile, activity.getClientDetails(), response -> {
            onUpdated.accept(response);
            if (showMessage) {
                DialogUtils.showErrorMessage(activity, response.getMessage());
            }
            new GetAccountRequest(activity.getWhoAmI(), activity.getTenantId(), activity.getClientDetails(), account -> {
                ViaRiderApplication.getInstance().getSessionStore().setAccountResponse(account);
                toggle.setEnabled(true);
                setProgress.accept(false);
                onAccountLoaded.accept(account);
            }, error -> {
                toggle.setEnabled(true);
                setProgress.accept(false);
                onAccountFailure.accept(error);
            }).send();
        }, error -> {
            toggle.setEnabled(true);
            setProgress.accept(false);
            onRevert.run();
            activity.showErrorDialog(error, null);
        }).send();
    }
}
