// Stand-in for the rider app's backend, which can't be had here: booked rides, from the search for a driver to the ride's end.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import riderbackend.RiderBackend.Failure;
import riderbackend.RiderState.Account;

/**
 * The rider's booking of a proposal, then walked by the rider's heartbeats. A ride now is accepted
 * (refused with a message when the service has no driver of its kind at all), a driver is searched
 * for over two heartbeats, and on the next a free driver of its kind takes it (no driver free: no
 * available driver, with a message). A booking ahead, at a time still offered, is a scheduled ride
 * (it shows in the upcoming rides), pending for assignment on the first heartbeat and booked on the
 * next. An accepted ride's driver is on the way until its pickup time, then it rides until its
 * drop-off time; a driver may drop it (searched for again, for another driver) or report the rider
 * absent at the pickup. A ride ends cancelled (told once), or at its drop-off time, and goes into
 * the rider's history. An accepted ride's boarding pass is a ticket image served at
 * /tickets/&lt;rideId&gt;.png.
 */
final class RideCalls {

    /** The drivers of each kind of ride; a driver holds one accepted ride at a time. */
    private static final String[] DRIVERS = {"Dana Miles", "Luis Ortega", "Priya Shah"};
    private static final Map<String, String> VEHICLES = Map.of("", "Van", "VIA_EXPRESS", "Express van", "SHARED_TAXI", "Taxi");
    private static final String NO_DRIVER = "No driver is free for this ride right now. Please choose another ride or try again in a few minutes.";

    /** A rider's booking of a proposal. */
    private static final class Booking {
        final long riderId;
        final long rideId;
        final ObjectNode proposal;
        /** Its RideStatus; null while a booking ahead is assigned. */
        String status = "SEARCHING_FOR_DRIVER";
        Long prescheduledRideId;
        int driver = -1;
        /** The driver who dropped it, who won't take it again; whether its driver reported the rider absent. */
        int droppedBy = -1;
        boolean noShow;
        /** The heartbeats answered while a driver is searched for, or a booking ahead assigned. */
        int searchingHeartbeats;

        Booking(long riderId, long rideId, ObjectNode proposal) {
            this.riderId = riderId;
            this.rideId = rideId;
            this.proposal = proposal;
        }

        String kind() {
            return proposal.path("rideSupplier").asText("");
        }
    }

    private final RiderState state;
    /** Each rider's current booking. */
    private final Map<Long, Booking> bookings = new HashMap<>();
    private int driversPerKind = DRIVERS.length;

    private RideCalls(RiderState state) {
        this.state = state;
    }

    static RideCalls register(Map<String, RiderBackend.Call> calls, RiderState state) {
        RideCalls rides = new RideCalls(state);
        calls.put("rides/heartbeat", rides::heartbeat);
        calls.put("rides/proposal/accept", rides::accept);
        calls.put("rides/proposal/cancel", rides::cancelProposal);
        calls.put("rides/cancel", rides::cancelRide);
        return rides;
    }

    /** The rider is here: their current ride, walked one step. */
    private JsonNode heartbeat(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        endRidesDue();
        Booking booking = bookings.get(account.id);
        if (booking != null && booking.status == null) {
            if (!state.prescheduled.rides.containsKey(booking.prescheduledRideId)) {
                // its scheduled ride was cancelled
                bookings.remove(account.id);
                booking = null;
            } else if (booking.searchingHeartbeats++ > 0) {
                // assigned: a scheduled ride now, no longer the current ride
                booking.status = "PRESCHEDULED";
                bookings.remove(account.id);
            }
        } else if (booking != null && "SEARCHING_FOR_DRIVER".equals(booking.status)) {
            if (++booking.searchingHeartbeats > 2) {
                assignDriver(booking);
            }
        } else if (booking != null && !"ACCEPTED".equals(booking.status)) {
            // cancelled: told this once, then no longer the current ride
            bookings.remove(account.id);
        }
        return reply(booking);
    }

