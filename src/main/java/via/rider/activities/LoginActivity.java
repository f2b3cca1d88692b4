/*
 * Runs the rider login screen, which can show an email/password form, a native Google sign-in
 * button, web SSO and a sign-up link. Which of these appear is set by boolean intent extras that
 * createIntent writes and readIntentExtras reads in onCreate, before any view is built. For
 * email/password, a tap locks the login buttons and runs the Saripaar validator. On success it
 * checks connectivity, enters loading state, waits for the current location and sends a
 * ManualLoginRequest, whose success stores credentials and opens HomeActivity on a cleared task.
 * For Google, the view model starts sign-in with request code 17, and onActivityResult hands the
 * result to handleGoogleSignInResult. The server's ExternalLoginValidateResponse then leads to an
 * existing-account login, a new-account sign-up or an error. Error paths call
 * setLoadingState(false), dialog dismissals call enableLoginControls, and each onCreate drops the
 * stored credentials and session first.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;

import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.leanplum.Leanplum;
import com.mobsandgeeks.saripaar.Rule;
import com.mobsandgeeks.saripaar.Validator;
import com.mobsandgeeks.saripaar.annotation.Password;
import com.mobsandgeeks.saripaar.annotation.Required;
import com.mparticle.MParticle;

import java.util.Map;
import java.util.UUID;

import smart.detroit.R;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.EditTextWatcher;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.weblogin.ExistingRiderAccount;
import via.rider.frontend.entity.weblogin.NewRiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ExternalLoginValidateRequest;
import via.rider.frontend.request.ManualLoginRequest;
import via.rider.frontend.response.ExternalLoginValidateResponse;
import via.rider.frontend.response.LoginResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.FeatureToggles;
import via.rider.model.MParticleLoginType;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.data.account.AccountStore;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.AnnouncementDialogs;
import via.rider.util.LoginAnalytics;
import via.rider.util.LocationProvider;
import via.rider.util.DialogUtils;
import via.rider.util.config.ConfigurationProvider;

/**
 * A login activity that offers login via email/password.
 */
public class LoginActivity extends BaseAuthActivity implements Validator.ValidationListener, View.OnFocusChangeListener
{
    private static final ViaLogger logger = ViaLogger.getLogger(LoginActivity.class);

    /************************************************************************/
    /*                            Fields                                    */
    /************************************************************************/
    private LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint;

    /**
     * Saripaar runs the annotated rules by their order values, so this Required check on the email
     * (order 1) is reported before the password rule (order 3). Both fields stay null when
     * showLegacy is false, because setupLoginForm only looks them up in that case.
     */
    @Required(order = 1, messageResId = R.string.error_field_required)
    private CustomEditText emailField;

    private CustomTextView emailLabel;

    private CustomTextView passwordLabel;

    /**
     * Password rule on the password field, checked after the email rule; a failure reaches
     * onValidationFailed with this field as the failed view, which then gets focus and the error
     * text.
     */
    @Password(order = 3, messageResId = R.string.error_field_required)
    private CustomEditText passwordField;

    private View loginForm;

    private View forgotPasswordLink;

    private View signUpLink;

    private CustomButton extraLoginButton;

    private Validator validator;

    private TextView loginStatusMessage;

    private LinearLayout googleSignInContainer;

    /**
     * Sign-in option flags, left false unless readIntentExtras finds the matching extra. Every
     * setup method and setLoadingState reads them, so they must be set before initViews runs.
     */
    private boolean disableSignUp;
    private boolean showLegacy;
    private boolean showWebSso;
    private boolean showNativeSso;

    /**
     * Obtained in onCreate from ViewModelProvider; it starts Google sign-in, saves external login
     * details, tracks login and sign-up events and shows external login errors.
     */
    private GoogleSignInViewModel googleSignInViewModel;

    private CustomButton toolbarButton;

    /**
     * Attached to both text fields; on every edit it recomputes whether the two login buttons may
     * be enabled and updates their spoken descriptions.
     */
    private EditTextWatcher textWatcher = new EditTextWatcher()
    {
        private Boolean isEmailFocused()
        {
            return emailField.hasFocus();
        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // resolveOrElse is given FALSE as its fallback value; the credential hint is only
            // toggled while the email field holds focus, and it is shown when isFormValid is
            // false.
            if (ObjectUtils.resolveOrElse(this::isEmailFocused, Boolean.FALSE))
            {
                toggleCredentialHint(!isFormValid(),
                        emailField);
            }

            // Login is enabled only when both fields hold at least one character: email "a" with
            // an empty password keeps both buttons disabled, and typing one password character
            // enables them.
            boolean shouldEnableLogin = false;

            if (emailField != null && passwordField != null)
            {
                if (emailField.length() > 0 && passwordField.length() > 0)
                {
                    shouldEnableLogin = true;
                }
            }

            // Both buttons get matching enabled states, with "next" or an enabled description for
            // the spoken text when login is possible and a disabled description otherwise.
            toolbarButton.setContentDescription((shouldEnableLogin) ? getString(R.string.next) : getString(R.string.talkback_login_btn_login_disabled));
            setLoginButtonEnabled(shouldEnableLogin);

            extraLoginButton.setEnabled(shouldEnableLogin);
            extraLoginButton.setContentDescription((shouldEnableLogin) ? getString(R.string.talkback_login_btn_login_enabled) : getString(R.string.talkback_login_btn_login_disabled));
        }
    };

