/*
 * Runs the screen where a rider enters or receives a one-time phone verification code, then
 * continues into account creation, login or a phone-number update. A code reaches verifyCode in
 * three ways: a completed entry in the input view, the toolbar button, or the SMS retriever
 * receiver writing a found code into the input. The server answer goes through
 * handleVerificationResponse, an optional web verification step, and onVerificationSuccess.
 * proceedAfterVerification uses the verification flow extra to pick the next step: a payment
 * screen, web payment, direct account creation, or a profile update. Account creation chains the
 * request, an account load, a session check and a location fix before the home screen opens in a
 * cleared task, while resend and support actions sit in a bottom sheet whose resend option waits
 * on a 30-second countdown.
 */
package via.rider.activities;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.CodeVerifiedLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.VerificationClickLog;
import via.rider.analytics.logs.authentication.VerificationRequestLog;
import via.rider.analytics.logs.authentication.VerificationResultLog;
import via.rider.callbacks.ProgressCallback;
import via.rider.callbacks.WebPaymentCallback;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.CustomTypefaceSpan;
import via.rider.components.support.EnterVerificationBottomSupportSheet;
import via.rider.components.verification.InputCodeView;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.entity.weblogin.WebLoginDetails;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.PhoneVerificationUserError;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.SmsVerificationRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.request.VerifyCodeRequest;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.FeatureFlagManager;
import via.rider.managers.FeatureToggles;
import via.rider.managers.WebPaymentCallbackManager;
import via.rider.model.MParticleLoginType;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.model.viewModel.SignupViewModel;
import via.rider.payment.WebPaymentIntentBuilder;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.billing.SignUpBillingLog;
import via.rider.util.AnnouncementDialogs;
import via.rider.util.CityUtils;
import via.rider.util.DeviceInfoUtils;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.IdMasker;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils;
import via.rider.util.PermissionHelper;
import via.rider.util.RtlUtils;
import via.rider.util.TypefaceUtils;
import via.rider.util.login.LoginHelper;

/**
 * Listens for clicks on its own buttons and the support sheet, and for completed codes from
 * InputCodeView, so every user action enters through onClick or onCodeEntered.
 */
