/*
 * Shows the rider's upcoming prescheduled and recurring rides, either as one full list or filtered
 * to a day picked in a calendar, with edit, cancel and view-trip actions on each ride. While the
 * screen is started, a single-thread executor fires once a minute and hands off to the main thread
 * to request a heartbeat. Both the heartbeat response and its error then request the journeys, and
 * that response rebuilds the adapter, title count, pricing footer, status badges and tab
 * selection. A cancel passes through a confirmation dialog, a cancel request, removal from the
 * adapter and another heartbeat. Edits and bookings run in the schedule picker for a result: edit
 * results are merged into the adapter, while booking results are passed back to the caller.
 */
package via.rider.activities.nextrides;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.SchedulePickerActivity;
import via.rider.activities.BaseToolbarActivity;
import via.rider.activities.multileg.MultilegRouteActivity;
import via.rider.adapters.PrescheduledRecurringRidesAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.RidesCalendar;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.dialog.CancelRideDialog;
import via.rider.eventbus.event.CloseActiveDialogEvent;
import via.rider.eventbus.event.RideCancelledEvent;
import via.rider.eventbus.event.RideCountEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.recurring.NextRidesVisibleTab;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeries;
import via.rider.frontend.entity.ride.recurring.PrescheduledRecurringSeriesRide;
import via.rider.frontend.entity.ride.recurring.DisplayStatus;
import via.rider.frontend.error.PrescheduledRideStatusError;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.MyNextJourneysRequest;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.frontend.response.PrescheduledRecurringSeriesRidesResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import java.util.Optional;
import via.rider.listeners.NextJourneysCallbacks;
import via.rider.managers.HeartBeatManager;
import via.rider.repository.RideProposalRepository;
import via.rider.repository.RiderConfigurationRepository;
import via.rider.util.RideDateFormatter;
import via.rider.util.DateFormatter;
import via.rider.util.DialogUtils;

/**
 * Serves as its own click, checkbox, calendar-day and adapter-action listener, so all user input
 * arrives in methods of this class and shares the fields below.
 */
