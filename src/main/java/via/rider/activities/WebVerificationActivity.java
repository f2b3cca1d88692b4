package via.rider.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import smart.detroit.R;
import via.rider.callbacks.WebPaymentCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.managers.WebPaymentCallbackManager;
import via.rider.payment.WebPaymentIntentBuilder;

/**
 * A verification step on a web page (EXTRA_URL_TO_LOAD). Reaching EXTRA_REDIRECT_URL means it
 * passed: the screen ends with RESULT_OK and, with EXTRA_BROADCAST_RESULTS, broadcasts the extras
 * it was given (the responses it carries on) to the receivers registered with
 * registerResultReceiver. Back ends it with RESULT_CANCELED.
 * A payment page (WebPaymentIntentBuilder.EXTRA_WEB_PAYMENT) reports to the callback in
 * WebPaymentCallbackManager instead: the method the page added, read from the redirect address's
 * query (payment_token, payment_method_type, voucher_code), or that the rider went back.
 */
public class WebVerificationActivity extends BaseWebViewActivity {

    public static final String EXTRA_CHECK_ACCOUNT_VALID_RESPONSE = "via.rider.activities.WebVerificationActivity.EXTRA_CHECK_ACCOUNT_VALID_RESPONSE";
    public static final String EXTRA_PHONE_VERIFICATION_RESPONSE = "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_VERIFICATION_RESPONSE";
    public static final String EXTRA_PHONE_DETAILS = "via.rider.activities.WebVerificationActivity.EXTRA_PHONE_DETAILS";
    public static final String EXTRA_BROADCAST_RESULTS = "via.rider.activities.WebVerificationActivity.EXTRA_BROADCAST_RESULTS";
    public static final String EXTRA_MPARTICLE_SCREEN_SOURCE = "via.rider.activities.WebVerificationActivity.EXTRA_MPARTICLE_SCREEN_SOURCE";
    private static final String ACTION_RESULT = "via.rider.activities.WebVerificationActivity.ACTION_RESULT";
    private static final ViaLogger LOGGER = ViaLogger.getLogger(WebVerificationActivity.class);

    private boolean mCompleted;

    public static void registerResultReceiver(Context context, BroadcastReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ACTION_RESULT));
    }

    public static void unregisterResultReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            LOGGER.debug("The web verification receiver was not registered");
        }
    }

    @Override
    protected boolean isToolbarVisible() {
        return true;
    }

    @Override
    protected boolean isBackNavigationEnabled() {
        return true;
    }

    @Override
    protected String getAnalyticsName() {
        String source = getIntent().getStringExtra(EXTRA_MPARTICLE_SCREEN_SOURCE);
        return source != null ? source : super.getAnalyticsName();
    }

    @Override
    protected void onPageLoadFinished(String url) {
        super.onPageLoadFinished(url);
        String redirectUrl = getIntent().getStringExtra(EXTRA_REDIRECT_URL);
        if (!mCompleted && redirectUrl != null && url != null && url.startsWith(redirectUrl)) {
            mCompleted = true;
            if (getIntent().getBooleanExtra(WebPaymentIntentBuilder.EXTRA_WEB_PAYMENT, false)) {
                onPaymentAdded(Uri.parse(url));
                return;
            }
            if (getIntent().getBooleanExtra(EXTRA_BROADCAST_RESULTS, false)) {
                sendBroadcast(new Intent(ACTION_RESULT).setPackage(getPackageName()).putExtras(getIntent()));
            }
            setResult(RESULT_OK);
            finish();
        }
    }

    /** The callback goes on with the account from here (this screen is finished by it). */
    private void onPaymentAdded(Uri redirect) {
        WebPaymentCallback callback = WebPaymentCallbackManager.getInstance().getCallback();
        if (callback != null) {
            callback.onPaymentMethodSelected(this, redirect.getQueryParameter("payment_token"),
                    redirect.getQueryParameter("payment_method_type"), false, findViewById(R.id.loading),
                    redirect.getQueryParameter("voucher_code"));
        }
    }

    @Override
    public void onBackPressed() {
        WebPaymentCallback callback = WebPaymentCallbackManager.getInstance().getCallback();
        if (getIntent().getBooleanExtra(WebPaymentIntentBuilder.EXTRA_WEB_PAYMENT, false) && callback != null) {
            callback.onPaymentCancelled();
        }
        super.onBackPressed();
    }
}