    /**
     * The rider books the proposal named, now or (with a schedule) ahead at a time still offered;
     * it leaves the proposals offered. A ride now with no driver of its kind at all is refused
     * with the message, the proposal still offered.
     */
    private JsonNode accept(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        long proposalId = request.path("rideProposalId").asLong();
        ObjectNode proposal = state.proposals.get(proposalId);
        if (proposal == null || proposal.path("riderId").asLong() != account.id) {
            throw new Failure(400, "APIError", "This ride is no longer offered. Please search again.");
        }
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        JsonNode schedule = request.path("rideSchedule");
        long ts = schedule.path("startTime").asLong() / 1000;
        if (ts > 0 && !state.prescheduled.timeslots(account.id, proposal.path("origin").path("latLng")).contains(ts)) {
            throw new Failure(400, "PrescheduledRideTimeslotError", "This time is no longer available. Please pick another one.");
        } else if (ts == 0 && driversPerKind == 0) {
            return reply.put("noAvailableDriverMessage", NO_DRIVER);
        }
        state.proposals.remove(proposalId);
        Booking booking = new Booking(account.id, proposalId, proposal);
        if (ts > 0) {
            PrescheduledStore.Series series = state.prescheduled.book(account.id, ts, schedule.path("recurringSeriesType").asText("OT"),
                    schedule.path("recurringEndDate").asLong() / 1000, proposal.get("origin"), proposal.get("destination"),
                    proposal.path("passengers").asInt(1));
            booking.prescheduledRideId = state.prescheduled.upcoming(account.id, series).get(0).id;
            booking.status = null;
        } else {
            reply.put("rideId", booking.rideId);
        }
        bookings.put(account.id, booking);
        return reply;
    }

    /** The first driver of the booking's kind who holds no accepted ride takes it. */
    private void assignDriver(Booking booking) {
        for (int driver = 0; driver < driversPerKind; driver++) {
            if (driver != booking.droppedBy && driverOf(booking.kind(), driver) == null) {
                booking.driver = driver;
                booking.status = "ACCEPTED";
                return;
            }
        }
        booking.status = "NO_AVAILABLE_DRIVER";
        // the rider may try again: the proposal is offered again, and the booking is over
        state.proposals.put(booking.rideId, booking.proposal);
        bookings.remove(booking.riderId);
    }

    private Booking driverOf(String kind, int driver) {
        for (Booking booking : bookings.values()) {
            if ("ACCEPTED".equals(booking.status) && booking.kind().equals(kind) && booking.driver == driver) {
                return booking;
            }
        }
        return null;
    }

    private ObjectNode reply(Booking booking) {
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        if (booking == null) {
            return reply;
        }
        ObjectNode details = reply.putObject("currentRideDetails").put("rideId", booking.rideId)
                .put("rideStatus", booking.noShow && "ACCEPTED".equals(booking.status) ? "NO_SHOW" : booking.status);
        if (booking.prescheduledRideId != null) {
            details.put("prescheduledRideId", booking.prescheduledRideId);
        }
        if (booking.status == null) {
            details.put("status", "PENDING_FOR_ASSIGNMENT");
        }
        if ("ACCEPTED".equals(booking.status)) {
            details.put("driverName", DRIVERS[booking.driver]).put("vehicle", VEHICLES.get(booking.kind()) + " " + (booking.driver + 1))
                    .put("pickupNumber", String.valueOf(booking.rideId % 100)).put("pickupTs", booking.proposal.path("pickupTs").asLong());
            reply.set("rideSupplier", booking.proposal.get("rideSupplier"));
            reply.putObject("boardingPass").put("url", state.baseUrl + "/tickets/" + booking.rideId + ".png");
        } else if ("NO_AVAILABLE_DRIVER".equals(booking.status)) {
            reply.put("noAvailableDriverMessage", NO_DRIVER);
        }
        return reply;
    }

    /** The rider no longer waits for a driver for the proposal: its booking (or the proposal, not booked yet) is cancelled. */
    private JsonNode cancelProposal(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        long proposalId = request.path("rideProposalId").asLong();
        Booking booking = bookings.get(account.id);
        ObjectNode proposal = state.proposals.get(proposalId);
        if (booking != null && booking.rideId == proposalId) {
            cancel(booking);
            if (booking.prescheduledRideId != null && state.prescheduled.rides.containsKey(booking.prescheduledRideId)) {
                state.prescheduled.remove(state.prescheduled.rides.get(booking.prescheduledRideId));
            }
        } else if (proposal != null && proposal.path("riderId").asLong() == account.id) {
            state.proposals.remove(proposalId);
        } else {
            throw new Failure(400, "APIError", "There is no such ride request.");
        }
        return RiderBackend.JSON.createObjectNode();
    }

