package via.rider.frontend.entity.payment;

import java.io.Serializable;

import via.rider.frontend.entity.creditcard.ViewableCardDetails;

/** One of the rider's payment methods: its id, kind, what may be shown of a card, a PayPal email, an icon. */
public class PaymentMethodDetails implements Serializable {

    private Long id;
    private PaymentMethodType paymentMethod;
    private ViewableCardDetails viewableCardDetails;
    private String email;
    private String smallIconUrl;

    public Long getId() {
        return id;
    }

    public PaymentMethodType getPaymentMethod() {
        return paymentMethod;
    }

    public ViewableCardDetails getViewableCardDetails() {
        return viewableCardDetails;
    }

    public String getEmail() {
        return email;
    }

    public String getSmallIconUrl() {
        return smallIconUrl;
    }
}
