package via.rider.components.timepicker;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

import androidx.annotation.Nullable;

import java.util.Date;
import java.util.List;

import via.rider.activities.ViaBaseActivity;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.tracking.AnalyticsTracker;

/**
 * The proposals' scheduler panel: the ride's schedule (the time it is booked for, how it is timed
 * and repeats) and the timeslots the backend offers for it, in sections (its children in the
 * layout) shown one at a time. The height observer hears each change of its height.
 */
public class ProposalPreschedulingView extends ViewFlipper {

    public interface ScheduleFlipperListener {
        void onSectionClicked(int sectionIndex);
    }

    public interface TabColorChangedListener {
        /** The timeslots of the timing method (e.g. by pickup) arrived. */
        void onTabSelected(String method, PrescheduledTimeslotsResponse timeslots);

        void onTabColorChanged(int color);
    }

    @Nullable
    private ScheduleFlipperListener flipperListener;
    @Nullable
    private ActionCallback<Void> heightObserver;
    @Nullable
    private TabColorChangedListener tabListener;
    private String origin;
    private SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalytics;
    @Nullable
    private PrescheduledTimeslotsResponse timeslots;
    @Nullable
    private RideSchedule rideSchedule;
    private String timeslotMethod;
    @Nullable
    private List<String> timeslotMethods;

    public ProposalPreschedulingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScheduleFlipperListener(ScheduleFlipperListener listener) {
        flipperListener = listener;
    }

    public void setOnViewHeightChangeObserver(ActionCallback<Void> observer) {
        heightObserver = observer;
    }

    public void setOnTabColorChanged(TabColorChangedListener listener) {
        tabListener = listener;
    }

    /** The ride's origin, as the scheduler's analytics name it. */
    public void setOrigin(String origin) {
        this.origin = origin;
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalytics) {
        this.timetableAnalytics = timetableAnalytics;
    }

    /** Shows the section as the rider picked it. */
    public void updateSection(int section) {
        showSection(section);
        if (flipperListener != null) {
            flipperListener.onSectionClicked(section);
        }
    }

    public void showSection(int section) {
        setDisplayedChild(section);
    }

    public int getDisplayedSection() {
        return getDisplayedChild();
    }

    /**
     * Asks the backend for the timeslots of the schedule's timing method; the callback hears
     * whether any is offered (false on an error).
     */
    public void loadTimeslots(@Nullable RideSchedule schedule, ActionCallback<Boolean> callback) {
        ViaBaseActivity activity = (ViaBaseActivity) getContext();
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SchedulerOpenAnalyticsLog(activity, origin, timetableAnalytics));
        new PrescheduledTimeslotsRequest(activity.getWhoAmI(), activity.getCityId(), activity.getClientDetails(), null, null,
                timeslotMethod, response -> {
            timeslots = response;
            rideSchedule = schedule;
            if (tabListener != null) {
                tabListener.onTabSelected(timeslotMethod, response);
            }
            callback.call(response.getTimeslotOpeningTs() != null && !response.getTimeslotOpeningTs().isEmpty());
        }, error -> callback.call(false)).send();
    }

    public boolean hasTimeslotMethod(String method) {
        return timeslotMethods != null && timeslotMethods.contains(method);
    }

    @Nullable
    public RideSchedule getRideSchedule() {
        return rideSchedule;
    }

    /** The schedule picked, its timing method and the methods the service offers. */
    public void setSchedule(@Nullable RideSchedule rideSchedule, String method, @Nullable List<String> methods) {
        this.rideSchedule = rideSchedule;
        timeslotMethod = method;
        timeslotMethods = methods;
    }

    /** A one-time ride in the slot opening at the time (ms), as long as the loaded timeslots last. */
    public void setTime(long time) {
        long durationMs = timeslots != null && timeslots.getTimeslotDurationSec() != null ? timeslots.getTimeslotDurationSec() * 1000 : 0;
        rideSchedule = new RideSchedule(new Date(time), new Date(time + durationMs),
                timeslots != null ? timeslots.getTimeslotFormatType() : null, RecurringType.OT);
    }

    /** Forgets the timeslots and the schedule. */
    public void clear() {
        timeslots = null;
        rideSchedule = null;
    }

    /** Forgets them and goes back to the first section. */
    public void reset() {
        clear();
        showSection(0);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh && heightObserver != null) {
            heightObserver.call(null);
        }
    }
}
