/*
 * An Android screen that edits one part of the rider's profile at a time: the name, the phone, or
 * the email, as chosen by an intent extra. It prefills its inputs from a serialized RiderProfile,
 * and a shared text watcher enables the action button only when the edited part differs from the
 * original and the required fields are filled. On submit, phone edits first go through a server
 * phone-validation request and may branch to SMS verification and EnterVerificationCodeActivity,
 * whose OK result is forwarded as this screen's result. Other edits send an UpdateProfileRequest
 * directly; on success the session account and stored profile are refreshed and the activity
 * finishes with RESULT_OK. The selected Country lives in the tag of the country-code view, and
 * phone formatting and PhoneDetails both read it from there.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.view.GravityCompat;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.Serializable;
import java.util.Arrays;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.VerificationRequestLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.EditTextWatcher;
import via.rider.configurations.Country;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.frontend.error.SuspiciousEmail;
import via.rider.frontend.request.NewPhoneValidationRequest;
import via.rider.frontend.request.SmsVerificationRequest;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.NewPhoneValidResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.frontend.response.VerificationResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import java.util.Optional;
import via.rider.tracking.AnalyticsTracker;
import via.rider.callbacks.ProgressCallback;
import via.rider.managers.FeatureToggles;
import via.rider.model.PhoneVerificationFlow;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.repository.LoginEmailRepository;
import via.rider.util.DeviceInfoUtils;
import via.rider.util.GravityResolver;
import via.rider.util.IdMasker;
import via.rider.util.login.LoginHelper;
import via.rider.util.PermissionHelper;
import via.rider.util.PhoneNumberHelper;
import via.rider.util.PhoneTextWatcher;
import via.rider.util.ProfileUtils;
import via.rider.util.DialogUtils;
import via.rider.util.UsPhoneFormatWatcher;

/**
 * credentialsRepository, sessionStore, testModeConfig and helpers such as getTenantId,
 * getClientDetails, handleApiError and showErrorDialog are not declared here, so they come from
 * BaseToolbarActivity or its ancestors.
 */
public class EditAccountInfoActivity extends BaseToolbarActivity {
    private static final ViaLogger logger = ViaLogger.getLogger(EditAccountInfoActivity.class);
    /**
     * The key under which the current Country is sent to CountrySearchActivity; the chosen country
     * comes back under the separate key "result.selected.country.extra" read in onActivityResult.
     */
    private static final String EXTRA_ORIGINAL_COUNTRY_CODE = "original.country.extra";

    /**
     * Key for the EditFieldsType extra; when the intent lacks it, editFieldsType keeps its NAME
     * default.
     */
    private static final String EXTRA_EDIT_TYPE = "via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE";

    /**
     * Key for the serialized RiderProfile extra; without it no field is prefilled, the button is
     * not disabled at start, and the enable check in textWatcher is skipped.
     */
    private static final String EXTRA_RIDER_PROFILE =
            "via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE";

    /**
     * Result key, filled only when the update response carries a non-empty message.
     */
    public static final String EXTRA_MESSAGE = "via.rider.activities.EditAccountActivity.EXTRA_MESSAGE";

    /**
     * Result key, filled only when the update response carries a non-null announcement.
     */
    public static final String EXTRA_ANNOUNCEMENT = "via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT";

    /**
     * Request code that lets onActivityResult tell the verification-code screen apart from the
     * country search.
     */
    private static final int REQUEST_CODE_ENTER_VERIFICATION_CODE = 376;

    private static final int REQUEST_COUNTRY_CODE_SEARCH = 2;

    /**
     * Receives the permission results forwarded from onRequestPermissionsResult.
     */
    private PermissionHelper permissionHelper = new PermissionHelper();

    private CustomButton actionButton;

    private CustomTextView titleView;
    private CustomTextView phoneHeaderText;

    private View firstNameLayout;
    private View lastNameLayout;
    private View phoneLayout;
    private View emailLayout;

    private CustomTextView firstNameLabel;
    private CustomTextView lastNameLabel;
    private CustomTextView phoneLabel;
    private CustomTextView emailLabel;

