package via.rider.util.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import smart.detroit.R;
import via.rider.TestModeManager;
import via.rider.activities.EnterVerificationCodeActivity;
import via.rider.activities.LoginActivity;
import via.rider.activities.ViaBaseActivity;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.configurations.Country;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.verification.VerificationType;
import via.rider.frontend.request.SmsVerificationRequest;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.network.listeners.ResponseListener;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.PhoneNumberHelper;
import via.rider.util.config.ConfigurationProvider;

/** Ways into the rider's account: login by email and password, and a code sent to the phone. */
public final class LoginHelper {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(LoginHelper.class);
    private static final LoginHelper INSTANCE = new LoginHelper();

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    /** Whether sign-in through an identity provider (Google) is offered: the app has a client key. */
    public boolean isSsoEnabled() {
        return !TextUtils.isEmpty(ConfigurationProvider.getInstance().getGoogleConfiguration().getWebClientKey());
    }

    /**
     * Opens the login screen with email and password (and Google sign-in when offered). The
     * caller's progress view is hidden first, so the caller is not left loading behind it.
     */
    public static void openLoginWithPassword(ViaBaseActivity activity, @Nullable View progressView,
                                             LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint entryPoint) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        activity.navigateTo(LoginActivity.createIntent(activity, entryPoint, true, false,
                getInstance().isSsoEnabled(), false));
    }

    /** The phone number typed in the country's terms: its ISO code, the full number, the dial code. */
    public static PhoneDetails createPhoneDetails(Country country, String phoneNumber) {
        return new PhoneDetails(country.getIso(),
                PhoneNumberHelper.formatPhoneNumber(country.getPhoneCode() + phoneNumber),
                country.getPhoneCode());
    }

    /**
     * Has the backend send a code by SMS to the number, then opens the code screen with the extras
     * given and the number. With test mode's fake verification nothing is sent (the code screen
     * accepts the fixed code). The progress view shows while the request runs; the listener hears
     * how it ended (response null under fake verification); errors are shown here.
     */
    public static void requestOtp(ViaBaseActivity activity, Bundle extras, TestModeManager testMode,
                                  @Nullable View progressView, String phoneNumber, Country country,
                                  ResponseListener listener) {
        PhoneDetails phoneDetails = createPhoneDetails(country, phoneNumber);
        if (testMode.isFakeVerificationEnabled()) {
            LOGGER.debug("SMSVerification: fake verification, no code sent");
            openEnterVerificationCode(activity, extras, phoneDetails);
            listener.onResponse(null);
            return;
        }
        setVisible(progressView, true);
        new SmsVerificationRequest(activity.getWhoAmI(), phoneDetails.getE164Format(), country.getPhoneCode(),
                VerificationType.SMS, activity.getTenantId(), activity.getClientDetails(),
                response -> {
                    setVisible(progressView, false);
                    listener.onResponse(response);
                    if (response.isSuccess()) {
                        openEnterVerificationCode(activity, extras, phoneDetails);
                    } else {
                        activity.showErrorDialog(new APIError(activity.getString(R.string.error_server)), null);
                    }
                },
                error -> {
                    setVisible(progressView, false);
                    LOGGER.warning("SMSVerification: code not sent: " + error.getMessage());
                    listener.onError(error);
                    activity.showErrorDialog(error, null);
                },
                RiderConfigurationRepository.getInstance(activity).getSignUpConfigurations().getSignUpType())
                .send();
    }

    private static void openEnterVerificationCode(ViaBaseActivity activity, Bundle extras, PhoneDetails phoneDetails) {
        Intent intent = new Intent(activity, EnterVerificationCodeActivity.class);
        intent.putExtras(extras);
        intent.putExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO", phoneDetails);
        intent.putExtra("triggered_by_rider", false);
        activity.navigateTo(intent);
    }

    private static void setVisible(@Nullable View view, boolean visible) {
        if (view != null) {
            view.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
}
