package via.rider.activities;

import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;
import io.reactivex.Single;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.request.GetPaymentMethodsRequest;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AccountInfoParcel;
import via.rider.model.payments.PaymentCreationOptions;
import via.rider.payments.PaymentTokenProvider;

/**
 * A screen that takes a payment method: the methods the backend offers, the card scanner, and the
 * payment provider that turns a card into a token. Its subscriptions end with the screen.
 */
public abstract class BaseActivity extends BaseToolbarActivity {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseActivity.class);
    private static final int REQUEST_SCAN_CARD = 4001;
    private static final String EXTRA_ACCOUNT_INFO = "via.rider.activities.CreditCardActivity.ACCOUNT_INFO";

    private final CompositeDisposable mSubscriptions = new CompositeDisposable();

    /** The methods the backend offered, once loaded. */
    protected List<PaymentMethodInfo> paymentMethods;
    /** Whether the card in the form came from the scanner. */
    protected boolean cardScanned;
    /** Opens the card scanner; its card goes to onCardScanned. */
    protected final View.OnClickListener scanCardClickListener = v -> startActivityForResult(
            new Intent(this, CardIOActivity.class).putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true)
                    .putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true),
            REQUEST_SCAN_CARD);

    protected void addSubscription(Disposable subscription) {
        mSubscriptions.add(subscription);
    }

    @Override
    protected void onDestroy() {
        mSubscriptions.clear();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SCAN_CARD && data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
            onCardScanned(data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT));
        }
    }

    protected void onCardScanned(CreditCard creditCard) {
        LOGGER.debug("Card scanned");
    }

    /**
     * The payment methods the backend offers the rider with this e-mail (null for a signed-in
     * rider); an empty list if the backend names none. The two flags select nothing here: the
     * backend answers with every method the rider can add.
     */
    protected Single<List<PaymentMethodInfo>> fetchPaymentMethods(@Nullable String email, boolean isProfile,
                                                                  boolean isPersona) {
        return Single.create(emitter -> new GetPaymentMethodsRequest(email, getWhoAmI(), getTenantId(), getClientDetails(),
                response -> emitter.onSuccess(response.getPaymentMethods() != null
                        ? response.getPaymentMethods() : Collections.emptyList()),
                emitter::onError).send());
    }

    /**
     * The payment method an account is created with: a card goes to the payment provider for a
     * token; a voucher is sent as its code; a method without input is sent as its type. Provider
     * errors come as the Single's error.
     */
    protected Single<PaymentMethodForInit> createPaymentMethodToken(PaymentMethodInfo info,
                                                                  @Nullable CreditCardFormData creditCard,
                                                                  @Nullable String voucherCode,
                                                                  @Nullable String email,
                                                                  boolean isProfile,
                                                                  @Nullable String riderId,
                                                                  @Nullable ViewableCardDetails viewableCardDetails,
                                                                  boolean isGenericPaymentMethod,
                                                                  @Nullable PaymentCreationOptions options) {
        PaymentMethodType type = info.getPaymentMethodType();
        if (creditCard == null) {
            return Single.just(new PaymentMethodForInit(type, voucherCode));
        }
        return Single.create(emitter -> PaymentTokenProvider.get().createToken(
                creditCard.getCardNumber().toString(), creditCard.getExpirationDate().toString(),
                creditCard.getCvv().toString(), creditCard.getCardHolderName(),
                new PaymentTokenProvider.Callback() {
                    @Override
                    public void onToken(String token) {
                        emitter.onSuccess(new PaymentMethodForInit(type, token));
                    }

                    @Override
                    public void onError(Exception error) {
                        emitter.onError(error);
                    }
                }));
    }

    /** The types of the methods (an empty list for none). */
    protected List<PaymentMethodType> getPaymentMethodTypes(@Nullable List<PaymentMethodInfo> methods) {
        List<PaymentMethodType> types = new ArrayList<>();
        if (methods != null) {
            for (PaymentMethodInfo method : methods) {
                types.add(method.getPaymentMethodType());
            }
        }
        return types;
    }

    @Nullable
    private AccountInfoParcel getAccountInfo() {
        return getIntent().getParcelableExtra(EXTRA_ACCOUNT_INFO);
    }

    /** The e-mail of the account being created, or null. */
    @Nullable
    protected String getCurrentEmail() {
        AccountInfoParcel info = getAccountInfo();
        return info != null ? info.getEmail() : null;
    }

    @Nullable
    protected String getAccountPassword() {
        AccountInfoParcel info = getAccountInfo();
        return info != null ? info.getPassword() : null;
    }

    @Nullable
    protected String getAccountPhone() {
        AccountInfoParcel info = getAccountInfo();
        return info != null ? info.getCellPhone() : null;
    }
}
