package via.rider.repository;

import via.rider.frontend.entity.ride.RideInfo;

/** The places of the rider's ride request as the backend describes them, and their addresses as typed (none known yet: null). */
public class RideInfoRepository {

    private RideInfo rideInfo;
    private String originAddress;
    private String destinationAddress;

    public RideInfo getRideInfo() {
        return rideInfo;
    }

    public String getOriginAddress() {
        return originAddress;
    }

    public String getDestinationAddress() {
        return destinationAddress;
    }
}
