package via.rider.repository;

import java.util.Optional;

/** The id of the ride the rider is on, while the app runs; empty when there is none. */
public class ActiveRideStore {

    private Long mRideId;

    public synchronized Optional<Long> getRideId() {
        return Optional.ofNullable(mRideId);
    }

    /** Keeps the ride's id (null: the rider is on no ride). */
    public synchronized void save(Long rideId) {
        mRideId = rideId;
    }
}
