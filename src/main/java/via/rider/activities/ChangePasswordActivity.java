/*
 * Lets a signed-in rider replace their password and reports the outcome in a dialog. Next is
 * enabled only while both inputs are non-empty; pressing it sends a change request built from the
 * stored credentials and the two typed passwords. On success, the identity returned by the server
 * is saved as the new credentials; on failure, the error's type picks the dialog and how the form
 * resets. Next is made unclickable while a request or dialog is pending, and every dialog's OK
 * handler makes it clickable again. When the forgot-password extra is set, finish() also opens the
 * login screen, unless the success path has cleared that extra and gone home.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import smart.detroit.R;

import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.LogoutSuccessAnalyticsLog;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.EditTextWatcher;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.ContactDataInvalid;
import via.rider.frontend.request.ChangePasswordRequest;
import via.rider.frontend.response.ChangePasswordResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import java.util.Optional;
import via.rider.util.DialogUtils;
import via.rider.util.login.LoginHelper;

/**
 * An activity that expects an extra
 * with the label {@link ChangePasswordActivity#START_FROM_FORGOT_PASSWORD} if opened from the "Forgot Password" screen.
 */
public class ChangePasswordActivity extends BaseToolbarActivity implements View.OnFocusChangeListener {

    //region Fields

    private static final ViaLogger logger = ViaLogger.getLogger(ChangePasswordActivity.class);
    /**
     * Read with a default of false, so an intent without this extra counts as a normal entry
     * rather than the forgot-password flow.
     */
    private static final String START_FROM_FORGOT_PASSWORD = "via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD";

    private CustomEditText currentPasswordInput;
    private CustomEditText newPasswordInput;
    /**
     * Built in onCreate from both inputs; the text watchers iterate it, so it must exist before
     * addTextWatchers runs.
     */
    private List<EditText> passwordInputs;

    private CustomTextView currentPasswordLabel;
    private CustomTextView newPasswordLabel;

    private View nextButton;
    private View progressLayout;

    //endregion

    //region Helper Methods

    private void addTextWatchers() {
        // Each input gets its own watcher, and each watcher re-checks every input, so the button
        // reflects both fields whichever one changed. For example, current "abc" and new "" leaves
        // Next disabled, and typing one character into new enables it.
        for (EditText input : passwordInputs) {

            input.addTextChangedListener(new EditTextWatcher() {
                @Override
                public void afterTextChanged(Editable s) {

                    for (EditText i : passwordInputs) {
                        // Only a length of zero counts as empty, so a field holding just spaces
                        // still enables Next.
                        if (i.length() <= 0) {
                           nextButton.setEnabled(false);
                           return;
                        }
                    }

                    nextButton.setEnabled(true);
                }
            });
        }
    }

    /**
     * A label shows when its field has text or focus, and the hint is cleared while focused so the
     * label takes its place. INVISIBLE keeps the label's space so the inputs do not shift.
     */
    private void updateHintsAndLabels() {
        boolean shouldShowNewPasswordLabel = newPasswordInput.getText().length() > 0
            || newPasswordInput.hasFocus();

        int currentPasswordVisibility = ((currentPasswordInput.getText().length() > 0) || currentPasswordInput.hasFocus()) ? View.VISIBLE : View.INVISIBLE;
        currentPasswordLabel.setVisibility(currentPasswordVisibility);
        newPasswordLabel.setVisibility(shouldShowNewPasswordLabel ? View.VISIBLE : View.INVISIBLE);

        currentPasswordInput.setHint(currentPasswordInput.hasFocus() ? "" : getString(R.string.current_password));
        newPasswordInput.setHint(newPasswordInput.hasFocus() ? "" : getString(R.string.new_password));
    }

    private boolean isStartFromForgotPassword() {
        return getIntent().getBooleanExtra(START_FROM_FORGOT_PASSWORD, false);
    }

    //endregion

    //region Activity Callbacks

    private void onNextClicked(View view) {
        requestPasswordChange();
    }

    private void onPasswordChangedDialogOk(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
        if (isStartFromForgotPassword()) {
            // Cleared before finish() so that finish() does not open the login screen once the flow
            // has ended by going home.
            getIntent().putExtra(START_FROM_FORGOT_PASSWORD, false);

            // Clearing the task makes home the only remaining activity, so Back cannot return to
            // this screen or the forgot-password screens behind it.
            Intent homeIntent = new Intent(this, HomeActivity.class);
            homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            navigateTo(homeIntent);
        }

        finish();
    }

