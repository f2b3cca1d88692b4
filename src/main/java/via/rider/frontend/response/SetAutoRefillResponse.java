package via.rider.frontend.response;

import via.rider.frontend.entity.rider.RiderAccount;

/** The rider's account after auto-refill was turned on or off, and the message for the rider (or null). */
public class SetAutoRefillResponse {

    private RiderAccount riderAccount;
    private String message;

    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    public String getMessage() {
        return message;
    }
}