    private CustomEditText firstNameInput;
    private CustomEditText lastNameInput;
    private View countryCodeLayout;
    private CustomTextView countryCodeText;
    private ImageView countryFlagView;
    private CustomEditText phoneInput;
    private CustomEditText emailInput;
    private View progressLayout;
    private RiderProfile riderProfile;
    /**
     * Decides which field group is visible, which comparisons enable the button, and which values
     * buildUpdatedProfile takes from the inputs rather than from riderProfile.
     */
    private EditFieldsType editFieldsType = EditFieldsType.NAME;
    private CustomTextView emailNotificationText;
    /**
     * The three phone formatters are created once and kept in fields, so applyCountry can remove
     * the exact instances before attaching another; at most one is on phoneInput at a time.
     */
    private UsPhoneFormatWatcher usPhoneWatcher;
    private PhoneTextWatcher ilPhoneWatcher;
    private PhoneNumberFormattingTextWatcher defaultPhoneWatcher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing extra leaves editFieldsType at NAME.
        if (this.getIntent().hasExtra(EXTRA_EDIT_TYPE)) {
            editFieldsType = (EditFieldsType) getIntent().getSerializableExtra(EXTRA_EDIT_TYPE);
        }

        if (getIntent().hasExtra(EXTRA_RIDER_PROFILE)) {
            riderProfile = (RiderProfile) getIntent().getSerializableExtra(EXTRA_RIDER_PROFILE);
        }

        firstNameLayout = findViewById(R.id.firstName);
        lastNameLayout = findViewById(R.id.lastName);
        phoneLayout = findViewById(R.id.phoneNumber);
        emailLayout = findViewById(R.id.email);

        phoneHeaderText = findViewById(R.id.tvEditPhoneHeaderText);

        firstNameLabel = findViewById(R.id.tvLabelFirstName);
        lastNameLabel = findViewById(R.id.tvLabelLastName);
        phoneLabel = findViewById(R.id.tvLabelPhoneNumber);
        emailLabel = findViewById(R.id.tvLabelEmail);

        firstNameInput = findViewById(R.id.first_name);
        lastNameInput = findViewById(R.id.last_name);
        countryCodeLayout = findViewById(R.id.llCountryCode);
        countryCodeText = findViewById(R.id.country_phone_code);
        countryFlagView = findViewById(R.id.ivCountryCode);
        phoneInput = findViewById(R.id.cell_phone);
        emailInput = findViewById(R.id.etEmail);

        progressLayout = findViewById(R.id.progress_layout);

        actionButton = findViewById(R.id.btnAction);
        titleView = findViewById(R.id.tvTitle);

        // Both custom watchers are bound to phoneInput when they are built, while the platform
        // watcher only works through the Editable it is given.
        usPhoneWatcher = new UsPhoneFormatWatcher(phoneInput);
        ilPhoneWatcher = new PhoneTextWatcher(phoneInput);
        defaultPhoneWatcher = new PhoneNumberFormattingTextWatcher();

        if (actionButton != null) {
            actionButton.setOnClickListener(this::onActionClicked);
        }

        // The toolbar title comes from the string resource held by the enum constant.
        titleView.setText(getString(editFieldsType.getToolbarTitle()));

        if (riderProfile != null) {
            PersonName personName = riderProfile.getName();
            firstNameInput.setText(personName.getFirstName());
            lastNameInput.setText(personName.getLastName());
            ContactDetails contact = riderProfile.getContact();
            // extractPhoneNumber removes the country phone code from the E.164 value so the input
            // shows only the local part next to the separate country-code view.
            String phoneNumber = extractPhoneNumber(contact);
            if (!phoneInput.getText().toString().equals(phoneNumber)) {
                phoneInput.setText(phoneNumber);
            }

            // applyCountry runs after the phone text is set, so the formatter it attaches does not
            // reformat the prefilled number. It also stores the Country tag that
            // getFormattedPhoneNumber and buildPhoneDetails cast and read later.
            applyCountry(PhoneNumberHelper.getCountryForCode(this,
                    contact.getPhoneDetails().getISOCountryCode()));

            emailInput.setText(riderProfile.getContact().getEmail());
            // The button starts disabled. textWatcher is attached only after all prefills, so
            // filling the fields does not enable it; only a later user edit can.
            actionButton.setEnabled(false);
        }

        countryCodeLayout.setOnClickListener(this::onCountryCodeClicked);

        // countryCodeText is watched as well, so picking a different country through applyCountry
        // also re-runs the enable check.
        for (TextView view : Arrays.asList(firstNameInput,
                lastNameInput, phoneInput,
                countryCodeText, emailInput)) {
            view.addTextChangedListener(textWatcher);
        }

        firstNameInput.setOnFocusChangeListener(this::onFirstNameFocusChanged);
        lastNameInput.setOnFocusChangeListener(this::onLastNameFocusChanged);
        phoneInput.setOnFocusChangeListener(this::onPhoneFocusChanged);
        emailInput.setOnFocusChangeListener(this::onEmailFocusChanged);

