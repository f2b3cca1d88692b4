/*
 * Holds the ride history as a list of payment events, which its only getter returns unchanged.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.history.PaymentEvent;

/** The rider's ride history, newest first. */
public class GetRideHistoryResponse {

    private List<PaymentEvent> paymentEvents;

    public List<PaymentEvent> getPaymentEvents() {
        return paymentEvents;
    }
}
