package via.rider.frontend.entity.creditcard;

import java.io.Serializable;

/** The card part of a payment method sent at sign-up. */
public class CreditCardDetails implements Serializable {

    private ViewableCardDetails viewableCardDetails;

    public ViewableCardDetails getViewableCardDetails() {
        return viewableCardDetails;
    }
}