        emailNotificationText = findViewById(R.id.tvEmailNotification);
        emailNotificationText.setVisibility(View.GONE);
        // Hidden fields are still prefilled and still count in the enable check. For example, in
        // EMAIL mode the hidden first-name, last-name and phone inputs must be non-empty for the
        // button to turn on.
        switch (editFieldsType) {
            case NAME:
                firstNameLayout.setVisibility(View.VISIBLE);
                lastNameLayout.setVisibility(View.VISIBLE);
                phoneLayout.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailLayout.setVisibility(View.GONE);

                // Places the cursor after the prefilled text of the visible field.
                firstNameInput.setSelection(firstNameInput.getText().length());
                break;
            case PHONE:
                firstNameLayout.setVisibility(View.GONE);
                lastNameLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.VISIBLE);
                phoneHeaderText.setVisibility(View.VISIBLE);
                emailLayout.setVisibility(View.GONE);
                phoneInput.setSelection(phoneInput.getText().length());

                // GravityResolver picks the LTR or RTL value; in RTL the country-code row is
                // aligned to the end as well as centered vertically.
                int gravity = GravityResolver.resolve(this, new GravityResolver.GravityValues<Integer>() {
                    @NonNull
                    @Override
                    public Integer getLtrValue() {
                        return Gravity.CENTER_VERTICAL;
                    }

                    @NonNull
                    @Override
                    public Integer getRtlValue() {
                        return Gravity.CENTER_VERTICAL | GravityCompat.END;
                    }
                });
                ((LinearLayout) countryCodeLayout.getParent()).setGravity(gravity);
                break;
            case EMAIL:
                firstNameLayout.setVisibility(View.GONE);
                lastNameLayout.setVisibility(View.GONE);
                phoneLayout.setVisibility(View.GONE);
                phoneHeaderText.setVisibility(View.GONE);
                emailLayout.setVisibility(View.VISIBLE);

