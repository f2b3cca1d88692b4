package via.rider.frontend.response;

import java.io.Serializable;

/** The answer to adding or editing a payment method: the message for the rider. */
public class AddEditCreditCardResponse implements Serializable {

    private String message;

    public String getMessage() {
        return message;
    }
}
