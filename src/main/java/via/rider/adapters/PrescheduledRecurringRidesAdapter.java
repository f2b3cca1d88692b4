/*
 * Keeps every known recurring series and its rides, sorted by the time of each ride's first
 * opening slot, and derives shownRides, which is what the list displays. Each change goes through
 * refresh: updateRides, removeSeries, removeRide, setSelectedDate and setShowAllRides. refresh
 * refilters the rides, rebinds every row, and gives the listener both the full and the filtered
 * rides. Each bound row finds its series by id to show the route and to enable edit and cancel.
 * The constructor calls updateRides, so the listener receives updateCalendarRides while the
 * adapter is still being built.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.TimeUnit;

import smart.detroit.R;
import via.rider.activities.nextrides.MyNextJourneysViewModel;
import via.rider.frontend.entity.ride.recurring.DisplayTime;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesDetails;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.util.DateFormatter;

/**
 * The upcoming scheduled rides in time order: all of them, or (calendar tab) those of the
 * selected day; each with its time, route, status and passengers, and its trip, edit and cancel
 * actions.
 */
public class PrescheduledRecurringRidesAdapter extends RecyclerView.Adapter<PrescheduledRecurringRidesAdapter.RideViewHolder> {

    public interface RideActionsListener {
        void onRideEditClick(@NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride);

        /** The source is the tab the ride was shown in: "list" or "calendar". */
        void onRideCancelClick(@NonNull PrescheduledRecurringSeries series, @NonNull PrescheduledRecurringSeriesRide ride, String source);

        void onViewTripClick(String tripId);

        /** All the rides, and those the list now shows. */
        void updateCalendarRides(List<PrescheduledRecurringSeriesRide> allRides, List<PrescheduledRecurringSeriesRide> filteredRides);
    }

    private final Context context;
    /**
     * All known series. Rows search this list by id to find their route and to enable their
     * actions.
     */
    private final List<PrescheduledRecurringSeries> series = new ArrayList<>();
    /**
     * Every ride, kept sorted by first opening slot time. shownRides is always rebuilt from this
     * list in that order.
     */
    private final List<PrescheduledRecurringSeriesRide> rides = new ArrayList<>();
    /**
     * The filtered subset of rides that the rows show. It is rebuilt only by refresh.
     */
    private final List<PrescheduledRecurringSeriesRide> shownRides = new ArrayList<>();
    private final RideActionsListener listener;
    private final MyNextJourneysViewModel viewModel;
    /**
     * When true, edit and cancel stay disabled on every row.
     */
    private final boolean disableEditAndCancel;
    @Nullable
    private Date selectedDate;
    /**
     * When true, the date filter is bypassed and cancels report the source "list". Otherwise they
     * report "calendar".
     */
    private boolean showAllRides;
    private int bottomPadding;

    public PrescheduledRecurringRidesAdapter(Context context, List<PrescheduledRecurringSeries> series,
                                             List<PrescheduledRecurringSeriesRide> rides, RideActionsListener listener,
                                             MyNextJourneysViewModel viewModel, boolean disableEditAndCancel) {
        this.context = context;
        this.listener = listener;
        this.viewModel = viewModel;
        this.disableEditAndCancel = disableEditAndCancel;
        // The own lists start empty, so this call copies the given series and rides, sorts them
        // and runs the first refresh.
        updateRides(series, rides, true);
    }

    /** Replaces all series and rides, or (replaceAll false) only those given, by id. */
    public void updateRides(List<PrescheduledRecurringSeries> newSeries, List<PrescheduledRecurringSeriesRide> newRides,
                            boolean replaceAll) {
        // With replaceAll, everything held is dropped first. Otherwise removeAll followed by
        // addAll swaps each held item that equals an incoming one for the incoming copy, adds no
        // duplicates, and keeps items not passed in.
        if (replaceAll) {
            series.clear();
            rides.clear();
        }
        series.removeAll(newSeries);
        series.addAll(newSeries);
        rides.removeAll(newRides);
        rides.addAll(newRides);
        // Sorts ascending by the first opening slot timestamp. List.sort is stable, so rides with
        // the same time keep their order.
        rides.sort(Comparator.comparing(ride -> ride.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs()));
        refresh();
    }

