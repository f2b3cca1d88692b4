package via.rider.frontend.entity.ride.recurring;

import java.io.Serializable;
import java.util.Objects;

/** A booked series: its rides still to come, where they go and whether it is a single ride; equal by id. */
public class PrescheduledRecurringSeries implements Serializable {

    private Long id;
    private Integer ridesNumber;
    private PrescheduledRecurringSeriesDetails prescheduledRecurringSeriesDetails;

    public Long getId() {
        return id;
    }

    public Integer getRidesNumber() {
        return ridesNumber;
    }

    public PrescheduledRecurringSeriesDetails getPrescheduledRecurringSeriesDetails() {
        return prescheduledRecurringSeriesDetails;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof PrescheduledRecurringSeries && Objects.equals(id, ((PrescheduledRecurringSeries) other).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
