/*
 * Shows one support issue and lets the rider act on it, built from a SupportAction and a
 * GetSupportActionDetailsResponse passed as serializable intent extras. onCreate looks up the
 * views and reads both extras, which the getters also store in fields for the click handlers. If
 * either extra is missing, the screen finishes at once; otherwise it logs an impression and fills
 * in the texts and ride card. The action button dispatches on the response's action type to a
 * phone call, a server request, a web page or an email, and each of these logs an interaction
 * event. A successful server request shows a dialog whose confirmation returns a result of true to
 * the caller.
 */
package via.rider.activities.support;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;

import smart.detroit.R;
import via.rider.activities.HistoryActivity;
import via.rider.activities.BaseToolbarActivity;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ResizableImageView;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.entity.support.enums.icons.SupportActionBigIcon;
import via.rider.frontend.entity.support.enums.icons.SupportActionResponseIcon;
import via.rider.frontend.request.ExecuteSupportActionRequest;
import via.rider.frontend.response.ExecuteSupportActionResponse;
import via.rider.frontend.response.GetSupportActionDetailsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import java.util.Optional;
import via.rider.util.PermissionHelper;
import via.rider.util.DateFormatter;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;

public class SupportActionActivity extends BaseToolbarActivity implements View.OnClickListener {

    /**
     * Both keys must carry Serializable values of the types cast in the getters below; onCreate
     * finishes if either value is absent.
     */
    public static final String SUPPORT_ORIGINAL_ACTION_EXTRA = "via.rider.activities.support.SupportActionActivity.SUPPORT_ORIGINAL_ACTION_EXTRA";
    public static final String SUPPORT_ACTION_DETAILS_EXTRA = "via.rider.activities.support.SupportActionActivity.SUPPORT_ACTION_DETAILS_EXTRA";

    private static final ViaLogger logger = ViaLogger.getLogger(SupportActionActivity.class);

    /**
     * toolbarTitle stays null when there is no toolbarView, which is why setToolbarTitle checks it
     * before use.
     */
    private CustomTextView toolbarTitle, headerView, subHeaderView, rideTimeView, rideCostView, rideDateView, rideOriginView, rideDestinationView;
    private CustomButton actionButton;
    private ResizableImageView bottomSkyline;
    private CustomTextView goToHistoryLink;
    private ImageView noShowLogo;
    private View rideDetailsCard;
    private RelativeLayout progressLayout;
    /**
     * Assigned by getSupportAction and getActionDetailsResponse in onCreate; every later handler
     * reads them directly, relying on onCreate having finished the screen when either is null.
     */
    private SupportAction supportAction;
    private GetSupportActionDetailsResponse actionDetailsResponse;
    /**
     * Its permission callbacks only fire because onRequestPermissionsResult forwards each result
     * to it.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_support_action;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // All views are looked up before the extras are checked, so bindActionDetails can use them
        // without null checks.
        progressLayout = findViewById(R.id.rlProgressLayout);
        if (toolbarView != null) {
            toolbarTitle = toolbarView.findViewById(R.id.toolbar_title);
        }
        headerView = findViewById(R.id.tvIssueTitle);
        subHeaderView = findViewById(R.id.tvIssueSubText);
        actionButton = findViewById(R.id.cbIssueAction);
        bottomSkyline = findViewById(R.id.ivIssueDetailsBottomSkyline);
        goToHistoryLink = findViewById(R.id.tvGoToHistory);
        noShowLogo = findViewById(R.id.ivReviewingNoShowLogo);
        rideDetailsCard = findViewById(R.id.cvIssueRideDetails);
        rideDateView = findViewById(R.id.tvIssueRideDetailsDate);
        rideTimeView = findViewById(R.id.tvIssueRideDetailsTime);
        rideCostView = findViewById(R.id.tvIssueRideDetailsCost);
        rideOriginView = findViewById(R.id.tvIssueRideDetailsOrigin);
        rideDestinationView = findViewById(R.id.tvIssueRideDetailsDestination);

        // The getters also assign the fields read on the next lines, so they must run here, before
        // any field use; with ||, a null action skips reading the response, which is harmless
        // because the screen finishes anyway.
        if (getSupportAction() == null || getActionDetailsResponse() == null) {
            logger.error("Support: no issue type specified, finishing activity");
            // Even the failure path reports RESULT_OK; only the boolean extra says nothing was
            // executed.
            finishWithResult(false);
        } else {
            // Without a ride summary, the ride id is null and is logged as the text "null".
            logIncidentImpression(supportAction.getActionId(), actionDetailsResponse.getRideSummary() != null ? actionDetailsResponse.getRideSummary().getRideId() : null);
            bindActionDetails(supportAction, actionDetailsResponse);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Required for callDriver, whose dial callback is driven by the helper from these results.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cbIssueAction:
                onIssueActionClick(actionDetailsResponse);
                break;
            case R.id.tvGoToHistory:
                logger.debug("Support: go to ride history click");
                // Locks the link for a second so a double tap cannot open the history screen
                // twice.
                disableClickBriefly(goToHistoryLink);
                navigateTo(new Intent(SupportActionActivity.this, HistoryActivity.class));
                break;
        }
    }

    /**
     * The double-brace HashMap is an anonymous subclass filled in its initializer; the origin
     * comes from the intent, with "support_center" as the fallback.
     */
    private void logIncidentImpression(@NonNull final String incidentType, @Nullable final Long rideId) {
        AnalyticsLogger.logCustomProperty("support_center_incident_impression", MParticle.EventType.Other, new HashMap<String, String>() {{
            put("origin", getIncidentOrigin());
            put("incident_type", incidentType);
            put("ride_id", rideId == null ? "null" : String.valueOf(rideId));
        }});
    }

