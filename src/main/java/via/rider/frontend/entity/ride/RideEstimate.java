package via.rider.frontend.entity.ride;

/** How long a proposed ride is: its distance and its time on board. */
public class RideEstimate {

    private long distanceMeters;
    private long durationSec;

    public long getDistanceMeters() {
        return distanceMeters;
    }

    public long getDurationSec() {
        return durationSec;
    }
}