                emailInput.setSelection(emailInput.getText().length());
                GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getSessionStore().getAccountResponse();
                // The email notice appears only when the session's account response has an email
                // verification state equal to VERIFIED; a null response or null state keeps it
                // hidden.
                if (accountResponse != null && accountResponse.getRiderAccount().getEmailVerificationState() != null &&
                        VerificationState.VERIFIED
                                .equals(accountResponse.getRiderAccount().getEmailVerificationState().getState())) {
                    emailNotificationText.setVisibility(View.VISIBLE);
                } else {
                    emailNotificationText.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }
        // Sets the initial label visibility and hints to match the prefilled text and focus.
        updateLabelsAndHints();
    }

    /**
     * Parses the raw input against the ISO code of the tagged Country with libphonenumber, then
     * formats it in the requested style. For example, ISO "US" with input "2015550123" in NATIONAL
     * format gives "(201) 555-0123". If parsing fails, it returns an empty string, and that empty
     * string is what gets sent.
     */
    private String getFormattedPhoneNumber(PhoneNumberUtil.PhoneNumberFormat format) {
        Country country = (Country) countryCodeText.getTag();
        String phone = phoneInput.getText().toString();
        String formattedPhone = "";
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        try {
            formattedPhone = phoneNumberUtil.format(phoneNumberUtil.parse(phone, country.getIso()), format);
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return formattedPhone;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handled by the base class first, then passed to permissionHelper.
        permissionHelper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    /**
     * Keeps the mailing-list subscription from the current profile and attaches
     * emailCheckOverridden, so a resend after the rider accepts the suspicious-email prompt
     * carries the override. riderProfile must not be null here.
     */
    protected ContactDetails buildContactDetails(String newEmail, String phone, PhoneDetails phoneDetails) {
        ContactDetails currentContact = riderProfile.getContact();
        return new ContactDetails(newEmail, phone , phoneDetails,
                currentContact.isSubscribedToMailingList(), emailCheckOverridden);
    }

    /**
     * The country phone code is put in front of the raw input before formatting. For example, code
     * "+1" and input "5550123" are formatted together as "+15550123". The ISO code and the bare
     * phone code go in as separate values, and the Country tag must already be set by
     * applyCountry.
     */
    private PhoneDetails buildPhoneDetails() {
        Country country = (Country) countryCodeText.getTag();
        return new PhoneDetails(country.getIso(),
                PhoneNumberHelper.formatPhoneNumber(country.getPhoneCode() + phoneInput.getText().toString()),
                country.getPhoneCode());
    }

    /**
     * On social login the email comes from the session's account profile contact, and is null if
     * any link in that chain is missing; otherwise it is the trimmed email input.
     */
    public String getCurrentEmail(){
        GetAccountResponse response = ViaRiderApplication.getInstance().getSessionStore().getAccountResponse();
        return ProfileUtils.isSocialLogin() ? ((response != null && response.getRiderAccount() != null &&
                response.getRiderAccount().getRiderProfile() != null && response.getRiderAccount().getRiderProfile().getContact() != null) ?
                response.getRiderAccount().getRiderProfile().getContact().getEmail() : null) : emailInput.getText().toString().trim();


    }

    /**
     * Checks if the new phone number is valid.
     * When it is, either requests SMS verification or submits the profile update.
     *
     * @param phoneDetails represent new phone number data entered by the user
     */
    private void validatePhoneAndVerify(@NonNull PhoneDetails phoneDetails) {

        // Without stored credentials no request is sent; the rider is sent to the password login
        // instead.
        Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
        if (!credentials.isPresent()) {
            LoginHelper.openLoginWithPassword(this, progressLayout, LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Unavailable);
        } else if (ConnectivityUtils.isConnected(EditAccountInfoActivity.this)) {
            // The progress overlay stays up until onInvalidPhoneError hides it or a later SMS or
            // update callback hides it.
            progressLayout.setVisibility(View.VISIBLE);
            // The server gets the number in national format from the input together with the
            // PhoneDetails built from the selected country.
            new NewPhoneValidationRequest(credentials.get(),
                    getTenantId(),
                    getClientDetails(),
                    getFormattedPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL),
                    phoneDetails,
                    (response) -> onNewPhoneValidated(phoneDetails, response),
                    (error) -> onInvalidPhoneError(error))
                    .send();
        } else {
            DialogUtils.showNoConnectionDialog(EditAccountInfoActivity.this, null);
        }
    }

    /**
     * The response decides the path: isShouldVerifyPhone leads to SMS verification, and otherwise
     * the profile is updated with no code step.
     */
    private void onNewPhoneValidated(@NonNull PhoneDetails phoneDetails, NewPhoneValidResponse response) {
        logger.debug("SMSVerification: new phone number is valid");
        if (!TextUtils.isEmpty(response.getMessage())) {
            logger.debug("SMSVerification: optional message is not empty: " + response.getMessage());
        }
        if (response.isShouldVerifyPhone()) {
            requestSmsVerification(phoneDetails);
        } else {
            submitProfileUpdate();
        }
    }

    /**
     * Validation errors go straight to a generic error dialog and never reach ErrorHandler or
     * handleApiError.
     */
    private void onInvalidPhoneError(APIError error) {
        logger.debug("SMSVerification: new phone number is not valid");
        progressLayout.setVisibility(View.GONE);
        showErrorDialog(error, null);
    }

    private void onSmsVerificationSent(PhoneDetails phoneDetails, VerificationResponse verificationResponse) {
        logger.debug("SMSVerification: verification code requested");
        progressLayout.setVisibility(View.GONE);
        // A response that is not successful only hides the progress; no analytics event is sent
        // and the code screen does not open.
        if (verificationResponse.isSuccess()) {
            AnalyticsTracker.getInstance().trackAnalyticsLog(new VerificationRequestLog(false,
                            VerificationType.SMS,
                            PhoneVerificationFlow.EDIT_PROFILE,
                            getScreenSource())
            );
            openVerificationCodeScreen(phoneDetails, false);
        }
    }

    private void onSmsVerificationFailed(PhoneDetails phoneDetails, APIError error) {
        logger.debug("SMSVerification: request verification code error");
        progressLayout.setVisibility(View.GONE);
        // Errors that handleApiError throws back are split by type. PhoneVerificationGeneralError
        // gets the detailed phone-verification dialog, which accepts null credentials, and any
        // other Throwable gets the generic error dialog.
        try {
            handleApiError(error, AccessFromScreenEnum.SmsVerification);
        } catch (PhoneVerificationGeneralError e) {
            Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
            showPhoneVerificationError(credentials.orElse(null), phoneDetails, error);
        } catch (Throwable throwable) {
            showErrorDialog(error, null);
        }
    }

    /**
     * Sends the full updated profile, built from the current inputs at this moment, so the code
     * screen has everything it needs. The extra keys are literal strings that must match the ones
     * EnterVerificationCodeActivity reads, and the result comes back under
     * REQUEST_CODE_ENTER_VERIFICATION_CODE.
     */
    private void openVerificationCodeScreen(@NonNull PhoneDetails phoneDetails, boolean triggeredByRider) {
        Intent intent = new Intent(EditAccountInfoActivity.this, EnterVerificationCodeActivity.class);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_UPDATED_RIDER_INFO", buildUpdatedProfile());
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_VERIFICATION_FLOW", PhoneVerificationFlow.EDIT_PROFILE);
        intent.putExtra("triggered_by_rider", triggeredByRider);
        launchActivityForResult(intent, REQUEST_CODE_ENTER_VERIFICATION_CODE);
    }

    /**
     * Request SMS verification here, and we should go to the Sms code screen.
     *
     * @param phoneDetails new phone number
     */
    private void requestSmsVerification(@NonNull PhoneDetails phoneDetails) {
        // With fake verification on in the test-mode config, no SMS is requested and the code
        // screen opens at once.
        if (testModeConfig.isFakeVerificationEnabled()) {
            logger.debug("SMSVerification: fake verification mechanism");
            openVerificationCodeScreen(phoneDetails, false);
        } else {
            Optional<WhoAmI> credentials = credentialsRepository.getCredentials();
            // The SMS request uses the E.164 number and the country phone code from phoneDetails;
            // credentials are passed as null when none are stored.
            new SmsVerificationRequest(
                    credentials.orElse(null),
                    phoneDetails.getE164Format(),
                    phoneDetails.getCountryPhoneCode(),
                    VerificationType.SMS,
                    getTenantId(),
                    getClientDetails(),
                    (verificationResponse) -> onSmsVerificationSent(phoneDetails, verificationResponse),
                    (error) -> onSmsVerificationFailed(phoneDetails, error),
                    getFlowType()
            ).send();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        logger.debug("onActivityResult()");
        // Cancelled or failed results fall through without any action here, apart from the call to
        // super.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_ENTER_VERIFICATION_CODE:
                    // A confirmed verification ends this screen too, passing the verification
                    // screen's data on unchanged as this activity's result.
                    setResult(RESULT_OK, data);
                    finish();
                    break;
                case REQUEST_COUNTRY_CODE_SEARCH:
                    logger.info("Country code is selected");
                    Country country = (Country) data.getSerializableExtra("result.selected.country.extra");
                    if (country != null) {
                        // Focus moves to the phone input before the new country and its formatter
                        // are applied; a null country leaves the current one in place.
                        phoneInput.requestFocus();
                        applyCountry(country);
                    }
                    break;
                default:
                    break;
            }
        }

        // super still receives every result, including the ones handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Set to true only when the rider accepts the suspicious-email prompt and back to false when
     * they choose to edit; buildContactDetails sends its current value with every later update.
     */
    private boolean emailCheckOverridden = false;

    /**
     * Rethrowing the error and catching it by type picks the first matching branch, so
     * SuspiciousEmail and AuthError get their own handling before the general APIError branch.
     * Every branch first hides the progress overlay.
     */
    private class ErrorHandler implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {
            progressLayout.setVisibility(View.GONE);
            try {
                throw error;
            } catch (SuspiciousEmail suspiciousEmailError) {
                logger.debug("SUSPICIOUS_EMAIL_CHECK, error = " + suspiciousEmailError.getMessage());
                // Yes resends the same profile with the override flag set; the other choice
                // returns the rider to the email input.
                DialogUtils.showConfirmDialog(EditAccountInfoActivity.this,
                        error.getMessage(),
                        getString(R.string.yes),
                        (this::onSuspiciousEmailAccepted),
                        getString(R.string.no_edit),
                        (this::onSuspiciousEmailRejected),
                        false);
            } catch (AuthError authError) {
                // The button is re-enabled before AuthErrorHandler takes over.
                actionButton.setEnabled(true);
                AuthErrorHandler.handle(EditAccountInfoActivity.this, authError);
            } catch (APIError apiError) {
                showErrorDialog(error, this::onGenericErrorDismissed);
            }
        }

        /**
         * Submits again right away, and buildContactDetails picks up the override now set to true.
         */
        private void onSuspiciousEmailAccepted(DialogInterface dialog, int i) {
            actionButton.setEnabled(true);
            emailCheckOverridden = true;
            submitProfileUpdate();
        }

        private void onSuspiciousEmailRejected(DialogInterface dialog, int i) {
            actionButton.setEnabled(true);
            emailCheckOverridden = false;
            emailInput.requestFocus();
            KeyboardUtils.showKeyboard(EditAccountInfoActivity.this);
        }

        private void onGenericErrorDismissed(DialogInterface dialogInterface, int i) {
            actionButton.setEnabled(true);
        }

    }

    /**
     * Handles a successful update. It replaces riderProfile, writes the new profile into the
     * cached account response and stores that back in the session store, and saves the new email
     * for login. It persists and syncs the profile and updates the analytics user. It then
     * finishes with RESULT_OK and the optional message and announcement. The cached account
     * response is assumed to be present.
     */
    private class UpdateProfileListener implements ResponseListener<UpdateProfileResponse> {

        @Override
        public void onResponse(UpdateProfileResponse response) {
            riderProfile = response.getRiderProfile();
            GetAccountResponse getAccountResponse = sessionStore.getAccountResponse();
            RiderAccount riderAccount = getAccountResponse.getRiderAccount();
            riderAccount.setRiderProfile(response.getRiderProfile());
            getAccountResponse.setRiderAccount(riderAccount);
            sessionStore.setAccountResponse(getAccountResponse);
            new LoginEmailRepository(EditAccountInfoActivity.this).save(riderProfile.getContact().getEmail());
            saveRiderProfile(response.getRiderProfile());

            if (FeatureToggles.PROFILE_SYNC.isEnabled()) {
                updateRiderProfile(response.getRiderProfile());
            }

            updateAnalyticsUser(response.getRiderProfile());
            updateRiderProfile(response.getRiderProfile());
            progressLayout.setVisibility(View.GONE);
            // Extras are added only when they have content, so callers must treat both keys as
            // optional.
            Intent data = new Intent();
            if (!TextUtils.isEmpty(response.getMessage())) {
                data.putExtra(EXTRA_MESSAGE, response.getMessage());
            }
            if (response.getAnnouncement() != null) {
                data.putExtra(EXTRA_ANNOUNCEMENT, response.getAnnouncement());
            }
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /**
     * Every formatter is removed before one is added, so switching countries never leaves two
     * formatters on the field. The choice goes by the flag resource: us_flag gets usPhoneWatcher,
     * il_flag gets ilPhoneWatcher, and any other flag gets the platform formatter. Input is capped
     * at 20 characters.
     */
    private void applyCountry(Country country) {
        phoneInput.setFilters(new InputFilter[]{new InputFilter.LengthFilter(20)});
        phoneInput.removeTextChangedListener(usPhoneWatcher);
        phoneInput.removeTextChangedListener(ilPhoneWatcher);
        phoneInput.removeTextChangedListener(defaultPhoneWatcher);

        if (country.getFlagResId() == R.mipmap.us_flag) {
            phoneInput.addTextChangedListener(usPhoneWatcher);
        } else if (country.getFlagResId() == R.mipmap.il_flag) {
            phoneInput.addTextChangedListener(ilPhoneWatcher);
        } else {
            phoneInput.addTextChangedListener(defaultPhoneWatcher);
        }

        // Setting the code text fires textWatcher, which re-checks the button against the
        // profile's country phone code.
        countryCodeText.setText(country.getPhoneCode());
        // The Country object is stored as the view's tag, and this tag is the only place later
        // code reads the selected country from.
        countryCodeText.setTag(country);
        countryFlagView.setImageResource(country.getFlagResId());
    }

    protected void openCountrySearch() {
        logger.info("onSelectCountryCode");
        Intent intent = new Intent(EditAccountInfoActivity.this, CountrySearchActivity.class);
        // The current Country is sent so the search screen knows the starting selection.
        intent.putExtra(EXTRA_ORIGINAL_COUNTRY_CODE, (Country) countryCodeText.getTag());
        launchActivityForResult(intent, REQUEST_COUNTRY_CODE_SEARCH);
    }

    /**
     * Builds a support message from the id passed through IdMasker.mask (or the "unknown" string
     * when there are no credentials), the E.164 number, the device model, the OS version and the
     * tenant id. The cast to PhoneVerificationGeneralError holds because the only caller is that
     * catch branch. The progress callback shows and hides the overlay while the dialog works.
     */
    private void showPhoneVerificationError(@Nullable WhoAmI whoAmI, @NonNull PhoneDetails phoneDetails,
            @NonNull APIError error) {
        Object whoAmIId = whoAmI != null ? whoAmI.getId() : getString(R.string.unknown);
        String message =
                getString(R.string.verify_phone_email_edit, IdMasker.mask(whoAmIId),
                        phoneDetails.getE164Format(), DeviceInfoUtils.getDeviceModel(EditAccountInfoActivity.this),
                        DeviceInfoUtils.getOsVersion(EditAccountInfoActivity.this),
                        getTenantId());

        DialogUtils.showPhoneVerificationErrorDialog(EditAccountInfoActivity.this, message,
                (PhoneVerificationGeneralError)error, new ProgressCallback() {
                    @Override
                    public void onFinish() {
                        progressLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onStart() {
                        progressLayout.setVisibility(View.VISIBLE);
                    }
                }, (dialogInterface, i) -> {
                    // no-op
                });
    }

    /**
     * The button turns on when at least one field belonging to the current mode differs from
     * riderProfile and the required inputs are non-empty: first name, last name and phone, plus
     * email unless the login is social. For example, in PHONE mode changing only the country code
     * from the profile's code enables it. In NAME mode, changing the first name while the last
     * name is blank keeps it disabled.
     */
    private EditTextWatcher textWatcher = new EditTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (riderProfile != null) {
                actionButton.setEnabled(((!riderProfile.getName().getFirstName()
                            .equals(firstNameInput.getText().toString()) &&
                            editFieldsType == EditFieldsType.NAME) ||
                        (!riderProfile.getName().getLastName()
                                .equals(lastNameInput.getText().toString()) &&
                                editFieldsType == EditFieldsType.NAME) ||
                        (!riderProfile.getContact().getPhone()
                                .equals(phoneInput.getText().toString()) &&
                                editFieldsType == EditFieldsType.PHONE) ||
                                (!riderProfile.getContact().getPhoneDetails().getCountryPhoneCode().equals(countryCodeText.getText().toString()) &&
                                        editFieldsType == EditFieldsType.PHONE) ||
                        (!ProfileUtils.isSocialLogin() &&
                                !riderProfile.getContact().getEmail().equals(emailInput.getText().toString()) &&
                                editFieldsType == EditFieldsType.EMAIL))
                        && firstNameInput.getText().toString().trim().length() > 0
                        && lastNameInput.getText().toString().trim().length() > 0 &&
                        phoneInput.getText().toString().trim().length() > 0
                        && (ProfileUtils.isSocialLogin() ||
                                (!ProfileUtils.isSocialLogin() &&
                                        emailInput.getText().toString().trim().length() > 0)));

            }
            // Labels and hints are refreshed on every edit, whether or not there is a profile.
            updateLabelsAndHints();
        }
    };

    private void onActionClicked(View v) {
        KeyboardUtils.hideKeyboard(this);
        if (ConnectivityUtils.isConnected(this)) {
            // An empty phone blocks submission in every mode, not only in PHONE mode; closing the
            // dialog returns focus to the phone input.
            if (TextUtils.isEmpty(phoneInput.getText())) {
                DialogUtils.showMessageDialog(this,
                        getString(R.string.phone_verification_error),
                        (dialog, which) -> focusPhoneAndShowKeyboard(dialog, which));
            } else {
                submitChanges();
            }
        } else {
            // Offline, nothing is sent; closing the dialog re-enables the button.
            DialogUtils.showNoConnectionDialog(this, (dialog, i) -> enableActionButton(dialog, i));
        }
    }

    private void enableActionButton(DialogInterface dialogInterface, int i) {
        actionButton.setEnabled(true);
    }

    private void focusPhoneAndShowKeyboard(DialogInterface dialog, int which) {
        actionButton.setEnabled(true);
        phoneInput.requestFocus();
        KeyboardUtils.showKeyboard(EditAccountInfoActivity.this);
    }

    private void onCountryCodeClicked(View v) {
        openCountrySearch();
    }

    private void onFirstNameFocusChanged(View v, boolean hasFocus) {
        updateLabelsAndHints();
    }

    private void onLastNameFocusChanged(View v, boolean hasFocus) {
        updateLabelsAndHints();
    }

    private void onPhoneFocusChanged(View v, boolean hasFocus) {
        if (hasFocus) {
            // Posting defers the cursor move until the current focus event has finished, so the
            // cursor ends up after the existing digits.
            phoneInput.post(this::moveCursorToEnd);
        }
        updateLabelsAndHints();
    }

    private void moveCursorToEnd() {
        phoneInput.setSelection(phoneInput.getText().length());
    }

    private void onEmailFocusChanged(View v, boolean hasFocus) {
        updateLabelsAndHints();
    }

    /**
     * Works as a floating label: a field's label shows while the field has text or focus, and its
     * hint is cleared while it has focus so the prompt doesn't appear twice.
     */
    private void updateLabelsAndHints() {
        firstNameLabel.setVisibility(firstNameInput.getText().length() > 0 || firstNameInput.hasFocus() ? View.VISIBLE : View.GONE);

        lastNameLabel.setVisibility(lastNameInput.getText().length() > 0 || lastNameInput.hasFocus() ? View.VISIBLE : View.GONE);

        phoneLabel.setVisibility(phoneInput.getText().length() > 0 || phoneInput.hasFocus() ? View.VISIBLE : View.GONE);

        emailLabel.setVisibility(emailInput.getText().length() > 0 || emailInput.hasFocus() ? View.VISIBLE : View.GONE);

        firstNameInput.setHint(firstNameInput.hasFocus() ? "" : getString(R.string.prompt_first_name));
        lastNameInput.setHint(lastNameInput.hasFocus() ? "" : getString(R.string.prompt_last_name));
        phoneInput.setHint(phoneInput.hasFocus() ? "" : getString(R.string.profile_phone_number));
        emailInput.setHint(emailInput.hasFocus() ? "" : getString(R.string.prompt_email));
    }

    private void submitProfileUpdate() {
        progressLayout.setVisibility(View.VISIBLE);
        // Any failure goes to ErrorHandler, and success to UpdateProfileListener, which closes the
        // screen.
        new UpdateProfileRequest(getWhoAmI(), getTenantId(), buildUpdatedProfile(),
                getClientDetails(), new UpdateProfileListener(), new ErrorHandler()).send();
    }

    private void submitChanges() {
        // Only phone edits go through validation and possible SMS verification; name and email
        // edits are sent directly.
        if (EditFieldsType.PHONE.equals(editFieldsType)) {
            validatePhoneAndVerify(buildPhoneDetails());
        } else {
            submitProfileUpdate();
        }
    }

    /**
     * Only the field group of the current mode is read from the inputs, and all other values come
     * from the original riderProfile. For example, in EMAIL mode the name and phone are copied
     * unchanged and the email comes from getCurrentEmail. The four trailing constructor arguments
     * are always null.
     */
    private RiderProfile buildUpdatedProfile() {
        String newFirstName = editFieldsType == EditFieldsType.NAME
                ? firstNameInput.getText().toString()
                : riderProfile.getName().getFirstName();

        String newLastName = editFieldsType == EditFieldsType.NAME
                ? lastNameInput.getText().toString()
                : riderProfile.getName().getLastName();

        String newEmail = editFieldsType == EditFieldsType.EMAIL
                ? getCurrentEmail()
                : riderProfile.getContact().getEmail();

        // The edited phone is sent in national format from getFormattedPhoneNumber, which is empty
        // if the input fails to parse, together with freshly built PhoneDetails.
        String phone =  editFieldsType == EditFieldsType.PHONE
                ? getFormattedPhoneNumber(PhoneNumberUtil.PhoneNumberFormat.NATIONAL)
                : riderProfile.getContact().getPhone();

        PhoneDetails phoneDetails = editFieldsType == EditFieldsType.PHONE ? buildPhoneDetails() : riderProfile.getContact().getPhoneDetails();
        return new RiderProfile(new PersonName(newFirstName, newLastName, null),
                buildContactDetails(newEmail, phone, phoneDetails),
                null, null, null, null);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_account_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_edit_account;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * Each mode carries the string resource used as the toolbar title.
     */
    public enum EditFieldsType implements Serializable {
        NAME(R.string.profile_edit_name),
        PHONE(R.string.profile_edit_phone),
        EMAIL(R.string.profile_edit_email);

        int toolbarTitleId;

        EditFieldsType(int toolbarTitleId) {
            this.toolbarTitleId = toolbarTitleId;
        }

        public int getToolbarTitle() {
            return toolbarTitleId;
        }
    }

    // if number params start with countryPhoneCode -> get number without countryPhoneCode
    // else -> use the params without any manipulations
    private String extractPhoneNumber(ContactDetails contactDetails) {
        String phoneNumber = "";
        // The country code is stripped only when PhoneDetails exists, both its E.164 value and its
        // country phone code are non-empty, and the code appears somewhere in the E.164 value.
        if (contactDetails.getPhoneDetails() != null &&
                !TextUtils.isEmpty(contactDetails.getPhoneDetails().getE164Format()) &&
                !TextUtils.isEmpty(contactDetails.getPhoneDetails().getCountryPhoneCode())
                &&contactDetails.getPhoneDetails().getE164Format().contains(contactDetails.getPhoneDetails().getCountryPhoneCode())) {
            String e164Format = contactDetails.getPhoneDetails().getE164Format();
            String countryCode = contactDetails.getPhoneDetails().getCountryPhoneCode();
            logger.debug("getPhoneNumber e164Format: " + e164Format + "; countryCode" + countryCode);
            // Everything after the first occurrence of the code is kept. For example, E.164
            // "+15551234567" with code "+1" gives index 0 plus length 2, so the result is
            // "5551234567". With code "1" the index is 1 plus length 1, giving the same digits.
            phoneNumber = e164Format.substring(e164Format.indexOf(countryCode) + countryCode.length());
        } else {
            // fallback to the phone param
            logger.debug("getPhoneNumber fallback to the phone param" + contactDetails.getPhone());
            // Otherwise the stored phone string is used unchanged, even when it is null.
            phoneNumber = contactDetails.getPhone();
        }
        return phoneNumber;
    }

}