    /**
     * The contact option values used by the callers are "phone", "zd_ticket", "email" and the
     * literal text "null" for server actions.
     */
    private void logIncidentInteraction(@NonNull final String incidentType, @NonNull final String contactOption, final Long rideId) {
        AnalyticsLogger.logCustomProperty("support_center_incident_interaction", MParticle.EventType.Transaction, new HashMap<String, String>() {{
            put("incident_type", incidentType);
            put("contact_option", contactOption);
            put("ride_id", rideId != null ? String.valueOf(rideId) : "null");
        }});
    }

    /**
     * Assumes getExecuteAction() is non-null; any action type without a case here does nothing
     * beyond the log and the click lock.
     */
    private void onIssueActionClick(@NonNull GetSupportActionDetailsResponse response) {
        logger.debug("Support: issue action click: " + response);
        disableClickBriefly(actionButton);
        switch (response.getExecuteAction().getActionDetailsType()) {
            case ActionDetailsCall:
                // Does not dial at once: callDriver first goes through the permission request.
                callDriver(response.getExecuteAction().getExecuteActionParameters().getDriverPhoneNumber());
                break;
            case ActionDetailsServer:
                executeServerAction(response.getRideSummary() != null ? response.getRideSummary().getRideId() : null, supportAction.getActionId());
                break;
            case ActionDetailsWeb:
                openWebAction(response);
                break;
            case ActionDetailsEmail:
                sendFeedbackEmail(response.getExecuteAction().getExecuteActionParameters().getSupportEmail());
                break;
        }
    }

    /**
     * Re-reads the extra on every call and overwrites the field, so a later call reflects the
     * current intent.
     */
    private SupportAction getSupportAction() {
        supportAction = (SupportAction) getIntent().getSerializableExtra(SUPPORT_ORIGINAL_ACTION_EXTRA);
        return supportAction;
    }

    private GetSupportActionDetailsResponse getActionDetailsResponse() {
        actionDetailsResponse = (GetSupportActionDetailsResponse) getIntent().getSerializableExtra(SUPPORT_ACTION_DETAILS_EXTRA);
        return actionDetailsResponse;
    }

