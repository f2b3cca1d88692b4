package via.rider.model.payments;

import androidx.annotation.NonNull;

/** A payment the rider is asked to approve: the amount in cents of the currency. */
public class PaymentRequest {

    private final long amountCents;
    private final String currency;
    private final boolean recurring;
    private final boolean finalAmount;

    public PaymentRequest(long amountCents, String currency, boolean recurring, boolean finalAmount) {
        this.amountCents = amountCents;
        this.currency = currency;
        this.recurring = recurring;
        this.finalAmount = finalAmount;
    }

    @NonNull
    @Override
    public String toString() {
        return amountCents + " cents " + currency + (recurring ? ", recurring" : "") + (finalAmount ? "" : ", estimated");
    }
}
