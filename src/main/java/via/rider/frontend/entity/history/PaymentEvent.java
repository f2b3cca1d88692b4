package via.rider.frontend.entity.history;

import java.io.Serializable;

import via.rider.frontend.entity.payment.PaymentMethodType;

/**
 * One entry of the rider's ride history: what a ride (or a change to it) charged or refunded, to
 * the payment method and to ride credit. Amounts are negative when charged, positive when
 * refunded; the texts are as the backend formats them.
 */
public class PaymentEvent implements Serializable {

    /** What the entry is about. */
    public enum PaymentEventType {
        RIDE,
        RIDE_PASSENGER_COUNT_CHANGE,
        RIDE_NO_SHOW,
        REFUND,
        RIDE_CANCEL
    }

    private PaymentEventType paymentEventType = PaymentEventType.RIDE;
    private long eventTs;
    private Double directAmount;
    private String directAmountStr;
    private Double creditAmount;
    private String creditAmountStr;
    private String amountStr;
    private boolean failed;
    private boolean postRide;
    private boolean waived;
    private PaymentMethodType paymentMethodType;
    private String paymentMethodName;
    private String cardFourDigits;
    private String subService;
    private RideHistoryDetails rideHistoryDetails;

    public PaymentEventType getPaymentEventType() {
        return paymentEventType;
    }

    /** When it happened (ms). */
    public long getEventTs() {
        return eventTs;
    }

    /** Charged to (negative) or refunded to (positive) the payment method; null if neither. */
    public Double getDirectAmount() {
        return directAmount;
    }

    public String getDirectAmountStr() {
        return directAmountStr;
    }

    /** Paid with (negative) or refunded to (positive) ride credit; null if neither. */
    public Double getCreditAmount() {
        return creditAmount;
    }

    public String getCreditAmountStr() {
        return creditAmountStr;
    }

    /** The total. */
    public String getAmountStr() {
        return amountStr;
    }

    /** Whether the charge failed. */
    public boolean isFailed() {
        return failed;
    }

    /** Whether it was charged after the ride (a change of the price). */
    public boolean isPostRide() {
        return postRide;
    }

    public boolean isWaived() {
        return waived;
    }

    public PaymentMethodType getPaymentMethodType() {
        return paymentMethodType;
    }

    public String getPaymentMethodName() {
        return paymentMethodName;
    }

    public String getCardFourDigits() {
        return cardFourDigits;
    }

    public String getSubService() {
        return subService;
    }

    public RideHistoryDetails getRideHistoryDetails() {
        return rideHistoryDetails;
    }
}
