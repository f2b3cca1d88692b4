/*
 * Phone-number login screen. A rider who already has saved credentials is sent to the home
 * activity, otherwise the views are built around isSsoEnabled, which picks Continue or the toolbar
 * Next button. The chosen Country is stored as the tag of the country code view, both for the
 * default country and after the picker returns, and it is read back whenever a phone number is
 * built. Pressing the active button disables it; a recognised test number goes straight to
 * sign-up, and any other number requests an OTP whose callback re-enables the button.
 */
package via.rider.activities;

import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.lifecycle.ViewModelProvider;

import com.google.android.gms.common.ConnectionResult;

import java.util.Map;

import smart.detroit.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.AuthOptionsAnalyticsLog;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.EditTextWatcher;
import via.rider.configurations.Country;
import via.rider.frontend.RiderFrontendConsts;
import via.rider.frontend.entity.location.LatLng;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.FeatureFlagManager;
import via.rider.model.viewModel.LoginPhoneViewModel;
import via.rider.network.listeners.ResponseListener;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.util.IdMasker;
import via.rider.util.LocationProvider;
import via.rider.util.PhoneNumberHelper;
import via.rider.util.PhoneTextWatcher;
import via.rider.util.UsPhoneFormatWatcher;
import via.rider.util.login.LoginHelper;

