/*
 * Lets a rider choose a pickup time slot from times supplied by the server, optionally pick a
 * repeat type and an end date, and hand the result back to the calling screen. onCreate reads the
 * intent extras, wires up the views, shows the loading view and sends the timeslots request.
 * onTimeslotsLoaded passes the slot dates to the picker, and the picker then calls
 * onPickerInitialized, which sets the first selection and repeat option and hides the loading
 * view. From then on, each picker change or option choice goes through updateScheduleUi, which
 * keeps the summary text, repeat button and ending row in step with the shared recurringType and
 * endDate fields. When a ride is being edited, the set-time button sends an edit request instead
 * and returns the server's result.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import smart.detroit.R;
import via.rider.RiderConsts;
import via.rider.adapters.RecurringOptionsListener;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.preschedule.PrescheduleRideConfirmationImpressionAnalyticsLog;
import via.rider.analytics.logs.preschedule.PrescheduleConfirmationOtherAnalyticsLog;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.timepicker.timeslots.RideSchedulePicker;
import via.rider.components.timepicker.timeslots.ScheduleChangeListener;
import via.rider.dialog.PrescheduleConfirmationDialog;
import via.rider.dialog.EndingDateDialog;
import via.rider.dialog.RepeatOptionsDialog;
import via.rider.dialog.CancelRideDialog;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.ride.PrescheduledConfirmationType;
import via.rider.frontend.entity.ride.recurring.DisplayTime;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRideDetails;
import via.rider.frontend.entity.ride.recurring.RecurringOption;
import via.rider.frontend.entity.ride.recurring.RecurringType;
import via.rider.frontend.entity.ride.recurring.TimeslotFormatType;
import via.rider.frontend.request.PrescheduledTimeslotsRequest;
import via.rider.frontend.request.PrescheduledRideEditRequest;
import via.rider.frontend.response.PrescheduledRecurringRideResponse;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import java.util.Optional;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.DateFormatter;

/**
 * Acts as its own click listener for the ending row, repeat button and set-time button, and as the
 * callback for both the repeat-option dialog and the end-date dialog; the fields below hold the
 * state those callbacks share.
 */