public class EnterVerificationCodeActivity extends BaseToolbarActivity
        implements View.OnClickListener, InputCodeView.CodeEnteredListener {

    private static final ViaLogger LOG = ViaLogger.getLogger(EnterVerificationCodeActivity.class);
    private RelativeLayout progressLayout;
    private InputCodeView inputCodeView;
    /**
     * Only receives the permission results that onRequestPermissionsResult forwards to it.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    private LinearLayout resendLayout;
    private CustomButton loginWithPasswordButton;
    private EnterVerificationBottomSupportSheet bottomSupportSheet;
    /**
     * Channel of the most recent code request, SMS by default. requestVerificationCode changes it,
     * the saved instance state carries it across recreation, and the verification result analytics
     * report it.
     */
    private VerificationType verificationType = VerificationType.SMS;

    /**
     * Read from the launching intent's triggered_by_rider extra, false when absent, and set to
     * true after a successful resend. Only VerificationResultLog reports it.
     */
    private boolean triggeredByRider;
    /**
     * Holds the most recently started resend countdown so onDestroy can cancel it.
     */
    private CountDownTimer resendTimer;

    /**
     * Returns null when the launching intent carries no phone details. verifyCode and
     * requestVerificationCode then skip the server request, and getPhoneE164 falls back to an
     * empty string.
     */
    private PhoneDetails getPhoneDetailsExtra() {
        return getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")
                ? (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO") : null;
    }

    /**
     * Unregister the sms receiver.
     */
    private void unregisterSmsReceiver() {
        // onDestroy calls this unconditionally. The receiver may never have been registered,
        // because the retriever failed to start, or it may already be gone after a code was read.
        // In either case Android throws IllegalArgumentException, which is logged and ignored.
        try {
            unregisterReceiver(smsReceiver);
        } catch (IllegalArgumentException e) {
            LOG.error("mSMSBroadcastReceiver receiver is already unregistered");
        }
    }

    /**
     * Receives the result broadcast while WebVerificationActivity is open. It is registered in
     * onWebVerificationCreated just before that screen starts and removed in onActivityResult for
     * request code 50.
     */
    private BroadcastReceiver webVerificationReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, @Nullable Intent intent) {

            if (intent != null) {
                // The flow resumes at onVerificationSuccess only when both extras are present. It
                // uses the broadcast's response and phone details, and fromWebVerification is set
                // to true first.
                if (intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE") &&
                    intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS")) {
                    fromWebVerification = true;
                    EnterVerificationCodeActivity.this.onVerificationSuccess(
                            (VerificationResponse) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE"),
                            (PhoneDetails) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS"));
                }
            }
        }
    };

    /**
     * Uses the configured code length, with 4 as both the resolveOrElse fallback and the
     * replacement for a configured 0. For example, a configured 6 gives 6 and a configured 0 gives
     * 4. The same value sizes the input view and the SMS regex, so the two always agree.
     */
    private int getCodeLength() {
        Integer codeLength = ObjectUtils.resolveOrElse(this::fetchCodeLength, 4);
        return codeLength != 0 ? codeLength : 4;
    }

    /**
     * Formats enter_code_timer_text with the seconds, then styles it in three spans: light type
     * before the number, medium type over the first occurrence of its digits, and light type after
     * it. The span bounds come from the formatted text's length and the position of those digits,
     * so a translation that moves the number also changes which characters each span covers.
     */
    private void setTimerText(long secondsLeft) {
        LOG.debug("SMSVerification: setTimerText: " + secondsLeft);

        String wrapperText;
        String currentSecondLeft = String.valueOf(secondsLeft);

        wrapperText = getString(R.string.enter_code_timer_text, currentSecondLeft);
        SpannableStringBuilder builder = new SpannableStringBuilder(wrapperText);
        builder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, R.string.typeface_light)), 0,
                        wrapperText.length() - currentSecondLeft.length() - 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, R.string.typeface_medium)),
                        wrapperText.indexOf(currentSecondLeft),
                        wrapperText.indexOf(currentSecondLeft) + currentSecondLeft.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(this, R.string.typeface_light)),
                        wrapperText.indexOf(currentSecondLeft) + currentSecondLeft.length() + 1,
                        wrapperText.length() - 1,
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        bottomSupportSheet.setTimerText(builder);
    }

    /**
     * Build the verification message which will be send to the support email address.
     *
     * @return The verification message
     */
    private String buildVerificationMessage(@NonNull String phoneE164) {

        // Starts empty and stays empty for any flow other than CREATE_PROFILE with rider info, or
        // EDIT_PROFILE. handleGeneralPhoneError passes the result to the support dialog.
        String message = "";
        RiderInfo riderInfo = getRiderInfoExtra();
        if (PhoneVerificationFlow.CREATE_PROFILE.equals(getVerificationFlow()) && riderInfo != null) {

            message = getString(R.string.verify_phone_email_signup,
                    riderInfo.getPersonName().getFirstName(),
                    riderInfo.getPersonName().getLastName(),
                    phoneE164,
                    riderInfo.getContactDetails().getEmail(),
                    DeviceInfoUtils.getDeviceModel(this),
                    DeviceInfoUtils.getOsVersion(this),
                    getTenantId());
        } else if (PhoneVerificationFlow.EDIT_PROFILE.equals(getVerificationFlow())) {

            // The rider id is masked with IdMasker before it goes into the message. Without stored
            // credentials, the localized unknown string is masked instead.
            WhoAmI whoAmI = credentialsRepository.getCredentials().orElse(null);
            message = getString(R.string.verify_phone_email_edit,
                    IdMasker.mask(whoAmI != null ? whoAmI.getId() : getString(R.string.unknown)),
                    phoneE164,
                    DeviceInfoUtils.getDeviceModel(this),
                    DeviceInfoUtils.getOsVersion(this),
                    getTenantId());
        }

        return message;
    }

    /**
     * Returns null when the extra is missing. Every comparison in this class is written as
     * PhoneVerificationFlow.X.equals(flow), so a null flow matches no branch instead of throwing.
     */
    private PhoneVerificationFlow getVerificationFlow() {

        if (getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW")) {
            return (PhoneVerificationFlow) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW");
        }

        return null;
    }

    /**
     * Reads rider info from this activity's own intent. getRiderInfoFrom does the same for any
     * given activity, which matters when a payment screen reports back with itself as the
     * activity.
     */
    private RiderInfo getRiderInfoExtra() {

        if (getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")) {
            return (RiderInfo) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
        }

        return null;
    }

    /**
     * Null when the extra is absent. proceedAfterVerification treats null like BillingType.NONE
     * and creates the account without a payment step.
     */
    @Nullable
    private BillingType getBillingType() {

        return (BillingType) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE");
    }

    /**
     * Dereferences the rider info and its payment method without null checks. Its caller wraps the
     * call in resolveOrElse with an empty-string fallback.
     */
    private String getVoucherCode(ViaBaseActivity activity) {
        return getRiderInfoFrom(activity).getPaymentMethodForInit().getVoucherCode();
    }

    private PaymentMethodForInit getPaymentMethodForInit(ViaBaseActivity activity) {
        return getRiderInfoFrom(activity).getPaymentMethodForInit();
    }

    /**
     * Returns null when the given activity was started without the rider-info extra, so callers
     * such as handleAccountCreatedResponse check or wrap the result.
     */
    private RiderInfo getRiderInfoFrom(ViaBaseActivity activity) {
        if (activity.getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")) {
            return (RiderInfo) activity.getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
        }

        return null;
    }

    /**
     * Called for every resend response. The code input is cleared and progress hidden whatever the
     * outcome. Only a successful response marks the action as rider-triggered, logs the request
     * and restarts the 30-second countdown; an unsuccessful one shows nothing further.
     */
    private void handleResendCodeResponse(VerificationType verificationType, VerificationResponse verificationResponse) {

        LOG.debug("SMSVerification: request new code response received");
        clearCodeInput();
        showProgress(false);

        if (verificationResponse.isSuccess()) {
            triggeredByRider = true;
            AnalyticsTracker.getInstance().trackAnalyticsLog(new VerificationRequestLog(true, verificationType, getVerificationFlow(), getScreenSource()));
            startResendTimer(30000L);
        }
    }

    /**
     * Logs a support-sheet button tap with the current flow and screen source. onClick passes
     * call_me, resend_code, contact_support or cancel.
     */
    private void trackButtonClick(String buttonName) {
        AnalyticsTracker.getInstance()
                .trackAnalyticsLog(new VerificationClickLog(buttonName, getVerificationFlow(), getScreenSource()));
    }

    /**
     * Error path of updatePhoneNumber. The dialog has no dismiss listener, so the entered code
     * stays in the input.
     */
    private void handlePhoneNumberUpdateError(APIError error) {

        LOG.debug("SMSVerification: phone number was not updated");
        showProgress(false);
        showErrorDialog(error, null);
    }

    /**
     * Success path of updatePhoneNumber in the EDIT_PROFILE flow. The returned profile is saved
     * and sent to analytics. The server message, plus an optional announcement, goes back to the
     * caller as RESULT_OK extras before the screen closes.
     */
    private void onPhoneNumberUpdated(UpdateProfileResponse response) {

        LOG.debug("SMSVerification: phone number updated");
        saveRiderProfile(response.getRiderProfile());
        if (FeatureToggles.PROFILE_SYNC.isEnabled()) {
            updateRiderProfile(response.getRiderProfile());
        }
        updateAnalyticsUser(response.getRiderProfile());
        updateRiderProfile(response.getRiderProfile());

        Intent intent = new Intent();
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE", response.getMessage());
        if (response.getAnnouncement() != null) {
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT", response.getAnnouncement());
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Shows progress and sends the edited profile, carrying the new phone number, to the server.
     * The answer arrives in onPhoneNumberUpdated, which finishes the screen, or in
     * handlePhoneNumberUpdateError, which hides the progress.
     */
    private void updatePhoneNumber(RiderProfile riderProfile) {

        showProgress(true);
        new UpdateProfileRequest(getWhoAmI(),
                getTenantId(),
                riderProfile,
                getClientDetails(),
                this::onPhoneNumberUpdated,
                this::handlePhoneNumberUpdateError).send();
    }

    /**
     * Attached to the web verification error dialog; it clears the input so a new code can be
     * typed.
     */
    private void onNetworkErrorDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
    }

    /**
     * Attached to the default error dialog for an unsuccessful verification response; it clears
     * the input for another try.
     */
    private void onGeneralErrorDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
    }

    /**
     * Failure path of VerifyCodeRequest, which logs the failed result before choosing a dialog by
     * error type. A general phone error opens the support-aware dialog, and a user error can close
     * the screen for an illegal phone. Any other error goes to AnnouncementDialogs first and falls
     * back to a plain error dialog only when that returns false.
     */
    private void handleCodeVerificationError(PhoneDetails phoneDetails, APIError apiError) {

        trackVerificationResult(false, verificationType, false);

        LOG.debug("SMSVerification: code not verified");
        showProgress(false);

        if (apiError instanceof PhoneVerificationGeneralError) {
            handleGeneralPhoneError(phoneDetails, apiError);
        } else if (apiError instanceof PhoneVerificationUserError) {
            showErrorDialog(apiError, (dialog, which) -> onPhoneUserErrorDismissed(apiError, dialog, which));
        } else {
            LOG.error("SMSVerification.onErrorResponse APIError: "
                    + apiError.getClass().toString() + " + e.getMessage(): "
                    + apiError.getMessage());
            if (!AnnouncementDialogs.handleAnnouncement(this, apiError, new DefaultAnnouncementDialog.AnnouncementDialogListener() {

                @Override
                public void onNegativeClick() {
                    clearCodeInput();
                }

                @Override
                public void onPositiveClick() {
                    clearCodeInput();
                }
            })) {
                showErrorDialog(apiError, (dialog, which) -> onLoginErrorDismissed(dialog, which));
            }
        }
    }

    /**
     * A failed web payment setup request does not stop sign-up; it falls back to the in-app
     * AddPaymentMethodActivity.
     */
    private void onPhoneVerifiedError(APIError error) {
        showProgress(false);
        navigateToAddPaymentMethod();
        LOG.error(EnterVerificationCodeActivity.class.getSimpleName()
                + "onPhoneVerified.onError", error);
    }

    /**
     * Copies every extra of this activity's intent to the payment screen and closes this one.
     */
    private void navigateToAddPaymentMethod() {
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        intent.putExtras(getIntent());
        navigateTo(intent);
        finish();
    }

    /**
     * A null from isIllegalPhone counts as false. Only an explicit true closes the screen;
     * otherwise the input is cleared for another try.
     */
    private void onPhoneUserErrorDismissed(APIError error, DialogInterface dialog, int which) {
        PhoneVerificationUserError phoneVerificationUserError = (PhoneVerificationUserError) error;

        if (phoneVerificationUserError.isIllegalPhone() != null && phoneVerificationUserError.isIllegalPhone()) {
            finish();
        } else {
            clearCodeInput();
        }
    }

    /**
     * Handles an OTP sign-in where the verification answer already carries an account. The login
     * details are stored through the Google sign-in view model, the login is tracked,
     * configuration is refreshed, and the home screen opens with no welcome extras. When the
     * feature flag asks for a city update, it runs on its own location callback and does not delay
     * navigation.
     */
    private void handleExistingUser(WebLoginDetails info) {

        LOG.debug("LoginActivity: onExistingUser " + info);

        GoogleSignInViewModel viewModel = new ViewModelProvider(this).get(GoogleSignInViewModel.class);
        viewModel.saveLoginDetails(this, info, credentialsRepository, loginEmailRepository);
        viewModel.trackLogin(false, MParticleLoginType.SIGNIN.getValue(), "IDM_GOOGLE", getLoginEntryPoint(), "phone_number_screen");

        getConfigurationRepository().setNBUIConfigurations();
        FeatureFlagManager.getInstance(this).getHomeActivityClass();

        if (FeatureFlagManager.getInstance(this.getApplicationContext()).shouldUpdateCity()) {
            LocationProvider.getInstance().getCurrentLocation(this::updateCityLocation);
        }
        navigateToMap(null, null, null, null, null, this);
    }

    /**
     * Callback of the location lookup in handleExistingUser. It passes the current city id,
     * credentials and client details, along with the new coordinates, to CityUtils.updateCity.
     */
    private void updateCityLocation(LatLng latLng) {
        CityUtils.updateCity(getCityDetails().getCityId(), null, getWhoAmI(), getClientDetails(), latLng);
    }

    private void onLoginErrorDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
    }

    /**
     * Uses the flow extra to choose what follows a successful verification. In CREATE_PROFILE with
     * a billing type other than NONE, a web payment processor gets a web verification request for
     * the add_payment_method stage; otherwise the native payment screen opens. Without billing,
     * the account is created after a location fix. In EDIT_PROFILE the updated profile extra is
     * sent, and if that extra or the flow is missing, nothing happens.
     */
    private void proceedAfterVerification() {

        if (PhoneVerificationFlow.CREATE_PROFILE.equals(getVerificationFlow())) {

            // A null billing type skips straight to account creation, the same as NONE.
            if (getBillingType() != null && !getBillingType().equals(BillingType.NONE)) {

                // When the configuration gives no answer, the resolveOrElse fallback is false and
                // the native payment screen is used.
                if (ObjectUtils.resolveOrElse(this::isWebPaymentProcessor, Boolean.FALSE)) {

                    showProgress(true);
                    new WebVerificationRequest(getClientDetails(),
                            null,
                            getTenantId(),
                            "add_payment_method",
                            LocaleUtils.getLocale(this),
                            null,
                            this::onPhoneVerifiedError,
                            this::handleBillingWebResponse).send();
                } else {
                    navigateToAddPaymentMethod();
                }
            } else {
                LocationProvider.getInstance().requestLocation(this::onLocationForAccount);
            }
        } else if (PhoneVerificationFlow.EDIT_PROFILE.equals(getVerificationFlow())
                && getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO")) {
            updatePhoneNumber((RiderProfile) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO"));
        }
    }

    /**
     * Adds the location and session start time to the home intent, starts it with a fade
     * animation, then finishes both this screen and the activity that triggered account creation.
     * That activity can be a payment screen reached through startPaymentFlow.
     */
    private void launchWithLocation(ViaBaseActivity activity, Intent intent, Location location) {

        LocationUtils.addLocationExtras(intent, location, ViaBaseActivity.getSessionStartTime());
        activity.startActivityWithAnimation(intent, R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit, true);

        // Finish this and the calling activity
        if (!isFinishing()) {
            finish();
        }
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    /**
     * Runs once the account exists, and first logs the sign-up billing result. With a voucher code
     * this goes through trackSignupSuccess; otherwise it is logged only when rider info with a
     * payment method is present. The sign-up view model then stores the new account and loads it,
     * which leads to onAccountInfoLoaded.
     */
    private void handleAccountCreatedResponse(ViaBaseActivity activity, CreateAccountResponse accountResponse,
                                              View progressBar, String voucherCode, boolean commuterBenefitType, boolean isWebPayment) {
        RiderInfo info = getRiderInfoFrom(activity);
        // True only when the card details and viewable details are present and the
        // commuter-benefit flag is set; the resolveOrElse fallback is false.
        Boolean isCommuterBenefit = ObjectUtils.resolveOrElse(() -> info.getPaymentMethodForInit().getCreditCardDetails() != null
                && info.getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null
                && info.getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(), Boolean.FALSE);
        if (!TextUtils.isEmpty(voucherCode)) {
            trackSignupSuccess(commuterBenefitType,
                    isCommuterBenefit,
                    "Success",
                    "onSuccess",
                    "",
                    "",
                    isWebPayment,
                    voucherCode,
                    ObjectUtils.resolveOrNull(info::getPaymentMethodForInit));
        } else if (info != null && info.getPaymentMethodForInit() != null) {
            trackSignupResult(commuterBenefitType,
                    ObjectUtils.resolveOrNull(() -> !TextUtils.isEmpty(info.getPaymentMethodForInit().getVoucherCode()) ? info.getPaymentMethodForInit().getVoucherCode() : ""),
                    isCommuterBenefit,
                    "Success",
                    ObjectUtils.resolveOrElse(info::getPaymentMethodForInit, null),
                    "onSuccess",
                    "",
                    "",
                    isWebPayment);
        }

        // View model that completes the sign up with the created account.
        SignupViewModel model = new ViewModelProvider(this).get(SignupViewModel.class);
        // The chain runs from account load to session check to handleAccountCreated, and only
        // then navigates to the map.
        model.initializeAccount(this, accountResponse, credentialsRepository, userHelpInfoRepository, loginEmailRepository, getIntent(), LOG, userPhotoRepository);

        model.loadAccount(getWhoAmI(), getTenantId(), getClientDetails(), LOG, (accountInfo) -> onAccountInfoLoaded(accountResponse, activity, progressBar, accountInfo));
    }

    private void onAccountInfoLoaded(CreateAccountResponse accountResponse, ViaBaseActivity activity,
                                     View progressBar, GetAccountResponse accountInfo) {

        // Navigation waits for validateSession, and the hasSession flag it reports is passed on to
        // handleAccountCreated.
        validateSession(hasSession -> handleAccountCreated(accountResponse, activity, progressBar, hasSession), null);
    }

    /**
     * Opens the home screen with the account's welcome, WAV and email verification extras.
     * messageForWav is preferred, and wavMessage is used only when it is empty. The calling
     * activity's progress view is hidden as soon as navigation is requested, before the location
     * arrives.
     */
    private void handleAccountCreated(CreateAccountResponse accountResponse, ViaBaseActivity activity, View progressBar, boolean hasSession) {

        navigateToMap(accountResponse.getMessage(),
                TextUtils.isEmpty(accountResponse.getMessageForWav()) ? accountResponse.getWavMessage() : accountResponse.getMessageForWav(),
                accountResponse.getWebLink(),
                accountResponse.getAppLink(),
                accountResponse.getEmailVerificationAnnouncement(),
                activity);

        progressBar.setVisibility(View.GONE);
    }

    /**
     * Builds the home intent in a new, cleared task so nothing of the sign-up or login stack stays
     * behind. Each optional extra is added only when it is non-empty or non-null, but AFTER_SIGNUP
     * is always true, even for the existing-user login that passes all nulls. The launch waits for
     * a location fix and happens in launchWithLocation.
     */
    private void navigateToMap(String welcomeMessage, String wavMessage, String wavWebUrl, String wavAppPackage,
                               Announcement emailVerificationAnnouncement, ViaBaseActivity activity) {

        Intent intent = new Intent(this, FeatureFlagManager.getInstance(this).getHomeActivityClass());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        if (!TextUtils.isEmpty(welcomeMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", welcomeMessage);
        }
        if (!TextUtils.isEmpty(wavMessage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }
        if (!TextUtils.isEmpty(wavWebUrl)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", wavWebUrl);
        }
        if (!TextUtils.isEmpty(wavAppPackage)) {
            intent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", wavAppPackage);
        }
        if (emailVerificationAnnouncement != null) {
            intent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", emailVerificationAnnouncement);
        }
        intent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);
        LocationProvider.getInstance().requestLocation(
                location -> launchWithLocation(activity, intent, location));
    }

    /**
     * The password login button shows only when no credentials are stored and the configuration
     * allows login by username. A configuration that cannot be read counts as allowed.
     */
    private void setupLoginWithPasswordButton() {

        loginWithPasswordButton = findViewById(R.id.tvLoginWithPassword);

        if (ObjectUtils.resolveOrElse(this::isLoginByUsernameEnabled, Boolean.TRUE) && !credentialsRepository.getCredentials().isPresent()) {
            loginWithPasswordButton.setVisibility(View.VISIBLE);
            loginWithPasswordButton.setOnClickListener(this);
        } else {
            loginWithPasswordButton.setVisibility(View.GONE);
        }
    }

    private void onSmsRetrieverStarted(Void aVoid) {
        // The SMS receiver is registered only after the retriever has started successfully. Until
        // then no SMS_RETRIEVED broadcast is handled. Only a sender holding the retriever's send
        // permission reaches it.
        registerReceiver(smsReceiver, new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION), SmsRetriever.SEND_PERMISSION, null);
        LOG.debug("mSMSBroadcastReceiver SmsRetrieverClient OnSuccessListener called");
    }

    /**
     * Started in onCreate before any view is set up. The receiver is attached only in
     * onSmsRetrieverStarted, and a failed start is only logged, which leaves manual entry as the
     * only way in.
     */
    private void registerSmsRetriever() {

        // Start the SmsRetriever by calling SmsRetriever.getClient(Context).startSmsRetriever();
        Task<Void> task = SmsRetriever.getClient(getApplicationContext()).startSmsRetriever();

        task.addOnSuccessListener(this::onSmsRetrieverStarted);
        task.addOnFailureListener(e -> {
            LOG.error("mSMSBroadcastReceiver Failed to start retriever, exception " + e.getMessage());
        });
    }

    /**
     * Init the pass code input listener.
     */
    private void initInputCodeView() {

        inputCodeView = findViewById(R.id.inputCodeView);
        inputCodeView.setCodeEnteredListener(this);
        // The numeric flag defaults to true when configuration gives no value. Focus is requested
        // so typing can start at once.
        inputCodeView.setUp(getCodeLength(),
                ObjectUtils.resolveOrElse(this::isNumericCode, Boolean.TRUE));
        inputCodeView.requestCodeFocus();
        resendLayout = findViewById(R.id.llResendCode);
        resendLayout.setOnClickListener(this);
        // getPhoneE164 returns an empty string when the phone extra is missing.
        setPhoneNumber(getPhoneE164());
    }

    /**
     * Disables resend and counts down in one-second ticks, showing millisUntilFinished / 1000
     * rounded down; for example, 29500 ms left shows 29. A tick under one second re-enables
     * resend, and onFinish enables it in any case. Each call starts a new timer and keeps only the
     * latest one in resendTimer.
     */
    private void startResendTimer(long time) {
        LOG.debug("SMSVerification: startProgress()");

        bottomSupportSheet.setEnabledResend(false);
        resendTimer = new CountDownTimer(time, 1000) {
            public void onTick(long millisUntilFinished) {
                LOG.debug("SMSVerification: timer onTick " + millisUntilFinished);

                if (millisUntilFinished < 1000) {
                    bottomSupportSheet.setEnabledResend(true);
                } else {
                    setTimerText(millisUntilFinished / 1000);
                    bottomSupportSheet.setEnabledResend(false);
                }
            }

            public void onFinish() {
                LOG.debug("SMSVerification: timer onFinish()");
                bottomSupportSheet.setEnabledResend(true);
            }
        }.start();
    }

    /**
     * Set the user phone number.
     */
    private void setPhoneNumber(String phoneNumber) {
        // Only the hash of the number is logged, not the number itself.
        LOG.debug("SMSVerification: setPhoneNumber: " + phoneNumber.hashCode());
        String headerText;

        // In right-to-left layouts the first character, the plus of an E.164 number, is moved to
        // the end, so +123456 is shown as 123456+.
        headerText =
                getString(R.string.enter_code_header_text, RtlUtils.isRtl(this.getBaseContext())
                        ? phoneNumber.substring(1).concat("+") : phoneNumber);
        CustomTextView headerTextView =
                findViewById(R.id.tvScreenSubTitle);
        headerTextView.setText(headerText);
    }


    /**
     * Starts the first 30-second countdown as soon as the sheet is found, so resend is disabled
     * right after the screen opens. The countdown writes into this sheet, which is why the field
     * is assigned first.
     */
    private void initBottomSupportSheet() {

        bottomSupportSheet =
                findViewById(R.id.bottomSupportSheetContainer);
        bottomSupportSheet.setOnClickListener(this);
        startResendTimer(30000L);
    }

    /**
     * The visibility of the progress layout doubles as a busy flag. verifyCode returns early while
     * it is visible, so a second submission cannot start while a request is pending.
     */
    public void showProgress(boolean shouldShow) {
        progressLayout.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    private void clearCodeInput() {
        inputCodeView.clear();
    }

    /**
     * initBottomSupportSheet both looks up the sheet and starts the countdown that writes into it,
     * so the sheet is set before the first tick. readTriggeredByRider runs last and only affects
     * analytics.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        registerSmsRetriever();
        initProgressLayout();
        initInputCodeView();
        initBottomSupportSheet();
        setupLoginWithPasswordButton();
        readTriggeredByRider();
    }

    /**
     * Verify the user code.
     */
    private void verifyCode() {

        // Without a connection, only a dialog appears and the code stays in the input.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }

        KeyboardUtils.hideKeyboard(this);
        PhoneDetails phoneDetails = getPhoneDetailsExtra();

        // In fake verification mode no request is sent. The literal code 1234 counts as correct:
        // it stores the phone as verified and continues. Any other code shows an error dialog that
        // clears the input on dismiss, and a missing phone extra makes this branch do nothing.
        if (testModeConfig.isFakeVerificationEnabled()) {
            LOG.debug("SMSVerification: fake verification mechanism");


            if (phoneDetails != null) {

                if (inputCodeView.getCode().equals("1234")) {
                    ViaRiderApplication.getInstance().getVerifiedPhoneStore().setVerifiedPhone(phoneDetails.getE164Format());
                    // In fake mode both analytics calls mark the rider as a new user.
                    trackVerificationResult(true, verificationType, true);
                    trackCodeVerified(true);
                    proceedAfterVerification();
                } else {
                    DialogUtils.showMessageDialog(this, getString(R.string.verify_phone_fake_error_msg), (dialog, which) -> onFakeErrorDismissed(dialog, which));
                }
            }
        } else {

            // Returns while progress is visible, so a repeated completion or a toolbar tap during
            // a pending request sends nothing. A missing phone extra also sends nothing.
            if (progressLayout.getVisibility() == View.VISIBLE || phoneDetails == null) {
                return;
            }
            showProgress(true);

            // A null WhoAmI is sent when no credentials are stored.
            WhoAmI whoAmI = credentialsRepository.getCredentials().orElse(null);
            new VerifyCodeRequest(whoAmI,
                    phoneDetails.getE164Format(),
                    phoneDetails.getCountryPhoneCode(),
                    inputCodeView.getCode(),
                    getTenantId(),
                    getClientDetails(),
                    verificationResponse -> handleVerificationResponse(phoneDetails, verificationResponse),
                    apiError -> handleCodeVerificationError(phoneDetails, apiError), getLoginEntryPoint()).send();
        }
    }

    private void onFakeErrorDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
    }

    /**
     * Shows the phone verification error dialog with a support message prefilled by
     * buildVerificationMessage. The ProgressCallback lets the dialog show progress on start, and
     * clear the input and hide progress on finish.
     */
    private void handleGeneralPhoneError(PhoneDetails phoneDetails, APIError apiError) {
        DialogUtils.showPhoneVerificationErrorDialog(this, buildVerificationMessage(phoneDetails.getE164Format()),
                (PhoneVerificationGeneralError) apiError, new ProgressCallback() {

                    @Override
                    public void onStart() {
                        showProgress(true);
                    }

                    @Override
                    public void onFinish() {
                        clearCodeInput();
                        showProgress(false);
                    }
                }, (dialog, which) -> onPhoneVerificationDismissed(dialog, which));
    }

    private void onPhoneVerificationDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
    }

    /**
     * Handle the pass code input event.
     * @param code - the user code.
     * @param isComplete - true if the code input is completed else false.
     */
    @Override
    public void onCodeEntered(String code, boolean isComplete) {
        // Partial input is ignored; only a completed code is verified.
        if (isComplete) {
            verifyCode();
        }
    }

    /**
     * Init the progress layout reference.
     */
    private void initProgressLayout() {
        progressLayout = findViewById(R.id.progress_layout);
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_verification_code;
    }


    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * The support address comes from configuration, or an empty string when it cannot be read.
     * EmailUtils builds the message and hands it back to startEmailIntent.
     */
    private void contactSupport() {

        EmailUtils.sendSupportEmail(
                credentialsRepository.getCredentials(),
                ObjectUtils.resolveOrElse(this::getSupportMail, ""),
                getUserHelpInfo(),
                this::startEmailIntent);
    }

    /**
     * Open email application
     *
     * @param email Email message to send
     */
    private void startEmailIntent(Intent email) {
        // When no app can handle the email intent, startActivity throws ActivityNotFoundException
        // and a toast is shown instead.
        try {
            startActivity(email);
        } catch (ActivityNotFoundException ex) {
            // display toast
            Toast.makeText(EnterVerificationCodeActivity.this,
                    getString(R.string.couldnt_start_email_app), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {

        super.onRestoreInstanceState(savedInstanceState);
        // Restores the channel saved in onSaveInstanceState, so analytics after recreation report
        // the last requested channel instead of the SMS default.
        if (savedInstanceState.containsKey("verification_type")) {
            verificationType =
                    (VerificationType) savedInstanceState.getSerializable("verification_type");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putSerializable("verification_type", verificationType);
        super.onSaveInstanceState(outState);
    }


    /**
     * Resend verification request for verification type.
     */
    private void requestVerificationCode(final VerificationType verificationType) {

        // The channel is recorded before the connectivity check, so it changes even when no
        // request is sent.
        this.verificationType = verificationType;

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return;
        }

        PhoneDetails phoneDetails = getPhoneDetailsExtra();

        // Fake mode sends nothing and only clears the input and restarts the countdown. It does
        // this even without phone details, while the real request needs them.
        if (testModeConfig.isFakeVerificationEnabled()) {

            LOG.debug("SMSVerification: fake verification mechanism");
            clearCodeInput();
            startResendTimer(30000L);
        } else if (phoneDetails != null) {

            showProgress(true);

            WhoAmI whoAmI = credentialsRepository.getCredentials().orElse(null);
            // The response handlers get this call's channel as a parameter, not the field. The
            // sign-up type falls back to email_password when the configuration lookup gives no
            // value.
            SmsVerificationRequest smsRequest =
                    new SmsVerificationRequest(
                            whoAmI,
                            phoneDetails.getE164Format(),
                            phoneDetails.getCountryPhoneCode(),
                            verificationType,
                            getTenantId(),
                            getClientDetails(),
                            verificationResponse -> handleResendCodeResponse(verificationType, verificationResponse),
                            apiError -> handleResendCodeError(phoneDetails, apiError),
                            ObjectUtils.resolveOrElse(this::getSignUpType, "email_password"));

            smsRequest.send();
        }
    }

    /**
     * handleApiError may throw the phone-verification error types, and each caught type gets its
     * own dialog. A general error opens the support-aware dialog, a user error can close the
     * screen for an illegal phone, and any other throwable shows a plain error dialog that clears
     * the input.
     */
    private void handleResendCodeError(PhoneDetails phoneDetails, APIError apiError) {

        LOG.debug("SMSVerification: request new code error received");
        showProgress(false);
        try {

            handleApiError(apiError, AccessFromScreenEnum.SmsVerification, (dialog, which) -> onResendErrorDismissed(dialog, which));
        } catch (PhoneVerificationGeneralError e) {
            handleGeneralPhoneError(phoneDetails, apiError);

        } catch (PhoneVerificationUserError phoneVerificationUserError) {
            showErrorDialog(apiError, (dialog, which) -> handlePhoneUserError(apiError, dialog, which));

        } catch (Throwable th) {
            showErrorDialog(apiError, (dialog, which) -> onErrorDialogDismissed(dialog, which));
        }
    }

    private void onResendErrorDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
    }

    /**
     * Unlike onPhoneUserErrorDismissed, a user error without an illegal phone leaves the input as
     * it is.
     */
    private void handlePhoneUserError(APIError apiError, DialogInterface dialog, int which) {

        PhoneVerificationUserError phoneVerificationUserError = (PhoneVerificationUserError) apiError;

        if (phoneVerificationUserError.isIllegalPhone() != null && phoneVerificationUserError.isIllegalPhone()) {
            finish();
        }
    }

    private void onErrorDialogDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
    }

    @Override
    protected void onDestroy() {
        // The receiver is unregistered and the resend countdown stopped before the base class
        // tears the activity down.
        unregisterSmsReceiver();
        if (resendTimer != null) {
            resendTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * Receives the SMS Retriever broadcast once onSmsRetrieverStarted registers it. On success it
     * finds the first run of exactly getCodeLength() digits in the message; with a length of 4, a
     * message containing 58213 yields 5821. A found code is written into the input and the
     * receiver unregisters itself, so later broadcasts are ignored. A timeout is only logged.
     */
    private BroadcastReceiver smsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOG.debug("mSMSBroadcastReceiver called with intent.getAction():" + intent.getAction());
            if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {

                Bundle extras = intent.getExtras();

                if (extras != null) {

                    Status status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
                    LOG.debug("mSMSBroadcastReceiver called with status.getStatusCode():" + status.getStatusCode());
                    switch (status.getStatusCode()) {
                        case CommonStatusCodes.SUCCESS:
                            // Get SMS message contents
                            String message = extras.getString(SmsRetriever.EXTRA_SMS_MESSAGE);
                            LOG.debug("mSMSBroadcastReceiver called with message present:" + (message != null));

                            if (message != null & inputCodeView != null) {
                                // Extract the one-time code from the message and fill it in.
                                try {
                                    // matches a number with the configured code length
                                    Pattern p = Pattern.compile("\\d{" + getCodeLength() + "}");
                                    LOG.debug("mSMSBroadcastReceiver called with pattern:" + p);
                                    Matcher m = p.matcher(message);
                                    LOG.debug("mSMSBroadcastReceiver called with matcher:" + m);

                                    if (m.find()) {
                                        String code = m.group(0);
                                        LOG.debug("mSMSBroadcastReceiver code found in message");
                                        if (!TextUtils.isEmpty(code)) {
                                            inputCodeView.setCode(code);
                                            unregisterSmsReceiver();
                                        }
                                    }
                                } catch (PatternSyntaxException e) {
                                    LOG.error("PatternSyntaxException " + e);
                                }
                            }
                            break;
                        case CommonStatusCodes.TIMEOUT:
                            // Waiting for SMS timed out
                            LOG.error("mSMSBroadcastReceiver CommonStatusCodes.TIMEOUT status: " + status.toString());
                            break;
                        default:
                            break;
                    }
                }
            }
        }
    };

    /**
     * Read through resolveOrElse by contactSupport, which supplies an empty address when this
     * chain fails.
     */
    private String getSupportMail() {
        return RiderConfigurationRepository.getInstance(this).getPhoneVerificationConfigurations().getSupportMail();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the result to permissionHelper after the base class handles it.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public void onClick(View view) {

        // Each support-sheet action is tracked and collapses the sheet before acting; cancel only
        // collapses it.
        switch (view.getId()) {
            case R.id.tvLoginWithPassword:
                LOG.debug("SMSVerification: click on login");
                LoginHelper.openLoginWithPassword(this, progressLayout,
                        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SmsVerification);
                break;
            case R.id.toolbar_button:
                LOG.debug("SMSVerification: click next btn");
                verifyCode();
                break;
            case R.id.llResendCode:
                KeyboardUtils.hideKeyboard(this);
                LOG.debug("SMSVerification: show resend bottom popup");
                // The sheet expands 200 ms after the keyboard is asked to hide, on a Handler bound
                // to the calling thread's looper.
                new Handler().postDelayed(this::showResendOptions, 200);
                break;
            case R.id.callMe:
                LOG.debug("SMSVerification: click on give a call btn");
                trackButtonClick("call_me");
                bottomSupportSheet.collapse();
                // A call request switches verificationType to CALL, and later verification results
                // report that channel.
                requestVerificationCode(VerificationType.CALL);
                break;
            case R.id.resendCode:
                LOG.debug("SMSVerification: click on resend code btn");
                trackButtonClick("resend_code");
                bottomSupportSheet.collapse();
                requestVerificationCode(VerificationType.SMS);
                break;
            case R.id.contactSupport:

                LOG.debug("SMSVerification: click contact support btn");
                trackButtonClick("contact_support");

                bottomSupportSheet.collapse();
                contactSupport();
                break;
            case R.id.cancelButton:
                LOG.debug("SMSVerification: click on cancel btn ");
                trackButtonClick("cancel");
                bottomSupportSheet.collapse();
                break;
        }
    }

    private void showResendOptions() {
        bottomSupportSheet.expand();
    }

    private String getSignUpType() {
        return RiderConfigurationRepository.getInstance(this)
                .getSignUpConfigurations()
                .getSignUpType();
    }

    @Override
    public void onBackPressed() {

        // Back first collapses an expanded sheet; only the next press leaves the screen.
        if (bottomSupportSheet.isExpanded()) {
            bottomSupportSheet.collapse();
        } else {
            super.onBackPressed();
        }
    }

    private Boolean isLoginByUsernameEnabled() {
        return RiderConfigurationRepository.getInstance(this)
                .getSignUpConfigurations()
                .isEnableLoginByUsername();
    }

    /**
     * getCodeLength wraps this lookup and supplies the fallback of 4.
     */
    private Integer fetchCodeLength() {
        return RiderConfigurationRepository.getInstance(this)
                .getPhoneVerificationConfigurations()
                .getCodeLength();
    }

    private Boolean isNumericCode() {
        return RiderConfigurationRepository.getInstance(this)
                .getPhoneVerificationConfigurations()
                .isNumericCode();
    }

    private String getPhoneE164() {
        PhoneDetails phoneDetails = getPhoneDetailsExtra();
        return phoneDetails != null ? phoneDetails.getE164Format() : "";
    }

    /**
     * Compares the configured sign-up type with otp. onVerificationSuccess wraps the call, so a
     * configuration that cannot be read means false.
     */
    private Boolean isOtpSignUp() {
        return RiderConfigurationRepository.getInstance(this)
                .getSignUpConfigurations()
                .getSignUpType()
                .equals("otp");
    }

    private Boolean isWebPaymentProcessor() {
        return getConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    private void onCreateAccountError(ViaBaseActivity activity, View progressBar, boolean commuterBenefitType, boolean isWebPayment, APIError error) {
        handleAccountCreationError(activity, error, progressBar, commuterBenefitType, isWebPayment);
    }

    /**
     * Passes every extra of this intent to SignUpActivity, together with the SMS-verification
     * entry point, then closes this screen.
     */
    private void navigateToSignUp() {
        Intent intent = new Intent(this, SignUpActivity.class);
        intent.putExtras(getIntent());
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT",
                LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SmsVerification);
        navigateTo(intent);
        finish();
    }

    /**
     * In OTP sign-up, the verification result also decides between login and sign-up. With stored
     * credentials the flow proceeds; a response WhoAmI with account type and auth token logs in an
     * existing user; an external login details extra continues sign-up; otherwise SignUpActivity
     * opens. Without OTP sign-up, every successful response proceeds, and an unsuccessful one
     * shows the default error and clears the input on dismiss.
     */
    private void onVerificationSuccess(@NonNull VerificationResponse verificationResponse,
                                       @NonNull PhoneDetails phoneDetails) {

        LOG.debug("SMSVerification: code verified");
        if (verificationResponse.isSuccess()) {
            if (ObjectUtils.resolveOrElse(this::isOtpSignUp, Boolean.FALSE)) {
                if (credentialsRepository.getCredentials().isPresent()) {
                    // Already logged in
                    proceedAfterVerification();
                } else if (verificationResponse.getWhoAmI() != null && verificationResponse.getWhoAmI().getAccountType() != null && verificationResponse.getWhoAmI().getAuthToken() != null) {
                    // This is an existing user - login
                    handleExistingUser(new WebLoginDetails(verificationResponse.getWhoAmI()));
                } else if (getIntent().getSerializableExtra("external_login_details_extra") != null) {
                    // This is a new user - sign up with an IDM

                    proceedAfterVerification();
                } else {
                    // New user
                    navigateToSignUp();
                }
            } else {
                proceedAfterVerification();
            }
        } else {
            showProgress(false);
            DialogUtils.showMessageDialog(this, getString(R.string.enter_code_default_error), (dialog, which) -> onSignupErrorDismissed(dialog, which));
        }
    }

    private void onSignupErrorDismissed(DialogInterface dialog, int which) {
        clearCodeInput();
    }

    /**
     * Needs both the page URL and the success redirect URL; without either, a server error message
     * is shown. Otherwise the result receiver is registered before WebVerificationActivity starts
     * with request code 50, the code onActivityResult checks in order to unregister it.
     */
    private void onWebVerificationCreated(VerificationResponse verificationResponse, PhoneDetails phoneDetails, WebVerificationResponse response) {

        showProgress(false);

        if (TextUtils.isEmpty(response.getUrl()) || TextUtils.isEmpty(response.getSuccessRedirectUrl())) {

            LOG.error("VerificationResponse: no URLs specified");
            DialogUtils.showErrorMessage(this, getString(R.string.error_server));
        } else {

            LOG.debug("VerificationResponse: opening web verification page");

            WebVerificationActivity.registerResultReceiver(this, webVerificationReceiver);

            // The extras are set in an instance initializer of an anonymous Intent subclass, which
            // runs right after the Intent constructor.
            launchActivityForResult(new Intent(this, WebVerificationActivity.class) {
                {
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", response.getUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", response.getTitle());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", response.getSuccessRedirectUrl());
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", response.getWebViewType());
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE", verificationResponse);
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", phoneDetails);
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                    putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", response.getJavaScriptAllowedDomains());
                    putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_sms");
                }
            }, 50);
        }
    }

    /**
     * On success the phone is stored as verified before any further step. The flow goes through
     * web verification only when the response carries a web view state with both env and stage;
     * otherwise it goes straight to onVerificationSuccess. Both outcomes are logged, with the
     * new-user flag taken from the response's WhoAmI.
     */
    private void handleVerificationResponse(PhoneDetails phoneDetails, VerificationResponse verificationResponse) {

        if (verificationResponse.isSuccess()) {
            trackCodeVerified(isNewUser(verificationResponse.getWhoAmI()));
            trackVerificationResult(true, verificationType, isNewUser(verificationResponse.getWhoAmI()));


            ViaRiderApplication.getInstance().getVerifiedPhoneStore().setVerifiedPhone(phoneDetails.getE164Format());

            if (verificationResponse.getWebViewState() != null &&
                    !TextUtils.isEmpty(verificationResponse.getWebViewState().getEnv()) &&
                    !TextUtils.isEmpty(verificationResponse.getWebViewState().getStage())) {
                openWebVerification(verificationResponse, phoneDetails);
            } else {
                onVerificationSuccess(verificationResponse, phoneDetails);
            }
        } else {
            trackVerificationResult(false, verificationType, isNewUser(verificationResponse.getWhoAmI()));
            showProgress(false);
            DialogUtils.showMessageDialog(this, getString(R.string.enter_code_default_error), (dialog, which) -> onGeneralErrorDismissed(dialog, which));
        }
    }

    private void handleWebVerificationError(APIError error) {
        showProgress(false);
        showErrorDialog(error, (dialog, which) -> onNetworkErrorDismissed(dialog, which));
    }

    /**
     * Asks the server to create the web verification page for the state's env and stage. The
     * result reaches onWebVerificationCreated with the original response and phone details, and a
     * failure goes to handleWebVerificationError.
     */
    private void openWebVerification(@NonNull VerificationResponse verificationResponse, @NonNull PhoneDetails phoneDetails) {

        InfraWebVerificationState state = verificationResponse.getWebViewState();
        new WebVerificationRequest(getClientDetails(), state.getEnv(), getTenantId(), state.getStage(), LocaleUtils.getLocale(this), null, this::handleWebVerificationError, (response) -> onWebVerificationCreated(verificationResponse, phoneDetails, response)).send();
    }

    /**
     * Registers a payment callback with the shared WebPaymentCallbackManager before launching the
     * web payment screen. When a method is selected, the rider info read from the reporting
     * activity gets a new payment method built from the summary and token, unless the
     * commuter-benefit type is set. The account is then created after a location fix with
     * isWebPayment true, and a cancelled payment does nothing here.
     */
    private void startPaymentFlow(WebVerificationResponse webResponse) {

        final WebPaymentCallback paymentCallback = new WebPaymentCallback() {

            @Override
            public void onPaymentMethodSelected(ViaBaseActivity activity, String paymentToken, String summary, boolean commuterBenefitType, View progressBar, String voucherCode) {

                RiderInfo info = getRiderInfoFrom(activity);
                if (!commuterBenefitType) {
                    info.setPaymentMethodForInit(new PaymentMethodForInit(PaymentMethodType.forValue(summary), paymentToken));
                }
                LocationProvider.getInstance().requestLocation(location -> onLocation(activity, info, progressBar, voucherCode, commuterBenefitType, location));
            }

            @Override
            public void onPaymentCancelled() {
            }

            private void onLocation(ViaBaseActivity activity, RiderInfo info, View progressBar, String voucherCode, boolean commuterBenefitType, Location location) {
                createAccount(activity, info, LocationUtils.toLatLng(location), progressBar, voucherCode, commuterBenefitType, true);
            }
        };

        // Register the callback for the payment status.
        WebPaymentCallbackManager.getInstance().setCallback(paymentCallback);

        // Launch Web Payment Activity
        WebPaymentIntentBuilder builder = new WebPaymentIntentBuilder();

        builder.setContext(this);
        builder.setWebVerificationResponse(webResponse);
        builder.setBillingType(getBillingType());
        builder.setRiderInfo(getRiderInfoExtra());
        builder.setSignUp(true);
        builder.setAccessFromScreen(AccessFromScreenEnum.SignUp);

        navigateTo(builder.build());
    }

    private void handleBillingWebResponse(WebVerificationResponse response) {

        showProgress(false);

        // Only the page URL is required here. An empty one shows a server error and leaves the
        // rider on this screen.
        if (TextUtils.isEmpty(response.getUrl())) {

            DialogUtils.showErrorMessage(this, getString(R.string.error_server));
        } else {

            startPaymentFlow(response);
        }
    }

    /**
     * Shared by the direct sign-up path, where the activity is this screen and web payment is
     * false, and by the web payment callback, where the activity is the payment screen. The
     * connectivity check and all later UI, including error dialogs and the progress view, use the
     * passed activity. The failure investigation tags the request with this class and the
     * onAccountAvailable name.
     */
    private void createAccount(ViaBaseActivity activity, RiderInfo riderInfo, LatLng location,
                               View progressBar, String voucherCode, boolean commuterBenefitType, boolean isWebPayment) {

        if (!ConnectivityUtils.isConnected(activity)) {
            DialogUtils.showNoConnectionDialog(activity, null);
            return;
        }

        CreateAccountRequest createAccountRequest = new CreateAccountRequest(riderInfo,
                activity.getClientDetails(),
                activity.getTenantId(),
                location,
                (accountResponse) -> onAccountAvailable(activity, progressBar, voucherCode, commuterBenefitType, isWebPayment, accountResponse),
                (error) -> onCreateAccountError(activity, progressBar, commuterBenefitType, isWebPayment, error),
                getLoginEntryPoint());

        createAccountRequest.setFailureInvestigation(new RequestFailureInvestigation(getClass(), "onAccountAvailable"));
        createAccountRequest.send();
    }

    private void onAccountAvailable(ViaBaseActivity activity, View progressBar, String voucherCode, boolean commuterBenefitType, boolean isWebPayment, CreateAccountResponse accountResponse) {
        handleAccountCreatedResponse(activity, accountResponse, progressBar, voucherCode, commuterBenefitType, isWebPayment);
    }

    /**
     * Logs a SignUpBillingLog whose billing-zip fields come from the card's viewable details. When
     * any link in that chain is missing, the fallbacks are false and the string null.
     */
    private void trackSignupResult(boolean actionSuccess, String voucherCode, boolean isCommuterBenefit, String result,
                                   PaymentMethodForInit paymentMethodForInit, String eventName, String errorLabel, String errorMessage, boolean isWebPayment) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpBillingLog(actionSuccess,
                isCommuterBenefit,
                result,
                eventName,
                errorLabel,
                errorMessage,
                "",
                voucherCode,
                "signup",
                null,
                null,
                false,
                AccessFromScreenEnum.Billing,
                isWebPayment,
                ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()), Boolean.FALSE),
                ObjectUtils.resolveOrElse(() -> paymentMethodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null")));
    }

    /**
     * Uses the same billing-zip fallbacks as trackSignupResult but a different SignUpBillingLog
     * constructor, which takes the voucher code in another position and fewer fixed arguments.
     */
    private void trackSignupSuccess(boolean actionSuccess, boolean isCommuterBenefit,
                                    String result, String eventName, String errorLabel, String errorMessage, boolean isWebPayment,
                                    String voucherCode, PaymentMethodForInit methodForInit) {

        SignUpBillingLog billingLog = new SignUpBillingLog(actionSuccess, isCommuterBenefit,
                result, eventName, errorLabel, errorMessage, "",
                "signup", AccessFromScreenEnum.Billing,
                voucherCode, isWebPayment, ObjectUtils.resolveOrElse(() -> !TextUtils.isEmpty(methodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip()), Boolean.FALSE),
                ObjectUtils.resolveOrElse(() -> methodForInit.getCreditCardDetails().getViewableCardDetails().getBillingZip(), "null"));


        AnalyticsTracker.getInstance().trackAnalyticsLog(billingLog);
    }

    /**
     * Direct sign-up without a payment step: this screen acts as the calling activity, its
     * progress layout serves as the progress view, and there is no voucher, commuter benefit or
     * web payment.
     */
    private void onLocationForAccount(Location location) {
        createAccount(this,
                getRiderInfoExtra(),
                LocationUtils.toLatLng(location),
                progressLayout, null, false, false);
    }

    /**
     * Failure path of createAccount, where the voucher code falls back to an empty string. A
     * billing log with the onError event, server label and frontend error is sent only when rider
     * info with a payment method exists. A custom analytics property then records the message, the
     * progress view is hidden, and the error dialog appears on the passed activity.
     */
    private void handleAccountCreationError(ViaBaseActivity activity, APIError apiError,
                                            View progressBar, boolean commuterBenefitType, boolean isWebPayment) {

        String voucherCode = ObjectUtils.resolveOrElse(() -> getVoucherCode(activity), "");

        // Response analytics tracking
        if (getRiderInfoFrom(activity) != null && getRiderInfoFrom(activity).getPaymentMethodForInit() != null) {
            trackSignupResult(commuterBenefitType,
                    !TextUtils.isEmpty(voucherCode) ? voucherCode : "",
                    getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails() != null
                            && getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails() != null
                            && getRiderInfoFrom(activity).getPaymentMethodForInit().getCreditCardDetails().getViewableCardDetails().isCommuterBenefit(),
                    "Success",
                    ObjectUtils.resolveOrElse(() -> getPaymentMethodForInit(activity), null),
                    "onError",
                    "server",
                    apiError.getFrontendError(),
                    isWebPayment);
        }

        AnalyticsLogger.logCustomProperty("Sign up failed", "error", apiError.getMessage());
        progressBar.setVisibility(View.GONE);

        // Show error dialog
        activity.showErrorDialog(apiError, null);
    }

    /**
     * Reads the launch flag once, in onCreate. Without extras or the key, triggeredByRider stays
     * false.
     */
    private void readTriggeredByRider() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                triggeredByRider = extras.getBoolean("triggered_by_rider", false);
            }
        }
    }

    /**
     * Besides the outcome and channel, the log carries the code currently in the input and whether
     * credentials are stored. On each path that calls it, it runs before the input is cleared.
     */
    private void trackVerificationResult(boolean result, VerificationType verificationType, boolean isNewUser) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new VerificationResultLog(result,
                triggeredByRider,
                getVerificationFlow(),
                inputCodeView.getCode(),
                getScreenSource(),
                verificationType,
                isNewUser,
                credentialsRepository.getCredentials().isPresent()));
    }

    private void trackCodeVerified(boolean isNewUser) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new CodeVerifiedLog(getVerificationFlow(),
                getScreenSource(),
                isNewUser,
                credentialsRepository.getCredentials().isPresent()));
    }

    /**
     * Handles the result of the web verification screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Request code 50 matches the launch in onWebVerificationCreated. The result receiver is
        // removed whenever that code returns, and a cancelled web verification also closes this
        // screen.
        if (requestCode == 50) {

            WebVerificationActivity.unregisterResultReceiver(EnterVerificationCodeActivity.this, webVerificationReceiver);

            if (resultCode == RESULT_CANCELED) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
