package via.rider;

import via.rider.frontend.entity.rider.RiderProfile;

/** What the app knows of the signed-in rider's session while it runs; dropped on logout. */
public class SessionStore {

    private RiderProfile mRiderProfile;

    public synchronized void setRiderProfile(RiderProfile riderProfile) {
        mRiderProfile = riderProfile;
    }

    public synchronized void drop() {
        mRiderProfile = null;
    }
}