    public void removeSeries(PrescheduledRecurringSeries removed) {
        series.remove(removed);
        // Also drops every ride whose series id matches the removed series. Objects.equals lets a
        // null id compare without throwing.
        rides.removeIf(ride -> Objects.equals(ride.getSeriesId(), removed.getId()));
        refresh();
    }

    public void removeRide(PrescheduledRecurringSeriesRide ride) {
        rides.remove(ride);
        refresh();
    }

    @Nullable
    public Date getSelectedDate() {
        return selectedDate;
    }

    /** The day whose rides the calendar tab shows; null shows all. */
    public void setSelectedDate(@Nullable Date selectedDate) {
        this.selectedDate = selectedDate;
        refresh();
    }

    public boolean isShowAllRides() {
        return showAllRides;
    }

    public void setShowAllRides(boolean showAllRides) {
        this.showAllRides = showAllRides;
        refresh();
    }

    /** The space below the last ride. */
    public void setBottomPadding(int bottomPadding) {
        // This does not refresh. The new padding applies the next time the last row is bound.
        this.bottomPadding = bottomPadding;
    }

    /**
     * A ride is shown when showAllRides is set, when no date is selected, or when its start falls
     * on the same day as selectedDate. For example, with a date selected and showAllRides false, a
     * ride starting the next day is left out.
     */
    private void refresh() {
        shownRides.clear();
        for (PrescheduledRecurringSeriesRide ride : rides) {
            if (showAllRides || selectedDate == null || DateFormatter.isSameDay(selectedDate, new Date(startMs(ride)))) {
                shownRides.add(ride);
            }
        }
        notifyDataSetChanged();
        // The listener gets the full rides list itself but a new copy of shownRides, so a later
        // refresh doesn't change the filtered list it holds.
        listener.updateCalendarRides(rides, new ArrayList<>(shownRides));
    }

    /**
     * Slot timestamps are in seconds. For example, 1000 s becomes 1,000,000 ms for Date and the
     * formatter.
     */
    private static long startMs(PrescheduledRecurringSeriesRide ride) {
        return TimeUnit.SECONDS.toMillis(ride.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs());
    }