public class LoginPhoneActivity extends BasePhoneLoginActivity implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(LoginPhoneActivity.class);
    private CustomButton continueButton;
    private CustomTextView countryPhoneCodeView;
    private ImageView countryFlagView;
    private LoginPhoneViewModel viewModel;
    /**
     * Read once in initViews from LoginHelper; it must be set before the init methods that branch
     * on it, which is why it is assigned first there.
     */
    private boolean isSsoEnabled;
    private View countryCodeContainer;
    private View loginStatusView;
    private CustomButton toolbarButton;
    private CustomTextView phoneLabelView;
    private CustomEditText phoneInputView;
    private CustomButton loginWithPasswordButton;
    /**
     * Three phone formatters created in initPhoneInput; applyCountry keeps exactly one of them
     * attached to the input.
     */
    private PhoneNumberFormattingTextWatcher defaultPhoneWatcher;
    private UsPhoneFormatWatcher usPhoneWatcher;
    private PhoneTextWatcher ilPhoneWatcher;

    public static Intent createIntent(Context context) {
        return new Intent(context, LoginPhoneActivity.class);
    }

    @Override
    public void onPrepareActivity(Bundle savedInstanceState) {
        super.onPrepareActivity(savedInstanceState);
        // Once a location arrives, the city for it is requested with the default timeout; the
        // failure investigation labels the call as onApiClientConnected.
        LocationProvider.getInstance().getCurrentLocation(new LocationProvider.OnLocationReceivedListener() {
            @Override
            public void onLocationReceived(LatLng location) {
                requestCityForLocation(location, null, new RequestFailureInvestigation(getClass(),
                        "onApiClientConnected"), true, RiderFrontendConsts.DEFAULT_TIMEOUT_IN_MILLIS, null);
            }
        });
    }

    @Override
    protected Map<String, String> getAnalyticsProperties() {
        // Analytics properties: the visible auth options ("otp", or "otp, sso" with SSO on), the
        // screen the user came from, and the flow type.
        Map<String, String> params = new ArrayMap<>();
        params.put("visible_auth_options", getVisibleAuthOptions());
        params.put("access_from_screen", AccessFromScreenEnum.PhoneNumberScreen.getValue());
        params.put("flow_type", getFlowType());
        return params;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful country picker result that carries a Country is applied;
        // everything else goes only to super.
        if (requestCode == LoginPhoneViewModel.REQUEST_CODE_COUNTRY && resultCode == RESULT_OK) {
            // The picker returns the chosen Country as a serializable extra; a missing extra
            // leaves the current country unchanged.
            Country selectedCountry = (Country) data.getSerializableExtra("result.selected.country.extra");
            if (selectedCountry != null) {
                // The keyboard is shown and the input focused after the new country is applied, so
                // typing resumes with the matching formatter.
                KeyboardUtils.showKeyboard(this);
                applyCountry(selectedCountry);
                phoneInputView.requestFocus();
            }
        }
        // Super runs for every result, including the country result handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The flag is set after super has handled the back press.
        ViaRiderApplication.getInstance().setLoginFlowCancelled(true);
    }

    @Override
    public void onClick(View v) {
        // Routes clicks by view id: password login returns early, Continue and the toolbar button
        // share the submit path, and the country code row opens the picker.
        switch (v.getId()) {
            case R.id.tvLoginWithPassword:
                LoginHelper.openLoginWithPassword(this, loginStatusView,
                        LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.PhoneNumberScreen);
                return;

            case R.id.btnContinue:
            case R.id.toolbar_button:
                // The button stays disabled until the test-number branch below or the OTP callback
                // turns it back on.
                updateContinueButtonState(false);
                KeyboardUtils.hideKeyboard(this);
                // The E164 number is built from the Country held in the code view's tag plus the
                // raw typed text.
                String userE164Number = LoginHelper.createPhoneDetails((Country) countryPhoneCodeView.getTag(),
                        phoneInputView.getText().toString()).getE164Format();
                // A number that the test mode manager recognises skips OTP entirely and goes to
                // sign-up, re-enabling the button at once.
                if(ViaRiderApplication.getInstance().getTestModeManager().isTestPhoneNumber(userE164Number)) {
                    navigateToSignUp();
                    updateContinueButtonState(true);

                } else {
                    // Other numbers request an OTP with the raw text and the tagged country;
                    // createOtpCallback re-enables the button on either outcome.
                    LoginHelper.requestOtp(this, new Bundle(), testModeConfig,
                            loginStatusView, phoneInputView.getText().toString(), (Country) countryPhoneCodeView.getTag(), createOtpCallback());
                }
                break;
            case R.id.llCountryCode:
                // The current country from the tag is handed to the picker; its result arrives in
                // onActivityResult.
                viewModel.openCountryPicker(this, (Country) countryPhoneCodeView.getTag());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A rider who signed in before (login saved the credentials, logout drops them) starts on Home.
        if (credentialsRepository.getCredentials().isPresent()) {
            // The home activity class comes from FeatureFlagManager; finish and return stop the
            // login views from being built.
            startActivity(new Intent(this, FeatureFlagManager.getInstance(this).getHomeActivityClass()));
            finish();
            return;
        }
        initViewModel();
        initViews();
        // Logged after initViews because getVisibleAuthOptions depends on isSsoEnabled, which is
        // set there.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AuthOptionsAnalyticsLog(getVisibleAuthOptions()));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Sent on every start, with WelcomeScreen as the entry point.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new LoginScreenImpressionAnalyticsLog(
                getFlowType(), LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.WelcomeScreen));
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onApiClientConnectionFailed(ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);
        logger.error("onConnectionFailed()");
        // When the failure has a resolution, it is started with request code 9000; otherwise only
        // the error code is logged.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            }
            catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        }
        else {
            logger.error("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }
    }

    private void initFlowViews() {}

    /**
     * With SSO on, this toggles Continue together with its enabled or disabled background.
     * Otherwise it toggles the toolbar button and its TalkBack description. The disabled
     * description is only updated while the input still has a hint, and the text watcher clears
     * that hint once any text is typed.
     */
    private void updateContinueButtonState(boolean enabled){
        if(isSsoEnabled){
            if(enabled){
                continueButton.setBackground(getDrawable(R.drawable.btn_background_enabled));
                continueButton.setEnabled(true);
            } else {
                continueButton.setBackground(getDrawable(R.drawable.btn_background_disabled));
                continueButton.setEnabled(false);
            }
        } else {
            if(enabled){
                toolbarButton.setEnabled(true);
                toolbarButton.setContentDescription(getString(R.string.talkback_login_phone_button_enabled));

            } else {
                toolbarButton.setEnabled(false);
                if(!TextUtils.isEmpty(phoneInputView.getHint()))
                    toolbarButton.setContentDescription(
                            String.format(getString(R.string.talkback_signup_btn_disabled),
                                    phoneInputView.getHint().toString()));

            }

        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_login_with_phone;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    /**
     * Success and error are handled alike: both only re-enable the submit button.
     */
    private ResponseListener createOtpCallback(){
        return new ResponseListener() {
            @Override
            public void onError(APIError apiError) {
                updateContinueButtonState(true);
            }

            @Override
            public void onResponse(Object response) {
                updateContinueButtonState(true);            }
        };
    }

    /**
     * Builds the comma-separated list used in analytics, for example "otp" with SSO off and "otp,
     * sso" with SSO on.
     */
    private String getVisibleAuthOptions() {
        StringBuilder builder = new StringBuilder();

        builder.append("otp");

        if(isSsoEnabled){
            builder.append(", ");
            builder.append("sso");
        }

        return builder.toString();
    }

    /**
     * With SSO on, Continue is shown but disabled until text is typed, and the "or" divider
     * appears; with SSO off, both are hidden. The same flag is passed to setSsoViewsVisible.
     */
    private void initContinueButton(){
        continueButton = findViewById(R.id.btnContinue);
        View orContainer = findViewById(R.id.rlOrContainer);
        CustomTextView orText = findViewById(R.id.orText);

        if(isSsoEnabled){
            continueButton.setText(IdMasker.format(getString(R.string.continueText)));
            continueButton.setEnabled(false);
            continueButton.setVisibility(View.VISIBLE);
            continueButton.setOnClickListener(this);

            orText.setText(getString(R.string.add_payment_or).toLowerCase());
            orContainer.setVisibility(View.VISIBLE);
        } else {
            continueButton.setVisibility(View.GONE);
            orContainer.setVisibility(View.GONE);
        }
        setSsoViewsVisible(isSsoEnabled);
    }

    private void initPhoneInput() {
        countryPhoneCodeView = findViewById(R.id.country_phone_code);
        countryFlagView = findViewById(R.id.ivCountryCode);
        phoneLabelView = findViewById(R.id.tvLabelPhoneNumber);
        countryCodeContainer = findViewById(R.id.llCountryCode);
        countryCodeContainer.setOnClickListener(this);

        phoneInputView = findViewById(R.id.cell_phone);
        // The input is focused with the keyboard up only when SSO is off; with SSO on, the screen
        // opens without that focus.
        if(!isSsoEnabled){
            focusPhoneInput();
        }

        // All three watchers must exist before applyCountry runs, because it removes each of them
        // and adds one back.
        usPhoneWatcher = new UsPhoneFormatWatcher(phoneInputView);
        ilPhoneWatcher = new PhoneTextWatcher(phoneInputView);
        defaultPhoneWatcher = new PhoneNumberFormattingTextWatcher();

        Country defaultCountry = PhoneNumberHelper.getDefaultCountry(this);
        applyCountry(defaultCountry);
    }

    private void initLoginStatusView(){
        loginStatusView = findViewById(R.id.login_status);
    }

    /**
     * With SSO on, the button is INVISIBLE, so it keeps its space without being usable; otherwise
     * it reads Next and stays disabled until text is typed.
     */
    private void initToolbarButton(){
        toolbarButton = findViewById(R.id.toolbar_button);
        if(isSsoEnabled){
            toolbarButton.setVisibility(View.INVISIBLE);
            toolbarButton.setEnabled(false);
        } else {
            toolbarButton.setText(getString(R.string.next));
            toolbarButton.setVisibility(View.VISIBLE);
            toolbarButton.setEnabled(false);
            toolbarButton.setOnClickListener(this);
        }
    }

    /**
     * Boxed value from the sign-up configuration; initLoginWithPasswordButton reads it through
     * resolveOrElse with true as the fallback.
     */
    private Boolean isLoginByUsernameEnabled(){
        return RiderConfigurationRepository.getInstance(this)
                .getSignUpConfigurations().isEnableLoginByUsername();
    }

    /**
     * Sign-up receives the phone details built from the tagged country and the typed text, with
     * start-from-login and idm login both false and PhoneNumberScreen as the entry point.
     */
    private void navigateToSignUp() {
        Intent intent;
        intent = new Intent(this, SignUpActivity.class);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", LoginHelper.createPhoneDetails((Country)
                countryPhoneCodeView.getTag(), phoneInputView.getText().toString()));

        intent.putExtra("via.rider.activities.CommonSignUpActivity.EXTRA_START_FROM_LOGIN", false);
        intent.putExtra("is_idm_login_extra", false);
        intent.putExtra("via.rider.activities.SignUpActivity.EXTRA_ENTRY_POINT", LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.PhoneNumberScreen);
        navigateTo(intent);
    }


    /**
     * Caps input at 20 characters, then removes all three formatters before adding one, so
     * switching country never leaves two formatters attached. The choice is made by flag resource:
     * us_flag gets UsPhoneFormatWatcher, il_flag gets PhoneTextWatcher, and any other flag gets
     * the platform formatter.
     */
    private void applyCountry(Country country) {

        // limit the input length and pick a formatter that fits the country
        InputFilter[] filterArray = new InputFilter[1];
        filterArray[0] = new InputFilter.LengthFilter(20);
        phoneInputView.setFilters(filterArray);
        phoneInputView.removeTextChangedListener(usPhoneWatcher);
        phoneInputView.removeTextChangedListener(ilPhoneWatcher);
        phoneInputView.removeTextChangedListener(defaultPhoneWatcher);
        if (country.getFlagResId() == R.mipmap.us_flag) {
            phoneInputView.addTextChangedListener(usPhoneWatcher);

        } else if(country.getFlagResId() == R.mipmap.il_flag) {
            phoneInputView.addTextChangedListener(ilPhoneWatcher);

        } else {
            phoneInputView.addTextChangedListener(defaultPhoneWatcher);

        }
        showCountryInfo(country);
    }

    private void showCountryInfo(Country country) {
        countryPhoneCodeView.setText(country.getPhoneCode());
        // The Country is kept as the view's tag; the click handler and navigateToSignUp read it
        // back from there.
        countryPhoneCodeView.setTag(country);
        countryFlagView.setImageResource(country.getFlagResId());
    }

    /**
     * After each edit, the label is shown and the hint cleared only while text exists, and the
     * button is enabled only when the trimmed text is non-empty, so input of only spaces keeps it
     * disabled.
     */
    private void addPhoneTextWatcher(){
        phoneInputView.addTextChangedListener(new EditTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                phoneLabelView.setVisibility(phoneInputView.getText().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                phoneInputView.setHint(phoneInputView.getText().length() > 0 ? "" : getString(R.string.profile_phone_number));
                if(getFieldText(phoneInputView).trim().length() <= 0){
                    updateContinueButtonState(false);
                } else {
                    updateContinueButtonState(true);
                }
            }
        });
    }

    private void initLoginWithPasswordButton() {
        loginWithPasswordButton = findViewById(R.id.tvLoginWithPassword);

        // Falls back to true, showing the button, when the configuration value cannot be resolved.
        if (ObjectUtils.resolveOrElse(this::isLoginByUsernameEnabled, true)) {
            loginWithPasswordButton.setVisibility(View.VISIBLE);
            loginWithPasswordButton.setOnClickListener(this);
        } else {
            loginWithPasswordButton.setVisibility(View.GONE);
        }
    }

    private void focusPhoneInput(){
        phoneInputView.setFocusableInTouchMode(true);
        phoneInputView.requestFocus();
        phoneLabelView.setVisibility(View.VISIBLE);
        // Asks for the soft keyboard to be visible and for the window to resize around it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE |
                        WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    private void initViewModel() {
        viewModel = new ViewModelProvider(this).get(LoginPhoneViewModel.class);
    }

    /**
     * The order matters: isSsoEnabled comes first because every init branches on it, and both
     * buttons exist before addPhoneTextWatcher, whose callback calls updateContinueButtonState.
     */
    private void initViews(){
        isSsoEnabled = LoginHelper.getInstance().isSsoEnabled();
        initToolbarButton();
        initLoginStatusView();
        initPhoneInput();
        initContinueButton();
        initLoginWithPasswordButton();
        addPhoneTextWatcher();
        initFlowViews();
    }
}