    //endregion

    //region Async Callbacks

    private void onPasswordChanged(ChangePasswordResponse response) {
        logger.debug("ChangePassword: password changed");
        progressLayout.setVisibility(View.GONE);

        // The response carries a new identity, and its id and token replace the stored credentials
        // used by later requests.
        WhoAmI whoAmI = response.getNewIdentity();
        credentialsRepository.saveCredentials(whoAmI.getId(), whoAmI.getAuthToken());

        // Tapping OK continues to onPasswordChangedDialogOk, which decides between going home and
        // plain finish().
        DialogUtils.showMessageDialog(this, response.getMessage(), (d, w) -> onPasswordChangedDialogOk(d, w));
    }

    private void onAuthErrorDialogOk(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    /**
     * Clearing both fields fires the text watchers, which disable Next until both are filled
     * again; focus returns to the current-password field for a retry.
     */
    private void onContactDataInvalidDialogOk(DialogInterface dialog, int which) {
        currentPasswordInput.setText("");
        newPasswordInput.setText("");
        currentPasswordInput.requestFocus();
        nextButton.setClickable(true);
    }

    private void onGenericErrorDialogOk(DialogInterface dialog, int which) {
        nextButton.setClickable(true);
    }

    private void onChangePasswordFailed(APIError error) {
        logger.debug("ChangePassword: password not changed");
        progressLayout.setVisibility(View.GONE);

        // Rethrowing dispatches on the error's runtime type: the specific catches come first, and
        // any other APIError falls through to the generic error dialog.
        try {
            throw error;
        } catch (AuthError e) {
            DialogUtils.showMessageDialog(this, e.getMessage(), (d, w) -> onAuthErrorDialogOk(d, w));
        } catch (ContactDataInvalid e) {
            DialogUtils.showMessageDialog(this, e.getMessage(), (d, w) -> onContactDataInvalidDialogOk(d, w));
        } catch (APIError e) {
            showErrorDialog(e, (d, w) -> onGenericErrorDialogOk(d, w));
        }
    }

    //endregion

    //region Overrides

    @Override
    public void finish() {
        if (isStartFromForgotPassword()) {
            // Only the Forgot Password entry point returns to the login screen. This covers Back as
            // well as the success path.
            LoginHelper.openLoginWithPassword(this, progressLayout, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.ForgotPassword);
        }

        super.finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        currentPasswordInput = findViewById(R.id.etCurrentPassword);
        currentPasswordInput.setOnFocusChangeListener(this);
        currentPasswordLabel = findViewById(R.id.tvLabelCurrentPassword);
        newPasswordInput = findViewById(R.id.etNewPassword);
        newPasswordInput.setOnFocusChangeListener(this);
        newPasswordLabel = findViewById(R.id.tvLabelNewPassword);

        nextButton = findViewById(R.id.tvNext);
        nextButton.setOnClickListener((v) -> onNextClicked(v));

        progressLayout = findViewById(R.id.progress_layout);

        // Built only after both inputs are found, since the list holds the view references
        // themselves.
        passwordInputs = Collections.unmodifiableList(Arrays.asList(
            currentPasswordInput,
            newPasswordInput));

        addTextWatchers();
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.change_password;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        updateHintsAndLabels();
    }

    //endregion

    public void requestPasswordChange() {
        // Blocks repeat taps while a request or dialog is pending; only the dialog OK handlers
        // make Next clickable again.
        nextButton.setClickable(false);
        KeyboardUtils.hideKeyboard(this);

        // Returns before the progress layout is shown, so no spinner is left behind when offline.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (d, w) -> onGenericErrorDialogOk(d, w));
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
        if (credentials.isPresent()) {
            logger.debug("ChangePassword: request change password");
            new ChangePasswordRequest(
                credentials.get(),
                getCityDetails().getCityId(),
                currentPasswordInput.getText().toString(),
                newPasswordInput.getText().toString(),
                getRequestLocation(),
                (r) -> onPasswordChanged(r),
                (e) -> onChangePasswordFailed(e))
                .send();
        }
        else {
            // Without stored credentials no request is sent: a logout analytics event is recorded
            // and the login screen opens, while the progress layout stays visible and Next stays
            // unclickable.
            AnalyticsTracker.getInstance().trackAnalyticsLog(new LogoutSuccessAnalyticsLog("/account/rider/password/change"));
            LoginHelper.openLoginWithPassword(this, progressLayout, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Unavailable);
        }
    }
}
