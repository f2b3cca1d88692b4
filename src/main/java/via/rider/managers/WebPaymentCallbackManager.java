package via.rider.managers;

import via.rider.callbacks.WebPaymentCallback;

/**
 * Holds the callback that the web payment screen reports to. The screen that opens the web
 * payment screen sets it first; the web payment screen reads it when the payment step ends.
 */
public final class WebPaymentCallbackManager {

    private static final WebPaymentCallbackManager INSTANCE = new WebPaymentCallbackManager();

    private WebPaymentCallback mCallback;

    private WebPaymentCallbackManager() {
    }

    public static WebPaymentCallbackManager getInstance() {
        return INSTANCE;
    }

    public void setCallback(WebPaymentCallback callback) {
        mCallback = callback;
    }

    public WebPaymentCallback getCallback() {
        return mCallback;
    }
}