public class MyNextJourneysActivity
		extends BaseToolbarActivity
		implements
		View.OnClickListener,
		CompoundButton.OnCheckedChangeListener,
		NextJourneysCallbacks,
		PrescheduledRecurringRidesAdapter.RideActionsListener
{
	//region CONSTANTS

	private static final ViaLogger logger = ViaLogger.getLogger(MyNextJourneysActivity.class);

	/**
	 * Result extra set to true whenever this screen finishes with RESULT_OK, both from
	 * onTryItOutClick and after a booking returns successfully from the schedule picker.
	 */
	public static final String SET_PICKUP_TIME_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_PICKUP_TIME_EXTRA";
	/**
	 * Optional launch extra in epoch milliseconds; when present, onCreate seeds selectedDate from
	 * it and sets hasSetDate.
	 */
	public static final String SET_DATE_EXTRA = "via.rider.activities.MyNextJourneysActivity.SET_DATE_EXTRA";
	/**
	 * Launch extra read by isDuringProposal; when true, the empty state never shows the try-it-out
	 * button.
	 */
	public static final String IS_DURING_PROPOSAL_EXTRA = "via.rider.activities.MyNextJourneysActivity.IS_DURING_PROPOSAL_EXTRA";
	/**
	 * Launch extra copied into the view model's origin by initViewModel; a missing extra gives a
	 * null origin.
	 */
	public static final String ORIGIN_EXTRA = "via.rider.activities.MyNextJourneysActivity.ORIGIN_EXTRA";

	/**
	 * Result extra from the edit flow, in epoch seconds; only a positive value becomes the
	 * adapter's selected date.
	 */
	public static final String EXTRA_NEW_OPENING_TIMESLOTS_TS = "via.rider.activities.MyNextJourneysActivity.EXTRA_NEW_OPENING_TIMESLOTS_TS";
	/**
	 * Put on the edit intent with the value edit_ride so the picker can tell an edit from other
	 * launches.
	 */
	public static final String EXTRA_ORIGIN = "via.rider.activities.MyNextJourneysActivity.EXTRA_ORIGIN";

	/**
	 * onActivityResult branches only on these two codes; a result for any other request code
	 * passes through with no effect here.
	 */
	private static final int EDIT_RIDE_REQUEST_CODE = 11;
	private static final int BOOK_RIDE_REQUEST_CODE = 13;

	//endregion

	//region VARIABLES

	private LinearLayout contentLayout;
	/**
	 * Stays null until the first successful journeys response reaches showJourneys, so every other
	 * use checks it first.
	 */
	@Nullable
	private PrescheduledRecurringRidesAdapter adapter;
	private LinearLayout emptyContainer;
	private RecyclerView ridesList;
	private CustomTextView pushTitle;
	private CustomTextView bodyText;
	private CustomButton tryItOutButton;
	private CustomTextView toolbarTitle;
	private View toolbarScheduleRide;
	private View bottomShadow;
	private ViewGroup allRidesRow;
	private CheckBox allRidesCheckBox;
	private LinearLayout dayRidesRow;
	private CheckBox dayRidesCheckBox;
	private RidesCalendar calendar;
	private LinearLayout bottomLayout;
	private CustomTextView pricingMessage;
	private View bottomFadeView;
	private RelativeLayout progressLayout;
	/**
	 * Handle of the repeating task; null before the first onStart and cancelled in onStop.
	 */
	private ScheduledFuture scheduledUpdate;
	private RideProposalRepository rideProposalRepository;
	/**
	 * Date to preselect in the adapter, set from SET_DATE_EXTRA or after an edit; showJourneys
	 * clears it once it hands it to a newly created adapter.
	 */
	private Date selectedDate;
	/**
	 * Set only in onCreate when the launch intent carries SET_DATE_EXTRA, and never cleared
	 * afterwards; updateCalendarRides forwards it to the calendar.
	 */
	private boolean hasSetDate;
	private ViewGroup rideStatusLayout;
	private MyNextJourneysViewModel viewModel;
	private TextView allRidesLabel;
	private TextView dayRidesLabel;
	private View calendarDivider;
	private View allRidesDivider;
	private TextView rideDateText;
	private View topShadow;
	private View tabsLayout;
	private ViewGroup rideStatusContainer;
	private ScrollView mainScroll;

	/**
	 * Created again on each onStart and shut down on each onStop, so it holds a thread only while
	 * the screen is started.
	 */
	private ScheduledThreadPoolExecutor scheduler;

	/**
	 * When true, the next heartbeat or journeys request shows the full-screen progress overlay.
	 * Each request clears the flag, so the once-a-minute refreshes reload in the background
	 * without hiding the content. onStart and onRetryClick set it back to true.
	 */
	private boolean showProgress = true;
	// Ensures the close-dialog event is posted only once.
	private boolean closeDialogPending = true;

	//endregion

	//region PRIVATE METHODS & CALL-BACKS

	//region REQUEST-RESPONSE CALL-BACKS

	private void onRetryClick(DialogInterface dialog, int which)
	{
		// Acts as the dismiss action of the ride-status error message: it forces the overlay on
		// again and restarts the heartbeat chain, which always ends in a new journeys request.
		try
		{
			showProgress = true;
			requestHeartbeat();
		}
		catch (Exception e)
		{
			logger.debug("Exception in update journeys: " + e.getMessage());
		}
	}

	private void onCancelRideError(APIError error)
	{
		// Hides the overlay that cancelRide showed, before any dialog appears.
		progressLayout.setVisibility(View.GONE);
		logger.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + error);
		try
		{
			// Rethrowing lets the catch clauses dispatch on the concrete type. A
			// PrescheduledRideStatusError with text shows that text. One with empty text shows
			// nothing. Any other APIError goes to the generic error dialog.
			throw error;
		}
		catch (PrescheduledRideStatusError e)
		{
			if (!TextUtils.isEmpty(e.getMessage()))
			{
				DialogUtils.showMessageDialog(this, e.getMessage(),
						(dialog, which) -> onRetryClick(dialog, which));
			}
		}
		catch (APIError e)
		{
			showErrorDialog(e, null);
		}
	}

	private void scrollToTop()
	{
		// Posted from onCheckedChanged so it runs after the calendar has been hidden and laid out
		// again.
		mainScroll.fullScroll(View.FOCUS_UP);
	}

	private void scrollToCalendar()
	{
		// Scrolls so that the calendar's top edge, measured within its parent, lands at the top of
		// the scroll view.
		mainScroll.scrollTo(0, calendar.getTop());
	}

	private void onHeartbeatResponse(HeartBeatResponse response)
	{
		final RideDetails rideDetails = response.getCurrentRideDetails();
		// Only a current ride that has a status other than CANCELLED is recorded as active; a null
		// ride or null status leaves the stored id untouched.
		if (rideDetails != null && rideDetails.getRideStatus() != null && !RideStatus.CANCELLED
				.equals(rideDetails.getRideStatus()))
		{
			logger.debug("CHECK_TRY_IT_OUT, status: " + rideDetails.getRideStatus());

			// A saved current ride id hides the "try-it-out" button.
			logger.debug("CHECK_TRY_IT_OUT, set rideId: " + rideDetails.getRideId());

			// A stored id makes isDuringProposal return true and switches the empty state to the
			// IN_RIDE styles.
			activeRideStore.save(rideDetails.getRideId());

			updateEmptyState();
		}

		try
		{
			// Journeys are requested only here and in onHeartbeatError, so both outcomes of a
			// heartbeat lead to a list refresh.
			requestMyNextJourneys();
		}
		catch (Exception e)
		{
			logger.error("requestHeartbeat requestMyNextJourneys exception", e);
		}
	}

	private void onHeartbeatError(APIError error)
	{
		try
		{
			logger.debug("CHECK_TRY_IT_OUT, error");
			// A failed heartbeat still loads the journeys; the stored active ride id keeps
			// whatever value it had.
			requestMyNextJourneys();
		}
		catch (Exception e)
		{
			logger.error("requestHeartbeat requestMyNextJourneys exception", e);
		}
	}

	private void onJourneysResponse(final PrescheduledRecurringSeriesRidesResponse response)
	{
		logger.debug("OnBookPrescheduledRideResponseListener.onResponse() showing scheduled ride details");

		showLoading(false);

		// Copying into hash sets drops duplicate entries by equals and hashCode. The lists built
		// from them follow the sets' iteration order, not the order the server sent.
		HashSet<PrescheduledRecurringSeriesRide> filterRides = new HashSet<>(response.getPrescheduledRecurringSeriesRides());
		HashSet<PrescheduledRecurringSeries> filterSeries = new HashSet<>(response.getPrescheduledRecurringSeries());

		List<PrescheduledRecurringSeriesRide> journeys = new ArrayList<>(filterRides);
		List<PrescheduledRecurringSeries> allSeries = new ArrayList<>(filterSeries);

		// An empty or null message makes showJourneys use the shadow-height bottom padding instead
		// of the last-item padding.
		final boolean noPricingMessage = TextUtils.isEmpty(response.getPricingMessage());
		showJourneys(allSeries,
				journeys,
				noPricingMessage,
				response.shouldDisableEditRideButton());
		// Must follow showJourneys, because updateRideCount calls updateEmptyState, which reads
		// the adapter's item count.
		updateRideCount(allSeries, journeys);

		// With a message the footer and its shadow are shown and the fade is hidden; without one
		// it is the other way round.
		if (!TextUtils.isEmpty(response.getPricingMessage()))
		{
			pricingMessage.setText(response.getPricingMessage());
			bottomLayout.setVisibility(View.VISIBLE);
			bottomFadeView.setVisibility(View.GONE);
			bottomShadow.setVisibility(View.VISIBLE);
		}
		else
		{
			bottomLayout.setVisibility(View.GONE);
			bottomFadeView.setVisibility(View.VISIBLE);
			bottomShadow.setVisibility(View.GONE);
		}

		showDisplayStatuses(response);

		viewModel.setJourneys(journeys);
		// Runs last; it may check a tab box, which fires onCheckedChanged and changes calendar
		// visibility.
		updateTabs();
	}

	private void onErrorDismiss(DialogInterface dialogInterface, int i)
	{
		// Used as the dismiss action of the fallback error dialog, so an error the base handling
		// rejects ends the screen as cancelled.
		setResult(RESULT_CANCELED);
		finish();
	}

	private void onJourneysError(APIError error)
	{
		logger.debug("error: " + error);
		// Only an existing but empty adapter switches to the empty state; with a null adapter this
		// step is skipped.
		if (adapter != null && adapter.getItemCount() <= 0)
		{
			updateEmptyState();
			ridesList.setVisibility(View.GONE);
		}
		showLoading(false);

		try
		{
			// If handleApiError throws, the thrown value is shown in an error dialog whose
			// dismissal closes the screen.
			handleApiError(error, AccessFromScreenEnum.MyNextJourneys);
		}
		catch (Throwable throwable)
		{
			showErrorDialog(throwable, (dialog, which) -> onErrorDismiss(dialog, which));
		}

		// Clears the view model's journeys so it holds no stale list after a failure.
		viewModel.setJourneys(null);
	}

	//endregion

	private void periodicUpdate()
	{
		// Runs on the main thread by way of scheduleUpdate; the catch keeps an exception from the
		// request chain to a log line.
		try
		{
			requestHeartbeat();
		}
		catch (Exception e)
		{
			logger.debug("Exception in periodic update: " + e.getMessage());
		}
	}

	private void scheduleUpdate()
	{
		logger.debug("schedule update");
		// Called on the executor thread; with a zero delay it moves periodicUpdate to the main
		// thread at once.
		ActivityUtil.scheduleOnMainThread(this::periodicUpdate, 0);
	}

	private void initViewModel()
	{
		// The provider ties the view model to this activity, so the same instance is returned
		// after a configuration change.
		viewModel = new ViewModelProvider(this).get(MyNextJourneysViewModel.class);
		Intent intent = getIntent();
		if (intent != null)
		{
			viewModel.setOrigin(intent.getStringExtra(ORIGIN_EXTRA));
		}
	}

	private List<NextRidesVisibleTab> getVisibleTabs()
	{
		// Called through ObjectUtils.resolveOrNull in updateTabs rather than directly.
		return getConfigurationRepository().getAppConfigurationMap().getNextRidesVisibleTabs();
	}

	private void requestHeartbeat() throws Exception
	{
		// Without connectivity or saved credentials, no request is sent and the overlay is hidden,
		// so the screen keeps whatever was last loaded.
		if (ConnectivityUtils.isConnected(this) && credentialsRepository.getCredentials().isPresent())
		{
			if (credentialsRepository.getCredentials().isPresent())
			{
				// Only the first request after showProgress is reset shows the overlay; the flag
				// is cleared right after.
				if (showProgress)
				{
					showLoading(true);
				}
				showProgress = false;

				logger.debug("CHECK_TRY_IT_OUT, requestHeartbeat");

				// The current ride proposal id is read from the repository on each call; the
				// result arrives in onHeartbeatResponse or onHeartbeatError.
				HeartBeatManager.getInstance().requestHeartbeat(this,
						getWhoAmI(),
						true,
						getClientDetails(),
						null,
						rideProposalRepository.getRideProposalId(),
						false,
						new RequestFailureInvestigation(MyNextJourneysActivity.class, "requestHeartbeat"),
						this::onHeartbeatResponse,
						this::onHeartbeatError);
			}
		}
		else
		{
			showLoading(false);
		}
	}

	private void requestMyNextJourneys() throws Exception
	{
		// Same gating as requestHeartbeat: offline or without credentials, only the overlay is
		// hidden.
		if (ConnectivityUtils.isConnected(this) && credentialsRepository.getCredentials().isPresent())
		{
			if (showProgress)
			{
				showLoading(true);
			}
			showProgress = false;

			logger.debug("CHECK_TRY_IT_OUT, requestMyNextJourneys");

			// Scoped by the current city and tenant ids; results go to onJourneysResponse or
			// onJourneysError.
			new MyNextJourneysRequest(getWhoAmI(),
					getCityId(),
					getTenantId(),
					this::onJourneysResponse,
					this::onJourneysError).send();
		}
		else
		{
			showLoading(false);
		}
	}

	private void setDefaultTitle()
	{
		// A title customised in the repository under getToolbarTitleKey wins over the default
		// string resource.
		String customizedTitle = toolbarTitleRepository.getToolbarTitle(getToolbarTitleKey());
		if (!TextUtils.isEmpty(customizedTitle))
		{
			toolbarTitle.setText(customizedTitle);
		}
		else
		{
			toolbarTitle.setText(getString(R.string.my_next_journeys_title));
		}
	}

	private void setTitleWithCount(List<PrescheduledRecurringSeriesRide> journeys)
	{
		String title = toolbarTitleRepository.getToolbarTitle(getToolbarTitleKey());
		// Example: a custom title Trips with 3 journeys gives Trips (3); without a custom title
		// the counter string resource is formatted with 3.
		if (!TextUtils.isEmpty(title) && !ListUtils.isEmpty(journeys))
		{
			toolbarTitle.setText(String.format("%s (%s)", title, journeys.size()));
		}
		else
		{
			toolbarTitle.setText(getString(R.string.my_next_journeys_counter_title, journeys.size()));
		}
	}

	private void applyEmptyStyle(TryBookRideStyle emptyStyle)
	{
		pushTitle.setText(emptyStyle.getHeaderText());
		bodyText.setText(emptyStyle.getBodyText());
		tryItOutButton.setText(emptyStyle.getButtonText());
		// The button is hidden during an active ride or proposal, or when prescheduling is off;
		// otherwise the chosen style decides its visibility.
		tryItOutButton.setVisibility(isDuringProposal() || !FeatureFlags.allowPreschedulingRides() ? View.GONE : emptyStyle.getTryButtonVisibility());
		// The body text is shown only when prescheduling is allowed, whatever the style.
		bodyText.setVisibility(FeatureFlags.allowPreschedulingRides() ? View.VISIBLE : View.GONE);
		// The toolbar schedule action is hidden whenever an empty state is applied.
		toolbarScheduleRide.setVisibility(View.GONE);
	}

	private void showLoading(boolean showProgress)
	{
		// The overlay and the content are always shown one at a time, never together.
		progressLayout.setVisibility(showProgress ? View.VISIBLE : View.GONE);
		contentLayout.setVisibility(showProgress ? View.GONE : View.VISIBLE);
	}

	private void startScheduledUpdates()
	{
		logger.debug("startScheduledUpdates()");

		// The task runs on the executor's own thread, first right away and then once a minute;
		// scheduleUpdate moves the work to the main thread because the heartbeat path touches
		// views. The executor lives from onStart to onStop, so a stopped screen holds no thread.
		scheduler = new ScheduledThreadPoolExecutor(1);
		scheduledUpdate = scheduler.scheduleAtFixedRate(this::scheduleUpdate, 0, 1, TimeUnit.MINUTES);
	}

	private void stopScheduledUpdates()
	{
		logger.debug("schedule update: shutdown");

		// The null check covers an onStop that arrives before any onStart has created the task.
		if (scheduledUpdate != null)
		{
			// cancel(true) interrupts a run in progress on the executor thread, and shutdown lets
			// that thread end. The next onStart replaces both objects.
			scheduledUpdate.cancel(true);
			scheduler.shutdown();
		}
	}

	private void showDisplayStatuses(@NonNull PrescheduledRecurringSeriesRidesResponse response)
	{
		HashMap<String, DisplayStatus> statusMap = RiderConfigurationRepository.getInstance(this).getDisplayStatusMap();
		List<DisplayStatus> responseStatuses = response.getDisplayStatusInfoList();
		// The view model receives the raw status list even when no badges end up being shown.
		viewModel.setDisplayStatuses(response.getDisplayStatusInfoList());
		// The configured map from RiderConfigurationRepository defines the known status types;
		// without it, or without statuses in the response, the status strip is hidden.
		if (statusMap == null || statusMap.isEmpty() || ListUtils.isEmpty(responseStatuses))
		{
			rideStatusLayout.setVisibility(View.GONE);
			return;
		}

		List<DisplayStatus> validStatuses = matchDisplayStatuses(statusMap, responseStatuses);
		// Cleared before rebuilding so that repeated refreshes don't stack badges.
		rideStatusContainer.removeAllViews();

		if (!ListUtils.isEmpty(validStatuses))
		{
			int inflatedViews = 0;
			for (DisplayStatus validStatus : validStatuses)
			{
				// At most two badges are added, and a status whose view fails to build doesn't
				// count toward the two. Example: statuses A with a bad color, then B, C and D,
				// give badges for B and C only.
				if (inflatedViews < 2 && addDisplayStatusView(validStatus))
				{
					++inflatedViews;
				}
			}

			rideStatusLayout.setVisibility(View.VISIBLE);
		}
		else
		{
			rideStatusLayout.setVisibility(View.GONE);
		}
	}


	private void updateRideCount(List<PrescheduledRecurringSeries> allSeries, List<PrescheduledRecurringSeriesRide> allRides)
	{
		// A null or empty list of either kind counts as no rides: it posts a count of 0, shows the
		// empty state, hides the list and sets the plain title resource, skipping any custom
		// title.
		if ((allRides == null || allRides.isEmpty()) || (allSeries == null || allSeries.isEmpty()))
		{
			logger.debug("Prescheduled rides from PrescheduledRidesRequest response: count = 0");
			ViaRiderApplication.getInstance().getEventBus().post(new RideCountEvent(0));
			updateEmptyState();
			ridesList.setVisibility(View.GONE);
			toolbarTitle.setText(R.string.my_next_journeys_title);
			return;
		}

		logger.debug("Prescheduled rides from PrescheduledRidesRequest response: count = " + allRides.size());
		// Broadcasts the ride count on the application event bus for subscribers outside this
		// screen.
		ViaRiderApplication.getInstance().getEventBus().post(new RideCountEvent(allRides.size()));

		if (allRides.size() > 0)
		{
			setTitleWithCount(allRides);
		}
		else
		{
			setDefaultTitle();
		}

		updateEmptyState();
		ridesList.setVisibility(View.VISIBLE);
	}

	private void updateTabs()
	{
		// The list tab counts as configured only with RIDE_LIST and the calendar tab only with
		// CALENDAR; any other value is ignored.
		List<NextRidesVisibleTab> visibleTabs = ObjectUtils.resolveOrNull(this::getVisibleTabs);
		if (!ListUtils.isEmpty(visibleTabs))
		{
			boolean rideListVisible = false;
			boolean calendarVisible = false;
			for (NextRidesVisibleTab visibleTab : visibleTabs)
			{
				switch (visibleTab)
				{
					case RIDE_LIST:
						rideListVisible = true;
						break;
					case CALENDAR:
						calendarVisible = true;
						break;
				}
			}

			// The tab strip appears only when both tabs are configured; with one tab the user
			// can't switch.
			tabsLayout.setVisibility(rideListVisible && calendarVisible ? View.VISIBLE : View.GONE);
			// With a screen reader on, the list tab is preferred whenever it is configured.
			// Otherwise a lone configured tab is selected. When both are configured and no screen
			// reader is on, the day tab checked in onCreate stays selected.
			if (AccessibilityUtils.isVoiceOverEnabled() && rideListVisible)
			{
				allRidesCheckBox.setChecked(true);
			}
			else if (rideListVisible && !calendarVisible)
			{
				allRidesCheckBox.setChecked(true);
			}
			else if (!rideListVisible && calendarVisible)
			{
				dayRidesCheckBox.setChecked(true);
			}
		}
		else if (AccessibilityUtils.isVoiceOverEnabled())
		{
			allRidesCheckBox.setChecked(true);
		}
	}

	private void updateEmptyState()
	{
		// The style is picked from two facts: whether an active ride id is stored, and which tab
		// is checked. Example: a stored id with the list tab checked gives IN_RIDE_LIST.
		if (adapter != null && adapter.getItemCount() > 0)
		{
			emptyContainer.setVisibility(View.GONE);
		}
		else
		{
			final TryBookRideStyle emptyStyle;
			if (activeRideStore.getRideId().isPresent())
			{
				emptyStyle = allRidesCheckBox.isChecked() ? TryBookRideStyle.IN_RIDE_LIST : TryBookRideStyle.IN_RIDE_CALENDAR;
			}
			else
			{
				emptyStyle = allRidesCheckBox.isChecked() ? TryBookRideStyle.NOT_IN_RIDE_LIST : TryBookRideStyle.NOT_IN_RIDE_CALENDAR;
			}
			applyEmptyStyle(emptyStyle);

			emptyContainer.setVisibility(View.VISIBLE);


			String rideDateString = null;
			// A date line appears only while the calendar is visible and has a selection;
			// otherwise null is passed to showRideDate.
			if (calendar.getVisibility() == View.VISIBLE)
			{
				// This local variable shadows the selectedDate field; it is read from the calendar
				// widget.
				Date selectedDate = calendar.getSelectedDate();
				if (selectedDate != null)
				{
					rideDateString = DateFormatter.formatDate(selectedDate.getTime());
				}
			}
			RideDateFormatter.showRideDate(rideDateString, rideDateText);
		}
	}

	private boolean addDisplayStatusView(DisplayStatus status)
	{
		String text = status.getText();
		String colorString = status.getColor();

		// A status that lacks text or color gets no view, and returning false keeps it out of the
		// two-badge count.
		if (TextUtils.isEmpty(text) || TextUtils.isEmpty(colorString))
		{
			return false;
		}

		try
		{
			// Color.parseColor throws IllegalArgumentException for a string it can't read; the
			// catch below then returns false and no badge is added.
			int colorInt = Color.parseColor(colorString);

			LayoutInflater inflater = LayoutInflater.from(this);
			// Inflated with attachToRoot false so the container's layout params are applied, then
			// added explicitly below.
			View statusView = inflater.inflate(R.layout.display_status, rideStatusContainer, false);

			((TextView) statusView.findViewById(R.id.tvStatusText)).setText(text);

			((ImageView) statusView.findViewById(R.id.ivStatusDot))
					.setColorFilter(colorInt, PorterDuff.Mode.SRC_ATOP);

			statusView.setVisibility(View.VISIBLE);
			rideStatusContainer.addView(statusView);
			return true;
		}
		catch (Exception e)
		{
			logger.error("Failed to parse color", e);
		}

		return false;
	}

	private void showCancelAllDialog(final @NonNull PrescheduledRecurringSeries series,
	                                 final @NonNull PrescheduledRecurringSeriesRide ride,
	                                 final String source)
	{
		// The no choice cancels only the tapped ride, and the yes choice cancels every ride in the
		// series.
		DialogInterface.OnClickListener onNoClickListener = (dialogInterface, i) ->
		{
			logger.debug("onRideCancelClick: cancel single event: series = " + series + " ride = " + ride);
			cancelRide(series, ride, false);
		};

		DialogInterface.OnClickListener onYesClickListener = (dialogInterface, i) ->
		{
			logger.debug("onRideCancelClick: cancel all events: series = " + series + " ride = " + ride);
			viewModel.onCancelConfirmed(source, ride.getId(), series.getId(), "series");
			cancelRide(series, ride, true);
		};

		new CancelRideDialog(this,
				new CancelRideDialog.CancelRideDialogListener()
				{
					@Override
					public void onCancelSingleRide()
					{
						// The dialog's callbacks reuse the listener lambdas, which ignore their
						// arguments, so passing a null dialog and 0 is harmless.
						onNoClickListener.onClick(null, 0);
					}

					@Override
					public void onCancelAllRides()
					{
						onYesClickListener.onClick(null, 0);
					}
				},
				getString(R.string.scheduler_cancel_all_in_series_msg),
				getString(R.string.scheduler_cancel_all_in_series_yes_explanation),
				getString(R.string.scheduler_cancel_all_in_series_no_explanation), 0).show();
	}

	private void showCancelConfirmDialog(final @NonNull PrescheduledRecurringSeries series,
	                                     final @NonNull PrescheduledRecurringSeriesRide ride,
	                                     final String source)
	{
		// Yes reports the confirmation to the view model as a single ride and sends a cancel for
		// this ride only.
		DialogInterface.OnClickListener onYesClickListener = (dialogInterface, i) ->
		{
			logger.debug("onRideCancelClick: cancel single event: yes click: series = " + series + " ride = " + ride);

			viewModel.onCancelConfirmed(source, ride.getId(), null, "single_ride");
			cancelRide(series, ride, false);
		};

		DialogInterface.OnClickListener onNoClickListener = (dialogInterface, i) ->
				logger.debug("onRideCancelClick: cancel single event: no click: series = " + series + " ride = " + ride);

		DialogUtils.showConfirmDialog(this,
				getString(R.string.are_you_sure_cancel_prescheduled_ride),
				getString(R.string.yes), onYesClickListener,
				getString(R.string.no), onNoClickListener,
				false);
	}

	private boolean isDuringProposal()
	{
		// True when an active ride id is stored or the launch intent set IS_DURING_PROPOSAL_EXTRA
		// to true.
		return activeRideStore.getRideId().isPresent() || getIntent().getBooleanExtra(IS_DURING_PROPOSAL_EXTRA, false);
	}

	private void cancelRide(@NonNull PrescheduledRecurringSeries series,
	                        @NonNull PrescheduledRecurringSeriesRide ride,
	                        boolean shouldCancelAll)
	{
		Optional<WhoAmI> authenticatedUser = credentialsRepository.getCredentials();
		if (ride != null && authenticatedUser.isPresent())
		{
			// Without connectivity the method returns without sending a request or showing
			// progress.
			if (ConnectivityUtils.isConnected(getBaseContext()))
			{
				// The overlay shown here is hidden again by onCancelResponse or onCancelRideError.
				progressLayout.setVisibility(View.VISIBLE);
				// shouldCancelAll asks the server to cancel the whole series instead of just this
				// ride.
				new CancelPrescheduledRecurringSeriesRideRequest(authenticatedUser.get(),
						getCityId(),
						ride.getId(),
						shouldCancelAll,
						getTenantId(),
						response -> onCancelResponse(shouldCancelAll, series, ride, response),
						this::onCancelRideError).send();
			}
		}
	}

	private void dismissActiveDialogs()
	{
		if (closeDialogPending)
		{
			logger.debug("calling CloseActiveDialogEvent");
			// Posts CloseActiveDialogEvent on the application event bus for its subscribers; the
			// flag keeps later starts of this instance from posting again.
			ViaRiderApplication.getInstance().getEventBus().post(new CloseActiveDialogEvent());

			closeDialogPending = false;
		}
	}

	private List<DisplayStatus> matchDisplayStatuses(HashMap<String, DisplayStatus> statusMap,
	                                                 List<DisplayStatus> responseStatuses)
	{
		// For each response status that has a type, finds the first configured status of the same
		// type, copies the response text onto it and collects it. Response order is kept, and a
		// null type, no match or empty text drops the entry. The configured object is changed in
		// place, so if the same type appears twice, the same object is added twice and both
		// entries carry the later text.
		List<DisplayStatus> validStatuses = new ArrayList<>();

		for (DisplayStatus status : responseStatuses)
		{
			final String statusType = status.getType();
			if (statusType == null)
			{
				continue;
			}

			for (DisplayStatus statusMapStatus : statusMap.values())
			{
				if (statusType.equals(statusMapStatus.getType()))
				{
					final String text = status.getText();
					if (TextUtils.isEmpty(text))
					{
						continue;
					}
					else
					{
						statusMapStatus.setText(text);
						validStatuses.add(statusMapStatus);
						break;
					}
				}
			}
		}

		return validStatuses;
	}

	//endregion

	//region CALL-BACK METHODS

	private void onCancelResponse(boolean shouldCancelAll,
	                              PrescheduledRecurringSeries series,
	                              PrescheduledRecurringSeriesRide ride,
	                              CancelPrescheduledRecurringSeriesRideResponse response)
	{
		logger.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);
		// When the server reports no cancellation, the adapter is left unchanged and only the
		// overlay is hidden.
		if (response.getCancelled())
		{
			if (shouldCancelAll)
			{
				// A series cancel removes every ride of that series from the adapter; a single
				// cancel removes only the tapped ride.
				if (adapter != null)
				{
					adapter.removeSeries(series);
				}
			}
			else
			{
				if (adapter != null)
				{
					adapter.removeRide(ride);
				}
			}
			// Tells other subscribers on the event bus that a ride was cancelled.
			ViaRiderApplication.getInstance().getEventBus().post(new RideCancelledEvent());
			try
			{
				// Resyncs with the server through the heartbeat chain; showProgress is already
				// false by now, so the refresh runs without the overlay.
				requestHeartbeat();
			}
			catch (Exception e)
			{
				logger.debug("Exception while updating journeys: " + e.getMessage());
			}
		}
		progressLayout.setVisibility(View.GONE);
	}

	@Override
	public void onRideEditClick(final @NonNull PrescheduledRecurringSeries series,
	                            final @NonNull PrescheduledRecurringSeriesRide ride)
	{
		logger.debug("onRideEditClick: " + ride);

		// The analytics event is logged on every tap, even when no editor opens.
		AnalyticsLogger.logCustomEvent("prescheduled_ride_edit_click");

		// A null ride detail or a null first opening timeslot makes the tap open nothing.
		Long firstTimeSlotTs = ObjectUtils.resolveOrNull(() -> ride.getPrescheduledRecurringSeriesRideDetails().getFirstOpeningTimeSlotsTs());
		if (firstTimeSlotTs != null)
		{
			Intent intent = new Intent(this, SchedulePickerActivity.class);
			intent.putExtra(EXTRA_ORIGIN, "edit_ride");
			intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_TO_EDIT", ride);
			intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT", series);
			// The server value is in seconds and the picker gets milliseconds: 60 becomes 60000.
			intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_DEFAULT_TIME", firstTimeSlotTs*1000L);
			intent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_TIMESLOT_METHOD", ride.getPrescheduledRecurringSeriesRideDetails().getTimeslotMethod());
			launchActivityForResult(intent, EDIT_RIDE_REQUEST_CODE);
		}
	}

	@Override
	public void updateCalendarRides(List<PrescheduledRecurringSeriesRide> allRides,
	                                List<PrescheduledRecurringSeriesRide> filteredRides)
	{
		// The selected date comes from the adapter once it exists, otherwise from the launch date
		// when hasSetDate is set, otherwise null.
		calendar.setRides(allRides, adapter != null ? adapter.getSelectedDate() : hasSetDate ? selectedDate : null, null, hasSetDate);
	}

	public void showJourneys(final List<PrescheduledRecurringSeries> series,
	                         final List<PrescheduledRecurringSeriesRide> journeys,
	                         final boolean noPricingMessage,
	                         final boolean disableEditAndCancel)
	{
		// The first call creates the adapter and hands it any pending selectedDate, clearing the
		// field; later calls only replace its data.
		if (adapter == null)
		{
			adapter = new PrescheduledRecurringRidesAdapter(
					this,
					series,
					journeys,
					this,
					viewModel,
					disableEditAndCancel);
			if (selectedDate != null)
			{
				adapter.setSelectedDate(selectedDate);
				selectedDate = null;
			}
			ridesList.setAdapter(adapter);
		}
		else
		{
			adapter.updateRides(series, journeys, true);
		}

		// Without a pricing footer the list ends with room for the bottom shadow; with one it uses
		// the last-item padding.
		int bottomPadding = getResources().getDimensionPixelSize(noPricingMessage
				? R.dimen.rides_calendar_bottom_shadow_height
				: R.dimen.rides_calendar_last_item_padding);

		adapter.setBottomPadding(bottomPadding);
		// A full refresh follows, because the padding and the data may both have changed.
		adapter.notifyDataSetChanged();

		showLoading(false);
	}

	@Override
	public void onRideCancelClick(final @NonNull PrescheduledRecurringSeries series,
	                              final @NonNull PrescheduledRecurringSeriesRide ride,
	                              final String source)
	{
		logger.debug("onRideCancelClick: " + ride);

		viewModel.onCancelClicked(source, ride.getId());

		// A single-ride series, or a series with exactly one ride, gets a plain yes/no dialog; any
		// longer series gets the choice between this ride and all rides.
		if (series.getPrescheduledRecurringSeriesDetails().isSingleRide() || series.getRidesNumber() == 1)
		{
			viewModel.onCancelDialogShown(source, ride.getId(), null, "single_ride");
			showCancelConfirmDialog(series, ride, source);
		}
		else
		{
			viewModel.onCancelDialogShown(source, ride.getId(), series.getId(), "series");
			showCancelAllDialog(series, ride, source);
		}
	}

	@Override
	public void onViewTripClick(String tripId)
	{
		logger.debug("onViewTripClick: " + tripId);

		// An empty or null trip id is ignored.
		if (!TextUtils.isEmpty(tripId))
		{
			Intent intent = MultilegRouteActivity.createIntent(
					this,
					tripId,
					null,
					"multi_providers",
					null,
					null,
					null,
					null,
					null,
					"view_trip"
			);
			// onActivityResult has no branch for this request code.
			launchActivityForResult(intent, 16);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == BOOK_RIDE_REQUEST_CODE)
		{
			// A successful booking is not shown here; this screen passes the pickup-time flag and
			// any ride schedule back to its caller and finishes.
			if (resultCode == RESULT_OK)
			{
				Intent resultIntent = new Intent();
				resultIntent.putExtra(SET_PICKUP_TIME_EXTRA, true);

				if (data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE"))
				{
					resultIntent.putExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE",
							(RideSchedule) data.getSerializableExtra("via.rider.activities.SchedulePickerActivity.EXTRA_RIDE_SCHEDULE"));
				}

				setResult(RESULT_OK, resultIntent);
				finish();
			}
		}
		else if (requestCode == EDIT_RIDE_REQUEST_CODE)
		{
			if (resultCode == RESULT_OK && data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE"))
			{
				List<PrescheduledRecurringSeriesRide> rides = data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE") ? (List<PrescheduledRecurringSeriesRide>) data.getSerializableExtra(
						"via.rider.activities.SchedulePickerActivity.EXTRA_EDITED_RIDE") : null;

				PrescheduledRecurringSeries series = data.hasExtra("via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT") ? (PrescheduledRecurringSeries) data.getSerializableExtra(
						"via.rider.activities.SchedulePickerActivity.EXTRA_SERIES_TO_EDIT") : null;

				// The default 0 is never used, since the value is read only when the extra exists;
				// a value of 0 or less leaves the selected date unchanged.
				Long newOpeningTimeslotsTs = data.hasExtra(EXTRA_NEW_OPENING_TIMESLOTS_TS) ? data.getLongExtra(
						EXTRA_NEW_OPENING_TIMESLOTS_TS, 0) : null;

				if (rides != null && series != null && adapter != null)
				{
					if (newOpeningTimeslotsTs != null && newOpeningTimeslotsTs > 0) {
						// Seconds to milliseconds: 90 becomes 90000. The field is also updated, so
						// updateCalendarRides sees the same date.
						selectedDate = new Date(TimeUnit.SECONDS.toMillis(newOpeningTimeslotsTs));
						logger.debug("selected date after edit" + selectedDate);
						adapter.setSelectedDate(selectedDate);
					}

					// Merges only the edited series and its rides into the adapter.
					adapter.updateRides(Collections.singletonList(series), rides, false);
				}
			}
		}
	}

	//endregion

	//region VIA-RIDER ACTIVITY OVERRIDE METHODS

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		toolbarTitle = toolbarView.findViewById(R.id.toolbar_title);
		toolbarScheduleRide = toolbarView.findViewById(R.id.toolbar_schedule_ride);
		toolbarScheduleRide.setOnClickListener(this);
		rideProposalRepository = new RideProposalRepository(this);
		mainScroll = findViewById(R.id.svMain);
		contentLayout = findViewById(R.id.llMyNextJourneysContent);
		emptyContainer = findViewById(R.id.my_next_journeys_empty_container);
		rideDateText = findViewById(R.id.tvRideDate);
		ridesList = findViewById(R.id.prescheduledRides);
		topShadow = findViewById(R.id.ridesTopShadow);
		progressLayout = findViewById(R.id.progress_layout);
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		ridesList.setLayoutManager(linearLayoutManager);
		ridesList.addOnScrollListener(new RecyclerView.OnScrollListener()
		{
			@Override
			public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy)
			{
				// The top shadow stays hidden until the list has scrolled at least one shadow
				// height. Example: with an 8px shadow, an offset of 5 hides it and an offset of 12
				// shows it.
				int topShadowVisibility = ridesList.computeVerticalScrollOffset() < getResources().getDimensionPixelSize(R.dimen.default_top_shadow_height)
						? View.GONE
						: View.VISIBLE;
				topShadow.setVisibility(topShadowVisibility);
			}
		});
		bodyText = findViewById(R.id.tvSchedulerMessage);
		tryItOutButton = findViewById(R.id.tvTryItOut);
		pushTitle = findViewById(R.id.tvSchedulerHeader);
		calendar = findViewById(R.id.cvCalendar);
		calendar.setDayClickListener(this);
		bottomShadow = findViewById(R.id.scheduledRidsBottomShadow);

		allRidesDivider = findViewById(R.id.allRidesDivider);
		allRidesRow = findViewById(R.id.rlAllRides);
		allRidesRow.setOnClickListener(this);
		allRidesCheckBox = findViewById(R.id.cbCalendarAllRides);
		allRidesLabel = findViewById(R.id.tvCalendarAllRides);
		dayRidesLabel = findViewById(R.id.tvCalendarDayRides);
		calendarDivider = findViewById(R.id.calendarDivider);
		dayRidesRow = findViewById(R.id.llCalendarDayRides);
		dayRidesRow.setOnClickListener(this);
		dayRidesCheckBox = findViewById(R.id.cbCalendarDayRides);
		bottomLayout = findViewById(R.id.llBottom);
		pricingMessage = findViewById(R.id.tvPricingMessage);
		bottomFadeView = findViewById(R.id.bottomFadeView);
		tabsLayout = findViewById(R.id.tabsLayout);

		allRidesCheckBox.setOnCheckedChangeListener(this);
		dayRidesCheckBox.setOnCheckedChangeListener(this);
		// The day tab is selected by default; this fires onCheckedChanged at once, which shows the
		// calendar before any data arrives.
		dayRidesCheckBox.setChecked(true);

		Intent intent = getIntent();
		if (intent != null)
		{
			if (intent.hasExtra(SET_DATE_EXTRA))
			{
				selectedDate = new Date(intent.getLongExtra(SET_DATE_EXTRA, System.currentTimeMillis()));
				hasSetDate = true;
			}
		}

		// Runs before the status views are bound; it only uses views found above, and the adapter
		// is still null, so the empty state shows.
		updateEmptyState();

		rideStatusLayout = findViewById(R.id.rlRideStatus);
		rideStatusContainer = findViewById(R.id.llRideStatuses);

		// Must run before onStart, since the journeys callbacks write to the view model.
		initViewModel();
	}

	@Override
	protected void onStart()
	{
		super.onStart();

		// Each start brings the overlay back and lets the first request keep it until data or an
		// error arrives.
		showProgress = true;
		showLoading(true);

		// The first run fires with no delay, so the screen loads as soon as it starts.
		startScheduledUpdates();
		dismissActiveDialogs();
	}

	@Override
	protected void onStop()
	{
		super.onStop();

		// Stops the timer so no heartbeats are sent while the screen is not visible.
		stopScheduledUpdates();
	}

	//endregion

	//region VIA-RIDER ACTIVITY ABSTRACT IMPLEMENTATION

	@Override
	public int getLayoutResId()
	{
		return R.layout.my_next_journeys_activity;
	}

	@Override
	public int getToolbarId()
	{
		return R.id.toolbar;
	}

	@Override
	protected String getToolbarTitleKey()
	{
		// Key under which toolbarTitleRepository may hold a custom title for this screen.
		return "via.rider.repository.MY_NEXT_JOURNEYS_TOOLBAR_TITLE";
	}

	@Override
	protected int getNavigationIconRes()
	{
		return R.drawable.ic_back_arrow;
	}

	//endregion

	//region PUBLIC METHODS

	public void onTryItOutClick(View view)
	{
		exitTransitionEnabled = false;

		Intent result = new Intent();
		// Finishing with RESULT_OK and SET_PICKUP_TIME_EXTRA set to true hands control back to the
		// caller; the toolbar schedule action ends here too.
		result.putExtra(SET_PICKUP_TIME_EXTRA, true);
		setResult(RESULT_OK, result);

		finish();
	}

	@Override
	public void onDayClicked(@NonNull View view, @NonNull Date date, boolean isNewSelection)
	{
		logger.debug("CHECK_CALENDAR, On day clicked: " + date + ", isDayViewSelected = " + view.isSelected());
		boolean isAllRidesChecked = false;
		if (adapter != null)
		{
			isAllRidesChecked = adapter.isShowAllRides();
			// When the tap leaves the day deselected, null is passed, which clears the day filter.
			adapter.setSelectedDate(!view.isSelected() ? null : date);
			// The show-all flag is read before the date change and written back after it, so it
			// survives setSelectedDate.
			adapter.setShowAllRides(isAllRidesChecked);

			updateEmptyState();
		}
	}
	//endregion

	//region OnClickListener Overrides

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.rlAllRides:
				// Tapping the tab that is already selected does nothing.
				if (!allRidesCheckBox.isChecked())
				{
					// Checking the box fires onCheckedChanged, which unchecks the other tab and
					// hides the calendar before the adapter switches to all rides.
					allRidesCheckBox.setChecked(true);
					if (adapter != null)
					{
						adapter.setShowAllRides(true);
					}
					updateEmptyState();
				}
				break;
			case R.id.llCalendarDayRides:
				if (!dayRidesCheckBox.isChecked())
				{
					dayRidesCheckBox.setChecked(true);
					if (adapter != null)
					{
						adapter.setShowAllRides(false);
					}
					updateEmptyState();
				}
				break;
			case R.id.toolbar_schedule_ride:
				onTryItOutClick(view);
		}
	}

	//endregion

	//region OnCheckChangeListener Overrides

	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
	{
		// Unchecks are ignored. Each checked box unchecks its partner, which calls this method
		// again with false and returns at once, so the pair acts like radio buttons.
		if (isChecked)
		{
			switch (compoundButton.getId())
			{
				case R.id.cbCalendarAllRides:
				{
					// Posted so the scroll runs after the visibility change below has been laid
					// out.
					mainScroll.post(this::scrollToTop);
					calendar.setVisibility(View.GONE);
					allRidesDivider.setSelected(true);
					dayRidesCheckBox.setChecked(false);
					calendarDivider.setSelected(false);
					allRidesLabel.setEnabled(true);
					dayRidesLabel.setEnabled(false);

					// Content descriptions mark the selected tab for screen readers; an empty
					// string fills the placeholder of the unselected tab.
					dayRidesRow.setContentDescription(getString(R.string.talkback_next_rides_calendar_title, ""));
					allRidesRow.setContentDescription(getString(
							R.string.talkback_next_rides_list_title,
							getString(R.string.talkback_selected)));
					break;
				}
				case R.id.cbCalendarDayRides:
				{
					mainScroll.post(this::scrollToCalendar);
					calendar.setVisibility(View.VISIBLE);
					calendarDivider.setSelected(true);
					allRidesCheckBox.setChecked(false);
					allRidesDivider.setSelected(false);
					allRidesLabel.setEnabled(false);
					dayRidesLabel.setEnabled(true);

					dayRidesRow.setContentDescription(getString(
							R.string.talkback_next_rides_calendar_title,
							getString(R.string.talkback_selected)));
					allRidesRow.setContentDescription(getString(R.string.talkback_next_rides_list_title, ""));
					break;
				}
			}
		}
	}
	//endregion

	private enum TryBookRideStyle
	{
		/**
		 * Text resources and try-button visibility for the empty state, chosen by updateEmptyState
		 * from the active-ride state and the checked tab; both IN_RIDE styles hide the try button.
		 */
		NOT_IN_RIDE_CALENDAR(
				R.string.scheduled_rides_no_rides_for_this_day_header,
				R.string.scheduled_rides_no_rides_for_this_day_body,
				R.string.scheduled_rides_no_rides_for_this_day_try,
				View.VISIBLE),
		IN_RIDE_CALENDAR(
				R.string.scheduled_rides_no_rides_for_this_day_header,
				R.string.scheduled_rides_explanation_in_ride_default,
				R.string.scheduled_rides_try_it_out,
				View.GONE),
		NOT_IN_RIDE_LIST(
				R.string.scheduled_rides_no_rides_for_this_day_header_list,
				R.string.scheduled_rides_no_rides_for_this_day_body_list,
				R.string.scheduled_rides_try_it_out,
				View.VISIBLE),
		IN_RIDE_LIST(
				R.string.scheduled_rides_no_rides_for_this_day_header_list,
				R.string.scheduled_rides_explanation_in_ride_default,
				R.string.scheduled_rides_try_it_out,
				View.GONE);

		private @StringRes
		int mHeaderText;
		private @StringRes
		int mBodyText;
		private @StringRes
		int mButtonText;
		/**
		 * A View visibility constant; applyEmptyStyle overrides it with GONE during a proposal or
		 * when prescheduling is disabled.
		 */
		private int mTryButtonVisibility;

		TryBookRideStyle(@StringRes int headerText,
		                 @StringRes int bodyText,
		                 @StringRes int buttonText,
		                 int tryButtonVisibility)
		{
			mHeaderText = headerText;
			mBodyText = bodyText;
			mButtonText = buttonText;
			mTryButtonVisibility = tryButtonVisibility;
		}

		public int getBodyText()
		{
			return mBodyText;
		}

		public int getButtonText()
		{
			return mButtonText;
		}

		public int getHeaderText()
		{
			return mHeaderText;
		}

		public int getTryButtonVisibility()
		{
			return mTryButtonVisibility;
		}
	}
}
