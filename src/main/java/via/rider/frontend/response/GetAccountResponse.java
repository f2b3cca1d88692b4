package via.rider.frontend.response;

import via.rider.frontend.entity.rider.RiderProfile;

/** The signed-in rider's account. */
public class GetAccountResponse {

    private RiderProfile riderProfile;

    public RiderProfile getRiderProfile() {
        return riderProfile;
    }
}
