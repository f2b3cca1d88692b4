package via.rider.frontend.response;

import java.io.Serializable;

import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.rider.ticket.RiderTicket;
import via.rider.infra.entity.announcement.Announcement;

/**
 * The heartbeat's answer: the rider's current ride, or none; a status the ride is about to take;
 * once a driver took it, who supplies it and the boarding pass (a ticket); the message when no
 * driver is free; an announcement for the rider.
 */
public class HeartBeatResponse implements Serializable {

    private RideDetails currentRideDetails;
    private RideStatus pendingRideStatus;
    private RideSupplier rideSupplier;
    private RiderTicket boardingPass;
    private String noAvailableDriverMessage;
    private Announcement announcement;

    public RideDetails getCurrentRideDetails() {
        return currentRideDetails;
    }

    public RideStatus getPendingRideStatus() {
        return pendingRideStatus;
    }

    public RideSupplier getRideSupplier() {
        return rideSupplier;
    }

    public RiderTicket getBoardingPass() {
        return boardingPass;
    }

    public String getNoAvailableDriverMessage() {
        return noAvailableDriverMessage;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }
}