public class SchedulePickerActivity extends BaseToolbarActivity implements View.OnClickListener,
        RecurringOptionsListener.OptionSelectedListener, EndingDateDialog.DateSelectedListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SchedulePickerActivity.class);

    private RelativeLayout schedulerView;
    private RelativeLayout progressLayout;
    private CustomTextView endingInfoView;
    private LinearLayout endingInfoLayout;
    private LinearLayout repeatButtonLayout;
    private ImageView repeatLogoView;
    private CustomTextView repeatButtonText;
    private LinearLayout smsInfoBox;
    private CustomButton setPickupTimeButton;
    private CustomTextView pickupDateInfoView;
    private CustomTextView toolbarTitleView;
    private CustomTextView callToActionView;
    private CustomTextView headerView;
    private RideSchedulePicker schedulePicker;
    /**
     * Filled from the timeslots response's series types in onPickerInitialized and passed as is to
     * the repeat dialog; null before that.
     */
    private List<RecurringOption> recurringOptions;
    /**
     * End date for a repeating schedule: taken from the intent schedule when its type is not OT,
     * otherwise defaulted to the picker's last available slot, and replaced by the ending-date
     * dialog.
     */
    private Date endDate;
    private RepeatOptionsDialog repeatOptionsDialog;
    private EndingDateDialog endingDateDialog;
    /**
     * Set to OT by updateScheduleUi whenever the schedule is null or of type OT; becomes null if
     * the intent schedule carried no type.
     */
    private RecurringType recurringType = RecurringType.OT; //track the last recurring type selected
    private ScrollView scrollView;
    /**
     * Assigned only after a non-empty slot list arrives; until then it is null, and
     * updateScheduleUi checks for that before reading the sub-header.
     */
    private PrescheduledTimeslotsResponse timeslotsResponse;
    /**
     * A non-null value puts the screen in edit mode: different title and button text, no repeat
     * controls, no "now" slot, and the set-time button sends an edit request instead of returning
     * a schedule.
     */
    private PrescheduledRecurringSeriesRide rideToEdit;
    /**
     * Series of the edited ride; it supplies origin and destination for the timeslots request and
     * decides whether the edit-one-or-all dialog appears.
     */
    private PrescheduledRecurringSeries series;
    private RelativeLayout repeatButtonContainer;
    private String timeslotMethod;
    /**
     * Analytics value sent with set_prescheduled_ride: "none" after initialization, replaced by
     * the option's type name only when the choice came through the open repeat dialog.
     */
    private String repeatMethod;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Extras are read before any view is set up, because rideToEdit and recurringType decide
        // the title, button text and picker mode applied below.
        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT")) {
            rideToEdit = (PrescheduledRecurringSeriesRide) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT");
        }
        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
            RideSchedule schedule = (RideSchedule) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
            // recurringType can be null here; the picker falls back to OT below, while the field
            // keeps null until an option or a UI update replaces it.
            recurringType = schedule.getRecurringSeriesType();
            // One-time schedules (or those without a type) never carry an end date into this screen.
            if (schedule.getRecurringEndDate() != null && recurringType != null && !recurringType.equals(RecurringType.OT)) {
                endDate = schedule.getRecurringEndDate();
            }
        }
        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT")) {
            series = (PrescheduledRecurringSeries) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT");
        }
        if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD")) {
            timeslotMethod = getIntent().getStringExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD");
        }

        toolbarTitleView = toolbarView.findViewById(R.id.toolbar_title);
        toolbarTitleView.setText(rideToEdit == null ? R.string.scheduler_header : R.string.scheduler_edit_header);
        repeatButtonContainer = findViewById(R.id.rlRepeatButton);
        // In edit mode the repeat container is hidden, so an edited ride's repeat type cannot be
        // changed here.
        repeatButtonContainer.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);

        AnalyticsTracker.getInstance().trackAnalyticsLog(new SchedulerOpenAnalyticsLog(
                this, getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"), null));

        schedulerView = findViewById(R.id.rlSchedulerView);
        progressLayout = findViewById(R.id.progress_layout);
        endingInfoView = findViewById(R.id.tvScheduleEndInfo);
        endingInfoLayout = findViewById(R.id.llScheduleEndingInfo);
        endingInfoLayout.setOnClickListener(this);
        repeatButtonLayout = findViewById(R.id.llRepeatBtn);
        repeatButtonLayout.setOnClickListener(this);
        repeatLogoView = findViewById(R.id.ivRepeatLogo);
        repeatButtonText = findViewById(R.id.tvRepeatBtnText);
        setPickupTimeButton = findViewById(R.id.btnSetPickupTime);
        setPickupTimeButton.setText(rideToEdit == null ? R.string.scheduler_set_time_btn : R.string.scheduler_update_time_btn);
        setPickupTimeButton.setOnClickListener(this);
        pickupDateInfoView = findViewById(R.id.tvPuckupDateInfo);
        schedulePicker = findViewById(R.id.tpSchedulePicker);
        // The "now" choice is offered only when creating, which matches the placeholder slot added
        // in onTimeslotsLoaded only when rideToEdit is null.
        schedulePicker.setShowNow(rideToEdit == null);
        schedulePicker.setRecurringType(recurringType == null ? RecurringType.OT : recurringType);
        callToActionView = findViewById(R.id.tvSchedulerHeader);
        headerView = findViewById(R.id.tvSchedulerSubHeader);

        // Loading stays visible until onPickerInitialized or onTimeslotsError clears it; the
        // scheduler view is hidden meanwhile.
        setLoading(true);
        // Origin and destination are null unless a series was passed in; the reply arrives through
        // onTimeslotsLoaded or onTimeslotsError.
        new PrescheduledTimeslotsRequest(getWhoAmI(), getCityId(), getClientDetails(), getOriginLatLng(), getDestinationLatLng(), timeslotMethod,
                this::onTimeslotsLoaded, this::onTimeslotsError)
                .send();

        // Each change the picker reports re-runs updateScheduleUi, where a null schedule is shown
        // as the "today, now" state.
        schedulePicker.setScheduleListener(new ScheduleChangeListener() {
            @Override
            public void onScheduleChanged(@Nullable RideSchedule schedule) {
                logger.debug("Schedule time changed: " + schedule);
                updateScheduleUi(schedule);
            }
        });

        // updateScheduleUi reads both of these views, so they must be assigned before its first
        // run.
        smsInfoBox = findViewById(R.id.llSchedulerSmsInfoBox);
        scrollView = findViewById(R.id.svScheduler);

    }

    /**
     * Turns the server's second-based timestamps into picker dates, applies any texts the server
     * supplies, and leaves the rest of the setup to onPickerInitialized once the picker reports it
     * is ready.
     */
    private void onTimeslotsLoaded(PrescheduledTimeslotsResponse timeslotsResponse) {
        logger.debug("Got PrescheduledTimeslotsResponse: " + timeslotsResponse);
        // With a missing or empty slot list nothing below runs, so the picker is not configured
        // and loading is not cleared here.
        if (timeslotsResponse.getTimeslotOpeningTs() == null || timeslotsResponse.getTimeslotOpeningTs()
                .isEmpty()) {
            return;
        }

        List<Date> openingTimeslots = new ArrayList<>();
        if (rideToEdit == null) {
            // This entry sits first in the list at 1 ms past the epoch; applyIntentSchedule
            // selects the same 1L value to mean "now".
            openingTimeslots.add(new Date(1L)); //placeholder for the "now" option
        }
        for (Long timestamp : timeslotsResponse.getTimeslotOpeningTs()) {
            // Example: a server value of 1700000000 becomes Date(1700000000000L).
            openingTimeslots.add(new Date(1000L * timestamp)); //convert to milliseconds
        }
        // Stored only once slots exist, so from here on updateScheduleUi can use the server
        // sub-header.
        this.timeslotsResponse = timeslotsResponse;

        // Each server text replaces the layout default only when it is non-empty.
        if (!TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorCallToAction())) {
            callToActionView.setText(timeslotsResponse.getPrescheduledSelectorCallToAction());
        }
        if (!TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorHeader())) {
            headerView.setText(timeslotsResponse.getPrescheduledSelectorHeader());
        }
        if (!TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectionButtonText())) {
            setPickupTimeButton.setText(timeslotsResponse.getPrescheduledSelectionButtonText());
        }

        // The listener is registered before setTimeslots so that it is already in place when the
        // picker finishes setting up.
        schedulePicker.setPickerInitializationFinishedListener(
                () -> onPickerInitialized(openingTimeslots, timeslotsResponse)
        );
        // The offset comes from getTimeslotOffsetMs and is non-zero only for the MEDIAN format.
        schedulePicker.setTimeslots(openingTimeslots, timeslotsResponse.getTimeslotDurationSec(),
                timeslotsResponse.getTimeslotFormatType(), getTimeslotOffsetMs(timeslotsResponse));
    }

    /**
     * Hides loading and shows the error; closing that dialog ends the screen with RESULT_CANCELED,
     * so the caller gets no schedule.
     */
    private void onTimeslotsError(APIError e) {
        logger.debug("Got PrescheduledTimeslots error: " + e.getMessage());
        setLoading(false);
        showErrorDialog(e, (dialog, which) -> onTimeslotsErrorDialogClosed(dialog, which));
    }

    private void onTimeslotsErrorDialogClosed(DialogInterface dialog, int which) {
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Runs once the picker holds the slots. It chooses the first selection, refreshes the summary,
     * restores the repeat option that matches recurringType, and finally shows the scheduler view.
     */
    private void onPickerInitialized(List<Date> openingTimeslots, PrescheduledTimeslotsResponse timeslotsResponse) {
        if (endDate == null) {
            // The default gives a repeating choice an end date before the user ever opens the
            // ending dialog.
            endDate = schedulePicker.getLastAvailableTimeSlot();
        }

        if (getIntent().hasExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE")) {
            Date selectedDate = (Date) getIntent().getSerializableExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_SELECTED_DATE");
            // A date passed from the journeys screen is used only if some slot falls on the same
            // day; otherwise the intent schedule, default time or "now" applies.
            if (containsDate(openingTimeslots, selectedDate)) {
                schedulePicker.selectTime(selectedDate.getTime());
            } else {
                applyIntentSchedule();
            }
        } else {
            applyIntentSchedule();
        }

        // Refreshed from whatever the picker now holds, however the selection above was made.
        updateScheduleUi(schedulePicker.getRideSchedule());

        recurringOptions = timeslotsResponse.getSeriesTypes();
        // With no series types from the server, both the repeat container and the button are
        // hidden.
        if (recurringOptions == null || recurringOptions.isEmpty()) {
            repeatButtonContainer.setVisibility(View.GONE);
            repeatButtonLayout.setVisibility(View.GONE);
        } else {
            if (recurringType != null) {
                for (RecurringOption recurringOption : recurringOptions) {
                    // Each option whose type matches is applied through onOptionSelected, which
                    // also updates the picker and summary; if several share the type, the last one
                    // wins.
                    if (this.recurringType.equals(recurringOption.getType())) {
                        onOptionSelected(recurringOption);
                    }
                }
            }

            repeatButtonLayout.setVisibility(rideToEdit == null ? View.VISIBLE : View.GONE);
        }

        // Set after the option is restored, so a restored choice is not reported as the user's
        // repeat choice.
        repeatMethod = "none";
        setLoading(false);
    }

    /**
     * Precedence: a positive start time from the intent schedule, then a positive default time,
     * then "now" only when neither extra exists. If the schedule extra has no positive start time
     * and no default time is given, the picker keeps its own selection.
     */
    private void applyIntentSchedule() {
        if (schedulePicker != null) {
            //start time has priority if exists
            if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE")) {
                RideSchedule rideSchedule = (RideSchedule) getIntent().getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE");
                if (rideSchedule != null && rideSchedule.getStartTime() != null &&
                        rideSchedule.getStartTime().getTime() > 0L) {
                    // The schedule's type is passed on even when it is null.
                    schedulePicker.setRecurringType(rideSchedule.getRecurringSeriesType());
                    schedulePicker.selectTime(rideSchedule.getStartTime().getTime());
                    return;
                }
            }
            //check for default time to place
            if (getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME")) {
                // A missing extra reads as 0, and values of 0 or below leave the picker untouched.
                long defaultTime = getIntent().getLongExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", 0);
                if (defaultTime > 0) {
                    schedulePicker.selectTime(defaultTime);
                }
            }
            //if time is not initialized so far
            if (!getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE") && !getIntent().hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME")) {
                schedulePicker.selectTime(1L); //NOW
            }
        }
    }

    /**
     * Logs the choice, then returns the schedule with its repeat type and end date under
     * RESULT_OK; a null schedule still returns RESULT_OK, with an intent that has no schedule
     * extra.
     */
    private void finishWithSchedule(@Nullable RideSchedule rideSchedule) {
        Intent data = new Intent();
        if (rideSchedule != null) {
            // The double-brace map is an anonymous HashMap subclass whose initializer fills the
            // entries and can read the activity's intent and fields.
            AnalyticsLogger.logCustomProperty("set_prescheduled_ride", MParticle.EventType.Other, new HashMap<String, String>() {{
                String selectedTime = String.valueOf(0);
                Date startTime = rideSchedule.getStartTime();
                String isAsap = "Yes";
                // Example: a start of 1700000000000 ms gives selected_time "1700000000" and
                // is_asap "No"; the "now" value 1 ms gives "0" but still "No", since 1 is above 0;
                // only a missing start time or one of 0 or below keeps "Yes".
                if (startTime != null) {
                    selectedTime = String.valueOf(startTime.getTime() / 1000);
                    if (startTime.getTime() > 0) {
                        isAsap = "No";
                    }
                }

                put("origin", getIntent().getStringExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN"));
                put("selected_time", selectedTime);
                put("repeat_method", repeatMethod);
                put("prebook_options", PreschedulingTimeslotsRepository.getInstance().containsTodayNowBookingType() ? "combined" : "prebook");
                put("is_asap", isAsap);
            }});

            // This runs before the type is copied because updateScheduleUi may reset recurringType
            // to OT, and the next line must write the value after that reset.
            updateScheduleUi(rideSchedule);
            rideSchedule.setRecurringSeriesType(recurringType);
            // For OT the end date is the picker's selected day; for other types it is the stored
            // endDate.
            rideSchedule.setRecurringEndDate(recurringType.equals(RecurringType.OT) ? schedulePicker.getSelectedDay() : endDate);
            data.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE", rideSchedule);
        }
        setResult(RESULT_OK, data);
        finish();
    }


    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.scheduler_picker_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Only one repeat dialog is shown at a time; tapping again while it is open does nothing. The
     * user's choice comes back through onOptionSelected.
     */
    private void showRepeatOptionsDialog() {
        if (repeatOptionsDialog == null || !repeatOptionsDialog.isShowing()) {
            AnalyticsLogger.logCustomEvent("repeat_this_journey_click");
            repeatOptionsDialog = new RepeatOptionsDialog(this,
                    this,
                    null,
                    schedulePicker.getDate(),
                    recurringOptions);
            repeatOptionsDialog.show();
        }
    }

    /**
     * Same one-at-a-time guard; the dialog gets the picker's days and the current endDate, and its
     * result comes back through onEndDateSelected.
     */
    private void showEndingDateDialog() {
        if (endingDateDialog == null || !endingDateDialog.isShowing()) {
            endingDateDialog = new EndingDateDialog(this, schedulePicker.getDays(), endDate, this);
            endingDateDialog.show();
        }
    }

    /**
     * Reached from the dialog and from onPickerInitialized; only when the dialog is open is it
     * closed and repeatMethod updated, which keeps the restore path from counting as a user
     * choice.
     */
    @Override
    public void onOptionSelected(RecurringOption option) {
        if (repeatOptionsDialog != null && repeatOptionsDialog.isShowing() && !isFinishing()) {
            repeatOptionsDialog.close();
            repeatMethod = option.getType().name();
        }
        // OT restores the default repeat icon and label; any other type shows a clock icon with
        // the option's title.
        if (option.getType().equals(RecurringType.OT)) {
            repeatLogoView.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatButtonText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            repeatLogoView.setImageResource(R.drawable.ic_pu_clock);
            repeatButtonText.setText(option.getTitle());
        }
        // The picker is updated first, so the schedule read for the summary already carries the
        // new type.
        schedulePicker.setRecurringType(option.getType());
        recurringType = option.getType();
        updateScheduleUi(schedulePicker.getRideSchedule());
    }


    /**
     * Every exit path calls finish, so the picker is released here in one place; the null check
     * covers a finish before the picker is looked up.
     */
    @Override
    public void finish() {
        if (schedulePicker != null) {
            schedulePicker.release();
        }

        super.finish();
    }

    /**
     * A null date is ignored. The stored endDate is the picker-adjusted value, while the label
     * shows the date as chosen.
     */
    @Override
    public void onEndDateSelected(Date date) {
        logger.debug("End date selected: " + date);
        if (date != null) {
            endDate = schedulePicker.adjustEndDate(date);
            endingInfoView.setText(getString(R.string.scheduler_ending_date_info,
                    DateFormatter.formatEndingDate(date)));
        }
    }

    /**
     * Refreshes all schedule-dependent UI: scroll, repeat button state, SMS box, summary text,
     * ending row and the accessibility description.
     */
    private void updateScheduleUi(@Nullable RideSchedule schedule) {
        // The scroll is scheduled only when the SMS box is about to go from gone to visible, and
        // it runs 400 ms later.
        if (smsInfoBox.getVisibility() == View.GONE && schedule != null) {
            new Handler().postDelayed(this::scrollToBottom, 400);
        }

        // With no schedule the repeat button is disabled and dimmed.
        repeatButtonLayout.setEnabled(schedule != null);
        repeatButtonLayout.setAlpha(schedule != null ? RiderConsts.ALPHA_ENABLED : RiderConsts.ALPHA_DISABLED);
        smsInfoBox.setVisibility(schedule == null ? View.GONE : View.VISIBLE);
        // The server sub-header wins for START_TIME schedules whatever their type; a null schedule
        // shows "today, now" and resets the repeat button; all other cases build text from the
        // type and whether a single time was chosen.
        if (schedule != null && TimeslotFormatType.START_TIME.equals(schedule.getTimeSlotFormatType()) &&
                timeslotsResponse != null && !TextUtils.isEmpty(timeslotsResponse.getPrescheduledSelectorSubHeader())) {
            pickupDateInfoView.setText(timeslotsResponse.getPrescheduledSelectorSubHeader());
        } else if (schedule == null) {
            pickupDateInfoView.setText(getString(R.string.scheduler_time_today_now, DateFormatter.formatDay(new Date())));
            repeatLogoView.setImageResource(R.drawable.repeat_schedule_image_selector);
            repeatButtonText.setText(R.string.scheduler_repeat_btn_text);
        } else {
            // Example: start 10:00 with no end, or with end 10:00, counts as one time; an end of
            // 10:30 makes a range shown through getFormattedTime.
            boolean singleTimeIsSelected = (schedule.getStartTime() != null
                    && (schedule.getEndTime() == null ||
                    schedule.getStartTime().getTime() == schedule.getEndTime().getTime()));
            // A schedule with a null type is worded the same way as OT.
            if (schedule.getRecurringSeriesType() == null || schedule.getRecurringSeriesType().equals(RecurringType.OT)) {
                //today or future date
                if (DateUtils.isToday(schedule.getStartTime().getTime())) {
                    //today
                    if (singleTimeIsSelected) {
                        pickupDateInfoView.setText(getString(R.string.scheduler_edit_ride_pickup_today_time_info, DateFormatter.formatDay(new Date()), DateFormatter.formatTime(schedule.getStartTime())));
                    } else {
                        pickupDateInfoView.setText(getString(R.string.scheduler_time_today_between, DateFormatter.formatDay(new Date()), schedule.getFormattedTime()));
                    }
                } else {
                    //another day
                    if (singleTimeIsSelected) {
                        pickupDateInfoView.setText(getString(R.string.scheduler_edit_ride_pickup_date_time_info, DateFormatter.formatDate(schedule.getStartTime()), DateFormatter.formatTime(schedule.getStartTime())));
                    } else {
                        pickupDateInfoView.setText(getString(R.string.scheduler_single_ride_pickup_date_info, DateFormatter.formatDate(schedule.getStartTime()), schedule.getFormattedTime()));
                    }
                }
            } else {
                //recurring selected
                if (schedule.getRecurringSeriesType().equals(RecurringType.W)) {
                    //weekly recurring
                    if (singleTimeIsSelected) {
                        pickupDateInfoView.setText(getString(R.string.scheduler_edit_ride_pickup_weekly_time_info, DateFormatter.formatWeekday(schedule.getStartTime()), DateFormatter.formatTime(schedule.getStartTime())));
                    } else {
                        pickupDateInfoView.setText(getString(R.string.scheduler_weekly_ride_pickup_date_info, DateFormatter.formatWeekday(schedule.getStartTime()), schedule.getFormattedTime()));
                    }
                } else if (schedule.getRecurringSeriesType().equals(RecurringType.D)) {
                    //daily recurring
                    if (singleTimeIsSelected) {
                        pickupDateInfoView.setText(getString(R.string.scheduler_daily_ride_pickup_daily_info, DateFormatter.formatTime(schedule.getStartTime())));
                    } else {
                        pickupDateInfoView.setText(getString(R.string.scheduler_daily_ride_pickup_date_info, schedule.getFormattedTime()));
                    }
                }
            }
        }

        // Only null or OT schedules hide the ending row and reset the type; a schedule with a null
        // type takes the other branch and shows the ending row.
        if (schedule == null || RecurringType.OT.equals(schedule.getRecurringSeriesType())) {
            endingInfoLayout.setVisibility(View.GONE);
            recurringType = RecurringType.OT; //reset type
            schedulePicker.setRecurringType(recurringType);
        } else {
            endingInfoView.setText(getString(R.string.scheduler_ending_date_info,
                    DateFormatter.formatEndingDate(endDate)));
            endingInfoLayout.setVisibility(View.VISIBLE);
        }

        if (schedule != null && schedule.getStartTime() != null) {
            // The start time is also set as the picker's accessibility description.
            schedulePicker.setContentDescription(DateFormatter.getContentDescriptionFormat().format(schedule.getStartTime()));
        }
    }

    /**
     * Shows either the progress view or the scheduler, never both.
     */
    private void setLoading(boolean isLoading) {
        progressLayout.setVisibility(isLoading ? View.VISIBLE : View.GONE);
        schedulerView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.llScheduleEndingInfo:
                showEndingDateDialog();
                break;
            case R.id.llRepeatBtn:
                showRepeatOptionsDialog();
                break;
            case R.id.btnSetPickupTime:
                //from journey edit page
                if (rideToEdit != null) {
                    // Example: with the block flag off, a series of 3 rides that is not marked
                    // single asks whether to edit one or all, and so does an unknown series; a
                    // series with exactly 1 ride, or the flag on, edits just this ride.
                    if (!FeatureFlags.isBlockEditRecurringRides() &&
                            (series == null || !series.getPrescheduledRecurringSeriesDetails().isSingleRide() && series.getRidesNumber().intValue() != 1)) {
                        showEditSeriesDialog(rideToEdit, buildEditedRide(rideToEdit));
                    } else {
                        sendEditRequest(rideToEdit, buildEditedRide(rideToEdit), false);
                    }
                } else {
                    // In create mode the picker's schedule, possibly null, is returned to the
                    // caller.
                    finishWithSchedule(schedulePicker.getRideSchedule());
                }
                break;
            case R.id.ivGoToReferFriends:
                openReferFriends();
                break;
        }
    }

    /**
     * The dialog's two answers map to isAllInSeries false and true in sendEditRequest.
     */
    private void showEditSeriesDialog(@NonNull final PrescheduledRecurringSeriesRide oldRide, @NonNull final PrescheduledRecurringSeriesRide newRide) {
        CancelRideDialog cancelRideDialog = new CancelRideDialog(this, new CancelRideDialog.CancelRideDialogListener() {
            @Override
            public void onEditSingleRide() {
                logger.debug("Edit single ride in series");
                sendEditRequest(oldRide, newRide, false);
            }

            @Override
            public void onEditAllRides() {
                logger.debug("Edit all rides in series");
                sendEditRequest(oldRide, newRide, true);
            }
        }, getString(R.string.scheduler_edit_all_in_series_msg),
                getString(R.string.scheduler_edit_all_in_series_yes_explanation),
                getString(R.string.scheduler_edit_all_in_series_no_explanation), R.drawable.ic_scheduler_repeat_enabled);

        cancelRideDialog.show();
    }

    /**
     * Sends only when the device is connected and stored credentials exist; otherwise nothing
     * happens and loading is not shown.
     */
    private void sendEditRequest(PrescheduledRecurringSeriesRide oldRide, PrescheduledRecurringSeriesRide newRide, boolean isAllInSeries) {
        Optional<WhoAmI> whoAmIOptional = credentialsRepository.getCredentials();
        if (ConnectivityUtils.isConnected(this) && whoAmIOptional.isPresent()) {
            setLoading(true);
            new PrescheduledRideEditRequest(whoAmIOptional.get(),
                    getCityId(),
                    newRide,
                    isAllInSeries,
                    getClientDetails(),
                    response -> handleEditResponse(oldRide, newRide, response),
                    e -> onEditRideError(oldRide, newRide, e)).send();
        }
    }

    /**
     * Logs the edit without an error type, then hides loading. An empty title finishes at once
     * with no timeslot value; otherwise a confirmation dialog is shown, and dismissing it finishes
     * with the new ride's first opening timestamp. A null response leaves the screen open.
     */
    private void handleEditResponse(PrescheduledRecurringSeriesRide oldRide, PrescheduledRecurringSeriesRide newRide, PrescheduledRecurringRideResponse response) {
        logger.debug("EditPrescheduledRecurringRideRequest: response = " + response);
        logEditRideEvent(oldRide.getPrescheduledRecurringSeriesRideDetails(), newRide.getPrescheduledRecurringSeriesRideDetails(), null);
        setLoading(false);
        if (response != null) {
            if (TextUtils.isEmpty(response.getTitle())) {
                finishWithResponse(response);
            } else {
                PrescheduleConfirmationDialog dialog = new PrescheduleConfirmationDialog(SchedulePickerActivity.this, response, false);
                dialog.setOnDismissListener(dialogInterface -> onEditDialogDismissed(response, newRide, dialogInterface));
                dialog.show();
                trackConfirmationImpression(response);
                // Any action in the dialog only dismisses it, which goes through
                // onEditDialogDismissed and finishes the screen.
                dialog.setOnActionListener(type -> dialog.dismiss());
            }
        }
    }

    /**
     * The error's class name is logged as error_type; if handleApiError throws, the throwable is
     * shown in a plain error dialog.
     */
    private void onEditRideError(PrescheduledRecurringSeriesRide oldRide, PrescheduledRecurringSeriesRide newRide, APIError e) {
        logger.debug("EditPrescheduledRecurringRideRequest: error = " + e);
        logEditRideEvent(oldRide.getPrescheduledRecurringSeriesRideDetails(), newRide.getPrescheduledRecurringSeriesRideDetails(), e.getClass().getName());
        setLoading(false);
        try {
            handleApiError(e, AccessFromScreenEnum.SchedulePicker);
        } catch (Throwable throwable) {
            showErrorDialog(throwable, null);
        }
    }

    private void onEditDialogDismissed(PrescheduledRecurringRideResponse response, PrescheduledRecurringSeriesRide newRide, DialogInterface dialog) {
        finishWithEditResult(response, newRide.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs());
    }

    private void finishWithResponse(PrescheduledRecurringRideResponse response) {
        finishWithEditResult(response, null);
    }

    /**
     * The result carries the original ride, the server's rides and series, and the timeslot
     * timestamp, which is null when called from finishWithResponse.
     */
    private void finishWithEditResult(PrescheduledRecurringRideResponse response, @Nullable Long timeslotTs) {
        Intent data = new Intent();
        data.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", rideToEdit);
        data.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE", response.getPrescheduledRecurringSeriesRides());
        data.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", response.getPrescheduledRecurringSeries());
        data.putExtra("via.rider.activities.MyNextJourneysActivity.EXTRA_NEW_OPENING_TIMESLOTS_TS", timeslotTs);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Builds the request body from the picker selection. With no usable start time (null schedule,
     * null start, or 0 and below) the original ride is returned unchanged.
     */
    private PrescheduledRecurringSeriesRide buildEditedRide(PrescheduledRecurringSeriesRide rideToEdit) {
        RideSchedule schedule = schedulePicker.getRideSchedule();
        if (schedule == null || schedule.getStartTime() == null || schedule.getStartTime().getTime() <= 0L) {
            return rideToEdit;
        }

        // Milliseconds to seconds: 1700000000000 becomes 1700000000; with no end time the slot
        // value equals this same number.
        long pickUpTimestamp = schedule.getStartTime().getTime() / 1000;
        long pickUpTimeSlotsTs = schedule.getEndTime() != null ? schedule.getEndTime().getTime() / 1000 : pickUpTimestamp;
        List<DisplayTime> displayTime = new ArrayList<>();

        PrescheduledRecurringSeriesRideDetails oldRideDetails = rideToEdit.getPrescheduledRecurringSeriesRideDetails();
        List<DisplayTime> oldDisplayTime = oldRideDetails.getDisplayTime();
        // The old display prefix is kept only when the old ride had display times; otherwise the
        // list stays empty.
        if (oldDisplayTime != null && !oldDisplayTime.isEmpty()) {
            String oldPrefix = oldDisplayTime.get(0).getPrefix();
            displayTime.add(new DisplayTime(oldPrefix, pickUpTimestamp, pickUpTimeSlotsTs));
        }

        PrescheduledRecurringSeriesRideDetails newRideDetails = new PrescheduledRecurringSeriesRideDetails(
                pickUpTimestamp,
                pickUpTimeSlotsTs,
                oldRideDetails.getTimeslotMethod(),
                null,
                null,
                null,
                null,
                displayTime
        );

        // Id and series id come from the original ride, so the server can match the edit to it.
        return new PrescheduledRecurringSeriesRide(rideToEdit.getId(), newRideDetails, rideToEdit.getSeriesId(), null);
    }

    /**
     * Null unless a series with details and an origin was passed in; getDestinationLatLng below
     * uses the same chain.
     */
    private LatLng getOriginLatLng() {
        PrescheduledRecurringSeries recurringSeries = this.series;
        return recurringSeries == null || recurringSeries.getPrescheduledRecurringSeriesDetails() == null
                || series.getPrescheduledRecurringSeriesDetails().getOrigin() == null
                ? null
                : series.getPrescheduledRecurringSeriesDetails().getOrigin().getLatLng();
    }

    private LatLng getDestinationLatLng() {
        PrescheduledRecurringSeries recurringSeries = this.series;
        return recurringSeries == null || recurringSeries.getPrescheduledRecurringSeriesDetails() == null
                || series.getPrescheduledRecurringSeriesDetails().getDestination() == null
                ? null
                : series.getPrescheduledRecurringSeriesDetails().getDestination().getLatLng();
    }

    /**
     * Example: MEDIAN with 1800 s gives 1800 / 2 * 1000 = 900000 ms; an odd 1801 s also gives
     * 900000 because of integer division. Every other format gives 0.
     */
    private long getTimeslotOffsetMs(PrescheduledTimeslotsResponse response) {
        return TimeslotFormatType.MEDIAN.equals(response.getTimeslotFormatType())
                ? response.getTimeslotDurationSec().longValue() / 2L * 1000L
                : 0L;
    }

    /**
     * Compares by day only via DateFormatter.isSameDay; in create mode the list also holds the
     * "now" placeholder.
     */
    private boolean containsDate(List<Date> dates, Date time) {
        for (Date date : dates) {
            if (DateFormatter.isSameDay(date, time)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Records the old and new first opening timestamps; error_type is added only when it is
     * non-empty.
     */
    private void logEditRideEvent(@NonNull final PrescheduledRecurringSeriesRideDetails oldRide,
                                  @NonNull final PrescheduledRecurringSeriesRideDetails newRide,
                                  @Nullable final String errorType) {
        AnalyticsLogger.logCustomProperty("edit_prescheduled_ride", MParticle.EventType.Other,
                new HashMap<String, String>() {{
            put("old_time", String.valueOf(oldRide.getFirstOpeningTimeSlotsTs()));
            put("new_time", String.valueOf(newRide.getFirstOpeningTimeSlotsTs()));
            if (!TextUtils.isEmpty(errorType)) {
                put("error_type", errorType);
            }
        }});
    }

    /**
     * RESERVED confirmations get the impression log; every other type gets the other-confirmation
     * log, which is stored in the same variable type.
     */
    private void trackConfirmationImpression(PrescheduledRecurringRideResponse response) {
        PrescheduleRideConfirmationImpressionAnalyticsLog impressionAnalyticsLog =
                PrescheduledConfirmationType.RESERVED.equals(response.getConfirmationType())
                        ? new PrescheduleRideConfirmationImpressionAnalyticsLog(response)
                        : new PrescheduleConfirmationOtherAnalyticsLog(response);
        AnalyticsTracker.getInstance().trackAnalyticsLog(impressionAnalyticsLog);
    }

    /**
     * Run through the delayed handler in updateScheduleUi so the newly shown SMS box scrolls into
     * view.
     */
    private void scrollToBottom() {
        scrollView.fullScroll(View.FOCUS_DOWN);
    }

}
