/*
 * Sends the account-creation request once a location arrives. The constructor captures what the
 * payment screen chose, and onLocation builds the request from the activity's rider info, client
 * details, tenant and entry point, plus the location turned into a LatLng. Both outcomes go back
 * to the activity with the captured skip flag, method, card and voucher, so the screen can still
 * tell how the account was meant to be paid.
 */
package via.rider.activities;

import android.location.Location;

import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.request.CreateAccountRequest;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.util.LocationProvider;
import via.rider.util.LocationUtils;

/**
 * Creates the account from the payment screen once a location is known, and hands the outcome
 * back to the screen (onCreateAccountSuccess / onCreateAccountFailure).
 */
class AccountCreationLocationCallback implements LocationProvider.LocationCallback {

    private final AddPaymentMethodActivity activity;
    private final PaymentMethodForInit pmInfo;
    /**
     * Only carried through to the two outcome callbacks; this class never reads it itself.
     */
    private final boolean paymentMethodSkipped;
    private final PaymentMethodInfo info;
    private final CreditCardFormData creditCard;
    private final String voucherCode;

    AccountCreationLocationCallback(AddPaymentMethodActivity activity, PaymentMethodForInit pmInfo,
                                    boolean paymentMethodSkipped, PaymentMethodInfo info,
                                    CreditCardFormData creditCard, String voucherCode) {
        this.activity = activity;
        this.pmInfo = pmInfo;
        this.paymentMethodSkipped = paymentMethodSkipped;
        this.info = info;
        this.creditCard = creditCard;
        this.voucherCode = voucherCode;
    }

    @Override
    public void onLocation(Location location) {
        // The failure investigation names this class and onLocation, so a failed request can be
        // traced to where it was sent.
        new CreateAccountRequest(activity.buildRiderInfo(pmInfo), activity.getClientDetails(), activity.getTenantId(),
                LocationUtils.toLatLng(location),
                response -> activity.onCreateAccountSuccess(response, paymentMethodSkipped, info, creditCard, voucherCode),
                error -> activity.onCreateAccountFailure(error, paymentMethodSkipped, info, creditCard, voucherCode),
                activity.getLoginEntryPoint())
                .setFailureInvestigation(new RequestFailureInvestigation(getClass(), "onLocation"))
                .send();
    }
}
