package via.rider.frontend.response;

import via.rider.frontend.entity.rider.RiderAccount;

/** The rider's account after a ride credit purchase, and the message for the rider. */
public class MakePurchaseResponse {

    private RiderAccount account;
    private String message;

    public RiderAccount getAccount() {
        return account;
    }

    public String getMessage() {
        return message;
    }
}
