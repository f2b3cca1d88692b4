package via.rider;

import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.response.GetAccountResponse;

/** What the app knows of the signed-in rider's session while it runs; dropped on logout. */
public class SessionStore {

    private RiderProfile mRiderProfile;
    /** The account as last loaded (with the personas and payment methods ProfileUtils reads). */
    private GetAccountResponse mAccountResponse;

    public synchronized void setRiderProfile(RiderProfile riderProfile) {
        mRiderProfile = riderProfile;
    }

    public synchronized GetAccountResponse getAccountResponse() {
        return mAccountResponse;
    }

    public synchronized void setAccountResponse(GetAccountResponse accountResponse) {
        mAccountResponse = accountResponse;
    }

    public synchronized void drop() {
        mRiderProfile = null;
        mAccountResponse = null;
    }
}
