package via.rider.frontend.response;

import java.io.Serializable;

import via.rider.frontend.entity.payment.PaymentMethodDetails;

/** The answer to adding or editing a payment method: the message for the rider and the method. */
public class AddEditCreditCardResponse implements Serializable {

    private String message;
    private PaymentMethodDetails paymentMethodDetails;

    public String getMessage() {
        return message;
    }

    public PaymentMethodDetails getPaymentMethodDetails() {
        return paymentMethodDetails;
    }
}
