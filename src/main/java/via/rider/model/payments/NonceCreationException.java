package via.rider.model.payments;

import androidx.annotation.Nullable;

/**
 * The payment provider could not create a nonce (a one-time payment token). A rider who cancelled
 * the provider's own screen leaves the request code of that screen; otherwise it is null.
 */
public class NonceCreationException extends Exception {

    @Nullable
    private final Integer mCancelRequestCode;

    public NonceCreationException(String message, @Nullable Throwable cause, @Nullable Integer cancelRequestCode) {
        super(message, cause);
        mCancelRequestCode = cancelRequestCode;
    }

    @Nullable
    public Integer getCancelRequestCode() {
        return mCancelRequestCode;
    }
}
