/*
 * One scheduled ride that points to its details and, by id, to its series. Equality and hashing
 * look only at the id, so two copies with different details or status count as one entry in a set
 * or map.
 */
package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;
import java.util.Objects;

/** One scheduled ride of a series (a single ride has a series of its own); equal by id. */
public class PrescheduledRecurringSeriesRide implements Serializable {

    private Long id;
    private PrescheduledRecurringSeriesRideDetails prescheduledRecurringSeriesRideDetails;
    /**
     * A plain id, not a PrescheduledRecurringSeries object, so matching a ride to its series means
     * comparing ids.
     */
    private Long seriesId;
    /** The type of its display status (see DisplayStatus). */
    private String displayStatus;

    private PrescheduledRecurringSeriesRide() {
    }

    public PrescheduledRecurringSeriesRide(Long id, PrescheduledRecurringSeriesRideDetails details, Long seriesId,
                                           String displayStatus) {
        this.id = id;
        this.prescheduledRecurringSeriesRideDetails = details;
        this.seriesId = seriesId;
        this.displayStatus = displayStatus;
    }

    public Long getId() {
        return id;
    }

    public PrescheduledRecurringSeriesRideDetails getPrescheduledRecurringSeriesRideDetails() {
        return prescheduledRecurringSeriesRideDetails;
    }

    public Long getSeriesId() {
        return seriesId;
    }

    public String getDisplayStatus() {
        return displayStatus;
    }

    @Override
    public boolean equals(Object other) {
        // instanceof rejects null, and Objects.equals(null, null) is true, so two rides whose ids
        // are both null are equal.
        return other instanceof PrescheduledRecurringSeriesRide && Objects.equals(id, ((PrescheduledRecurringSeriesRide) other).id);
    }

    @Override
    public int hashCode() {
        // Objects.hashCode gives 0 for a null id, which keeps it consistent with equals.
        return Objects.hashCode(id);
    }
}