    /**
     * All three views share this activity as listener, so onClick tells them apart by view id.
     */
    private void bindActionDetails(@NonNull SupportAction supportAction, @NonNull GetSupportActionDetailsResponse actionDetailsResponse) {
        goToHistoryLink.setOnClickListener(this);
        actionButton.setOnClickListener(this);
        rideDetailsCard.setOnClickListener(this);

        // Without action parameters, the accident icon and the default support title are used.
        if (supportAction.getActionInfo().getActionParameters() != null) {
            bottomSkyline.setImageResource(supportAction.getActionInfo().getActionParameters().getSupportActionBigIcon().getIconResId());
            setToolbarTitle(supportAction.getActionInfo().getActionParameters().getActionViewTitle());
        } else {
            bottomSkyline.setImageResource(SupportActionBigIcon.ACCIDENT.getIconResId());
            setToolbarTitle(getString(R.string.support_title));
        }

        setHeader(actionDetailsResponse.getHeader());
        setSubHeader(actionDetailsResponse.getSubHeader());
        setActionButtonTitle(actionDetailsResponse.getActionButtonTitle());

        // An empty link text keeps whatever text the layout already has.
        if (!TextUtils.isEmpty(actionDetailsResponse.getGoToRideHistoryLinkText())) {
            goToHistoryLink.setText(actionDetailsResponse.getGoToRideHistoryLinkText());
        }

        // The ride card fields are only filled when there is a ride summary; otherwise they keep
        // their layout contents.
        if (actionDetailsResponse.getRideSummary() != null) {
            setRideCost(actionDetailsResponse.getRideSummary().getAmountChargedStr());

            // Server text takes priority: with text such as "Yesterday", the date view shows it
            // and the time view is hidden; with empty text, date and time are both formatted from
            // the timestamp.
            if (TextUtils.isEmpty(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getText())) {
                setRideDate(DateFormatter.formatDate(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getTimestamp()));
                setRideTime(DateFormatter.formatTime(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getTimestamp()));
            } else {
                setRideDate(actionDetailsResponse.getRideSummary().getRideOccurrenceDescription().getText());
                setRideTime(null);
            }

            setRideOrigin(actionDetailsResponse.getRideSummary().getOrigin());
            setRideDestination(actionDetailsResponse.getRideSummary().getDestination());
        }
    }

    private void setActionButtonTitle(@NonNull String actionButtonTitle) {
        actionButton.setText(actionButtonTitle);
    }

    private void setHeader(@NonNull String header) {
        headerView.setText(header);
    }

    private void setSubHeader(@NonNull String subHeader) {
        subHeaderView.setText(subHeader);
    }

    private void setRideCost(@Nullable String rideCost) {
        // Null or empty cost hides the view rather than showing a blank line.
        if (TextUtils.isEmpty(rideCost)) {
            rideCostView.setVisibility(View.GONE);
        } else {
            rideCostView.setText(rideCost);
            rideCostView.setVisibility(View.VISIBLE);
        }
    }

    private void setRideDate(@NonNull String rideDate) {
        rideDateView.setText(rideDate);
    }

    private void setRideTime(@Nullable String rideTime) {
        if (!TextUtils.isEmpty(rideTime)) {
            // The time is inserted into a string resource as its format argument, not shown raw.
            rideTimeView.setText(getString(R.string.support_action_ride_time, rideTime));
            rideTimeView.setVisibility(View.VISIBLE);
        } else {
            rideTimeView.setVisibility(View.GONE);
        }
    }

    private void setRideOrigin(@NonNull String rideOrigin) {
        rideOriginView.setText(rideOrigin);
    }

    private void setRideDestination(@NonNull String rideDestination) {
        rideDestinationView.setText(rideDestination);
    }

