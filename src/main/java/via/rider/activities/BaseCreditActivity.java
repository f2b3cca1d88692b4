package via.rider.activities;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.Optional;

import io.reactivex.Single;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodNonce;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.payments.PaymentRequest;
import via.rider.payments.PaymentTokenProvider;
import via.rider.util.ProfileUtils;

/**
 * A screen that spends the rider's money on ride credit: it loads the account when it starts
 * (through the client callbacks, once the subclass has its views), follows the current persona
 * and asks the payment provider for a nonce where the rider's payment method needs one.
 */
public abstract class BaseCreditActivity extends BaseActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseCreditActivity.class);
    private static final AccountSettings ACCOUNT_SETTINGS = new AccountSettings();

    /** The screen's root view. */
    protected View rootView;

    /** The service's settings of the rider's account. */
    public static final class AccountSettings {

        private AccountSettings() {
        }

        /** Whether auto-refill charges the personal persona's payment method. */
        public boolean isAutoRefillWithDefaultPMEnabled() {
            return true;
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rootView = findViewById(android.R.id.content);
        if (toolbarView != null) {
            toolbarView.setVisibility(usesToolbar() ? View.VISIBLE : View.GONE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(shouldShowBackButton());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        setTopDividerVisible(usesToolbar());
        connectApiClient();
    }

    protected abstract AccessFromScreenEnum getAccessFromScreen();

    /** Shows or hides the line under the toolbar. */
    protected abstract void setTopDividerVisible(boolean visible);

    /** The current persona is now of this type. */
    public abstract void onPersonaChanged(PersonaType personaType);

    protected abstract boolean usesToolbar();

    /** Whether the action bar shows its own up button (besides the toolbar's navigation icon). */
    protected abstract boolean shouldShowBackButton();

    protected AccountSettings getAccountSettings() {
        return ACCOUNT_SETTINGS;
    }

    /** The stored account changed: the screen follows its current persona. */
    protected void updateAccountState() {
        PersonaInfo persona = ProfileUtils.getCurrentPersona();
        if (persona != null) {
            onPersonaChanged(persona.getPersonaType());
        }
    }

    /**
     * The nonce for a payment (null request: a recurring one) with the current persona's method:
     * empty when the method needs none; else the payment provider's, or its error.
     */
    protected Single<Optional<PaymentMethodNonce>> requestPayment(@Nullable PaymentRequest request, PaymentAction action,
                                                                 @Nullable String referenceId) {
        LOGGER.debug(getAccessFromScreen().getValue() + ": " + action + " " + referenceId + " (" + request + ")");
        PaymentMethodDetails method = ProfileUtils.getPaymentDetails(ProfileUtils.getRiderAccount());
        if (method == null || !method.getPaymentMethod().isNoncePaymentRequired()) {
            return Single.just(Optional.empty());
        }
        return Single.create(emitter -> PaymentTokenProvider.get().createToken(null, null, null, null,
                new PaymentTokenProvider.Callback() {
                    @Override
                    public void onToken(String token) {
                        emitter.onSuccess(Optional.of(new PaymentMethodNonce(token)));
                    }

                    @Override
                    public void onError(Exception error) {
                        emitter.onError(error);
                    }
                }));
    }
}
