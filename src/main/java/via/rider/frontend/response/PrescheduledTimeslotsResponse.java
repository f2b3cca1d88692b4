/*
 * Describes the scheduling choices: timeslot opening times with one shared duration, a display
 * format, the repeat options and the selector's texts, each returned by a plain getter.
 */
package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;

/** The timeslots a ride may be scheduled in (their openings, in seconds), how they show, and the repeat options. */
public class PrescheduledTimeslotsResponse {

    /**
     * Each entry is one slot's opening time; a slot ends at its opening plus timeslotDurationSec,
     * so an opening of 1000 with a duration of 900 ends at 1900.
     */
    private List<Long> timeslotOpeningTs;
    /**
     * A boxed Long, so it can be null; the one value applies to every slot in the list.
     */
    private Long timeslotDurationSec;
    private TimeslotFormatType timeslotFormatType;
    private List<RecurringOption> seriesTypes;
    /**
     * The schedule selector's call to action, header, sub-header and button label, each returned
     * as stored.
     */
    private String prescheduledSelectorCallToAction;
    private String prescheduledSelectorHeader;
    private String prescheduledSelectorSubHeader;
    private String prescheduledSelectionButtonText;

    public List<Long> getTimeslotOpeningTs() {
        return timeslotOpeningTs;
    }

    public Long getTimeslotDurationSec() {
        return timeslotDurationSec;
    }

    public TimeslotFormatType getTimeslotFormatType() {
        return timeslotFormatType;
    }

    public List<RecurringOption> getSeriesTypes() {
        return seriesTypes;
    }

    public String getPrescheduledSelectorCallToAction() {
        return prescheduledSelectorCallToAction;
    }

    public String getPrescheduledSelectorHeader() {
        return prescheduledSelectorHeader;
    }

    public String getPrescheduledSelectorSubHeader() {
        return prescheduledSelectorSubHeader;
    }

    public String getPrescheduledSelectionButtonText() {
        return prescheduledSelectionButtonText;
    }
}