    private void setToolbarTitle(@Nullable String title) {
        if (toolbarTitle != null) {
            // Both null and empty titles fall back to the default support title.
            toolbarTitle.setText(TextUtils.isEmpty(title) ? getString(R.string.support_title) : title);
        }
    }

    @SuppressLint("MissingPermission")
    private void callDriver(@NonNull final String phoneNumber) {
        // Uses request code 4; the Boolean the helper passes to the callback becomes isCall in
        // dialPhone.
        permissionHelper.requestPermission(this, 4, isCall -> dialPhone(phoneNumber, isCall), PermissionHelper.PHONE_CALL_PERMISSIONS);
    }

    private void dialPhone(String phoneNumber, Boolean isCall) {
        logIncidentInteraction(supportAction.getActionId(), "phone", actionDetailsResponse.getRideSummary() != null ? actionDetailsResponse.getRideSummary().getRideId() : null);
        // ACTION_CALL places the call directly, while ACTION_DIAL only opens the dialer with the
        // number filled in, so isCall picks between the two.
        Intent i = new Intent(isCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
        // NEW_TASK starts the phone app in its own task.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
    }

    private void setProgressVisible(boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    private void openWebAction(@NonNull GetSupportActionDetailsResponse actionDetailsResponse) {
        // With no execute parameters, nothing happens and no interaction is logged.
        if (actionDetailsResponse.getExecuteAction().getExecuteActionParameters() != null) {
            logIncidentInteraction(supportAction.getActionId(), "zd_ticket", resolveRideId(actionDetailsResponse));
            Intent webViewIntent = new Intent(SupportActionActivity.this, SupportCenterWebViewActivity.class);
            // The URL and title are passed under literal key strings rather than shared constants,
            // so these keys must match exactly.
            webViewIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", actionDetailsResponse.getExecuteAction().getExecuteActionParameters().getUrl());
            webViewIntent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", getString(R.string.support_title));
            navigateTo(webViewIntent);
        }
    }

    private void sendFeedbackEmail(@NonNull String supportEmail) {
        logger.info("SupportCenter: onSendUsFeedbackClick");
        logIncidentInteraction(supportAction.getActionId(), "email", resolveRideId(actionDetailsResponse));
        // The progress overlay stays up until launchEmailIntent runs from the callback and hides
        // it.
        setProgressVisible(true);
        EmailUtils.sendSupportEmail(
                credentialsRepository.getCredentials(),
                supportEmail,
                getUserHelpInfo(),
                intent -> launchEmailIntent(intent)
        );
    }

    private void launchEmailIntent(Intent intent) {
        // With no app able to handle the email intent, an error message is shown instead of
        // crashing.
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            DialogUtils.showErrorMessage(this, getString(R.string.couldnt_start_email_app));
        }
        // Runs after both success and failure, so the overlay shown in sendFeedbackEmail is always
        // cleared.
        setProgressVisible(false);
    }

    private void executeServerAction(@Nullable Long rideId, @NonNull String actionId) {
        // When offline, only the no-connection dialog is shown and nothing is sent or logged.
        if (ConnectivityUtils.isConnected(this)) {
            final Optional<WhoAmI> userCredentials = credentialsRepository.getCredentials();
            // Without stored credentials, the request is silently skipped and no progress is
            // shown.
            if (userCredentials.isPresent()) {
                setProgressVisible(true);
                // The server path logs the literal text "null" as its contact option.
                logIncidentInteraction(supportAction.getActionId(), "null", rideId);
                // The results come back through onExecuteSuccess or onExecuteError, and each of
                // them hides the progress overlay.
                new ExecuteSupportActionRequest(
                        userCredentials.get(),
                        getCityId(),
                        getClientDetails(),
                        "1",
                        rideId,
                        actionId,
                        this::onExecuteSuccess,
                        SupportActionActivity.this::onExecuteError
                ).send();
            }
        } else {
            DialogUtils.showNoConnectionDialog(SupportActionActivity.this, null);
        }
    }

    private void onExecuteSuccess(ExecuteSupportActionResponse response) {
        logger.info("SupportCenter: execute support action response");
        // A null response only hides the progress overlay: no dialog appears and the screen stays
        // open.
        if (response != null) {
            handleExecuteResponse(response);
        }
        setProgressVisible(false);
    }

    private void handleExecuteResponse(@NonNull ExecuteSupportActionResponse response) {
        logger.info("SupportCenter: reportAndLogout execute support action response");
        // Uses the first server button's text, or the platform's OK string when the list is null
        // or empty.
        final String buttonText = (response.getButtons() != null && !response.getButtons().isEmpty())
                ? response.getButtons().get(0).getText()
                : getString(android.R.string.ok);
        // Confirming this dialog finishes the screen with a result of true.
        DialogUtils.showDialog(SupportActionActivity.this, response.getTitle(), response.getBody(), buttonText,
                this::onDialogConfirmed
        );
        // The confirmation view is only applied when the server sends non-empty confirmation text.
        if (!TextUtils.isEmpty(response.getConfirmationText())) {
            showConfirmation(response.getConfirmationText(), response.getSupportActionResponseIcon());
        }
    }

    private void showConfirmation(@NonNull String confirmationText, @Nullable SupportActionResponseIcon supportActionResponseIcon) {
        // A null icon keeps the image the layout already has, but the logo is still made visible.
        if (supportActionResponseIcon != null) {
            noShowLogo.setImageResource(supportActionResponseIcon.getIconResId());
        }
        noShowLogo.setVisibility(View.VISIBLE);
        // Hiding the sub-header and action button replaces the issue view with the confirmation,
        // so the action cannot be run again from this screen.
        subHeaderView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        setHeader(confirmationText);
    }

    private void onDialogConfirmed(DialogInterface dialogInterface, int i) {
        finishWithResult(true);
    }

    private void onExecuteError(APIError apiError) {
        logger.error("SupportCenter: execute support action error");
        setProgressVisible(false);
        // If handleApiError throws anything, the generic error dialog is shown instead.
        try { handleApiError(apiError, null); } catch (Throwable t) { showErrorDialog(apiError, null); }
    }

    private void finishWithResult(boolean isExecuted) {
        logger.debug("SupportCenter: finishing with result == " + isExecuted);
        // The result code is always RESULT_OK; the caller tells success from failure by the
        // boolean extra.
        setResult(Activity.RESULT_OK, new Intent().putExtra("via.rider.activities.support.SupportCenterActivity.ACTION_EXECUTED_EXTRA", isExecuted));
        finish();
    }

    private String getIncidentOrigin() {
        String origin = getIntent().getStringExtra("via.rider.activities.support.SupportCenterActivity.EXTRA_ACTIVITY_INCIDENT_ORIGIN");
        // Null and empty origins both map to "support_center".
        return TextUtils.isEmpty(origin) ? "support_center" : origin;
    }

    private Long resolveRideId(@Nullable GetSupportActionDetailsResponse response) {
        Long rideId = null;

        // When a summary exists, its ride id is used as is, even if null, and the active ride is
        // not checked.
        if (response != null && response.getRideSummary() != null) {
            rideId = response.getRideSummary().getRideId();
        } else {
            // Without a summary, the active ride's id is used only while a ride is in progress;
            // otherwise the result is null.
            if (isRideInProgress() && activeRideStore.getRideId().isPresent()) {
                rideId = activeRideStore.getRideId().orElse(null);
            }
        }

        return rideId;
    }

    // Guards against double taps by disabling the view for a second.
    private void disableClickBriefly(@NonNull View view) {
        view.setClickable(false);
        // The runnable is posted on the view's main thread after 1_000 ms; taps during that time
        // are ignored because the view is not clickable.
        view.postDelayed(() -> view.setClickable(true), 1_000);
    }
}
