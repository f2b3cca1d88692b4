// Stand-in for the rider app's backend, which can't be had here: the rides proposed for a trip.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import riderbackend.RiderBackend.Failure;
import riderbackend.RiderState.Account;

/**
 * Proposes three rides for a trip inside the service area: a shared van, an express ride (a walk
 * to a corner, cheaper) and a shared taxi (quicker, dearer). Each is priced from the trip's length
 * and passengers, and timed from now (or from the scheduled slot, which must be offered).
 */
final class ProposalCalls {

    /** The service area: this far (km) from the middle of the city. */
    private static final double AREA_KM = 30;
    private static final double CENTER_LAT = 42.3314;
    private static final double CENTER_LNG = -83.0458;
    private static final long BASE_FARE_CENTS = 300;
    private static final long CENTS_PER_KM = 150;

    /** A kind of ride: its supplier (none: the service's vans), name, price (% of the van's), wait for a ride now (min), speed (km/h). */
    private static final Object[][] KINDS = {
            {null, "Shared ride", 100, 6, 25},
            {"VIA_EXPRESS", "Express: walk to a corner", 80, 9, 25},
            {"SHARED_TAXI", "Shared taxi", 150, 4, 35},
    };

    private final RiderState state;
    private long lastProposalId = 5000;

    private ProposalCalls(RiderState state) {
        this.state = state;
    }

    static void register(Map<String, RiderBackend.Call> calls, RiderState state) {
        calls.put("rides/proposals", new ProposalCalls(state)::proposals);
    }

    private JsonNode proposals(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        JsonNode origin = request.path("origin");
        JsonNode destination = request.path("destination");
        if (kmFromCenter(origin) > AREA_KM || kmFromCenter(destination) > AREA_KM) {
            throw new Failure(400, "APIError", "Sorry, we don't serve this area yet.");
        }
        JsonNode schedule = request.path("rideSchedule");
        long scheduledTs = schedule.path("startTime").asLong() / 1000;
        if (scheduledTs > 0 && !state.prescheduled.timeslots(account.id, origin.path("latLng")).contains(scheduledTs)) {
            throw new Failure(400, "PrescheduledRideTimeslotError", "This time is not available. Please pick another one.");
        }
        int passengers = Math.max(1, request.path("passengers").asInt());
        double km = Math.round(km(origin.path("latLng"), destination.path("latLng")) * 10) / 10.0;
        long distanceCents = Math.round(km * CENTS_PER_KM);
        long extraCents = (passengers - 1) * (BASE_FARE_CENTS + distanceCents) / 2;

        state.proposals.values().removeIf(kept -> kept.path("riderId").asLong() == account.id);
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        ArrayNode proposals = reply.putArray("proposals");
        for (Object[] kind : KINDS) {
            int percent = (int) kind[2];
            long base = BASE_FARE_CENTS * percent / 100;
            long distance = distanceCents * percent / 100;
            long extra = extraCents * percent / 100;
            long pickupTs = scheduledTs > 0 ? scheduledTs : PrescheduledStore.now() + (int) kind[3] * 60L;
            long durationSec = Math.round(km / (int) kind[4] * 3600) + 120;

            ObjectNode proposal = proposals.addObject().put("proposalId", ++lastProposalId).put("rideSupplier", (String) kind[0])
                    .put("title", (String) kind[1]).put("price", RiderBackend.money(base + distance + extra))
                    .put("pickupTs", pickupTs).put("dropoffTs", pickupTs + durationSec);
            ArrayNode items = proposal.putObject("pricingBreakdown").putArray("items");
            items.addObject().put("title", "Base fare").put("price", RiderBackend.money(base));
            items.addObject().put("title", "Distance, " + km + " km").put("price", RiderBackend.money(distance));
            if (passengers > 1) {
                items.addObject().put("title", (passengers - 1) + " more passenger" + (passengers > 2 ? "s" : ""))
                        .put("price", RiderBackend.money(extra));
            }
            proposal.putObject("rideEstimate").put("distanceMeters", Math.round(km * 1000)).put("durationSec", durationSec);

            ObjectNode kept = proposal.deepCopy();
            kept.put("riderId", account.id).put("passengers", passengers);
            kept.set("origin", origin);
            kept.set("destination", destination);
            if (scheduledTs > 0) {
                kept.set("rideSchedule", schedule);
            }
            state.proposals.put(lastProposalId, kept);
        }
        return reply;
    }

    private static double kmFromCenter(JsonNode place) {
        return km(place.path("latLng"), RiderBackend.JSON.createObjectNode().put("lat", CENTER_LAT).put("lng", CENTER_LNG));
    }

    /** The distance between two {lat, lng} (km, over the earth's surface). */
    private static double km(JsonNode from, JsonNode to) {
        double lat1 = Math.toRadians(from.path("lat").asDouble());
        double lat2 = Math.toRadians(to.path("lat").asDouble());
        double dLng = Math.toRadians(to.path("lng").asDouble() - from.path("lng").asDouble());
        double a = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.asin(Math.sqrt(a));
    }
}
