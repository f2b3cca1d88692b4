// Stand-in for the rider app's backend, which can't be had here: the rides riders scheduled ahead, held in memory.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * Scheduled rides, each in a series (a single ride has one of its own), and the timeslots they
 * may take: every 15 minutes within service hours, from a lead time ahead to a horizon. Times are
 * in seconds. The booking calls and the test hook add series; the scheduled ride calls move and
 * cancel their rides.
 */
final class PrescheduledStore {

    static final long SLOT_SECONDS = 900;
    static final int FIRST_HOUR = 6;
    static final int LAST_HOUR = 22;
    static final int HORIZON_DAYS = 7;
    static final long LEAD_SECONDS = 1800;
    /** A ride this close is confirmed (its display status); one further ahead is reserved. */
    static final long CONFIRMED_WITHIN_SECONDS = 86400;

    static final class Series {
        final long id;
        final long riderId;
        /** "OT" (one time), "D" (daily) or "W" (weekly). */
        final String type;
        final JsonNode origin;
        final JsonNode destination;
        final int passengers;

        Series(long id, long riderId, String type, JsonNode origin, JsonNode destination, int passengers) {
            this.id = id;
            this.riderId = riderId;
            this.type = type;
            this.origin = origin;
            this.destination = destination;
            this.passengers = passengers;
        }
    }

    static final class Ride {
        final long id;
        final Series series;
        /** The opening of its pickup timeslot. */
        long ts;

        Ride(long id, Series series, long ts) {
            this.id = id;
            this.series = series;
            this.ts = ts;
        }
    }

    final Map<Long, Series> series = new LinkedHashMap<>();
    final Map<Long, Ride> rides = new LinkedHashMap<>();
    private long nextId = 1;

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    /** Books a series: its first ride in the slot at firstTs, then (daily or weekly) one more each day or week until endTs. */
    Series book(long riderId, long firstTs, String type, long endTs, JsonNode origin, JsonNode destination, int passengers) {
        Series booked = new Series(nextId++, riderId, type, origin, destination, passengers);
        series.put(booked.id, booked);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(firstTs * 1000);
        do {
            Ride ride = new Ride(nextId++, booked, at.getTimeInMillis() / 1000);
            rides.put(ride.id, ride);
            at.add(Calendar.DAY_OF_MONTH, "W".equals(type) ? 7 : 1);
        } while (!"OT".equals(type) && at.getTimeInMillis() / 1000 <= endTs);
        return booked;
    }

    /** The rider's rides still to come (of one series, or all when null), in time order. */
    List<Ride> upcoming(long riderId, Series of) {
        List<Ride> upcoming = new ArrayList<>();
        for (Ride ride : rides.values()) {
            if (ride.series.riderId == riderId && ride.ts > now() && (of == null || ride.series == of)) {
                upcoming.add(ride);
            }
        }
        upcoming.sort((a, b) -> Long.compare(a.ts, b.ts));
        return upcoming;
    }

    /** The rider's ride to come with that id, or null (unknown, another rider's, or past). */
    Ride upcomingRide(long riderId, long rideId) {
        Ride ride = rides.get(rideId);
        return ride != null && ride.series.riderId == riderId && ride.ts > now() ? ride : null;
    }

    /** A series goes when none of its rides is left. */
    void remove(Ride ride) {
        rides.remove(ride.id);
        if (rides.values().stream().noneMatch(other -> other.series == ride.series)) {
            series.remove(ride.series.id);
        }
    }

    /** The slots offered now, and for a route from that origin ({lat, lng}) the slots the rider's rides from it hold. */
    TreeSet<Long> timeslots(long riderId, JsonNode origin) {
        TreeSet<Long> slots = new TreeSet<>();
        Calendar day = Calendar.getInstance();
        for (int i = 0; i <= HORIZON_DAYS; i++) {
            day.set(Calendar.HOUR_OF_DAY, FIRST_HOUR);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            for (long ts = day.getTimeInMillis() / 1000; ts < day.getTimeInMillis() / 1000 + (LAST_HOUR - FIRST_HOUR) * 3600; ts += SLOT_SECONDS) {
                if (ts >= now() + LEAD_SECONDS) {
                    slots.add(ts);
                }
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        for (Ride ride : upcoming(riderId, null)) {
            if (origin.has("lat") && origin.path("lat").asDouble() == ride.series.origin.path("latLng").path("lat").asDouble()
                    && origin.path("lng").asDouble() == ride.series.origin.path("latLng").path("lng").asDouble()) {
                slots.add(ride.ts);
            }
        }
        return slots;
    }

    static String displayStatus(Ride ride) {
        return ride.ts - now() <= CONFIRMED_WITHIN_SECONDS ? "CONFIRMED" : "RESERVED";
    }
}