    /** The rider cancels the ride, searched for or taken by a driver: the driver is free again, and a ride taken goes into the history. */
    private JsonNode cancelRide(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        Booking booking = bookings.get(account.id);
        if (booking == null || booking.rideId != request.path("rideId").asLong()
                || !"ACCEPTED".equals(booking.status) && !"SEARCHING_FOR_DRIVER".equals(booking.status)) {
            throw new Failure(400, "APIError", "This ride has already ended.");
        }
        cancel(booking);
        return RiderBackend.JSON.createObjectNode();
    }

    private void cancel(Booking booking) {
        if ("ACCEPTED".equals(booking.status)) {
            toHistory(booking, "RIDE_CANCEL");
        }
        booking.status = "CANCELLED";
    }

    /** Accepted rides whose drop-off time has passed are over. */
    private void endRidesDue() {
        bookings.values().removeIf(booking -> "ACCEPTED".equals(booking.status)
                && booking.proposal.path("dropoffTs").asLong() <= PrescheduledStore.now() && toHistory(booking, "RIDE"));
    }

    private boolean toHistory(Booking booking, String outcome) {
        ObjectNode ride = RiderBackend.JSON.createObjectNode().put("rideId", booking.rideId)
                .put("pickupTs", booking.proposal.path("pickupTs").asLong() * 1000).put("passengers", booking.proposal.path("passengers").asInt())
                .put("origin", booking.proposal.path("origin").path("description").asText())
                .put("destination", booking.proposal.path("destination").path("description").asText())
                .put("driverName", DRIVERS[booking.driver]).put("outcome", outcome)
                .put("priceCents", Math.round(Double.parseDouble(booking.proposal.path("price").asText().replaceAll("[^0-9.]", "")) * 100));
        state.addFinishedRide(state.accounts.get(booking.riderId), ride);
        return true;
    }

    /** GET /tickets/&lt;rideId&gt;.png: the boarding pass of a ride a driver took, else 404. */
    void ticket(HttpExchange exchange, String path) throws IOException {
        byte[] png = null;
        synchronized (state) {
            for (Booking booking : bookings.values()) {
                if ("ACCEPTED".equals(booking.status) && path.equals("tickets/" + booking.rideId + ".png")) {
                    png = ticketImage(booking);
                }
            }
        }
        exchange.getResponseHeaders().set("Content-Type", png != null ? "image/png" : "text/plain");
        exchange.sendResponseHeaders(png != null ? 200 : 404, png != null ? png.length : -1);
        try (OutputStream out = exchange.getResponseBody()) {
            if (png != null) {
                out.write(png);
            }
        }
        System.out.println("GET /" + path + " -> " + (png != null ? 200 : 404));
    }

    /** A card in the kind's colour with the pickup number. */
    private static byte[] ticketImage(Booking booking) throws IOException {
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor("SHARED_TAXI".equals(booking.kind()) ? new Color(0xF9A825) : new Color(0x1E88E5));
        graphics.fillRect(0, 0, 160, 100);
        graphics.setColor(Color.WHITE);
        graphics.drawString("Ride " + booking.rideId + " · " + booking.rideId % 100, 12, 54);
        graphics.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }

    /** The driver of the accepted ride drops it: it is searched for again over one heartbeat, for another driver. */
    void reassign(long rideId) {
        Booking booking = accepted(rideId);
        booking.droppedBy = booking.driver;
        booking.noShow = false;
        booking.status = "SEARCHING_FOR_DRIVER";
        booking.searchingHeartbeats = 1;
    }

    /** The driver of the accepted ride reports the rider absent at the pickup. */
    void noShow(long rideId) {
        accepted(rideId).noShow = true;
    }

    private Booking accepted(long rideId) {
        for (Booking booking : bookings.values()) {
            if (booking.rideId == rideId && "ACCEPTED".equals(booking.status)) {
                return booking;
            }
        }
        throw new IllegalArgumentException("No accepted ride " + rideId);
    }

    /** The service has this many drivers of each kind of ride (at most three; three at the start). */
    void setDriversPerKind(int drivers) {
        driversPerKind = Math.min(drivers, DRIVERS.length);
    }
}
