/*
 * Keeps the upcoming rides screen's state, set through its setters, and turns cancel interactions
 * into analytics events. Each onCancel method hands its event name to log, which joins the
 * screen-wide origin and ride count with the per-call source, ride, series and type. Until the
 * setters run, events carry a null origin and a rides_count of "0".
 */
package via.rider.activities.nextrides;

import androidx.lifecycle.ViewModel;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import via.rider.frontend.entity.ride.recurring.DisplayStatus;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.infra.analytics.AnalyticsLogger;

/** The upcoming rides screen's state (where it was opened from, the rides, their statuses) and its analytics. */
public class MyNextJourneysViewModel extends ViewModel {

    private String origin;
    private List<PrescheduledRecurringSeriesRide> journeys;
    private List<DisplayStatus> displayStatuses;

    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setJourneys(List<PrescheduledRecurringSeriesRide> journeys) {
        this.journeys = journeys;
    }

    public void setDisplayStatuses(List<DisplayStatus> displayStatuses) {
        this.displayStatuses = displayStatuses;
    }

    /** The backend's text for a status type, or null. */
    public String getDisplayStatusText(String type) {
        // A linear search where the first status whose type matches wins; a null list or null type
        // gives null.
        if (displayStatuses != null && type != null) {
            for (DisplayStatus status : displayStatuses) {
                if (type.equals(status.getType())) {
                    return status.getText();
                }
            }
        }
        return null;
    }

    public void onCancelClicked(String source, Long rideId) {
        log("prescheduled_ride_cancel_click", source, rideId, null, null);
    }

    public void onCancelDialogShown(String source, Long rideId, Long seriesId, String type) {
        log("prescheduled_ride_cancel_dialog_impression", source, rideId, seriesId, type);
    }

    public void onCancelConfirmed(String source, Long rideId, Long seriesId, String type) {
        log("prescheduled_ride_cancel_confirmed", source, rideId, seriesId, type);
    }

    private void log(String event, String source, Long rideId, Long seriesId, String type) {
        Map<String, String> properties = new HashMap<>();
        properties.put("origin", origin);
        properties.put("source", source);
        // String.valueOf turns a null id into the text "null", so onCancelClicked always sends
        // series_id "null".
        properties.put("ride_id", String.valueOf(rideId));
        properties.put("series_id", String.valueOf(seriesId));
        properties.put("type", type);
        // Three rides give "3"; a null list gives "0".
        properties.put("rides_count", String.valueOf(journeys != null ? journeys.size() : 0));
        AnalyticsLogger.logCustomEvent(event, MParticle.EventType.Other, properties);
    }
}
