package via.rider.frontend.entity.rider;

import java.io.Serializable;

/** A ride pass the rider holds. */
public class ActiveSubscription implements Serializable {

    /** When it ends, in short ("Until May 3"). */
    private String shortExpirationTerm;

    public String getShortExpirationTerm() {
        return shortExpirationTerm;
    }
}
