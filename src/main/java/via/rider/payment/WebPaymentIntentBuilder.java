package via.rider.payment;

import android.content.Context;
import android.content.Intent;

import via.rider.activities.WebVerificationActivity;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.response.WebVerificationResponse;

/**
 * Builds the intent of the web payment page: the web verification screen showing the page the
 * backend opened for the "add_payment_method" stage. The screen reports how the payment step
 * ended to the callback in {@link via.rider.managers.WebPaymentCallbackManager}, which the caller
 * sets before starting it.
 */
public class WebPaymentIntentBuilder {

    /** true: the page is a payment page, whose end goes to WebPaymentCallbackManager's callback. */
    public static final String EXTRA_WEB_PAYMENT = "via.rider.payment.WebPaymentIntentBuilder.EXTRA_WEB_PAYMENT";
    /** Whether the payment step is part of signing up. */
    public static final String EXTRA_SIGN_UP = "via.rider.payment.WebPaymentIntentBuilder.EXTRA_SIGN_UP";
    /** The screen the payment step was opened from (AccessFromScreenEnum). */
    public static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.payment.WebPaymentIntentBuilder.EXTRA_ACCESS_FROM_SCREEN";

    private Context mContext;
    private WebVerificationResponse mResponse;
    private BillingType mBillingType;
    private RiderInfo mRiderInfo;
    private boolean mSignUp;
    private AccessFromScreenEnum mAccessFromScreen;

    public void setContext(Context context) {
        mContext = context;
    }

    /** The backend's answer for the payment stage: the page, its title and redirect. */
    public void setWebVerificationResponse(WebVerificationResponse response) {
        mResponse = response;
    }

    public void setBillingType(BillingType billingType) {
        mBillingType = billingType;
    }

    /** The rider being signed up; the callback reads it back from the payment screen's intent. */
    public void setRiderInfo(RiderInfo riderInfo) {
        mRiderInfo = riderInfo;
    }

    public void setSignUp(boolean signUp) {
        mSignUp = signUp;
    }

    public void setAccessFromScreen(AccessFromScreenEnum accessFromScreen) {
        mAccessFromScreen = accessFromScreen;
    }

    public Intent build() {
        Intent intent = new Intent(mContext, WebVerificationActivity.class);
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", mResponse.getUrl());
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", mResponse.getTitle());
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_WEBVIEW_TYPE", mResponse.getWebViewType());
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_REDIRECT_URL", mResponse.getSuccessRedirectUrl());
        intent.putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_JAVASCRIPT_ALLOWED_DOMAINS", mResponse.getJavaScriptAllowedDomains());
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT", mRiderInfo);
        intent.putExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_BILLING_TYPE", mBillingType);
        intent.putExtra(EXTRA_WEB_PAYMENT, true);
        intent.putExtra(EXTRA_SIGN_UP, mSignUp);
        intent.putExtra(EXTRA_ACCESS_FROM_SCREEN, mAccessFromScreen);
        return intent;
    }
}