    /**
     * Shared by the toolbar button and the in-form login button, so both start the same
     * validation.
     */
    private View.OnClickListener loginClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Both buttons stop taking clicks until enableLoginControls runs from a validation
            // failure or a dialog dismissal, so a second tap cannot start a second validation
            // while one is in progress.
            toolbarButton.setClickable(false);
            extraLoginButton.setClickable(false);
            validator.validate();
        }
    };

    private boolean isEmailEmpty()
    {
        return TextUtils.isEmpty(getFieldText(emailField));
    }

    /**
     * Acts only for the email field, and only when isFormValid holds and the field opens the soft
     * keyboard on focus; the saved credential, if any, arrives later in onCredentialRetrieved.
     */
    private void onEmailFieldFocused(@NonNull View view)
    {
        if (view.getId() == R.id.etEmail)
        {
            if (isFormValid()
                    && view instanceof EditText
                    && ((EditText) view).getShowSoftInputOnFocus())
            {
                // Start Smart Lock
                requestCredentials();
            }
        }
    }

    /**
     * Undoes the click lock set by loginClickListener and re-enables the toolbar button; each
     * dialog dismissal listener and onValidationFailed route through here.
     */
    private void enableLoginControls()
    {
        toolbarButton.setClickable(true);
        setLoginButtonEnabled(true);
        extraLoginButton.setClickable(true);
    }

    private void setLoginButtonEnabled(boolean isEnabled)
    {
        toolbarButton.setEnabled(isEnabled);
        // Grey100 text marks an enabled toolbar button and grey60 a disabled one, so the colour
        // always follows the enabled state.
        toolbarButton.setTextColor(ContextCompat.getColor(this, (isEnabled) ? R.color.color_grey100 : R.color.color_grey60));
    }

    /**
     * True only for email/password plus Google without web SSO; in that case setupGoogleSignIn
     * pins the Google container's content to the top.
     */
    private boolean isGoogleSignInCentered()
    {
        return showLegacy && showNativeSso && !showWebSso;
    }

    /**
     * Read all extras passed to this activity
     */
    private void readIntentExtras()
    {
        // Each flag is overwritten only when its key is present, so a missing key leaves that
        // field at its default false.
        if (getIntent() != null)
        {
            Bundle extras = getIntent().getExtras();

            if (extras != null && extras.containsKey("via.rider.activities.access_from"))
            {
                entryPoint = (LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint) getIntent().getSerializableExtra("via.rider.activities.access_from");
            }

            if (extras != null && extras.containsKey("via.rider.activities.show_legacy"))
            {
                showLegacy = getIntent().getBooleanExtra("via.rider.activities.show_legacy", false);
            }

            if (extras != null && extras.containsKey("via.rider.activities.show_web_sso"))
            {
                // web SSO is not offered with the OTP sign-up type
                showWebSso =
                        getIntent().getBooleanExtra(
                                "via.rider.activities.show_web_sso",
                                false
                        ) && !(getSignUpType().equals("otp"));
            }

            if (extras != null && extras.containsKey("via.rider.activities.show_native_sso"))
            {
                showNativeSso = getIntent().getBooleanExtra("via.rider.activities.show_native_sso", false);
            }

            if (extras != null && extras.containsKey("via.rider.activities.disable_sign_up"))
            {
                disableSignUp = getIntent().getBooleanExtra("via.rider.activities.disable_sign_up", false);
            }
        }
    }

    /**
     * Shows the sign-in error message from configuration with no click listener;
     * handleGoogleSignInResult uses it when Google reports SIGN_IN_FAILED.
     */
    private void showGoogleServicesError()
    {
        DialogUtils.showMessageDialog(this,
                ConfigurationProvider.getInstance().getSignInErrorMessage(),
                null
        );
    }

    /**
     * Opens the login screen.
     *
     * @param context        the context that will open this activity
     * @param entryPoint     the flow that the login was open from
     * @param showLegacy     whether the user pass + pwd option is available or not
     * @param showWebSso     whether sign in though Web (OTP/SSO) is available or not
     * @param showNativeSso  whether sign in though Native (Google SSO) is available or not
     * @param disableSignUp  whether the sign up link is hidden
     * @return an {@link Intent} which can be used open this activity.
     */
    public static Intent createIntent(Context context,
                                      LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint,
                                      boolean showLegacy,
                                      boolean showWebSso,
                                      boolean showNativeSso,
                                      boolean disableSignUp)
    {
        // The extra keys written here are the same ones readIntentExtras reads back in onCreate.
        Intent intent = new Intent(context, LoginActivity.class);
        intent.putExtra("via.rider.activities.access_from", entryPoint);
        intent.putExtra("via.rider.activities.show_legacy", showLegacy);
        intent.putExtra("via.rider.activities.show_web_sso", showWebSso);
        intent.putExtra("via.rider.activities.show_native_sso", showNativeSso);
        intent.putExtra("via.rider.activities.disable_sign_up", disableSignUp);
        return intent;
    }

    /*
     * Navigate to home after a successful login
     */
    private void navigateToHomeAfterLogin()
    {
        Intent intent = new Intent(this, HomeActivity.class);
        // NEW_TASK together with CLEAR_TASK removes this activity and the rest of the back stack,
        // so Back from home does not return to login.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        // A proposal deep link that arrived with the login intent is passed on for the home
        // screen.
        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra"))
        {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        // isSmsSent reads a value that onActivityResult copies into this activity's own intent
        // when the forgot-password screen returns RESULT_OK.
        intent.putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", isSmsSent());
        intent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true);

        startActivity(intent);
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    /**
     * Lists the auth options shown on this screen, for analytics.
     */
    private String buildVisibleAuthOptions()
    {
        // Each option after the first is written with a leading comma. All three give
        // "email_password, google_sso, sso". With showLegacy off and only native SSO on, the
        // result is "google_sso".
        StringBuilder stringBuilder = new StringBuilder();

        if (showLegacy)
        {
            stringBuilder.append("email_password");
        }
        if (showNativeSso)
        {
            stringBuilder.append(stringBuilder.length() > 0 ? ", " : "").append("google_sso");
        }
        if (showWebSso)
        {
            stringBuilder.append(stringBuilder.length() > 0 ? ", " : "").append("sso");
        }

        return stringBuilder.toString();
    }

    /**
     * False when the forgot-password screen never returned RESULT_OK, since nothing then writes
     * the extra.
     */
    private boolean isSmsSent()
    {
        return getIntent().getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false);
    }

    private void updateFieldLabels()
    {
        // A label shows when its field has text or focus, and the field's hint is blanked while
        // focused, so the label takes the hint's place. An empty, unfocused field shows its hint
        // and an invisible label; INVISIBLE keeps the label's space in the layout.
        emailLabel.setVisibility((emailField.getText().length() > 0 || emailField.hasFocus()) ? View.VISIBLE : View.INVISIBLE);
        passwordLabel.setVisibility((passwordField.getText().length() > 0 || passwordField.hasFocus()) ? View.VISIBLE : View.INVISIBLE);

        emailField.setHint(emailField.hasFocus() ? "" : getString(R.string.prompt_email));
        passwordField.setHint(passwordField.hasFocus() ? "" : getString(R.string.prompt_password));
    }

    /**
     * Clear the old session
     */
    private void clearPreviousSession()
    {
        // Called in onCreate before any view is built, so opening this screen drops the stored
        // credentials and session and resets the email-resent flag.
        credentialsRepository.drop();
        sessionStore.drop();
        AccountStore.getInstance().getAccountState().setEmailResent(false);
    }

    /**
     * Navigate to SignUp screen
     */
    private void navigateToSignUp()
    {
        // Marks the sign-up as started from login and not as an external IDM login, with
        // LoginScreen as the entry point.
        Intent intent = new Intent(LoginActivity.this, SignUpActivity.class);
        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", true);
        intent.putExtra("is_idm_login_extra", false);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.LoginScreen);
        navigateTo(intent);
    }

    /********************************************
     *            VALIDATOR RELATED             *
     ********************************************/
    @Override
    public void onValidationSucceeded()
    {
        //Check if there is a successful connection
        if (!ConnectivityUtils.isConnected(this))
        {
            // The dialog's callback re-enables the buttons that loginClickListener locked; the
            // login itself is not attempted.
            DialogUtils.showNoConnectionDialog(this,
                    (dialog, which) -> onConnectionRetryDismissed(dialog, which)
            );

            return;
        }

        // The keyboard is hidden and loading state shown before asking for the location, because
        // the login request only starts in the location callback.
        KeyboardUtils.hideKeyboard(this);

        loginStatusMessage.setText(R.string.login_progress_logging_in);

        setLoadingState(true);

        // performManualLogin runs from onLocationReady, so every manual login request carries the
        // current location.
        LocationProvider.getInstance().getCurrentLocation(this::onLocationReady);
    }

    private void setupSignUpLink()
    {
        // Hidden when isSignUpEnabled is false, that is when sign-up is disabled by the intent or
        // the configured sign-up type is "otp".
        signUpLink = findViewById(R.id.dont_have_account_link);
        signUpLink.setOnClickListener(this::onSignUpClicked);
        signUpLink.setVisibility(isSignUpEnabled() ? View.VISIBLE : View.GONE);
    }

    private void setupToolbarButton()
    {
        // Must run before setupLoginForm, which changes this button's visibility. It starts
        // disabled and only gets the login click listener when the email/password form is shown.
        toolbarButton = findViewById(R.id.toolbar_button);
        toolbarButton.setVisibility(showLegacy ? View.VISIBLE : View.INVISIBLE);
        toolbarButton.setText(getString(R.string.next));
        setLoginButtonEnabled(false);

        if (showLegacy)
        {
            toolbarButton.setOnClickListener(loginClickListener);
            toolbarButton.setClickable(true);
        }
    }

    private void setupGoogleSignIn()
    {
        // The container is looked up even when it is hidden, because setLoadingState touches it
        // whenever showNativeSso is true.
        googleSignInContainer = findViewById(R.id.googleSignInContainer);
        if (!showNativeSso)
        {
            googleSignInContainer.setVisibility(View.GONE);

            return;
        }

        if (isGoogleSignInCentered())
        {
            googleSignInContainer.setGravity(Gravity.TOP);
        }

        findViewById(R.id.google_sign_in_button).setOnClickListener(this::onGoogleSignInClicked);

        googleSignInContainer.setVisibility(View.VISIBLE);
    }

    private void setupLoginForm()
    {
        // The setup below the visibility calls runs only with showLegacy, so the fields, labels,
        // validator, status message, extra button and forgot-password link stay null otherwise.
        loginForm = findViewById(R.id.login_form);
        loginForm.setVisibility(showLegacy ? View.VISIBLE : View.GONE);
        findViewById(R.id.tvScreenSubTitle).setVisibility(showLegacy ? View.VISIBLE : View.GONE);

        if (showLegacy)
        {
            ((RelativeLayout) findViewById(R.id.loginTypesContainer)).setGravity(Gravity.TOP);
            loginForm.setVisibility(View.VISIBLE);

            emailLabel = findViewById(R.id.tvLabelEmail);
            passwordLabel = findViewById(R.id.tvLabelPassword);

            emailField = findViewById(R.id.etEmail);
            passwordField = findViewById(R.id.etPassword);
            emailField.setOnFocusChangeListener(this);
            passwordField.setOnFocusChangeListener(this);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Autofill is switched off for the email field on Android O and later.
                emailField.setAutoFillType(View.AUTOFILL_TYPE_NONE);
            }

            // Prefill the email from the intent, else the last login email
            emailField.setText(getIntent().getStringExtra("via.rider.account.EMAIL"));
            // The intent's email wins; only an empty result falls back to the last saved login
            // email.
            if (emailField.getText().toString().isEmpty())
            {
                emailField.setText(loginEmailRepository.getLastLoginEmail());
            }

            passwordField.setTransformationMethod(new PasswordTransformationMethod());
            // Keyboard actions on the password field go to onEditorAction, which can start
            // validation without tapping a button.
            passwordField.setOnEditorActionListener(this::onEditorAction);

            // Platforms at Jelly Bean or older get explicit spoken descriptions for the two
            // fields.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN)
            {
                emailField.setContentDescription(getResources().getString(R.string.talkback_login_email));
                passwordField.setContentDescription(getResources().getString(R.string.talkback_login_password));
            }

            loginStatusMessage = findViewById(R.id.login_status_message);

            // The validator reads the Required and Password annotations on this activity's fields
            // and reports to onValidationSucceeded or onValidationFailed.
            validator = new Validator(this);
            validator.setValidationListener(this);

            extraLoginButton = findViewById(R.id.btnExtraLogin);
            extraLoginButton.setOnClickListener(loginClickListener);
            // With any other sign-in option visible, the in-form button is used and the toolbar
            // button hidden. With email/password alone, the toolbar button is the only visible
            // login button.
            if (showWebSso || showNativeSso)
            {
                extraLoginButton.setVisibility(View.VISIBLE);
                toolbarButton.setVisibility(View.INVISIBLE);
            }
            else
            {
                extraLoginButton.setVisibility(View.GONE);
                toolbarButton.setVisibility(View.VISIBLE);
            }

            forgotPasswordLink = findViewById(R.id.forgot_password_link);
            forgotPasswordLink.setOnClickListener(this::onForgotPasswordClicked);

            // The watchers are attached after the prefill above, so setting the prefilled email
            // does not run them; the buttons are first recomputed on the next edit.
            emailField.addTextChangedListener(textWatcher);
            passwordField.addTextChangedListener(textWatcher);
        }
    }

    private void initViews()
    {
        // Order matters: the toolbar button must exist before setupLoginForm adjusts its
        // visibility, and all flags must already be read from the intent.
        setupToolbarButton();
        setupLoginForm();
        setupGoogleSignIn();
        setupWebSso(showWebSso);
        setupSignUpLink();
    }

    @Override
    public void onValidationFailed(View failedView, Rule<?> failedRule)
    {
        // Unlocks the buttons, then shows the failed rule's message either on the failed text
        // field, which also takes focus, or as a short toast for any other view.
        enableLoginControls();
        String message = failedRule.getFailureMessage();

        if (failedView instanceof EditText)
        {
            failedView.requestFocus();
            ((EditText) failedView).setError(message);
        }
        else
        {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }
    }

    private void onConnectionRetryDismissed(
            DialogInterface dialog,
            int which
    )
    {
        enableLoginControls();
    }

    /**
     * Loading hides each shown sign-in option and the sign-up link and shows the progress view.
     * Leaving loading restores them, with the sign-up link again subject to isSignUpEnabled.
     */
    private void setLoadingState(boolean isLoading)
    {
        if (showLegacy)
        {
            findViewById(R.id.login_form).setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }

        // The web SSO container is toggled only when the btnExtraLogin view is visible at that
        // moment.
        if (showWebSso
                && findViewById(R.id.btnExtraLogin).getVisibility() == View.VISIBLE)
        {
            extraLoginContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }

        if (showNativeSso)
        {
            googleSignInContainer.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        }

        if (isLoading)
        {
            signUpLink.setVisibility(View.GONE);
        }
        else
        {
            signUpLink.setVisibility(isSignUpEnabled() ? View.VISIBLE : View.GONE);
        }

        findViewById(R.id.login_status).setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    /********************************************
     *               CALLBACKS                  *
     ********************************************/

    // called once the location is known after a successful validation
    private void onLocationReady(LatLng location)
    {
        performManualLogin(location);
    }

    // Manual login
    private void performManualLogin(LatLng location)
    {
        final String emailFieldText = emailField.getText().toString();
        final String passwordFieldText = passwordField.getText().toString();

        AnalyticsLogger.logCustomEvent("manual_login_attempt_click");

        // Email and password are sent as typed, without trimming; a LoginResponse goes to the
        // lambda below and failures go to onLoginError.
        new ManualLoginRequest(emailFieldText, passwordFieldText, getClientDetails(), getCityDetails(), location, (LoginResponse response) -> {

                    // extract needed data from response
                    if (response != null && response.getWhoAmI() != null)
                    {
                        // Rider id, or 0 when missing.

                        Long riderId =
                                ObjectUtils.resolveOrElse(
                                        () -> response.getWhoAmI().getId(),
                                        0L
                                );

                        // Auth token, or null when missing.

                        String authToken =
                                ObjectUtils.resolveOrNull(
                                        () -> response.getWhoAmI().getAuthToken()
                                );

                        // Logs the sign-in with the rider id as text, which is "0" when the id was
                        // missing.
                        LoginAnalytics.logLogin(this, MParticleLoginType.SIGNIN, emailFieldText, String.valueOf(riderId), "login_screen");

                        if (FeatureToggles.INSTANCE.isAppsFlyerEnabled())
                        {
                            // AppsFlyer receives the rider id as its customer user id when that
                            // integration is enabled.
                            AppsFlyerLib.getInstance()
                                    .setCustomerUserId("" + riderId);
                        }
                        // Create help info for a rider seen for the first time
                        if (userHelpInfoRepository.getUserHelpInfoById(riderId) == null)
                        {
                            // A new help-info record starts with the waive-surcharge threshold
                            // marked as not yet shown.
                            SerializableUserHelpInfo userHelpInfo = new SerializableUserHelpInfo(riderId);
                            userHelpInfo.setWaiveSurchargeThresholdShown(false);
                            userHelpInfoRepository.add(userHelpInfo);
                        }

                        // save credentials
                        credentialsRepository.saveCredentials(riderId, authToken);

                        // Marks this as a non-IDM login and stores the email and the server's
                        // message for later screens.
                        loginEmailRepository.setIsIdmLogin(false);
                        loginEmailRepository.save(emailFieldText);
                        loginEmailRepository.saveMessage(response.getMessage());
                        // Home is started before the Leanplum and Firebase user ids are set; the
                        // rest of this callback still runs after startActivity returns.
                        navigateToHomeAfterLogin();

                        if (FeatureToggles.INSTANCE.isLeanplumEnabled())
                        {
                            Leanplum.setUserId(String.valueOf(riderId));
                            logger.debug("requestLogin() Leanplum.setUserId(" + riderId + ")");
                            Leanplum.forceContentUpdate();
                        }

                        if (FeatureToggles.INSTANCE.isFirebaseEnabled())
                        {
                            FirebaseAnalytics.getInstance(this).setUserId(String.valueOf(riderId));
                            logger.debug("requestLogin() FirebaseAnalytics.setUserId(" + riderId + ")");
                        }
                    }
                    else
                    {
                        // A null response or one without whoAmI is treated as a server error;
                        // loading state is cleared so the forms reappear behind the dialog.
                        logger.error("LoginActivity.requestLogin.onErrorResponse response.getWhoAmI() is null ");
                        setLoadingState(false);

                        DialogUtils.showErrorMessage(this,
                                getString(R.string.error_server));
                    }
                },
                (ex) -> onLoginError(ex)
        ).send();
    }

    /**
     * Leaves loading state first so the form is visible behind whichever error dialog follows.
     */
    private void onLoginError(APIError error)
    {
        setLoadingState(false);

        try
        {
            // handleApiError passes on what it does not handle. AuthError, caught first, shows
            // the server message and then resets the password field. Other APIErrors go to the
            // announcement handler and then a generic dialog. Any other throwable only re-enables
            // the controls.
            handleApiError(error, AccessFromScreenEnum.Login, (dialog, which) -> onLoginErrorDismissed(dialog, which));
        }
        catch (AuthError ex)
        {
            // Shows the message of the original error; dismissing it clears the password field for
            // a new attempt.
            DialogUtils.showMessageDialog(this,
                    error.getMessage(),
                    (dialog, which) -> onPasswordErrorDismissed(dialog, which)
            );
        }
        catch (APIError ex)
        {
            logger.error("LoginActivity.requestLogin.onErrorResponse APIError: "
                    + ex.getClass().toString()
                    + " + e.getMessage(): "
                    + ex.getMessage()
            );

            final DefaultAnnouncementDialog.AnnouncementDialogListener listener = new DefaultAnnouncementDialog.AnnouncementDialogListener()
            {
                @Override
                public void onConfirm()
                {
                    enableLoginControls();
                }

                @Override
                public void onDismiss()
                {
                    enableLoginControls();
                }
            };

            // Intercept server announcement parsing and handle accordingly.
            final boolean alreadyHandled = AnnouncementDialogs.handleAnnouncement(this, ex, listener);

            // When no announcement dialog was shown, a generic error dialog follows, and its
            // dismissal unlocks the login buttons.
            if (!alreadyHandled)
            {
                showErrorDialog(ex, (dialog, which) -> onLoginFailureDismissed(dialog, which));
            }
        }
        catch (Throwable ex)
        {
            enableLoginControls();
        }
    }

    /**
     * Unlocks the buttons, clears the rejected password, focuses the field and opens the keyboard
     * for re-entry.
     */
    private void onPasswordErrorDismissed(DialogInterface dialog, int which)
    {
        enableLoginControls();
        passwordField.getText().clear();
        passwordField.requestFocus();
        KeyboardUtils.showKeyboard(this);
    }

    private void onLoginErrorDismissed(DialogInterface dialog, int which)
    {
        enableLoginControls();
    }


    private void onLoginFailureDismissed(
            DialogInterface dialog,
            int which
    )
    {
        enableLoginControls();
    } // End of onLoginFailureDismissed() method.

    /**
     * External login failures are logged, loading state is cleared and an error dialog is shown
     * with no dismiss listener.
     */
    private void onExternalLoginError(APIError e)
    {
        logger.error("Login Activity: ExternalLoginValidateRequest error", e);
        setLoadingState(false);
        showErrorDialog(e, null);
    }

    private void handleExternalError(@Nullable via.rider.frontend.entity.ride.Error error)
    {
        // The error may be null when the response carried none. The forms come back behind it.
        setLoadingState(false);
        googleSignInViewModel.showExternalLoginError(error, this, null);
    }

    /**
     * Handle ExistingRiderAccount response for external login
     *
     * @param existingRiderAccount the existing account returned by the server
     */
    private void handleExistingUser(ExistingRiderAccount existingRiderAccount)
    {
        logger.debug("LoginActivity: onExistingUser " + existingRiderAccount);
        // Set up the user profile before starting HomeActivity
        googleSignInViewModel.saveLoginDetails(
                this,
                existingRiderAccount,
                credentialsRepository,
                loginEmailRepository
        );

        // Tracked as a login of an existing account with the "IDM_GOOGLE" provider and the current
        // sign-up type.
        googleSignInViewModel.trackLogin(
                false,
                "manual",
                "IDM_GOOGLE",
                getSignUpType()
        );


        // Same navigation as navigateToHomeAfterLogin, except that no SMS-sent flag is passed on.
        Intent intent = new Intent(this, HomeActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra"))
        {
            intent.putExtra("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        intent.putExtra("via.rider.activities.HomeActivity.IS_AFTER_LOGIN_EXTRA", true);

        startActivity(intent);
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    /**
     * Tracks a sign-up start and opens sign-up with the account data the server returned. This
     * activity then finishes, so Back does not return to it.
     */
    private void handleNewUser(NewRiderAccount newRiderAccount)
    {
        logger.debug("LoginActivity: onNewUser " + newRiderAccount);

        googleSignInViewModel.trackSignUpStart(
                true,
                "manual",
                "IDM_GOOGLE",
                getSignUpType(),
                "sso"
        );

        Intent intent = new Intent(this, SignUpActivity.class);

        // Pass extras
        intent.putExtra("external_login_details_extra", newRiderAccount.getExternalLoginDetails());
        intent.putExtra("missing_details_message", newRiderAccount.getMissingDetailsMessage());
        intent.putExtra("is_idm_login_extra", true);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.LoginScreen);
        intent.putExtra("overrideBlockSignup", newRiderAccount.getOverrideBlockSignup());
        // The profile deep link carries the returned name, phone, email and country code plus a
        // freshly generated random UUID string.
        intent.putExtra("profile_deeplink_extra",
                new ProfileDeeplink(newRiderAccount.getFirstName(),
                        newRiderAccount.getLastName(),
                        newRiderAccount.getPhoneNumber(),
                        newRiderAccount.getEmail(),
                        UUID.randomUUID().toString(),
                        "",
                        newRiderAccount.getCountryCode()
                )
        );

        navigateTo(intent);

        finish();
    }

    private void handleExternalLoginResponse(ExternalLoginValidateResponse response)
    {
        // An existing account takes precedence over a new one. A response with neither goes to
        // handleExternalError with its own error, and a null response with null.
        if (response != null)
        {
            if (response.getExistingRiderAccount() != null)
            {
                handleExistingUser(response.getExistingRiderAccount());
            }
            else if (response.getNewRiderAccount() != null)
            {
                handleNewUser(response.getNewRiderAccount());
            }
            else
            {
                handleExternalError(response.getError());
            }
        }
        else
        {
            handleExternalError(null);
        }
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask)
    {
        try
        {
            // getResult throws ApiException when Google sign-in failed; that case is handled in
            // the catch below.
            GoogleSignInAccount signInAccount = completedTask.getResult(ApiException.class);

            // Without an id token the flow stops after logging, and the screen is never put into
            // loading state.
            if (TextUtils.isEmpty(signInAccount.getIdToken()))
            {
                logger.error("Login Activity: signInResult:idToken is empty");

                return;
            }

            // Only the token's length is logged, never the token.
            logger.info("Login Activity: signInResult:idToken length: " + signInAccount.getIdToken().length());
            setLoadingState(true);

            // The server validates the Google id token under the provider "IDM_GOOGLE"; its answer
            // reaches onExternalLoginValidated and failures reach onExternalLoginError.
            new ExternalLoginValidateRequest(
                    null,
                    getClientDetails(),
                    getCityDetails(),
                    "IDM_GOOGLE",
                    signInAccount.getIdToken(),
                    (ExternalLoginValidateResponse externalLoginValidateResponse) -> onExternalLoginValidated(externalLoginValidateResponse),
                    (e) -> onExternalLoginError(e)
            ).send();
        }
        catch (ApiException e)
        {
            logger.info("Login Activity: signInResult:failed code=" + e.getStatusCode());

            // Only SIGN_IN_FAILED shows a dialog; any other status code is only logged.
            if (e.getStatusCode() == GoogleSignInStatusCodes.SIGN_IN_FAILED)
            {
                showGoogleServicesError();
            }
        }
    }

    private void onGoogleSignInClicked(View view)
    {
        // Request code 17 is the one onActivityResult checks before reading the Google sign-in
        // result.
        String webClientKey = ConfigurationProvider.getInstance().getGoogleConfiguration().getWebClientKey();

        googleSignInViewModel.startGoogleSignIn(
                this,
                webClientKey,
                17
        );

    }

    private void onExternalLoginValidated(ExternalLoginValidateResponse externalLoginValidateResponse)
    {
        logger.info("Login Activity: externalLoginValidateResponse: " + externalLoginValidateResponse);

        if (externalLoginValidateResponse != null)
        {
            handleExternalLoginResponse(externalLoginValidateResponse);
        }
    }

    private boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent)
    {
        // The password field's custom login action or IME_NULL, which the Enter key produces,
        // starts validation directly and consumes the event. Any other action returns false for
        // default handling.
        if (id == R.id.login || id == EditorInfo.IME_NULL)
        {
            validator.validate();

            return true;
        }

        return false;
    }

    private void onForgotPasswordClicked(View view)
    {
        openForgotPassword();
    }

    /**
     * Sign-up requires connectivity; without it a no-connection dialog with no listener is shown
     * and nothing else happens.
     */
    private void onSignUpClicked(View view)
    {
        //Check if there is a successful connection
        if (!ConnectivityUtils.isConnected(this))
        {
            DialogUtils.showNoConnectionDialog(this, null);

            return;
        }

        navigateToSignUp();
    }

    /**
     * Opens the forgot password screen
     */
    private void openForgotPassword()
    {
        AnalyticsLogger.logCustomEvent("signup_forgot_password_click",
                MParticle.EventType.Other
        );
        // Request code 1 matches the forgot-password branch in onActivityResult.
        launchActivityForResult(new Intent(this, ForgotPasswordActivity.class), 1);
    }

    /********************************************
     *             ACTIVITY EVENTS              *
     ********************************************/

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Save our own state now
        outState.putSerializable("via.rider.activities.access_from", entryPoint);
        // Saves entryPoint and two of the flags. onRestoreInstanceState reads back only
        // entryPoint, and onCreate reads every flag from the intent again.
        outState.putBoolean("via.rider.activities.show_native_sso", showNativeSso);
        outState.putBoolean("via.rider.activities.show_legacy", showLegacy);

        // Call superclass to save any view hierarchy
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        // Restore our own state now
        super.onRestoreInstanceState(savedInstanceState);

        // Android calls this after onStart, so on recreation the impression logged in onStart uses
        // the entry point read from the intent, and this saved value applies afterwards.
        this.entryPoint = (LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint) savedInstanceState.getSerializable("via.rider.activities.access_from");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // The view model is obtained before the views are set up, so the Google handlers always
        // find it assigned.
        googleSignInViewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);

        // Flags must be read before initViews, because every setup method shows or hides options
        // based on them.
        readIntentExtras();
        // Clear old data
        clearPreviousSession();
        initViews();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

    }

    @Override
    protected void onStart()
    {
        super.onStart();

        // Logged on every onStart, so also each time the screen returns to the foreground, with
        // the current flow type and entry point.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new LoginScreenImpressionAnalyticsLog(getFlowType(), entryPoint));
    }

    @Override
    protected void onCredentialRetrieved(@Nullable Credential credential)
    {
        super.onCredentialRetrieved(credential);

        // A null credential fills nothing. Otherwise a non-empty credential id is written into the
        // email field, which also runs the text watcher.
        if (credential == null)
        {

            return;
        }

        // Process credential from Smart Lock


        if (!TextUtils.isEmpty(credential.getId()))
        {
            emailField.setText(credential.getId());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        //Based on request and response set class variables
        if (requestCode == 1)
        {
            // Copies the forgot-password result into this activity's intent so isSmsSent can
            // forward it to home after a manual login.
            if (resultCode == Activity.RESULT_OK)
            {
                getIntent().putExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT",
                        data.getBooleanExtra("via.rider.ForgotPasswordActivity.EXTRA_SMS_SENT", false)
                );
            }
        }

        // Request code 17 belongs to the Google sign-in started in onGoogleSignInClicked.
        if (requestCode == 17)
        {
            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }

        // The superclass receives every result afterwards, including the codes handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onApiClientConnected(Bundle bundle)
    {
        super.onApiClientConnected(bundle);

        // Once the API client connects, the current location is resolved and used to request the
        // city with the default timeout.
        LocationProvider.getInstance().getCurrentLocation(new LocationProvider.OnLocationReceivedListener()
        {

            @Override
            public void onLocationReceived(LatLng location)
            {
                requestCityForLocation(
                        location,
                        null,
                        new RequestFailureInvestigation(
                                getClass(),
                                "onApiClientConnected"),
                        true,
                        RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS,
                        null
                );
            }
        });
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult result)
    {
        super.onApiClientConnectionFailed(result);
        logger.error("onConnectionFailed()");

        // With a resolution available, Google Play services is started with request code 9000 to
        // resolve the failure; otherwise only the error code is logged.
        if (result.hasResolution())
        {
            // Let Google Play services try to resolve the failure
            try
            {
                result.startResolutionForResult(this, 9000);
            }
            catch (IntentSender.SendIntentException e)
            {
                logger.error("connection failed: " + e);
            }
        }
        else
        {
            logger.error("onConnectionFailed() with error: " + result.getErrorCode());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus)
    {
        // Credentials can only be requested when a view gains focus, while labels and hints are
        // refreshed on both gaining and losing focus.
        if (hasFocus)
        {
            onEmailFieldFocused(v);
        }

        updateFieldLabels();
    }

    private boolean isSignUpEnabled()
    {
        if (disableSignUp)
        {
            return false;
        }

        // resolveOrElse is given TRUE as its fallback value, and only a configured sign-up type
        // equal to "otp" hides sign-up here.
        return ObjectUtils.resolveOrElse(this::isSignUpTypeNotOtp, Boolean.TRUE);
    }

    private Boolean isSignUpTypeNotOtp()
    {
        return !RiderConfigurationRepository
                .getInstance(LoginActivity.this)
                .getSignUpConfigurations()
                .getSignUpType()
                .equals("otp");
    }

    @Override
    protected boolean isFormValid()
    {
        // True only when the base check passes and the email field is empty; both the text watcher
        // and onEmailFieldFocused read this result.
        return super.isFormValid() && isEmailEmpty();
    }

    @Override
    protected Map<String, String> getAnalyticsProperties()
    {
        // For example, with only showLegacy set, visible_auth_options is "email_password", next to
        // access_from_screen from the Login enum value and the current flow type.
        Map<String, String> additionalInfoProperties = new ArrayMap<>();

        additionalInfoProperties.put(
                "visible_auth_options",
                buildVisibleAuthOptions()
        );

        additionalInfoProperties
                .put("access_from_screen", AccessFromScreenEnum.Login.getValue());
        additionalInfoProperties
                .put("flow_type", getFlowType());

        return additionalInfoProperties;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The current email text is saved on each pause; emailField is null when the
        // email/password form was never set up, so the save is skipped then.
        if (loginEmailRepository != null)
        {
            if (emailField != null)
            {
                loginEmailRepository.save(emailField.getText().toString());
            }
        }

    }

    @Override
    protected int getNavigationIconRes()
    {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected int getNavigationDescriptionRes()
    {
        return R.string.talkback_back_to_login_signup;
    }

    @Override
    public int getLayoutResId()
    {
        return R.layout.activity_login;
    }

    @Override
    public int getToolbarId()
    {
        return R.id.toolbar;
    }
}