    @NonNull
    @Override
    public RideViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new RideViewHolder(LayoutInflater.from(context).inflate(R.layout.prescheduled_ride_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RideViewHolder holder, int position) {
        PrescheduledRecurringSeriesRide ride = shownRides.get(position);
        PrescheduledRecurringSeriesRideDetails details = ride.getPrescheduledRecurringSeriesRideDetails();
        // The loop has no break, so the last series whose id matches is used. rideSeries stays
        // null if none matches.
        PrescheduledRecurringSeries rideSeries = null;
        for (PrescheduledRecurringSeries candidate : series) {
            if (Objects.equals(candidate.getId(), ride.getSeriesId())) {
                rideSeries = candidate;
            }
        }
        holder.time.setText(context.getString(R.string.ride_item_time, DateFormatter.formatDay(new Date(startMs(ride))), timeText(ride)));
        // The route text is set to null unless the series, its details, origin and destination are
        // all present, so a recycled row never shows an old route.
        PrescheduledRecurringSeriesDetails route = rideSeries != null ? rideSeries.getPrescheduledRecurringSeriesDetails() : null;
        holder.route.setText(route != null && route.getOrigin() != null && route.getDestination() != null
                ? context.getString(R.string.ride_item_route, route.getOrigin().getDescription(), route.getDestination().getDescription())
                : null);
        List<String> info = new ArrayList<>();
        // An empty status is skipped so the joined line doesn't start with a separator.
        String status = viewModel.getDisplayStatusText(ride.getDisplayStatus());
        if (!TextUtils.isEmpty(status)) {
            info.add(status);
        }
        // A count of 1 uses the single-passenger text. Any other non-null count, including 0, uses
        // the plural text.
        if (details.getNumPassengers() != null) {
            info.add(details.getNumPassengers() == 1 ? context.getString(R.string.single_passenger)
                    : context.getString(R.string.multiple_passengers, details.getNumPassengers()));
        }
        // Items appear only when the count is above zero.
        if (details.getNumItems() != null && details.getNumItems() > 0) {
            info.add(details.getNumItems() == 1 ? context.getString(R.string.single_item)
                    : context.getString(R.string.multiple_items, details.getNumItems()));
        }
        // For example, a status, a passenger part and an item part give "A · B · C". An empty list
        // gives empty text.
        holder.info.setText(TextUtils.join(" · ", info));
        // The trip button is hidden when the ride has no trip id.
        holder.viewTrip.setVisibility(TextUtils.isEmpty(details.getTripId()) ? View.GONE : View.VISIBLE);
        holder.viewTrip.setOnClickListener(view -> listener.onViewTripClick(details.getTripId()));
        // Copied into an effectively final local so the click lambdas can capture it.
        PrescheduledRecurringSeries clickedSeries = rideSeries;
        // Edit and cancel are disabled when no series matched. A disabled button takes no taps, so
        // the listener receives a series only when one was found.
        holder.edit.setEnabled(!disableEditAndCancel && clickedSeries != null);
        holder.edit.setOnClickListener(view -> listener.onRideEditClick(clickedSeries, ride));
        holder.cancel.setEnabled(!disableEditAndCancel && clickedSeries != null);
        // The source is computed at tap time from the current showAllRides value, not from its
        // value when the row was bound.
        holder.cancel.setOnClickListener(view -> listener.onRideCancelClick(clickedSeries, ride, showAllRides ? "list" : "calendar"));
        // Only the last shown row gets bottomPadding. Every other row is reset to 0 because rows
        // are recycled.
        holder.itemView.setPadding(holder.itemView.getPaddingLeft(), holder.itemView.getPaddingTop(),
                holder.itemView.getPaddingRight(), position == shownRides.size() - 1 ? bottomPadding : 0);
    }

    /** The ride's shown time: "Pickup 9:00 AM - 9:15 AM" from its display time, else its slot's opening. */
    private String timeText(PrescheduledRecurringSeriesRide ride) {
        List<DisplayTime> displayTimes = ride.getPrescheduledRecurringSeriesRideDetails().getDisplayTime();
        // With no display time, the text falls back to the opening time of the first slot, with no
        // prefix.
        if (displayTimes == null || displayTimes.isEmpty()) {
            return DateFormatter.formatTime(startMs(ride));
        }
        // Only the first display time is used.
        DisplayTime displayTime = displayTimes.get(0);
        String time = DateFormatter.formatTime(TimeUnit.SECONDS.toMillis(displayTime.getStartTs()));
        // The end is appended only when it is present and later than the start. For example, start
        // 1000 s and end 1900 s give "t1 - t2", while an end equal to the start gives just "t1".
        if (displayTime.getEndTs() != null && displayTime.getEndTs() > displayTime.getStartTs()) {
            time += " - " + DateFormatter.formatTime(TimeUnit.SECONDS.toMillis(displayTime.getEndTs()));
        }
        // A non-empty prefix is joined to the times with one space.
        return TextUtils.isEmpty(displayTime.getPrefix()) ? time : displayTime.getPrefix() + " " + time;
    }

    @Override
    public int getItemCount() {
        return shownRides.size();
    }

    static final class RideViewHolder extends RecyclerView.ViewHolder {

        final TextView time;
        final TextView route;
        final TextView info;
        final View viewTrip;
        final View edit;
        final View cancel;

        RideViewHolder(View itemView) {
            super(itemView);
            time = itemView.findViewById(R.id.tvRideTime);
            route = itemView.findViewById(R.id.tvRideRoute);
            info = itemView.findViewById(R.id.tvRideInfo);
            viewTrip = itemView.findViewById(R.id.btnViewTrip);
            edit = itemView.findViewById(R.id.btnEditRide);
            cancel = itemView.findViewById(R.id.btnCancelRide);
        }
    }
}
