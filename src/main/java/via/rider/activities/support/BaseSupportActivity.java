package via.rider.activities.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import smart.detroit.R;
import via.rider.activities.BaseToolbarActivity;
import via.rider.components.CustomButton;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.request.GetSupportActionDetailsRequest;
import via.rider.frontend.request.GetSupportActionsListRequest;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;

/**
 * A screen that offers support with a ride (getRideId()): the backend's support actions for it, each
 * opening SupportActionActivity, whose result comes to onSupportActionExecuted; or, as a fallback,
 * an e-mail to support.
 */
public abstract class BaseSupportActivity extends BaseToolbarActivity {

    private static final int REQUEST_SUPPORT_ACTION = 4101;
    private static final String ACTION_EXECUTED_EXTRA = "via.rider.activities.support.SupportCenterActivity.ACTION_EXECUTED_EXTRA";

    /** The screen's content (its layout's parent). */
    protected View contentRoot;

    /** The ride that support is about, or null. */
    @Nullable
    protected abstract Long getRideId();

    /** Shows or hides the screen's progress while the backend answers. */
    protected abstract void setProgressVisible(boolean visible);

    /** Whether the action was run (SupportActionActivity's result). */
    protected abstract void onSupportActionExecuted(boolean executed);

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentRoot = findViewById(android.R.id.content);
    }

    protected void requestSupportActions(WhoAmI whoAmI, Long rideId,
                                         ResponseListener<GetSupportActionsListResponse> responseListener,
                                         ErrorListener errorListener) {
        new GetSupportActionsListRequest(whoAmI, getCityId(), getClientDetails(), rideId, responseListener, errorListener).send();
    }

    /** Loads the action's screen from the backend and opens it. */
    public void onSupportActionClick(@NonNull SupportAction supportAction) {
        setProgressVisible(true);
        new GetSupportActionDetailsRequest(getWhoAmI(), getCityId(), getClientDetails(), getRideId(), supportAction.getActionId(),
                details -> {
                    setProgressVisible(false);
                    launchActivityForResult(new Intent(this, SupportActionActivity.class)
                            .putExtra(SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA, supportAction)
                            .putExtra(SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA, details), REQUEST_SUPPORT_ACTION);
                },
                error -> {
                    setProgressVisible(false);
                    showErrorDialog(error, null);
                }).send();
    }

    /** The support button becomes the fallback: labelled with the text (else "E-mail support"), it opens the e-mail. */
    protected void showFallbackSupport(@Nullable String buttonText, CustomButton supportButton) {
        supportButton.setText(buttonText != null ? buttonText : getString(R.string.support_fallback_button));
        supportButton.setOnClickListener(v -> openFallbackEmail("fallback_email"));
    }

    /** Opens an e-mail to the configured support address; origin names the way here for analytics. */
    protected void openFallbackEmail(String origin) {
        AnalyticsLogger.logCustomProperty("support_fallback_email", "origin", origin);
        EmailUtils.sendSupportEmail(credentialsRepository.getCredentials(),
                configurationRepository.getPhoneVerificationConfigurations().getSupportMail(), getUserHelpInfo(), intent -> {
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        DialogUtils.showErrorMessage(this, getString(R.string.couldnt_start_email_app));
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SUPPORT_ACTION && resultCode == Activity.RESULT_OK && data != null) {
            onSupportActionExecuted(data.getBooleanExtra(ACTION_EXECUTED_EXTRA, false));
        }
    }
}
