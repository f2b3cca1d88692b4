// Stand-in for the rider app's backend, which can't be had here: the scheduled ride calls.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import riderbackend.PrescheduledStore.Ride;
import riderbackend.PrescheduledStore.Series;
import riderbackend.RiderBackend.Failure;
import riderbackend.RiderState.Account;

/** The rider's upcoming scheduled rides, their timeslots, and moving or cancelling them. */
final class ScheduledRideCalls {

    private static final Map<String, String> STATUS_TEXTS = Map.of("RESERVED", "Reserved", "CONFIRMED", "Confirmed");

    private final RiderState state;
    private final PrescheduledStore store;

    private ScheduledRideCalls(RiderState state) {
        this.state = state;
        this.store = state.prescheduled;
    }

    static void register(Map<String, RiderBackend.Call> calls, RiderState state) {
        ScheduledRideCalls rides = new ScheduledRideCalls(state);
        calls.put("rides/prescheduled/upcoming", rides::upcoming);
        calls.put("rides/prescheduled/timeslots", rides::timeslots);
        calls.put("rides/prescheduled/edit", rides::edit);
        calls.put("rides/prescheduled/cancel", rides::cancel);
    }

    private JsonNode upcoming(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        ArrayNode rides = reply.putArray("prescheduledRecurringSeriesRides");
        Set<Series> series = new LinkedHashSet<>();
        Set<String> statuses = new LinkedHashSet<>();
        for (Ride ride : store.upcoming(account.id, null)) {
            rides.add(rideJson(ride));
            series.add(ride.series);
            statuses.add(PrescheduledStore.displayStatus(ride));
        }
        ArrayNode seriesJson = reply.putArray("prescheduledRecurringSeries");
        for (Series one : series) {
            seriesJson.add(seriesJson(one));
        }
        ArrayNode statusJson = reply.putArray("displayStatusInfoList");
        for (String status : statuses) {
            statusJson.addObject().put("type", status).put("text", STATUS_TEXTS.get(status));
        }
        return reply;
    }

    private JsonNode timeslots(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        ArrayNode openings = reply.putArray("timeslotOpeningTs");
        store.timeslots(account.id, request.path("origin")).forEach(openings::add);
        reply.put("timeslotDurationSec", PrescheduledStore.SLOT_SECONDS);
        reply.put("timeslotFormatType", "START_TIME");
        ArrayNode types = reply.putArray("seriesTypes");
        types.addObject().put("type", "OT").put("title", "Just once");
        types.addObject().put("type", "D").put("title", "Every day");
        types.addObject().put("type", "W").put("title", "Every week");
        return reply;
    }

    private Ride upcomingRide(Account account, long rideId) throws Failure {
        Ride ride = store.upcomingRide(account.id, rideId);
        if (ride == null) {
            throw new Failure(400, "PrescheduledRideStatusError", "This ride can no longer be changed.");
        }
        return ride;
    }

    /** Moves the ride (or all the series' rides to come) by as much as its new slot lies from its old one. */
    private JsonNode edit(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        JsonNode edited = request.path("prescheduledRecurringSeriesRide");
        Ride ride = upcomingRide(account, edited.path("id").asLong());
        long newTs = edited.path("prescheduledRecurringSeriesRideDetails").path("firstOpeningTimeSlotsTs").asLong();
        if (!store.timeslots(account.id, ride.series.origin.path("latLng")).contains(newTs)) {
            throw new Failure(400, "PrescheduledRideTimeslotError", "This time is not available. Please pick another one.");
        }
        long shift = newTs - ride.ts;
        List<Ride> moved = request.path("editAllInSeries").asBoolean() ? store.upcoming(account.id, ride.series) : List.of(ride);
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        ArrayNode rides = reply.putArray("prescheduledRecurringSeriesRides");
        for (Ride one : moved) {
            one.ts += shift;
            rides.add(rideJson(one));
        }
        reply.set("prescheduledRecurringSeries", seriesJson(ride.series));
        reply.put("title", moved.size() == 1 ? "Your ride was moved." : "Your rides were moved.");
        reply.put("confirmationType", "RESERVED");
        return reply;
    }

    /** Cancels the ride, or all the series' rides to come. */
    private JsonNode cancel(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        Ride ride = upcomingRide(account, request.path("prescheduledRideId").asLong());
        for (Ride one : request.path("cancelAllInSeries").asBoolean() ? store.upcoming(account.id, ride.series) : List.of(ride)) {
            store.remove(one);
        }
        return RiderBackend.JSON.createObjectNode().put("cancelled", true);
    }

    private static ObjectNode rideJson(Ride ride) {
        ObjectNode json = RiderBackend.JSON.createObjectNode();
        json.put("id", ride.id).put("seriesId", ride.series.id).put("displayStatus", PrescheduledStore.displayStatus(ride));
        ObjectNode details = json.putObject("prescheduledRecurringSeriesRideDetails");
        long end = ride.ts + PrescheduledStore.SLOT_SECONDS;
        details.put("firstOpeningTimeSlotsTs", ride.ts).put("pickupWindowEndTs", end).put("timeslotMethod", "pickup")
                .put("numPassengers", ride.series.passengers);
        details.putArray("displayTime").addObject().put("prefix", "Pickup").put("startTs", ride.ts).put("endTs", end);
        return json;
    }

    private ObjectNode seriesJson(Series series) {
        ObjectNode json = RiderBackend.JSON.createObjectNode();
        json.put("id", series.id).put("ridesNumber", store.upcoming(series.riderId, series).size());
        ObjectNode details = json.putObject("prescheduledRecurringSeriesDetails");
        details.put("singleRide", "OT".equals(series.type));
        details.set("origin", series.origin);
        details.set("destination", series.destination);
        return json;
    }
}
