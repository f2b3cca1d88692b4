package via.rider.frontend.entity.history;

import java.io.Serializable;
import java.util.List;

import via.rider.frontend.entity.ride.RideSupplier;

/** The ride of a history entry: when, who rode, where from and to, the driver and the price. */
public class RideHistoryDetails implements Serializable {

    /** The support entry a ride offers in place of the default one: its header and button. */
    public static class LiveSupportComponent implements Serializable {

        private String title;
        private String buttonTitle;

        public String getTitle() {
            return title;
        }

        public String getButtonTitle() {
            return buttonTitle;
        }
    }

    private Long rideId;
    private long pickupTs;
    private int passengersCount;
    private String driverName;
    private String rideCostStr;
    private List<HistoryAddress> originAddress;
    private List<HistoryAddress> destinationAddress;
    private RideSupplier rideSupplier;
    private LiveSupportComponent liveSupportComponent;

    public Long getRideId() {
        return rideId;
    }

    /** The pickup time (ms); 0 if the ride had no pickup. */
    public long getPickupTs() {
        return pickupTs;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public String getDriverName() {
        return driverName;
    }

    public String getRideCostStr() {
        return rideCostStr;
    }

    public List<HistoryAddress> getOriginAddress() {
        return originAddress;
    }

    public List<HistoryAddress> getDestinationAddress() {
        return destinationAddress;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public LiveSupportComponent getLiveSupportComponent() {
        return liveSupportComponent;
    }
}
