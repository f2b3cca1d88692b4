/*
 * Runs the sign-up form: it gathers names, email, phone and password, asks the server whether a
 * new account can be made, and then routes the user through web verification, SMS code entry, a
 * payment screen or direct account creation before opening the home screen on a cleared task. A
 * submit starts in onSignUpClick, which copies the field texts into the *Value fields, and the
 * later requests, bundles and RiderInfo read those copies rather than the views. The availability
 * response picks the branch: a web view state with env and stage opens WebVerificationActivity,
 * whose broadcast re-enters at onAccountValid, while any other response goes to onAccountValid at
 * once and on to handleBillingResponse. Tapping Next turns off its clickability, and the dismissal
 * or completion handlers along the outcome paths turn it back on. onCreate must run initViews
 * before setupListeners and handleDeeplinks, since both use the bound views and the required-field
 * list.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.text.method.TransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.material.textfield.TextInputLayout;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.agreements.AgreementInfoClickAnalyticsLog;
import via.rider.analytics.logs.agreements.AgreementMissingDialogImpressionAnalyticsLog;
import via.rider.analytics.logs.agreements.BaseLegalAgreementsAnalyticsLog;
import via.rider.analytics.logs.agreements.PrivacyPolicyOpenAnalyticsLog;
import via.rider.analytics.logs.agreements.TermsOfUseOpenAnalyticsLog;
import via.rider.analytics.logs.authentication.AccountValidImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.GoToLoginAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpErrorAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpStartAnalyticsLog;
import via.rider.analytics.logs.authentication.SignUpSubmitAnalyticsLog;
import via.rider.analytics.logs.authentication.VerificationRequestLog;
import via.rider.callbacks.WebPaymentCallback;
import via.rider.callbacks.ProgressCallback;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.EditTextWatcher;
import via.rider.configurations.Country;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.configurations.AgreementItem;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.frontend.entity.rider.configurations.Integration;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AccountExistsError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.frontend.request.CheckNewAccountValidRequest;
import via.rider.frontend.request.GetCommuterBenefitsRequest;
import via.rider.frontend.request.SmsVerificationRequest;
import via.rider.frontend.request.WebVerificationRequest;
import via.rider.frontend.response.CheckNewAccountValidResponse;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.frontend.response.GetRiderConfigurationResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.frontend.response.WebVerificationResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.entity.InfraWebVerificationState;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.LocaleUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.FeatureFlagManager;
import via.rider.managers.FeatureToggles;
import via.rider.managers.WebPaymentCallbackManager;
import via.rider.model.AccountInfoParcel;
import via.rider.model.PhoneVerificationFlow;
import via.rider.model.ProfileDeeplink;
import via.rider.model.ProposalDeeplink;
import via.rider.model.viewModel.SignupViewModel;
import via.rider.model.viewModel.agreements.AgreementUrlValidator;
import via.rider.model.viewModel.agreements.AgreementsAdapter;
import via.rider.model.viewModel.agreements.AgreementsViewModel;
import via.rider.payment.WebPaymentIntentBuilder;
import via.rider.repository.AgreementsSharedPrefs;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.billing.BillingSuccessAnalyticsLog;
import via.rider.util.AnnouncementDialogs;
import via.rider.util.DeviceInfoUtils;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.ImageFileUtils;
import via.rider.util.KeyboardVisibilityObserver;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils;
import via.rider.util.PhoneNumberHelper;
import via.rider.util.PhoneTextWatcher;
import via.rider.util.UsPhoneFormatWatcher;
import via.rider.util.login.ForgotPasswordTracker;
import via.rider.util.login.LoginHelper;

public class SignUpActivity extends BaseUserPhotoActivity implements View.OnClickListener,
        View.OnFocusChangeListener {
    private static final ViaLogger logger = ViaLogger.getLogger(SignUpActivity.class);

    protected CustomButton nextButton;
    private LinearLayout accountInfoLayout;
    private RelativeLayout progressLayout;
    private RelativeLayout bottomSignUpLayout;
    private ImageView countryFlag;
    private CustomTextView countryCodeText;
    private LinearLayout countryCodeLayout;
    private View firstNameLayout;
    private CustomEditText firstNameField;
    private View lastNameLayout;
    private CustomEditText lastNameField;
    private View emailLayout;
    private CustomEditText emailField;
    private View phoneLayout;
    private CustomEditText phoneField;
    private View passwordLayout;
    private CustomEditText passwordField;
    private TextInputLayout passwordInputLayout;
    private CustomTextView firstNameLabel;
    private CustomTextView lastNameLabel;
    private CustomTextView phoneLabel;
    private CustomTextView emailLabel;
    private CustomTextView passwordLabel;
    /**
     * Three phone formatters, built once in initViews. setCountryCode removes all of them and
     * re-attaches exactly one, chosen by the selected country's flag, so the phone field never
     * carries two formatters at once.
     */
    private UsPhoneFormatWatcher usPhoneWatcher;
    private PhoneTextWatcher ilPhoneWatcher;
    private PhoneNumberFormattingTextWatcher defaultPhoneWatcher;
    private ScrollView scrollView;
    private CustomTextView termsOfUseButton;
    private CustomTextView privacyPolicyButton;
    private LinearLayout termsTalkBackLayout;
    private RecyclerView agreementsList;
    private View defaultLogo;
    // State
    private List<CustomEditText> inputFields;
    /**
     * Snapshots of the form taken in onSignUpClick. They stay null until the first submit. The
     * availability check, the contact details, AccountInfoParcel, RiderInfo, getPhoneDetails and
     * the phone-verification dialog all read these rather than the views, so edits made after a
     * submit reach the server only after Next is pressed again.
     */
    private String firstNameValue;
    private String lastNameValue;
    private String emailValue;
    private String phoneNumberValue;
    private String passwordValue;
    /**
     * Holds the transformation method the password field had at the last text change.
     * passwordWatcher compares it with the current one to tell that the field has just switched
     * from masked to plain text.
     */
    private TransformationMethod passwordTransformation = new PasswordTransformationMethod();


    protected ViewGroup subscribeEmailContainer;
    protected CheckBox subscribeEmailCheckBox;

    /**
     * Set only to true or false: true after the user answers Yes to the suspicious-email dialog,
     * and false again on any edit of the email field or on No. It is sent in ContactDetails and in
     * the sign-up bundle.
     */
    private Boolean overrideSuspiciousEmail = false;

    /**
     * Profile deeplink read from the launch intent in handleDeeplinks. Besides pre-filling the
     * form, it supplies the promo code that buildSignUpBundle forwards.
     */
    private ProfileDeeplink profileDeeplink;
    private View goToLoginView;
    /**
     * Receives the outcome broadcast of WebVerificationActivity. openWebVerificationPage registers
     * it just before launching that screen with request code 50, and onActivityResult unregisters
     * it for that code. A broadcast carrying the check-account response sets the inherited
     * fromWebVerification flag and resumes the normal path at onAccountValid. Broadcasts without
     * that extra are ignored.
     */
    private BroadcastReceiver webVerificationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE")) {
                fromWebVerification = true;
                onAccountValid((CheckNewAccountValidResponse) intent.getSerializableExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE"));
            }
        }
    };
    private AgreementsViewModel agreementsViewModel;

    /**
     * Attached to the password field in initViews. The announce loop runs only on a change where
     * the field is unmasked and the method recorded at the previous change was non-null, that is,
     * on the first change after the text was switched to visible.
     */
    private EditTextWatcher passwordWatcher = new EditTextWatcher() {

        @Override
        public void afterTextChanged(Editable editable) {
            // While the password is shown in plain text, each character is announced for accessibility
            if (passwordField != null && passwordField.getTransformationMethod() == null && passwordTransformation != null) {
                // split("") yields one string per character, so with the text "ab1" the loop
                // announces "a", "b" and "1" in turn.
                for (String c : getFieldText(passwordField).split("")) {
                    passwordField.announceForAccessibility(c);
                }
            }

            // Recorded after the check so the next change compares against this one. Once null has
            // been recorded, the loop runs again only after a change seen while the field was
            // masked.
            passwordTransformation = passwordField.getTransformationMethod();
        }
    };


    /**
     * Continues the web-payment branch of proceedToPayment. It hides the progress that branch
     * showed, and a response with an empty URL ends in a server-error dialog instead of the
     * payment flow.
     */
    private void openWebVerification(@NonNull final CheckNewAccountValidResponse response,
                                     @NonNull WebVerificationResponse webVerificationResponse) {
        showProgress(false);
        if (TextUtils.isEmpty(webVerificationResponse.getUrl())) {
            DialogUtils.showErrorMessage(this, getString(R.string.error_server));
        } else {
            openCreditCardFlow(webVerificationResponse, response);
        }
    }

    /**
     * handleApiError may finish without throwing, and then nothing more is done here. If it
     * throws, a PhoneVerificationGeneralError gets the dedicated phone-verification dialog, and
     * any other Throwable gets the generic error dialog for the original error.
     */
    private void onSmsVerificationError(APIError e) {
        logger.debug("SMSVerification: error received");
        showProgress(false);
        try {
            handleApiError(e, AccessFromScreenEnum.SignUp);
        } catch (PhoneVerificationGeneralError error) {
            showPhoneVerificationError(e);
        } catch (Throwable t) {
            showErrorDialog(e, null);
        }
    }

    /**
     * Reached either straight from onCheckAccountResponse or from the web-verification broadcast.
     * handleBillingResponse starts the next step before the profile is built. The profile is built
     * from the values captured at submit and passed to saveRiderProfile only when the profileSave
     * toggle is on; it is then always passed to updateRiderProfile.
     */
    private void onAccountValid(@NonNull CheckNewAccountValidResponse validResponse) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AccountValidImpressionAnalyticsLog(
                getScreenSource(),
                LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp));
        handleBillingResponse(validResponse);
        RiderProfile riderProfile = new RiderProfile(
                new PersonName(firstNameValue, lastNameValue, null),
                buildContactDetails(emailValue, phoneNumberValue, getPhoneDetails()),
                null, null, null, null);
        if (FeatureToggles.profileSave.isEnabled()) {
            saveRiderProfile(riderProfile);
        }
        updateRiderProfile(riderProfile);
    }

    /**
     * Web verification is used only when the web view state has both a non-empty env and a
     * non-empty stage. In that path the progress overlay stays up until the web request's handlers
     * hide it. Next is re-enabled in both paths, before an account creation that starts at once
     * turns it off again.
     */
    private void onCheckAccountResponse(@NonNull CheckNewAccountValidResponse validResponse) {
        nextButton.setClickable(true);
        if (validResponse.getWebViewState() != null &&
                !TextUtils.isEmpty(validResponse.getWebViewState().getEnv()) && !TextUtils.isEmpty(validResponse.getWebViewState().getStage())) {
            openWebVerificationFlow(validResponse);
        } else {
            showProgress(false);
            onAccountValid(validResponse);
        }
    }

    /**
     * Asks the server for the verification page that matches the env and stage of the response.
     * The progress overlay from checkAvailability stays up: onWebVerificationError hides it on
     * failure, and openWebVerificationPage either launches the page or hides it.
     */
    private void openWebVerificationFlow(@NonNull CheckNewAccountValidResponse validResponse) {
        InfraWebVerificationState webViewState = validResponse.getWebViewState();
        new WebVerificationRequest(
                getClientDetails(),
                webViewState.getEnv(),
                getTenantId(),
                webViewState.getStage(),
                LocaleUtils.getLocale(this),
                null,
                error -> onWebVerificationError(error),
                webVerificationResponse -> openWebVerificationPage(validResponse, webVerificationResponse)
        ).send();
    }

    private void openWebVerificationPage(final CheckNewAccountValidResponse validResponse,
                                         final WebVerificationResponse webVerificationResponse) {
        // Both the page URL and the success redirect URL must be non-empty. With either one empty,
        // the flow stops with a server-error dialog and no screen is launched.
        if (!TextUtils.isEmpty(webVerificationResponse.getUrl()) && !TextUtils.isEmpty(webVerificationResponse.getSuccessRedirectUrl())) {
            logger.debug("VerificationResponse: opening web verification page");
            // Registered before the launch so that the result broadcast requested by
            // EXTRA_BROADCAST_RESULTS is heard. Request code 50 is what lets onActivityResult
            // unregister it.
            WebVerificationActivity.registerResultReceiver(this, webVerificationReceiver);
            // Double-brace initialisation: an anonymous Intent subclass whose initialiser block
            // adds the extras.
            launchActivityForResult(new Intent(this, WebVerificationActivity.class) {{
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", webVerificationResponse.getUrl());
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", webVerificationResponse.getTitle());
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", webVerificationResponse.getWebViewType());
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", webVerificationResponse.getSuccessRedirectUrl());
                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE", validResponse);
                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS", SignUpActivity.this.getPhoneDetails());
                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS", true);
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", webVerificationResponse.getJavaScriptAllowedDomains());
                putExtra("via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE", "signup_info_screen");
            }}, 50);
        } else {
            showProgress(false);
            logger.error("VerificationResponse: no URLs specified");
            DialogUtils.showErrorMessage(this, getString(R.string.error_server));
        }
    }

    /**
     * Shared by the commuter-benefits success, failure and offline paths, so
     * commuterBenefitsResponse is null on the last two. Phone verification runs only when the
     * server asks for it and the E.164 form of the entered number is not already in the
     * verified-phone store. Otherwise the flow goes to payment setup.
     */
    private void continueAfterBenefits(@NonNull final CheckNewAccountValidResponse validResponse,
                                       @Nullable final GetCommuterBenefitsResponse commuterBenefitsResponse) {
        if (validResponse.isShouldVerifyPhone() && !ViaRiderApplication.getInstance().getVerifiedPhoneStore().isVerified(getPhoneDetails().getE164Format())) {
            startPhoneVerification(buildSignUpBundle(validResponse, commuterBenefitsResponse));
        } else {
            proceedToPayment(validResponse, commuterBenefitsResponse);
        }
    }

    /**
     * With fake verification enabled in test mode, no SMS is requested and the code-entry screen
     * opens at once. Otherwise the SMS request uses the submitted number and the dial code of the
     * Country that setCountryCode stored as the country text's tag. Success goes to
     * handleSMSVerficationResponse and failure to onSmsVerificationError.
     */
    private void startPhoneVerification(Bundle signUpBundle) {
        if (testModeConfig.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            openEnterVerificationCode(signUpBundle, false);
        } else {
            new SmsVerificationRequest(null, phoneNumberValue, ((Country) countryCodeText.getTag()).getPhoneCode(), VerificationType.SMS, getTenantId(), getClientDetails(), response -> handleSMSVerficationResponse(signUpBundle, response), e -> onSmsVerificationError(e), getFlowType())
                    .send();
        }
    }

    /**
     * Launches the web payment screen with request code 1 after registering a WebPaymentCallback
     * in the WebPaymentCallbackManager singleton. When the user picks a method, the callback
     * rebuilds RiderInfo, attaches the method unless the card was skipped, waits for a location,
     * and creates the account through the activity the callback hands back, so errors and dialogs
     * go to that screen. Cancelling does nothing here.
     */
    private void openCreditCardFlow(final WebVerificationResponse webVerificationResponse, final CheckNewAccountValidResponse validResponse) {
        WebPaymentCallback paymentMethodCallback = new WebPaymentCallback() {
            private void onAccountAvailable(ViaBaseActivity baseActivity, RiderInfo rider, View view, String paymentType, boolean skipCreditCard, Location location) {
                createAccount(baseActivity, rider, LocationUtils.toLatLng(location), view, paymentType, skipCreditCard);
            }

            @Override
            public void onPaymentMethodSelected(
                    final ViaBaseActivity baseActivity,
                    final String paymentName,
                    final String paymentType,
                    final boolean skipCreditCard,
                    final View view,
                    final String creditCardId) {

                // Built at selection time from the submitted values, separately from the RiderInfo
                // given to the intent builder below.
                final RiderInfo rider = buildRiderInfo(validResponse);

                // A skipped card leaves RiderInfo without a payment method for init.
                if (!skipCreditCard) {
                    rider.setPaymentMethodForInit(new PaymentMethodForInit(PaymentMethodType.forValue(paymentType), paymentName));
                }

                LocationProvider.getInstance().requestLocation(new LocationProvider.LocationCallback() {
                    @Override
                    public void onLocation(Location location) {
                        onAccountAvailable(baseActivity, rider, view, paymentType, skipCreditCard, location);
                    }
                });
            }

            @Override
            public void onPaymentCancelled() {
            }
        };

        // The selection reaches this code only through the callback held by the manager; the
        // activity result for code 1 only hides the progress.
        WebPaymentCallbackManager.getInstance().setCallback(paymentMethodCallback);

        WebPaymentIntentBuilder intentBuilder = new WebPaymentIntentBuilder();
        intentBuilder.setContext(this);
        intentBuilder.setWebVerificationResponse(webVerificationResponse);
        intentBuilder.setRiderInfo(buildRiderInfo(validResponse));
        intentBuilder.setBillingType(validResponse.getBillingType());
        intentBuilder.setAccessFromScreen(AccessFromScreenEnum.SignUp);
        intentBuilder.setSignUp(true);

        launchActivityForResult(intentBuilder.build(), 1);
    }

    /**
     * The web-processor check goes through resolveOrElse with FALSE as its fallback value. The web
     * branch shows the progress and requests the add_payment_method stage with no env, continuing
     * in openWebVerification or onAddPaymentError. The other branch opens the native payment
     * screen with the full sign-up bundle.
     */
    private void proceedToPayment(@NonNull final CheckNewAccountValidResponse validResponse,
                                  @Nullable final GetCommuterBenefitsResponse commuterBenefitsResponse) {
        if (ObjectUtils.resolveOrElse(() -> isWebPaymentProcessor(), Boolean.FALSE)) {
            showProgress(true);
            new WebVerificationRequest(
                    getClientDetails(),
                    null,
                    getTenantId(),
                    "add_payment_method",
                    LocaleUtils.getLocale(this),
                    null,
                    error -> onAddPaymentError(error),
                    webVerificationResponse -> openWebVerification(validResponse, webVerificationResponse)
            )
                    .send();
        } else {
            openAddPaymentMethod(buildSignUpBundle(validResponse, commuterBenefitsResponse));
        }
    }

    /**
     * Request code 1 makes onActivityResult hide the progress when the payment screen returns.
     */
    private void openAddPaymentMethod(Bundle bundle) {
        Intent intent = new Intent(this, AddPaymentMethodActivity.class);
        intent.putExtras(bundle);
        launchActivityForResult(intent, 1);
    }

    /**
     * Raw List from the sign-up configuration. initViews reads it through resolveOrElse with null
     * as the fallback and treats null as no config.
     */
    private List getHiddenAccountFieldsConfig() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields();
    }

    private Boolean hasHiddenAccountFields() {
        return !RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields().isEmpty();
    }

    /**
     * Both benefit outcomes continue the same way. A failed benefits request only means that no
     * commuter-benefit bins are added to the bundle.
     */
    private void onBillingBenefitsLoaded(CheckNewAccountValidResponse validResponse, GetCommuterBenefitsResponse getCommuterBenefitsResponse) {
        continueAfterBenefits(validResponse, getCommuterBenefitsResponse);
    }

    private void onBenefitsError(CheckNewAccountValidResponse validResponse, APIError e) {
        continueAfterBenefits(validResponse, null);
    }

    /**
     * Creates the agreements view model scoped to this activity; updateTermsVisibility,
     * buildRiderInfo and onSignUpClick read it later. With agreements, the adapter writes each
     * checkbox change back into the view model, which later yields the accepted and unchecked
     * lists. Info taps open the agreement's page only when AgreementUrlValidator accepts it.
     */
    private void setupAgreements() {
        agreementsViewModel = new ViewModelProvider(this).get(AgreementsViewModel.class);
        if (!agreementsViewModel.hasAgreements()) {
            logger.debug("No agreement details - hiding list");
            agreementsList.setVisibility(View.GONE);
        } else {
            int tintColor = ContextCompat.getColor(this, R.color.colorPrimary);
            AgreementsAdapter agreementsAdapter = new AgreementsAdapter(agreementsViewModel.getAgreements(), tintColor, new AgreementsAdapter.AgreementListener() {
                @Override
                public void onAgreementChecked(AgreementItem agreement, boolean isChecked) {
                    agreementsViewModel.setAgreementChecked(agreement, isChecked);
                }

                @Override
                public void onAgreementInfoClick(AgreementItem agreement) {
                    if (AgreementUrlValidator.isValid(agreement)) {
                        AnalyticsTracker.getInstance().trackAnalyticsLog(new AgreementInfoClickAnalyticsLog(AccessFromScreenEnum.SignUpInfo, agreement));
                        navigateTo(new Intent(SignUpActivity.this, GenericWebViewActivity.class) {{
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", agreement.getAgreementDetails().getUrl());
                            putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", agreement.getAgreementDetails().getTitle());
                        }});

                    } else {
                        logger.debug("Not opening agreement URL because URL is invalid");
                    }
                }
            });
            agreementsList.setAdapter(agreementsAdapter);

            // Stores the shown agreement list in shared preferences. This runs only when there are
            // agreements.
            AgreementsSharedPrefs.Companion.getInstance(this).setAgreementsData(agreementsViewModel.getAgreements());

        }
    }


    /**
     * Sends the entered account details to the server to check whether a new account can be created.
     */
    private void sendAvailabilityRequest(boolean isBlockedSignUp, boolean shouldGetCityResponse) {
        // Everything sent comes from the submit-time snapshots, including the password generated
        // in onSignUpClick when the field was empty. The accepted agreements come from the view
        // model, and getRequestErrorHandler is passed as a handler separate from the APIError
        // callback.
        final ContactDetails contactDetails = buildContactDetails(emailValue, phoneNumberValue, getPhoneDetails());
        logger.debug("SMSVerification: get city response = " + shouldGetCityResponse);
        new CheckNewAccountValidRequest(
                contactDetails,
                passwordValue,
                new PersonName(firstNameValue, lastNameValue, ""),
                getClientDetails(),
                getTenantId(),
                getExternalLoginDetails(),
                isBlockedSignUp,
                agreementsViewModel.getAcceptedAgreements(),
                response -> onCheckAccountResponse(response),
                error -> handleAccountAvailabilityError(error),
                getRequestErrorHandler()
        ).send();
    }

    /**
     * Logs the error and hides the progress before any dialog opens.
     */
    private void handleAccountAvailabilityError(APIError e) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpErrorAnalyticsLog(e));
        showProgress(false);

        // handleApiError throws the error types handled below. The specific catches sit before
        // APIError because Java rejects a subclass catch placed after its superclass. Every branch
        // makes Next clickable again, since onClick disabled it.
        try {
            handleApiError(e, AccessFromScreenEnum.SignUp, (dialog, which) -> nextButton.setClickable(true));
        } catch (SuspiciousEmail suspiciousEmail) {
            logger.debug("SUSPICIOUS_EMAIL_CHECK, error = " + suspiciousEmail.getMessage());
            // Yes keeps the submit-time values, sets the override flag and sends the availability
            // check again, now carrying the override in ContactDetails. No clears the flag and
            // returns the user to the email field with the keyboard up.
            DialogUtils.showConfirmDialog(this, e.getMessage(), getString(R.string.yes),
                    (dialog, which) -> {
                        //proceed to create account
                        nextButton.setClickable(true);
                        overrideSuspiciousEmail = true;
                        checkAvailability();
                    },
                    getString(R.string.no_edit),
                    (dialog, which) -> {
                        nextButton.setClickable(true);
                        overrideSuspiciousEmail = false;
                        emailField.requestFocus();
                        KeyboardUtils.showKeyboard(SignUpActivity.this);
                    }, false);
        } catch (AccountExistsError error) {
            logger.error("SignUpActivity.checkAvailability.ErrorListener APIError: accountExistsError", error);
            showErrorDialog(error, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    nextButton.setClickable(true);
                    if (FeatureToggles.signUpOptions.isPasswordlessSignUp()) {
                        finish();
                    }
                }
            });
        } catch (APIError error) {
            // When AnnouncementDialogs shows an announcement attached to the error, it replaces
            // the error dialog and Next is made clickable at once. A tap on its action button is
            // logged as a custom event.
            if (AnnouncementDialogs.showAnnouncement(this, error.getAnnouncement(), new DefaultAnnouncementDialog.AnnouncementDialogListener() {
                @Override
                public void onActionClick() {
                    AnalyticsLogger.logCustomEvent("signup_rider_info_failure_cta_click", MParticle.EventType.Navigation);
                }

                @Override
                public void onDismiss() {
                }
            }, progressLayout)) {
                logger.error("SignUpActivity.checkAvailability.ErrorListener APIError announcement: " + error.getClass().toString() + ":" + error.getAnnouncement().getBody());
                nextButton.setClickable(true);
            } else {
                logger.error("SignUpActivity.checkAvailability.ErrorListener APIError: " + error.getClass().toString() + ":" + error.getMessage());
                showErrorDialog(error, (dialog, which) -> nextButton.setClickable(true));
            }
        } catch (Throwable t) {
            nextButton.setClickable(true);
        }
    }


    /**
     * Adds the same rule to each required field in inputFields, and any change re-checks every
     * required field. Next is enabled only when every required field has non-blank trimmed text
     * and the phone, if required, has more than five trimmed characters. Formatting characters
     * count: "555-12" passes with six and "55512" fails with five. Hidden fields left out of
     * inputFields are never checked.
     */
    private void addFieldWatchers() {
        for (final EditText editText : inputFields) {
            editText.addTextChangedListener(new EditTextWatcher() {

                @Override
                public void afterTextChanged(Editable s) {
                    // Name and email become focusable once anything is typed in the form.
                    setFieldsFocusable(!isFormEmpty(), firstNameField, lastNameField, emailField);

                    for (EditText editText : inputFields) {
                        if (getFieldText(editText).trim().length() <= 0
                                || (editText.equals(phoneField) && getFieldText(editText).trim().length() <= 5)) {
                            // Form is incomplete, so fall back to "don't sign up" state for now.
                            nextButton.setEnabled(false);
                            // The content description names the first field that fails, using its
                            // hint. When that hint is empty, as it is for a focused field after
                            // updateLabelsVisibility, the password hint text is used instead.
                            if (!TextUtils.isEmpty(editText.getHint())) {
                                nextButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled), editText.getHint().toString()));
                            } else {
                                nextButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled), getString(R.string.password_hint)));
                            }
                            return;
                        }
                    }
                    nextButton.setEnabled(true);
                    nextButton.setContentDescription(getString(R.string.talkback_signup_btn_enabled));
                }
            });
        }
    }

    /**
     * Shows the no-connection dialog and returns false when offline. It is used only by the two
     * legal-page openers.
     */
    private boolean checkConnectivity() {
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            return false;
        }
        return true;
    }

    /**
     * Success handler of CreateAccountRequest in createAccount. It starts account initialisation;
     * the final navigation is done by the four-argument overload.
     */
    private void onAccountCreated(ViaBaseActivity baseActivity, View view, String paymentType, boolean skipCreditCard, CreateAccountResponse baseResponse) {
        processAccountCreation(baseActivity, baseResponse, view, paymentType, skipCreditCard);
    }

    protected void showProgress(boolean show) {
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Falls back to Unavailable when the launch intent has no entry-point extra.
     */
    private LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint getEntryPoint() {
        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint = LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Unavailable;
        Intent intent = getIntent();
        if (intent != null && intent.getExtras() != null && intent.getExtras().containsKey("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT")) {
            entryPoint = (LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint) getIntent().getSerializableExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT");
        }
        return entryPoint;
    }

    /**
     * The scroll is posted with a 150 ms delay rather than run at once. It scrolls to the given y
     * offset with x fixed at 0.
     */
    public void scrollToView(@NonNull final ScrollView scrollViewParent, final int top) {
        scrollViewParent.postDelayed(() -> scrollViewParent.smoothScrollTo(0, top), 150);
    }

    /**
     * When the phone field is visible, the details come from the Country tag and phoneNumberValue,
     * which only onSignUpClick sets. When initViews has set the phone field itself to GONE because
     * the sign-up config hides phone, the details come from the launch intent and are null if that
     * extra is absent. Only the field's visibility is checked, not its layout's.
     */
    protected PhoneDetails getPhoneDetails() {
        final PhoneDetails phoneDetails;
        if (phoneField.getVisibility() != View.GONE) {
            final Country countryTag = (Country) countryCodeText.getTag();
            phoneDetails = new PhoneDetails(countryTag.getIso(), phoneNumberValue, countryTag.getPhoneCode());
        } else {
            phoneDetails = (PhoneDetails) getIntent()
                    .getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
        }
        return phoneDetails;
    }

    /**
     * Empty only when the base class reports empty and first name, last name and email are all
     * empty. One typed character makes it false.
     */
    @Override
    protected boolean isFormEmpty() {
        return super.isFormEmpty()
                && TextUtils.isEmpty(getFieldText(firstNameField))
                && TextUtils.isEmpty(getFieldText(lastNameField))
                && TextUtils.isEmpty(getFieldText(emailField));
    }

    /**
     * The general terms links are shown only when there is no agreements list to accept, and also
     * while the view model has not been created.
     */
    public void updateTermsVisibility() {
        if (agreementsViewModel == null || !agreementsViewModel.hasAgreements()) {
            termsTalkBackLayout.setVisibility(View.VISIBLE);
        } else {
            termsTalkBackLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Every focus change refreshes the labels and hints. The scroll targets are layout offsets,
     * for example twice the bottom of the bottom sign-up layout for the phone field. First name
     * and the country flag have no case, so they only get the label update and the keyboard
     * handling.
     */
    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        updateLabelsVisibility();
        if (hasFocus) {
            switch (view.getId()) {
                case R.id.last_name:
                    scrollToView(scrollView, firstNameField.getBottom());
                    break;
                case R.id.cell_phone:
                    scrollToView(scrollView, (bottomSignUpLayout.getBottom() * 2));
                    break;
                case R.id.etEmail:
                    scrollToView(scrollView, passwordField.getBottom() * 2);
                    break;
                case R.id.etPassword:
                    scrollToView(scrollView, phoneLayout.getBottom() * 2);
                    break;
            }
            handleFocusKeyboard(view);
        }
    }


    /**
     * Request codes used by this screen: 1 for the payment screens and 376 for code entry, both of
     * which hide the progress; 2 for the country picker; and 50 for web verification, which
     * unregisters the result receiver. Every result is also passed to the base class afterwards.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                showProgress(false);
                break;
            case 2:
                // A picked country replaces the phone formatter through setCountryCode, and then
                // focus and the keyboard return to the phone field.
                if (resultCode == RESULT_OK) {
                    final Country selectedCountry = (Country) data.getSerializableExtra(
                            "result.selected.country.extra");
                    if (selectedCountry != null) {
                        setCountryCode(selectedCountry);
                        phoneField.requestFocus();
                        KeyboardUtils.showKeyboard(SignUpActivity.this);
                    }
                }
                break;
            case 50:
                WebVerificationActivity.unregisterResultReceiver(this, webVerificationReceiver);
                break;
            case 376:
                showProgress(false);
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Next turns its own clickability off before submitting, so further taps are ignored until an
     * outcome handler turns it back on.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar_button:
                nextButton.setClickable(false);
                onSignUpClick();
                break;
            case R.id.llCountryCode:
                final Intent intent = new Intent(SignUpActivity.this, CountrySearchActivity.class);
                intent.putExtra("original.country.extra", (Country) countryCodeText.getTag());
                launchActivityForResult(intent, 2);
                break;
            // The login case has no break and falls into default, which only breaks.
            case R.id.tvGoToLogin:
                AnalyticsTracker.getInstance().trackAnalyticsLog(new GoToLoginAnalyticsLog(getScreenSource()));
                LoginHelper.openLoginWithPassword(this, progressLayout,
                        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp);
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters. initViews binds views and builds inputFields and the agreements model.
        // setupListeners then sets the default country and focus. handleDeeplinks runs last, so a
        // deeplinked country and number replace the default.
        initViews(savedInstanceState);
        setupListeners();
        handleDeeplinks();

    }

    private void setupListeners() {
        countryFlag.setOnFocusChangeListener(this);
        firstNameField.setOnFocusChangeListener(this);
        lastNameField.setOnFocusChangeListener(this);
        emailField.setOnFocusChangeListener(this);
        phoneField.setOnFocusChangeListener(this);
        passwordField.setOnFocusChangeListener(this);

        nextButton.setOnClickListener(this);
        countryCodeLayout.setOnClickListener(this);

        termsOfUseButton.setOnClickListener(this::onTermsOfUseClick);
        termsOfUseButton.setPaintFlags(termsOfUseButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        privacyPolicyButton.setOnClickListener(this::onPrivacyPolicyClick);
        privacyPolicyButton.setPaintFlags(privacyPolicyButton.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        // An empty form fades the account info in, with name and email not focusable. A prefilled
        // form makes them focusable and focuses first name after 150 ms.
        if (isFormEmpty()) {
            fadeIn(accountInfoLayout);
            setFieldsFocusable(false, firstNameField, lastNameField, emailField);
        } else {
            setFieldsFocusable(true, firstNameField, lastNameField, emailField);
            requestFocusDelayed(firstNameField, 150);
        }

        // Picks the default country and attaches its phone formatter. A deeplink or the phone from
        // the intent may replace it in handleDeeplinks.
        setCountryCode(PhoneNumberHelper.getDefaultCountry(this));

        // Any edit to the email drops an earlier Yes to the suspicious-email dialog, so the
        // changed address is checked again.
        emailField.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                overrideSuspiciousEmail = false;
            }

        });
        passwordField.setTransformationMethod(new PasswordTransformationMethod());

        // The IME action on the phone field submits through onEditorAction instead of moving
        // focus.
        phoneField.setImeActionLabel(getString(R.string.next), EditorInfo.IME_ACTION_NEXT);
        phoneField.setOnEditorActionListener(this::onEditorAction);

        // Only when keyboardScroll is supported does a keyboard appearing replay the focus scroll
        // in onKeyboardVisibilityChanged.
        if (FeatureToggles.keyboardScroll.isSupported()) {
            KeyboardVisibilityObserver.observe(this, this::onKeyboardVisibilityChanged);
        }
    }

    /**
     * A profile deeplink takes priority over phone details in the intent. The deeplink extra is
     * removed after reading, so later reads of this intent don't find it. Fields are filled only
     * when the deeplink reports itself valid, and email and password are left alone in
     * passwordless mode, where those fields are disabled.
     */
    private void handleDeeplinks() {
        if (getIntent().hasExtra("profile_deeplink_extra")) {
            profileDeeplink = getIntent().getParcelableExtra("profile_deeplink_extra");
            getIntent().removeExtra("profile_deeplink_extra");
            if (profileDeeplink.isValid()) {
                firstNameField.setText(profileDeeplink.getFirstName());
                lastNameField.setText(profileDeeplink.getLastName());

                setPhoneNumber(profileDeeplink.getPhoneNumber(), profileDeeplink.getCountryCode());

                if (!FeatureToggles.signUpOptions.isPasswordlessSignUp()) {
                    emailField.setText(profileDeeplink.getEmail());
                    passwordField.setText(profileDeeplink.getPassword());
                }
                updateLabelsVisibility();
            }
        } else if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")) {
            // Phone details passed from the credit card screen prefill the number and select the
            // country by its ISO code.
            PhoneDetails phoneDetails = ObjectUtils.resolveOrElse(() -> getPhoneDetailsExtra(), null);
            setPhoneNumber(phoneDetails.getE164Format(), phoneDetails.getISOCountryCode());
        }
    }

    private PhoneDetails getPhoneDetailsExtra() {
        return (PhoneDetails) getIntent()
                .getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
    }

    /**
     * && binds tighter than ||, so this submits on an Enter key event with any action id, or on
     * IME_ACTION_NEXT even when event is null. Other actions return false and get the default
     * handling.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_NEXT) {
            onSignUpClick();
            return true;
        }
        return false;
    }


    /**
     * Binds the views and decides which fields are required, hidden or locked. That decision comes
     * from the sign-up configuration or, with an external login, from that login's integration
     * settings. It ends by adding the field watchers, so they observe the final inputFields list.
     */
    private void initViews(Bundle savedInstanceState) {
        accountInfoLayout = findViewById(R.id.llAccountInfo);
        progressLayout = findViewById(R.id.progress_layout);
        bottomSignUpLayout = findViewById(R.id.rlBottomSignUpView);

        subscribeEmailContainer = findViewById(R.id.llSubscribeEmailContainer);
        subscribeEmailCheckBox = findViewById(R.id.cbSubscribeEmail);

        goToLoginView = findViewById(R.id.tvGoToLogin);
        nextButton = findViewById(R.id.toolbar_button);
        nextButton.setText(getString((R.string.next)));
        // Next starts disabled; only the field watchers added at the end of initViews enable it.
        nextButton.setEnabled(false);
        countryFlag = findViewById(R.id.ivCountryCode);
        countryCodeText = findViewById(R.id.country_phone_code);
        countryCodeLayout = findViewById(R.id.llCountryCode);
        firstNameLayout = findViewById(R.id.llFirstName);
        firstNameField = findViewById(R.id.first_name);
        lastNameLayout = findViewById(R.id.llLastName);
        lastNameField = findViewById(R.id.last_name);
        emailLayout = findViewById(R.id.llEmail);
        emailField = findViewById(R.id.etEmail);


        phoneLayout = findViewById(R.id.llPhoneNumber);
        phoneField = findViewById(R.id.cell_phone);

        // None of these is attached yet; setCountryCode picks one.
        usPhoneWatcher = new UsPhoneFormatWatcher(phoneField);
        ilPhoneWatcher = new PhoneTextWatcher(phoneField);
        defaultPhoneWatcher = new PhoneNumberFormattingTextWatcher();
        passwordLayout = findViewById(R.id.llPassword);
        passwordInputLayout = findViewById(R.id.ctilPassword);
        passwordField = findViewById(R.id.etPassword);
        passwordField.addTextChangedListener(passwordWatcher);

        firstNameLabel = findViewById(R.id.tvLabelFirstName);
        lastNameLabel = findViewById(R.id.tvLabelLastName);
        phoneLabel = findViewById(R.id.tvLabelPhoneNumber);

        phoneLabel.setVisibility(View.INVISIBLE);

        emailLabel = findViewById(R.id.tvLabelEmail);
        passwordLabel = findViewById(R.id.tvLabelPassword);
        scrollView = findViewById(R.id.sign_up_form);

        termsTalkBackLayout = findViewById(R.id.llTermsTalkBack);
        termsOfUseButton = findViewById(R.id.btnTermsOfUse);
        privacyPolicyButton = findViewById(R.id.btnPrivacyPolicy);

        agreementsList = findViewById(R.id.rvAgreements);

        updateLabelsVisibility();
        setupAgreements();

        // The checkbox may use the opt-out wording, in which case a checked box means no
        // subscription; shouldSubscribeEmail resolves that.
        if (FeatureToggles.signUpOptions.isSubscribeEmailEnabled()) {
            subscribeEmailContainer.setVisibility(View.VISIBLE);
            subscribeEmailCheckBox.setChecked(FeatureToggles.signUpOptions.isSubscribeEmailChecked());
            subscribeEmailCheckBox.setText(FeatureToggles.signUpOptions.isSubscribeEmailOptedOut() ? R.string.signup_do_not_subscribe_email : R.string.signup_subscribe_email);
        } else {
            subscribeEmailContainer.setVisibility(View.GONE);
        }

        // The go-to-login link is hidden when forgot-password tracking is on, an external login is
        // in progress or sign-up is OTP-based, unless login by username is enabled. For example,
        // OTP sign-up with username login on still shows the link. Each config read goes through
        // resolveOrElse with FALSE as the fallback.
        if ((ObjectUtils.resolveOrElse(() -> ForgotPasswordTracker.getInstance().isEnabled(), Boolean.FALSE)
                || getIntent().hasExtra("external_login_details_extra")
                || ObjectUtils.resolveOrElse(() -> isOtpSignUp(), Boolean.FALSE))
                && !ObjectUtils.resolveOrElse(() -> isLoginByUsernameEnabled(), Boolean.FALSE)
        ) {
            goToLoginView.setVisibility(View.GONE);
        } else {
            goToLoginView.setVisibility(View.VISIBLE);
            goToLoginView.setOnClickListener(this);
        }
        updatePasswordHint();
        List<HiddenAccountFields> hiddenAccountFields = ObjectUtils.resolveOrElse(() -> getHiddenAccountFieldsConfig(), null);
        // With a hidden-fields config and no external login, all five fields start as required
        // (names and phone only for passwordless sign-up) and each hidden key removes one. Phone
        // and password also hide their EditText itself.
        if (hiddenAccountFields != null && !getIntent().hasExtra("external_login_details_extra")) {
            // A mutable copy, because hidden keys remove entries below; the else branch's list is
            // unmodifiable and never changed. In passwordless mode email and password aren't in
            // the list, so their keys remove nothing. For example, passwordless with hidden
            // ["phone"] leaves [first name, last name], and the full set with hidden ["email",
            // "password"] leaves [first name, last name, phone].
            inputFields = new ArrayList<>(Arrays.asList(FeatureToggles.signUpOptions.isPasswordlessSignUp() ?
                    new CustomEditText[]{firstNameField, lastNameField, phoneField} :
                    new CustomEditText[]{firstNameField, lastNameField, phoneField, emailField, passwordField}));

            for (HiddenAccountFields hiddenAccountField : hiddenAccountFields) {
                // Null keys and unrecognised keys are skipped.
                if (hiddenAccountField.getKey() != null) {
                    switch (hiddenAccountField.getKey()) {
                        case "first_name":
                            inputFields.remove(firstNameField);
                            break;
                        case "last_name":
                            inputFields.remove(lastNameField);
                            break;
                        case "phone":
                            phoneField.setVisibility(View.GONE);
                            inputFields.remove(phoneField);
                            break;
                        case "email":
                            inputFields.remove(emailField);
                            break;
                        case "password":
                            passwordField.setVisibility(View.GONE);
                            inputFields.remove(passwordField);
                            break;
                        default:
                            break;
                    }
                }
            }
        } else {
            inputFields = Collections.unmodifiableList(FeatureToggles.signUpOptions.isPasswordlessSignUp() ?
                    Arrays.asList(firstNameField, lastNameField, phoneField) :
                    Arrays.asList(firstNameField, lastNameField, phoneField, emailField, passwordField));
        }
        // With an external login, the integration named by the login's account service supplies
        // the locked fields, which get their explanation text, and the hidden layouts. Nothing is
        // applied unless the configuration, a non-empty integration map and an entry for that name
        // all exist. Otherwise the sign-up configuration's hidden keys hide whole layouts, on top
        // of the required-list changes made above.
        if (getIntent().hasExtra("external_login_details_extra")) {
            GetRiderConfigurationResponse riderConfigurationResponse = ViaRiderApplication.getInstance().getConfigurationRepository().getConfigurationResponse();
            if (null != riderConfigurationResponse) {
                Map<String, Integration> integrations = riderConfigurationResponse.getIntegrations();
                if (null != integrations && integrations.size() > 0) {
                    ExternalLoginDetails accountServiceDetails = (ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra");
                    String accountServiceName = accountServiceDetails.getAccountServiceName();
                    if (integrations.containsKey(accountServiceName)) {
                        Integration integration = integrations.get(accountServiceName);
                        if (null != integration) {
                            List<DisabledAccountFields> disabledAccountFields = integration.getDisabledAccountFields();
                            if (!ListUtils.isEmpty(disabledAccountFields)) {
                                applyDisabledAccountFields(disabledAccountFields);
                            }
                            List<HiddenAccountFields> currentHiddenAccountFields = integration.getHiddenAccountFields();
                            applyHiddenAccountFields(currentHiddenAccountFields);
                        }
                    }
                }
            }
        } else {
            if (ObjectUtils.resolveOrElse(() -> hasHiddenAccountFields(), Boolean.FALSE)) {
                List<HiddenAccountFields> currentHiddenAccountFields = RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getHiddenAccountFields();
                applyHiddenAccountFields(currentHiddenAccountFields);
            }
        }
        updateTermsVisibility();

        // Runs after the form is configured; the override below binds the default logo first.
        initBaseViews(savedInstanceState);

        // Initial spoken description for the disabled Next, naming the first-name hint that
        // updateLabelsVisibility set.
        nextButton.setContentDescription(String.format(getString(R.string.talkback_signup_btn_disabled), firstNameField.getHint().toString()));
        addFieldWatchers();
        // Sign-up start is logged with the deeplink flag, the screen source and the entry point
        // from the launch intent.
        AnalyticsTracker.getInstance()
                .trackAnalyticsLog(new SignUpStartAnalyticsLog(profileDeeplink != null, getScreenSource(), getEntryPoint()));
        updatePasswordFieldState();
        // An optional message passed by the launching screen is shown as an error dialog over the
        // form.
        String missingDetailsMessage = (String) getIntent().getSerializableExtra("missing_details_message");
        if (!TextUtils.isEmpty(missingDetailsMessage)) {
            DialogUtils.showErrorMessage(this, missingDetailsMessage);
        }
    }

    /**
     * Each known key gets its explanation text through setFieldExplanation. A locked phone also
     * disables the country picker, and a locked password loses its visibility toggle. Null and
     * unknown keys are skipped.
     */
    private void applyDisabledAccountFields(List<DisabledAccountFields> disabledAccountFields) {
        for (DisabledAccountFields disabledAccountField : disabledAccountFields) {
            if (disabledAccountField.getKey() != null) {
                switch (disabledAccountField.getKey()) {
                    case "first_name":
                        setFieldExplanation(firstNameField, disabledAccountField.getExplanationText());
                        break;
                    case "last_name":
                        setFieldExplanation(lastNameField, disabledAccountField.getExplanationText());
                        break;
                    case "phone":
                        setFieldExplanation(phoneField, disabledAccountField.getExplanationText());
                        countryCodeLayout.setEnabled(false);
                        break;
                    case "email":
                        setFieldExplanation(emailField, disabledAccountField.getExplanationText());
                        break;
                    case "password":
                        setFieldExplanation(passwordField, disabledAccountField.getExplanationText());
                        passwordInputLayout.setPasswordVisibilityToggleEnabled(false);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Hides the whole layout of each named field, label included. An empty list returns at once,
     * and unknown or null keys are skipped. These calls hide layouts only and do not change
     * inputFields.
     */
    private void applyHiddenAccountFields(List<HiddenAccountFields> hiddenAccountFields) {
        if (ListUtils.isEmpty(hiddenAccountFields)) {
            return;
        }
        for (HiddenAccountFields hiddenAccountField : hiddenAccountFields) {
            if (hiddenAccountField.getKey() != null) {
                switch (hiddenAccountField.getKey()) {
                    case "first_name":
                        firstNameLayout.setVisibility(View.GONE);
                        break;
                    case "last_name":
                        lastNameLayout.setVisibility(View.GONE);
                        break;
                    case "phone":
                        phoneLayout.setVisibility(View.GONE);
                        break;
                    case "email":
                        emailLayout.setVisibility(View.GONE);
                        break;
                    case "password":
                        passwordLayout.setVisibility(View.GONE);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * With a screen reader on, the hint is cleared; otherwise passwordless mode shows the inactive
     * hint. onResume calls this again, so the reader's state is re-read each time the screen
     * returns.
     */
    public void updatePasswordHint() {
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            passwordField.setHint("");
        } else {
            passwordField.setHint(FeatureToggles.signUpOptions.isPasswordlessSignUp() ? R.string.hint_password_inactive : R.string.password_hint);
        }
    }

    /**
     * Passing isPasswordless to setFieldDisabled locks the email and password fields and their
     * labels in passwordless mode. The hints set here override those set by
     * updatePasswordHint and updateLabelsVisibility.
     */
    private void updatePasswordFieldState() {
        boolean isPasswordless = FeatureToggles.signUpOptions.isPasswordlessSignUp();
        passwordInputLayout.setPasswordVisibilityToggleEnabled(!isPasswordless);
        emailField.setHint(isPasswordless ? R.string.hint_email_inactive : R.string.prompt_email);
        passwordField.setHint(isPasswordless ? R.string.hint_password_inactive : R.string.password_hint);
        setFieldDisabled(emailLabel, isPasswordless, false);
        setFieldDisabled(emailField, isPasswordless, true);
        setFieldDisabled(passwordLabel, isPasswordless, false);
        setFieldDisabled(passwordField, isPasswordless, true);
    }

    /**
     * Collects the extras that the payment and code-entry screens receive. The selected image
     * falls back to the default photo. Commuter-benefit bins are added only when the list is
     * non-empty, the subscribe flag only when that feature is on, and the IDM flag always,
     * defaulting to false. RiderInfo and the billing type go under the code-entry screen's keys.
     */
    private Bundle buildSignUpBundle(final CheckNewAccountValidResponse validResponse,
                                     final GetCommuterBenefitsResponse commuterBenefitsResponse) {

        final Bundle bundle = new Bundle();
        String selectedImage = getIntent().getStringExtra("selected_image");

        if (TextUtils.isEmpty(selectedImage)) {
            selectedImage = ImageFileUtils.getDefaultImage(this, defaultUserPhoto);
        }

        bundle.putString("selected_image", selectedImage);

        bundle.putParcelable("via.rider.activities.CreditCardActivity.ACCOUNT_INFO", buildAccountInfoParcel(validResponse));

        if (overrideSuspiciousEmail != null) {
            bundle.putBoolean("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL", overrideSuspiciousEmail);
        }
        if (commuterBenefitsResponse != null && commuterBenefitsResponse.getCBBins() != null && !commuterBenefitsResponse.getCBBins().isEmpty()) {
            bundle.putStringArrayList("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS", (ArrayList) commuterBenefitsResponse.getCBBins());
        }

        if ((getIntent() != null) && (getIntent().hasExtra("proposal_deeplink_extra"))) {
            bundle.putParcelable("proposal_deeplink_extra", (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }

        if (profileDeeplink != null && !TextUtils.isEmpty(profileDeeplink.getPromoCode())) {
            bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE", profileDeeplink.getPromoCode());
        }
        bundle.putSerializable("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", getPhoneDetails());
        if (FeatureToggles.signUpOptions.isSubscribeEmailEnabled()) {
            bundle.putBoolean("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL", shouldSubscribeEmail());
        }

        if (getIntent().hasExtra("external_login_details_extra")) {
            bundle.putSerializable("external_login_details_extra",
                    getIntent().getSerializableExtra("external_login_details_extra"));
        }
        bundle.putBoolean("is_idm_login_extra",
                getIntent().getBooleanExtra("is_idm_login_extra", false));

        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT",
                buildRiderInfo(validResponse));
        bundle.putSerializable("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE",
                validResponse.getBillingType());
        bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT",
                validResponse.getAboveCreditCardText());
        bundle.putString("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT",
                validResponse.getBelowCreditCardText());

        return bundle;
    }

    /**
     * Packs the submit-time values together with the response's card texts, processor key and
     * billing type. buildRiderInfo reads names, contact and password back from it.
     */
    protected AccountInfoParcel buildAccountInfoParcel(final CheckNewAccountValidResponse validResponse) {
        return new AccountInfoParcel(
                firstNameValue, lastNameValue, emailValue, phoneNumberValue, passwordValue,
                validResponse.getAboveCreditCardText(), validResponse.getBelowCreditCardText(),
                validResponse.getBraintreePublicKey(), validResponse.getBillingType());
    }

    private Boolean isWebPaymentProcessor() {
        return getConfigurationRepository().getAppConfigurationMap().isWebPaymentProcessor();
    }

    /**
     * A field's label shows when the field has text or focus; otherwise the label is INVISIBLE and
     * keeps its space. The hint is blanked while the field is focused. For example, an empty,
     * unfocused email field shows no label and the email hint, which is the inactive hint in
     * passwordless mode.
     */
    private void updateLabelsVisibility() {
        firstNameLabel.setVisibility((firstNameField.getText().length() > 0 || firstNameField.hasFocus())
                ? View.VISIBLE : View.INVISIBLE);
        lastNameLabel.setVisibility((lastNameField.getText().length() > 0 || lastNameField.hasFocus())
                ? View.VISIBLE : View.INVISIBLE);
        phoneLabel.setVisibility((phoneField.getText().length() > 0 || phoneField.hasFocus())
                ? View.VISIBLE : View.INVISIBLE);
        emailLabel.setVisibility((emailField.getText().length() > 0 || emailField.hasFocus())
                ? View.VISIBLE : View.INVISIBLE);
        passwordLabel.setVisibility((passwordField.getText().length() > 0 || passwordField.hasFocus())
                ? View.VISIBLE : View.INVISIBLE);

        firstNameField.setHint(firstNameField.hasFocus() ? "" : getString(R.string.prompt_first_name));
        lastNameField.setHint(lastNameField.hasFocus() ? "" : getString(R.string.prompt_last_name));
        phoneField.setHint(phoneField.hasFocus() ? "" : getString(R.string.profile_phone_number));
        emailField.setHint(emailField.hasFocus() ? "" :
                getString(FeatureToggles.signUpOptions.isPasswordlessSignUp() ? R.string.hint_email_inactive : R.string.prompt_email));
        passwordField.setHint(passwordField.hasFocus() ? "" :
                getString(FeatureToggles.signUpOptions.isPasswordlessSignUp() ? R.string.hint_password_inactive : R.string.password_hint));
    }

    /**
     * Reached once SignupViewModel has loaded the account. validateSession then leads to the
     * overload that opens the home screen.
     */
    private void onAccountInfoResponse(ViaBaseActivity baseActivity, CreateAccountResponse baseResponse, View view, GetAccountResponse getAccountResponse) {
        validateSession(hasSession -> onAccountCreated(baseActivity, baseResponse, view, hasSession), null);
    }

    /**
     * The payment type is non-null only on the web-payment path, which also logs billing success
     * with it; the direct path from onAccountLocation logs the impression alone. The view model is
     * scoped to baseActivity, which may be the payment screen. It gets that activity's
     * repositories and its intent with the chosen image before loading the account.
     */
    private void processAccountCreation(ViaBaseActivity baseActivity, CreateAccountResponse baseResponse, View view, String paymentType, boolean skipCreditCard) {

        if (paymentType != null) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpImpressionAnalyticsLog(
                    paymentType,
                    getScreenSource(),
                    LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp
            ));
            AnalyticsTracker.getInstance().trackAnalyticsLog(new BillingSuccessAnalyticsLog(
                    skipCreditCard,
                    false,
                    "Success",
                    "onSuccess",
                    "",
                    "",
                    "",
                    "Billing",
                    AccessFromScreenEnum.SignUp,
                    paymentType,
                    true,
                    false,
                    "null"));
        } else {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpImpressionAnalyticsLog(
                    getScreenSource(),
                    LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.SignUp
            ));
        }
        SignupViewModel viewModel = new ViewModelProvider(baseActivity).get(SignupViewModel.class);
        viewModel.initializeAccount(this, baseResponse, baseActivity.credentialsRepository,
                baseActivity.userHelpInfoRepository, baseActivity.loginEmailRepository,
                buildIntentWithImage(baseActivity), ViaLogger.getLogger(baseActivity.getClass()), baseActivity.userPhotoRepository);
        viewModel.loadAccount(getWhoAmI(), getTenantId(), getClientDetails(), logger, response -> onAccountInfoResponse(baseActivity, baseResponse, view, response));
    }

    private Boolean isLoginByUsernameEnabled() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().isEnableLoginByUsername();
    }

    /**
     * Adds the selected image, or the default photo when none was passed, to baseActivity's own
     * intent, and returns that same intent.
     */
    private Intent buildIntentWithImage(final Activity baseActivity) {
        Intent intent = baseActivity.getIntent();
        Bundle bundle = new Bundle();
        String selectedImage = baseActivity.getIntent().getStringExtra("selected_image");

        if (TextUtils.isEmpty(selectedImage)) {
            selectedImage = ImageFileUtils.getDefaultImage(this, defaultUserPhoto);
        }

        bundle.putString("selected_image", selectedImage);
        intent.putExtras(bundle);

        return intent;
    }

    /**
     * Starts the home activity chosen by FeatureFlagManager on a new, cleared task, so the sign-up
     * screens leave the back stack. Text extras are added only when non-empty and the announcement
     * only when present, while AFTER_SIGNUP is always set. The launch waits for a location, which
     * is added together with the session start time.
     */
    private void openMapActivity(final ViaBaseActivity baseActivity, final String welcomeMessage,
                                 final String wavMessage, final String wavWebUrl, final String wavAppPackage,
                                 final Announcement emailVerificationAnnouncement, final View view) {
        final Intent intent = new Intent(SignUpActivity.this, FeatureFlagManager.getInstance(SignUpActivity.this).getHomeActivityClass());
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
        LocationProvider.getInstance().requestLocation(new LocationProvider.LocationCallback() {
            @Override
            public void onLocation(Location location) {
                LocationUtils.addLocationExtras(intent, location, ViaBaseActivity.getSessionStartTime());
                baseActivity.startActivityWithFlags(intent, true);
            }
        });
    }

    /**
     * The WAV message uses getMessageForWav and falls back to getWavMessage when the former is
     * empty. For example, an empty first value and "X" in the second sends "X". Next is then made
     * clickable again.
     */
    private void onAccountCreated(ViaBaseActivity baseActivity, CreateAccountResponse baseResponse, View view, boolean hasSession) {
        openMapActivity(baseActivity, baseResponse.getMessage(), TextUtils.isEmpty(baseResponse.getMessageForWav()) ? baseResponse.getWavMessage() : baseResponse.getMessageForWav(), baseResponse.getWebLink(), baseResponse.getAppLink(), baseResponse.getEmailVerificationAnnouncement(), view);
        if (nextButton != null) {
            nextButton.setClickable(true);
        }
    }

    /**
     * Uses baseActivity's client details and tenant, so on the web-payment path these come from
     * the payment screen that reported the selection. Success continues in the five-argument
     * onAccountCreated and failure in onCreateAccountError, both with the same baseActivity and
     * view.
     */
    private void createAccount(ViaBaseActivity baseActivity, RiderInfo riderInfo, LatLng latLng, View view, String paymentType, boolean skipCreditCard) {

        new CreateAccountRequest(riderInfo, baseActivity.getClientDetails(), baseActivity.getTenantId(), latLng,
                response -> onAccountCreated(baseActivity, view, paymentType, skipCreditCard, response),
                error -> onCreateAccountError(baseActivity, view, error),
                getLoginEntryPoint()
        ).setFailureInvestigation(new RequestFailureInvestigation(getClass(), "onAccountAvailable")).send();
    }

    /**
     * Request code 376 makes onActivityResult hide the progress on return. Both callers here pass
     * false for triggered_by_rider.
     */
    private void openEnterVerificationCode(Bundle bundle, boolean reSendSMS) {
        final Intent intent = new Intent(SignUpActivity.this, EnterVerificationCodeActivity.class);
        intent.putExtras(bundle);
        intent.putExtra("triggered_by_rider", reSendSMS);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.CREATE_PROFILE);
        launchActivityForResult(intent, 376);
    }

    /**
     * equals is called on the configured sign-up type, and callers wrap this method and
     * isOtpSignUpFlow in resolveOrElse with FALSE as the fallback. This one decides the login
     * link; the other sets the submit analytics label.
     */
    private Boolean isOtpSignUp() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }

    private Boolean isOtpSignUpFlow() {
        return RiderConfigurationRepository.getInstance(this).getSignUpConfigurations().getSignUpType().equals("otp");
    }

    /**
     * Returns null when the feature is off, and ContactDetails then carries null. Otherwise the
     * box's meaning flips with the opt-out wording: plain wording gives true when checked and
     * false when unchecked, and opt-out wording gives false when checked and true when unchecked.
     */
    private Boolean shouldSubscribeEmail() {
        if (FeatureToggles.signUpOptions.isSubscribeEmailEnabled()) {
            return FeatureToggles.signUpOptions.isSubscribeEmailOptedOut() != subscribeEmailCheckBox.isChecked();
        } else {
            return null;
        }
    }

    /**
     * The message template is filled with the submitted names, phone and email, plus the app
     * version, device model and tenant. The progress callback hides the keyboard and shows the
     * progress on start, and hides the progress on finish. The dialog's other button does nothing.
     */
    private void showPhoneVerificationError(APIError error) {
        DialogUtils.showPhoneVerificationErrorDialog(this, getString(
                R.string.verify_phone_email_signup,
                firstNameValue,
                lastNameValue,
                phoneNumberValue,
                emailValue,
                DeviceInfoUtils.getAppVersion(this),
                DeviceInfoUtils.getDeviceModel(this),
                getTenantId()),
                (PhoneVerificationGeneralError) error,
                new ProgressCallback() {
                    @Override
                    public void onFinish() {
                        showProgress(false);
                    }

                    @Override
                    public void onStart() {
                        KeyboardUtils.hideKeyboard(SignUpActivity.this);
                        showProgress(true);
                    }
                },
                (dialog, which) -> {
                }
        );
    }

    @Nullable
    private ExternalLoginDetails getExternalLoginDetails() {
        return (ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra");
    }

    /**
     * Throws when the phone-details extra is missing. onSignUpClick calls it through resolveOrElse
     * with an empty-string fallback when the phone field is hidden.
     */
    private String getPhoneE164() {
        return ((PhoneDetails) getIntent()
                .getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")).getE164Format();
    }

    /**
     * Only a successful response logs the request and opens code entry. Otherwise nothing follows
     * beyond the debug log.
     */
    private void handleSMSVerficationResponse(Bundle bundle, VerificationResponse verificationResponse) {
        logger.debug("SMSVerification: response received");
        if (verificationResponse.isSuccess()) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new VerificationRequestLog(
                    false,
                    VerificationType.SMS,
                    PhoneVerificationFlow.CREATE_PROFILE,
                    getScreenSource()));
            openEnterVerificationCode(bundle, false);
        }
    }

    /**
     * Hides the view passed down from createAccount, which is the progress overlay on the direct
     * path. Rethrowing and catching APIError sends every error into one branch that logs it, shows
     * the error dialog on baseActivity and restores Next.
     */
    private void handleCreateAccountError(ViaBaseActivity baseActivity, APIError e, View view) {
        AnalyticsLogger.logCustomProperty("Sign up failed", "error", e.getMessage());
        view.setVisibility(View.GONE);
        try {
            throw e;
        } catch (APIError error) {
            logger.error("CreditCardActivity.OnCreateAccountError APIError: " + error.getClass().toString() + ": " + error.getMessage());
            baseActivity.showErrorDialog(e, null);
            if (nextButton != null) {
                nextButton.setClickable(true);
            }
        }
    }

    private void onCreateAccountError(ViaBaseActivity baseActivity, View view, APIError e) {
        handleCreateAccountError(baseActivity, e, view);
    }

    private void onNoNetworkDismiss(DialogInterface d, int which) {
        nextButton.setClickable(true);
    }

    private void onPrivacyPolicyClick(View v) {
        openPrivacyPolicy();
    }

    private void onTermsOfUseClick(View view) {
        openTermsOfUse();
    }

    private void onGenericErrorDismiss(DialogInterface d, int which) {
        nextButton.setClickable(true);
    }

    private void onWebVerificationError(APIError e) {
        showProgress(false);
        showErrorDialog(e, (dialog, which) -> onGenericErrorDismiss(dialog, which));
    }

    /**
     * When the keyboard appears, focus handling is replayed for whichever required field has
     * focus, so its scroll offset is recomputed with the keyboard shown. Fields outside
     * inputFields are skipped.
     */
    private boolean onKeyboardVisibilityChanged(boolean isKeyboardShowing, int keyboardHeight) {
        if (isKeyboardShowing) {
            for (EditText editText : inputFields) {
                if (editText.hasFocus()) {
                    onFocusChange(editText, true);
                }
            }
        }
        return false;
    }

    /**
     * Binds the default logo before the base setup runs. setLogoVisible returns early while the
     * default logo or logoImage is still null.
     */
    @Override
    protected void initBaseViews(Bundle savedInstanceState) {
        defaultLogo = findViewById(R.id.ivDefaultLogo);

        defaultLogo.setOnClickListener(logoClickListener);
        super.initBaseViews(savedInstanceState);
    }

    /**
     * Shows exactly one of the two logos: the configured logoImage when isLogoVisible is true,
     * otherwise the default logo.
     */
    @Override
    protected void setLogoVisible(boolean isLogoVisible) {
        super.setLogoVisible(isLogoVisible);
        if (defaultLogo == null || logoImage == null) {
            return;
        }

        defaultLogo.setVisibility(isLogoVisible ? View.GONE : View.VISIBLE);
        logoImage.setVisibility(isLogoVisible ? View.VISIBLE : View.GONE);
    }

    private void onAddPaymentError(final APIError error) {
        showProgress(false);
        showErrorDialog(error, null);
        logger.error(SignUpActivity.class.getSimpleName() + " addPayment.OnError", error);
    }

    /**
     * Applies only to email and the name fields while the form is empty. A view that isn't an
     * EditText, or one that already shows the keyboard on focus, returns early; otherwise the
     * keyboard is requested explicitly.
     */
    private void handleFocusKeyboard(@NonNull final View v) {
        final int id = v.getId();
        if ((id == R.id.etEmail || id == R.id.first_name || id == R.id.last_name) && isFormEmpty()) {
            if (!(v instanceof EditText) || ((EditText) v).getShowSoftInputOnFocus()) {
                return;
            }
            showSoftKeyboard();
        }
    }

    /**
     * With billing, commuter benefits are fetched when online, and every outcome, including being
     * offline, continues in continueAfterBenefits. With billing NONE, being offline stops at a
     * no-connection dialog whose dismissal restores Next. Otherwise the phone is verified if
     * needed, or the account is created straight away once a location is known.
     */
    protected void handleBillingResponse(CheckNewAccountValidResponse validResponse) {
        if (!BillingType.NONE.equals(validResponse.getBillingType())) {
            if (ConnectivityUtils.isConnected(this)) {
                new GetCommuterBenefitsRequest(
                        null,
                        getTenantId(),
                        getClientDetails(),
                        response -> onBillingBenefitsLoaded(validResponse, response),
                        error -> onBenefitsError(validResponse, error)
                ).send();
            } else {
                continueAfterBenefits(validResponse, null);
            }
        } else {
            if (!ConnectivityUtils.isConnected(this)) {
                DialogUtils.showNoConnectionDialog(this, (dialog, which) -> onNoNetworkDismiss(dialog, which));
                //show a no Connection Error
                return;
            }

            if (validResponse.isShouldVerifyPhone() && !ViaRiderApplication.getInstance().getVerifiedPhoneStore().isVerified(getPhoneDetails().getE164Format())) {
                startPhoneVerification(buildSignUpBundle(validResponse, null));
            } else {
                // Next stays off and the progress up until the create-account outcome.
                nextButton.setClickable(false);
                showProgress(true);
                LocationProvider.getInstance().requestLocation(new LocationProvider.LocationCallback() {
                    @Override
                    public void onLocation(Location location) {
                        onAccountLocation(validResponse, location);
                    }

                });
            }
        }
    }

    /**
     * Reads names, contact and password back through AccountInfoParcel, so they match the
     * submit-time values. The external login details may be null, and the accepted agreements come
     * from the view model.
     */
    private RiderInfo buildRiderInfo(final CheckNewAccountValidResponse validResponse) {
        final AccountInfoParcel accountInfo = buildAccountInfoParcel(validResponse);

        return new RiderInfo(
                new PersonName(accountInfo.getFirstName(), accountInfo.getLastName(),null),
                buildContactDetails(accountInfo.getEmail(), accountInfo.getCellPhone(), getPhoneDetails()),
                accountInfo.getPassword(),
                null,
                null,
                null,
                null,
                getExternalLoginDetails(),
                agreementsViewModel.getAcceptedAgreements());
    }


    /**
     * Direct path: this activity is the base activity, and the progress overlay is the view hidden
     * on error. The null payment type makes processAccountCreation log the impression without
     * billing success.
     */
    private void onAccountLocation(CheckNewAccountValidResponse validResponse, Location location) {
        createAccount(SignUpActivity.this,
                buildRiderInfo(validResponse), LocationUtils.toLatLng(location), progressLayout, null, false);
    }

    /**
     * Passing true disables the view, and false enables it. For example,
     * setFieldDisabled(emailField, true, true) leaves the field disabled, unclickable and
     * unfocusable. Clickability is changed only when clickable is true.
     */
    private void setFieldDisabled(View view, boolean disabled, boolean clickable) {
        view.setEnabled(!disabled);
        if (clickable) {
            view.setClickable(!disabled);
        }
        view.setFocusable(!disabled);
        view.setFocusableInTouchMode(!disabled);
    }

    /**
     * Fills the phone field and selects the matching country.
     *
     * @param phoneNumber Phone number, with or without a leading "+"
     * @param countryCode Country code for Phone number
     */
    private void setPhoneNumber(@Nullable final String phoneNumber, @Nullable final String countryCode) {
        logger.debug("setPhoneNumber phoneNumber: " + phoneNumber + ";countryCode: " + countryCode);
        if (!TextUtils.isEmpty(phoneNumber)) {
            // For example, "15551234567" becomes "+15551234567"; only this normalised form is
            // parsed.
            final String normalizedNumber = phoneNumber.startsWith("+") ? phoneNumber : "+" + phoneNumber;
            logger.debug("setPhoneNumber normalizedNumber: " + normalizedNumber);

            String extractedCountryCode = "";
            try {
                // Parsing with a null region needs the leading "+", and a number starting "+44"
                // gives "+44". Any parse failure is swallowed and leaves the code empty.
                extractedCountryCode = "+" + PhoneNumberUtil.getInstance().parse(normalizedNumber, null).getCountryCode();
            } catch (Exception e) {
            }

            // An explicit country code takes priority over the dial code taken from the number.
            final Country country = TextUtils.isEmpty(countryCode) ? PhoneNumberHelper.getCountryForDialCode(this, extractedCountryCode) : PhoneNumberHelper.getCountryForCode(this, countryCode);
            setCountryCode(country);

            phoneField.getEditableText().clear();
            // The raw number, not the normalised one, is appended one character at a time, so the
            // attached formatter sees each insertion.
            for (final char c : phoneNumber.toCharArray()) {
                phoneField.getEditableText().append(c);
            }
        } else if (!TextUtils.isEmpty(countryCode)) {
            // With no number, only a given country is applied.
            setCountryCode(PhoneNumberHelper.getCountryForCode(this, countryCode));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-applies the terms visibility and the password hint, which reads the screen reader
        // state on each call.
        updateTermsVisibility();
        updatePasswordHint();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onCredentialRetrieved(@Nullable Credential credential) {
        // Credential fields fill first name, last name and email, using the credential id as the
        // email, and only when the value is non-empty. Focus then goes to password if it is empty,
        // or else to phone if that is empty, after 150 ms. With no credential, name and email
        // become focusable and first name is focused.
        if (credential != null) {
            if (!TextUtils.isEmpty(credential.getGivenName())) {
                firstNameField.setText(credential.getGivenName());
            }
            if (!TextUtils.isEmpty(credential.getFamilyName())) {
                lastNameField.setText(credential.getFamilyName());
            }
            if (!TextUtils.isEmpty(credential.getId())) {
                emailField.setText(credential.getId());
            }

            if (TextUtils.isEmpty(getFieldText(passwordField))) {
                requestFocusDelayed(passwordField, 150);
            } else if (TextUtils.isEmpty(getFieldText(phoneField))) {
                requestFocusDelayed(phoneField, 150);
            }

            updateLabelsVisibility();
        } else {
            setFieldsFocusable(true, firstNameField, lastNameField, emailField);
            requestFocusDelayed(firstNameField, 150);
        }
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);
        logger.debug("onConnectionFailed()");
        // Tries the connection result's resolution with request code 9000. onActivityResult has no
        // case for that code, so only the base class handles its result.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        } else {
            logger.debug("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }
    }

    /**
     * Replaces the phone field's filters with a single 20-character limit, then swaps the
     * formatter. All three formatters are removed before one is added, so repeated calls never
     * stack them. The choice goes by flag resource: us_flag gets the US formatter, il_flag gets
     * PhoneTextWatcher, and anything else gets the platform formatter. The Country is kept as the
     * code text's tag for getPhoneDetails, the SMS request and the country picker.
     */
    private void setCountryCode(final Country country) {
        logger.debug("setCountryCode getPhoneCode: " + country.getPhoneCode());
        final InputFilter[] FilterArray = new InputFilter[1];
        FilterArray[0] = new InputFilter.LengthFilter(20);
        phoneField.setFilters(FilterArray);
        phoneField.removeTextChangedListener(usPhoneWatcher);
        phoneField.removeTextChangedListener(ilPhoneWatcher);
        phoneField.removeTextChangedListener(defaultPhoneWatcher);

        if (country.getFlagResId() == R.mipmap.us_flag) {
            phoneField.addTextChangedListener(usPhoneWatcher);
        } else if (country.getFlagResId() == R.mipmap.il_flag) {
            phoneField.addTextChangedListener(ilPhoneWatcher);
        } else {
            phoneField.addTextChangedListener(defaultPhoneWatcher);
        }
        countryCodeText.setText(country.getPhoneCode());
        countryCodeText.setTag(country);
        countryFlag.setImageResource(country.getFlagResId());
    }

    /**
     * Combines the given contact values with the subscribe choice, which is null when that feature
     * is off, and the current suspicious-email override.
     */
    private ContactDetails buildContactDetails(String email, String phone, PhoneDetails phoneDetails) {
        return new ContactDetails(email, phone, phoneDetails, shouldSubscribeEmail(), overrideSuspiciousEmail);
    }

    @Override
    protected String getAnalyticsName() {
        return "signup";
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected int getNavigationDescriptionRes() {
        // A screen opened from login describes the back arrow as returning to login; any other
        // launch uses the sign-up variant.
        if (getIntent() != null) {
            return getIntent().getBooleanExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false)
                    ? R.string.talkback_back_to_login : R.string.talkback_back_to_login_signup;
        } else {
            return R.string.talkback_back_to_login_signup;
        }
    }

    public void onSignUpClick() {
        // The checks run in order: connectivity, then required agreements, then the submit is
        // logged and the form captured. The offline and missing-agreement exits leave Next
        // non-clickable until their dialog is answered.
        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            nextButton.setClickable(true);
                        }
                    });
            return;
        }

        List<AgreementItem> missingAgreements = agreementsViewModel.getUncheckedAgreements();
        // Check if there are any required agreements that user has not checked
        if (!missingAgreements.isEmpty()) {
            String errorMessage = agreementsViewModel.getErrorMessage();
            DialogUtils.showAgreementsDialog(this, TextUtils.isEmpty(errorMessage) ? getString(R.string.agreement_default_error) : errorMessage, (dialog, which) -> {
                onAgreementsConfirmed(missingAgreements, dialog, which);
            });
            AnalyticsTracker.getInstance().trackAnalyticsLog(new AgreementMissingDialogImpressionAnalyticsLog(AccessFromScreenEnum.SignUpInfo, agreementsViewModel.getAgreementsSource()));
            return;
        }

        AnalyticsTracker.getInstance().trackAnalyticsLog(new SignUpSubmitAnalyticsLog(ObjectUtils.resolveOrElse(() -> isOtpSignUpFlow(), Boolean.FALSE) ? "otp" : "email_password"));

        firstNameValue = getFieldText(firstNameField);
        lastNameValue = getFieldText(lastNameField);
        emailValue = getFieldText(emailField);
        // A visible phone field is formatted from the dial code text joined with the typed text,
        // for example "+1" followed by "(555) 123-4567". A hidden one takes the E.164 number from
        // the launch intent, or an empty string.
        if ((phoneField.getVisibility() != View.GONE)) {
            //format a number only if the view is visible.
            phoneNumberValue = PhoneNumberHelper.formatPhoneNumber(countryCodeText.getText() + getFieldText(phoneField));
        } else {
            phoneNumberValue = ObjectUtils.resolveOrElse(() -> getPhoneE164(), "");
        }
        // The assignment inside the condition stores the field text first. An empty password, as
        // in passwordless sign-up, is then replaced by a generated one.
        passwordValue = TextUtils.isEmpty(passwordValue = getFieldText(passwordField)) ? EmailUtils.generateRandomPassword() : passwordValue;
        checkAvailability();
    }

    private void onAgreementsConfirmed(List<AgreementItem> notCheckedAgreements, DialogInterface dialogInterface, int which) {
        // Restores Next and recolours every agreement checkbox: the unchecked required ones in the
        // negative colour and the rest in black. The list is then redrawn. Matching uses contains
        // on the list taken at submit.
        nextButton.setClickable(true);
        // Set color to highlight agreements that have not been checked
        for (AgreementItem agreement : agreementsViewModel.getAgreements()) {
            if (notCheckedAgreements.contains(agreement)) {
                agreement.setCheckboxColor(ContextCompat.getColor(this, R.color.color_variations_negative50));
            } else {
                agreement.setCheckboxColor(Color.BLACK);
            }
        }
        agreementsList.getAdapter().notifyDataSetChanged();
    }

    /**
     * Checks with the server whether an account can be created with the entered details.
     */
    private void checkAvailability() {
        KeyboardUtils.hideKeyboard(SignUpActivity.this);
        showProgress(true);
        // The overrideBlockSignup launch extra, false by default, is passed on as the
        // isBlockedSignUp flag.
        boolean isBlockedSignUp = getIntent().getBooleanExtra("overrideBlockSignup", false);

        // sendWithTimeout calls back with a flag that sendAvailabilityRequest receives as
        // shouldGetCityResponse, and the request itself is sent from that callback.
        sendWithTimeout(response -> sendAvailabilityRequest(isBlockedSignUp, response),
                new RequestFailureInvestigation(this.getClass(), "checkAvailability"), false,
                RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);
    }

    public void openPrivacyPolicy() {
        // The open is logged even when offline, but the page opens only when connected.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new PrivacyPolicyOpenAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SignUp));
        if (checkConnectivity()) {
            navigateTo(LegalAgreementsWebViewActivity.createPrivacyPolicyIntent(this, configurationRepository));
        }
    }


    public void openTermsOfUse() {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new TermsOfUseOpenAnalyticsLog(BaseLegalAgreementsAnalyticsLog.EntryPoint.SignUp));
        if (checkConnectivity()) {
            navigateTo(LegalAgreementsWebViewActivity.createTermsOfUseIntent(this, configurationRepository));
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_signup;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }


}
