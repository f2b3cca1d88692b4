/*
 * Drives the map's bottom drawer, which shows one panel at a time: a spinner, the proposals list,
 * the scheduler, an error, booking details or extra passengers. updateView is the central switch.
 * It starts a slide-and-fade transition from the panel for the current viewType to the target
 * panel, then assigns viewType at once and sets the visibility of the buttons and rows.
 * stableViewType changes only when that transition ends or is cancelled, and a
 * ViewTypeChangedEvent is then posted on the application event bus. Panel heights are measured
 * against viewWidth and screenHeight, which initViews sets from the display; they feed the
 * bottom-sheet peek height and the zoom button's bottom margin. bindListeners connects the sheet
 * callback and the scroll listeners, and initProposalsView supplies the list adapter.
 */
package via.rider.components.map;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.transition.AutoTransition;
import androidx.transition.Fade;
import androidx.transition.Slide;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.List;

import smart.detroit.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.adapters.proposals.ProposalsAdapter;
import via.rider.analytics.logs.trip.SchedulerOpenAnalyticsLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.components.ProposalZoomButton;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.details.BookingDetailsView;
import via.rider.components.passengers.ExtraPassengersView;
import via.rider.components.timepicker.ProposalPreschedulingView;
import via.rider.components.timepicker.timeslots.RideSchedule;
import via.rider.components.tracking.BookingFlowTrackingHeaderView;
import via.rider.components.tracking.BookingFlowTrackingStep;
import via.rider.components.tracking.BookingFlowTracker;
import via.rider.eventbus.event.LayoutChangedEvent;
import via.rider.eventbus.event.NextClickEvent;
import via.rider.eventbus.event.TrackingHeaderClickEvent;
import via.rider.eventbus.event.ViewTypeChangedEvent;
import via.rider.eventbus.event.SelectFirstProposalEvent;
import via.rider.eventbus.event.ProposalsShownEvent;
import via.rider.eventbus.event.SchedulerShownEvent;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.ride.RideEstimate;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.frontend.error.ServiceInactiveError;
import via.rider.frontend.response.PrescheduledTimeslotsResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ObjectUtils;
import java.util.Optional;
import via.rider.managers.FeatureToggles;
import via.rider.model.ProposalZoomType;
import via.rider.model.ProposalItem;
import via.rider.model.ZoomChangeEvent;
import via.rider.repository.FeatureToggleRepository;
import via.rider.repository.PreschedulingTimeslotsRepository;
import via.rider.util.ProfileUtils;

/**
 * Acts as the scheduler's flipper listener; its section-click callback only logs the index.
 */
public class SuggestedProposalView extends BaseLayoutView implements ProposalPreschedulingView.ScheduleFlipperListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SuggestedProposalView.class);

    /**
     * Zero means no proposal row has been measured yet; getItemHeight fills it on first use and
     * then reuses it.
     */
    private int cachedItemHeight;
    /**
     * Extra vertical space that getMinItemsToShow subtracts from the screen height. It stays 0
     * until setAdditionalPadding is called.
     */
    private int additionalPadding;
    /**
     * Last error passed to showProposalError. It is emptied when switching to PROPOSALS and on
     * reset. updateView reads it to decide whether the Try again button is disabled.
     */
    private Optional<? super APIError> apiError = Optional.empty();
    /**
     * Previous bottom-sheet state. The sheet callback compares the new state against it to tell
     * whether the sheet is heading toward collapsed or expanded.
     */
    private int sheetState = BottomSheetBehavior.STATE_COLLAPSED;
    /**
     * Last value produced by calculateBottomViewHeight. It is returned unchanged when viewType is
     * null.
     */
    private int bottomHeight = 0;
    /**
     * Header visibility saved by showPricingBreakdown before it hides the header, so
     * hidePricingBreakdown can restore it.
     */
    private int previousHeaderVisibility = View.GONE;
    /**
     * Panel being shown. updateView assigns it as soon as the transition starts, so it can lead
     * the visible state during the animation.
     */
    private ViewType viewType = ViewType.SPINNER;
    /**
     * Panel whose transition has finished. It lags viewType by the length of the animation (about
     * 640 ms).
     */
    private ViewType stableViewType = ViewType.SPINNER;

    // UI members.
    private View bottomProgressContainer;
    private View bottomView;
    private View confirmProposalButton;
    private View errorContainer;
    private View markerLoaderView;
    private View progressLayout;
    private View profilePrescheduleContainer;
    private View scrollIndicator;
    private View scrollIndicatorBackground;
    private View selectFirstProposalView;
    private View schedulerButtonProgress;
    private View showSchedulerButton;
    private ImageView schedulerSpinner;
    private AnimationDrawable loaderAnimation;
    private CustomButton confirmScheduleButton;
    private LinearLayoutManager proposalsLayoutManager;
    private ProposalPreschedulingView prescheduleView;
    private ProposalZoomButton zoomButton;
    private PricingBreakdownView pricingBreakdownView;
    private RelativeLayout animationContainer;
    private ProposalSpinnerView spinnerView;
    private CoordinatorLayout proposalsLayout;
    private CustomButton nextButton;
    private CustomTextView errorText;
    private RecyclerView recyclerView;
    private ProposalsAdapter proposalsAdapter;
    private UserLockBottomSheetBehavior bottomSheetBehavior;
    private ProposalProfilePaymentView profilePaymentView;
    private FeatureToggleRepository featureToggles;
    private ImageView scrollIndicatorIcon;
    /**
     * Mirrors the last expanded state applied to the adapter and scroll arrow. updateExpandedState
     * does its work only when the state differs from this flag.
     */
    private boolean bottomSheetExpanded = false;
    private RelativeLayout bottomSheetContainer;
    private BookingDetailsView bookingDetailsView;
    private ExtraPassengersView extraPassengersView;

    /**
     * Timeslot method of the scheduler tab most recently selected, set from the tab listener in
     * initViews.
     */
    private String selectedTimeslotMethod;
    private String proposalsHeaderText;
    private BookingFlowTrackingHeaderView flowTrackingHeaderView;
    private View flowTrackingHeader;
    /**
     * True after switching to ERROR and cleared by SPINNER or PROPOSALS. handleBackPress uses it
     * to return from the scheduler to the error panel rather than to the list.
     */
    private boolean errorShown = false;
    /**
     * Veto flag for a pending timeslot load. cancelPrescheduleFlow sets it, onTimeslotsLoaded
     * consumes it, and setPrescheduleOrigin clears it before a new load starts.
     */
    private boolean prescheduleCancelled;

    public SuggestedProposalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_layout;
    }

    /**
     * Clips the view's drawing to the outline built for the given area, so children are cut to the
     * rounded top corners as well as the background.
     */
    private void applyRoundedOutline(@NonNull View view,
                                     @NonNull ProposalsViewOutlineProvider.RoundedArea roundedArea) {
        view.setOutlineProvider(new ProposalsViewOutlineProvider(roundedArea));
        view.setClipToOutline(true);
    }

    /**
     * Slides and fades the outgoing panel down while the incoming panel slides up after a 40 ms
     * delay, all over 600 ms with a linear interpolator. The spinner is reset first. Both end and
     * cancel route to onTransitionFinished, so an interrupted switch still updates stableViewType,
     * invokes the callback with true and posts the view-type event.
     */
    private void animateViewSwitch(@NonNull View viewToHide,
                                   @NonNull View viewToShow,
                                   @Nullable ActionCallback<Boolean> callback,
                                   @NonNull ViewType viewTypeToShow) {

        spinnerView.reset();
        TransitionSet transitionSet =
                new TransitionSet()
                        .addTransition(createSlideTransition(viewToHide))
                        .addTransition(createFadeTransition(viewToHide))
                        .addTransition(createDelayedSlideTransition(viewToShow))
                        .setOrdering(TransitionSet.ORDERING_TOGETHER)
                        .setInterpolator(new LinearInterpolator())
                        .addListener(new TransitionListenerAdapter() {
                            @Override
                            public void onTransitionCancel(@NonNull Transition transition) {
                                onTransitionFinished(callback, viewTypeToShow);
                            }

                            @Override
                            public void onTransitionEnd(@NonNull Transition transition) {
                                onTransitionFinished(callback, viewTypeToShow);
                            }
                        });

        // beginDelayedTransition records the current scene now. The visibility changes updateView
        // makes right after this call are the ones that get animated, so they must happen in the
        // same pass and not before.
        TransitionManager.beginDelayedTransition(animationContainer, transitionSet);
    }

    /**
     * Returns the drawer height for the current panel: the panel's measured height plus the bottom
     * button area plus the drawer padding. The calculate flag is only logged and does not affect
     * the result. If viewType is null, the switch is skipped and the previous bottomHeight is
     * returned.
     */
    private int calculateBottomViewHeight(boolean calculate) {
        if (viewType != null) {
            logger.debug("roposal Drawer: calculateBottomViewHeight, isDefault = " + calculate + "; ViewType = " + viewType);
            switch (viewType) {
                case SPINNER:
                    bottomHeight = getSpinnerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case PROPOSALS:
                    logger.debug("CHECK_NEW_PROPOSAL, defaultMode = " + calculate);
                    // The list's peek height already includes the tracking header when that header
                    // is visible, because getFlowTrackingHeaderHeight returns 0 for a hidden
                    // header.
                    int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight() + getFlowTrackingHeaderHeight();
                    boolean greaterThanMinItemsToShow = proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow();
                    int bottomButtonViewHeight = getBottomButtonViewHeight();
                    // For example, with the proposals UI flag on, item height 200, min items 3, a
                    // 24 px radius and a 16 px top margin: five proposals give a peek of
                    // 600+40=640, and minus the 16 margin plus a 150 bottom area and 32 padding
                    // the result is 806. Two proposals give a peek of 440, and minus the whole 40
                    // extra the result is 582.
                    bottomHeight = bottomSheetViewPeekHeight + bottomButtonViewHeight + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings)
                            - (greaterThanMinItemsToShow ? getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin) : getExtraHeightForBottomSheet());
                    logger.debug(String.format("calculateBottomViewHeight bottomSheetViewPeekHeight %s, greaterThanMinItemsToShow %s, bottomButtonViewHeight %s, mBottomHeight %s",
                            bottomSheetViewPeekHeight, greaterThanMinItemsToShow, bottomButtonViewHeight, bottomHeight));
                    break;
                case SCHEDULER:
                    bottomHeight = (getSchedulerViewHeight() + getBottomButtonViewHeight()) + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case ERROR:
                    bottomHeight = getErrorContainerViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case DETAILS:
                    bottomHeight = getBookingDetailsViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                case PASSENGERS:
                    bottomHeight = getExtraPassengersViewHeight() + getBottomButtonViewHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                    break;
                default:
                    break;
            }
        }
        // Also used by updateZoomButtonMargin, so every call re-measures the panels with the
        // current width and screen height.
        return bottomHeight;
    }

    /**
     * The passengers panel reports its own height changes, which reposition the zoom button and
     * notify the layout. It also controls whether Next is enabled.
     */
    private void initExtraPassengersView() {
        extraPassengersView = findViewById(R.id.extraPassengersView);
        extraPassengersView.setOnViewHeightChangeObserver(this::onExtraPassengersHeightChanged);
        extraPassengersView.setEnableNextButtonObserver(this::setNextButtonState);
    }

    /**
     * Same wiring as for the passengers panel: height changes move the zoom button and post
     * LayoutChangedEvent, and the panel decides Next's enabled state.
     */
    private void initBookingDetailsView() {
        bookingDetailsView = findViewById(R.id.bookingDetailsView);
        bookingDetailsView.setOnViewHeightChangeObserver(this::onBookingDetailsHeightChanged);
        bookingDetailsView.setEnableNextButtonObserver(this::setNextButtonState);
    }

    /**
     * Disabled buttons stay visible at 0.2 alpha instead of being hidden.
     */
    private void setNextButtonState(Boolean enable) {
        nextButton.setEnabled(enable);
        nextButton.setAlpha(enable ? RiderConsts.ALPHA_ENABLED : 0.2f);
    }

    /**
     * True only when the proposals UI flag is on and the current panel is PROPOSALS or ERROR. It
     * decides whether the profile/payment row is shown.
     */
    private boolean isProposalsOrErrorType() {
        return FeatureToggles.ProposalsUiFlag.isEnabled() && (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    /**
     * A fade-out that runs alongside the slide for the same 600 ms, so the outgoing panel
     * disappears while it moves down.
     */
    private Fade createFadeTransition(@NonNull View target) {
        Fade fade = new Fade(Fade.MODE_OUT);
        fade.addTarget(target).setDuration(600);
        return fade;
    }

    private Slide createSlideTransition(@NonNull View target) {
        Slide slide = new Slide(Gravity.BOTTOM);
        slide.addTarget(target).setDuration(600);
        return slide;
    }

    // Measures with the drawer's exact width and at most the screen height.
    private int measureViewHeight(View view) {
        // The result is valid only after initViews has set viewWidth and screenHeight from the
        // display.
        view.measure(View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    /**
     * Needs the prescheduling toggle, and either on-demand booking not blocked or the timeslot
     * repository holding both immediate and scheduled booking types. It also needs the current
     * panel to be PROPOSALS or ERROR, so it returns false at startup while viewType is SPINNER.
     */
    private boolean isPrescheduleAvailable() {
        return featureToggles.allowPreschedulingRides() &&
                (!featureToggles.shouldBlockOnDemandBooking() ||
                        PreschedulingTimeslotsRepository.getInstance().containsBothImmediateAndScheduleBookingTypes()) &&
                (ViewType.PROPOSALS.equals(viewType) || ViewType.ERROR.equals(viewType));
    }

    private void showSpinner() {
        spinnerView.setVisibility(View.VISIBLE);
    }

    /**
     * Shows the combined profile/scheduler row only while the scheduler panel is hidden and either
     * the profile row applies or the scheduler button is visible. Callers must set those
     * visibilities before calling this.
     */
    private void updateProfilePrescheduleVisibility() {
        boolean visible = prescheduleView.getVisibility() != View.VISIBLE &&
                (isProposalsOrErrorType() || showSchedulerButton.getVisibility() == View.VISIBLE);
        profilePrescheduleContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides the keyboard, lets the passengers panel handle Next first when it is the visible
     * panel, and then posts NextClickEvent for every panel.
     */
    private void onNextButtonClick(View view) {
        KeyboardUtils.hideKeyboard(getContext(), nextButton);
        if (isPassengersVisible()) {
            extraPassengersView.onNextClicked();
        }
        ViaRiderApplication.getInstance().getEventBus().post(new NextClickEvent());
    }

    /**
     * Scheduler height changes shift the zoom button above the new drawer height and post
     * LayoutChangedEvent so other listeners re-lay out.
     */
    private void onPrescheduleHeightChanged(Void v) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance()
                .getEventBus()
                .post(new LayoutChangedEvent());
    }

    private int getBottomButtonViewHeight() {
        return measureViewHeight(bottomView);
    }

    /**
     * Visible list height is min(itemCount, minItems) × itemHeight plus the radius and top margin.
     * When the proposals UI flag is off, a bottom margin is added. With no adapter, only these
     * fixed extras are returned.
     */
    private int getBottomSheetViewPeekHeight() {
        int bottomSheetViewPeekHeight = 0;
        if (proposalsAdapter != null) {
            bottomSheetViewPeekHeight = proposalsAdapter.getItemCount() > getMinItemsToShow()
                    ? getMinItemsToShow() * getItemHeight()
                    : proposalsAdapter.getItemCount() * getItemHeight();
        }
        return bottomSheetViewPeekHeight + getExtraHeightForBottomSheet() +
                (FeatureToggles.ProposalsUiFlag.isEnabled() ? 0 : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));
    }

    private int getErrorContainerViewHeight() {
        return measureViewHeight(errorContainer);
    }

    /**
     * Corner radius plus the list's top margin: the space above the first row that the rounded top
     * takes up.
     */
    private int getExtraHeightForBottomSheet() {
        return getResources().getDimensionPixelOffset(R.dimen.view_default_radius) +
                getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
    }

    private int getSchedulerViewHeight() {
        return measureViewHeight(prescheduleView);
    }

    private int getSpinnerViewHeight() {
        return measureViewHeight(spinnerView);
    }

    /**
     * Maps the current viewType to its panel, so it must be called before updateView overwrites
     * viewType. Any unmatched value falls back to the error container.
     */
    private View getViewToHide() {
        switch (viewType) {
            case SPINNER:
                return spinnerView;
            case ERROR:
                return errorContainer;
            case SCHEDULER:
                return prescheduleView;
            case PROPOSALS:
                return proposalsLayout;
            case DETAILS:
                return bookingDetailsView;
            case PASSENGERS:
                return extraPassengersView;
            default:
                return errorContainer;
        }
    }

    /**
     * A tap on the zoom button both flips the zoom mode and asks the map to re-zoom.
     */
    private void onZoomButtonClick(View view) {
        toggleZoomType(true);
    }

    /**
     * Leaving the price breakdown through its button animates the list back in.
     */
    private void onGoToProposalsClick(View view) {
        hidePricingBreakdown(true);
    }

    private void onExtraPassengersHeightChanged(Void v) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new LayoutChangedEvent());
    }

    private void onBookingDetailsHeightChanged(Void v) {
        updateZoomButtonMargin();
        ViaRiderApplication.getInstance().getEventBus().post(new LayoutChangedEvent());
    }

    /**
     * The scheduler opens only if the load succeeded and no cancel arrived while it was running.
     * The flag is cleared either way, so the next load starts fresh. The callback is always
     * called, with false when vetoed or unavailable. setViewType runs before the schedule is
     * applied, so the panel starts its transition first.
     */
    private void onTimeslotsLoaded(RideSchedule rideSchedule, String selectedMethod, ActionCallback<Boolean> callback, Boolean isAvailable) {
        boolean result = !prescheduleCancelled && isAvailable;
        prescheduleCancelled = false;
        if (result) {
            logger.debug("updateTimeslots SCHEDULER");
            setViewType(ViewType.SCHEDULER);
            setPrescheduleSchedule(rideSchedule
                    , selectedMethod
                    , PreschedulingTimeslotsRepository.getInstance().getSupportedTimeslotMethods());
        }
        callback.call(result);
    }

    /**
     * An empty or null server text falls back to the default scheduler header string.
     */
    private void setScheduleButtonText(String buttonText) {
        if (TextUtils.isEmpty(buttonText)) {
            buttonText = getContext().getString(R.string.scheduler_header);
        }
        confirmScheduleButton.setText(buttonText);
    }

    /**
     * Runs on both end and cancel of the switch animation. It commits stableViewType before the
     * callback and the ViewTypeChangedEvent, so listeners see the settled type.
     */
    private void onTransitionFinished(@Nullable ActionCallback<Boolean> callback,
                                      @NonNull ViewType shownView) {
        logger.debug("Proposal Drawer: onTransitionAnimationEnd, targetViewType = " + shownView);
        stableViewType = shownView;
        if (callback != null) {
            callback.call(true);
        }
        ViaRiderApplication.getInstance()
                .getEventBus()
                .post(new ViewTypeChangedEvent(shownView));
    }

    // Listeners.

    public void bindListeners() {
        scrollIndicator.setOnClickListener(scrollArrowClickListener);
        recyclerView.addOnScrollListener(recyclerScrollListener);
        zoomButton.setOnClickListener(zoomButtonClickListener);
        pricingBreakdownView.setGoToProposalsButtonClickListener(goToProposalsClickListener);
        bottomSheetBehavior.setBottomSheetCallback(bottomSheetCallback);
    }

    private View.OnClickListener zoomButtonClickListener = this::onZoomButtonClick;

    private View.OnClickListener goToProposalsClickListener = this::onGoToProposalsClick;

    /**
     * Infers direction from the previous state. From EXPANDED, any drag or settle counts as
     * collapsing; from COLLAPSED, it counts as expanding. Reaching COLLAPSED or EXPANDED itself
     * also counts.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View view, int newState) {
            // For example, going from EXPANDED to DRAGGING makes the first check true and applies
            // collapsed; then going from DRAGGING to SETTLING matches neither check, because
            // sheetState is no longer EXPANDED or COLLAPSED.
            boolean show = (sheetState == BottomSheetBehavior.STATE_EXPANDED && (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) || newState == BottomSheetBehavior.STATE_COLLAPSED;
            if (show) {
                // Collapsed or collapsing
                logger.debug("Proposal Drawer: onStateChanged, COLLAPSE, SHOW BTN");
                updateExpandedState(false);
            }
            show = (sheetState == BottomSheetBehavior.STATE_COLLAPSED && (newState == BottomSheetBehavior.STATE_DRAGGING || newState == BottomSheetBehavior.STATE_SETTLING)) || newState == BottomSheetBehavior.STATE_EXPANDED;
            if (show) {
                // Expanded or expanding
                logger.debug("Proposal Drawer: onStateChanged, EXPAND, HIDE BTN");
                updateExpandedState(true);
            }

            logger.debug("roposal Drawer: onStateChanged:" + newState);

            // Stored only after both checks, because each check must compare against the state the
            // sheet was leaving.
            sheetState = newState;
        }

        // Applies only when the list has more rows than fit collapsed. On a real change it rotates
        // the arrow 180°, swaps the TalkBack description, tells the adapter, scrolls to the top
        // and refreshes the top indicator.
        private void updateExpandedState(boolean expanded) {
            if (proposalsAdapter != null && proposalsAdapter.getItemCount() > getMinItemsToShow()) {
                if (bottomSheetExpanded != expanded) {
                    scrollIndicatorIcon.setRotation(expanded ? 180 : 0);
                    scrollIndicator.setContentDescription(getContext().getString(expanded ? R.string.talkback_collapse : R.string.talkback_expand));
                    proposalsAdapter.setExpanded(expanded);
                    recyclerView.scrollToPosition(0);
                    updateTopIndicator();
                }
                bottomSheetExpanded = expanded;
            }
        }

        @Override
        public void onSlide(@NonNull View view, float slideOffset) {

        }
    };

    /**
     * With the screen reader off, the view is made non-focusable and non-clickable and its
     * description is left untouched. With it on and an empty label, the click is removed and the
     * view is hidden from accessibility. Otherwise the view gets the label, a click that posts
     * SelectFirstProposalEvent, focus, and is announced as a button using stringResId.
     */
    public void setVoiceOverLabel(String label, int stringResId) {
        boolean isVoiceOverOn = AccessibilityUtils.isVoiceOverEnabled();
        selectFirstProposalView.setFocusable(isVoiceOverOn);
        selectFirstProposalView.setFocusableInTouchMode(isVoiceOverOn);
        selectFirstProposalView.setClickable(isVoiceOverOn);

        if (isVoiceOverOn) {
            selectFirstProposalView.setContentDescription(label);

            if (TextUtils.isEmpty(label)) {
                selectFirstProposalView.setOnClickListener(null);
                selectFirstProposalView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
            } else {
                // Make sure it is focusable
                selectFirstProposalView.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);

                // Enable onClick Listener
                selectFirstProposalView.setOnClickListener(selectFirstProposalClickListener);

                // Focus the view
                selectFirstProposalView.requestFocus();
                // Requests both normal and touch-mode focus, then sends an accessibility-focus
                // event so the screen reader moves to the view at once.
                selectFirstProposalView.requestFocusFromTouch();
                selectFirstProposalView.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED);

                // Announce the view as a button
                String buttonText = ViaRiderApplication.getInstance().getString(stringResId);
                AccessibilityUtils.changeTalkBackActionClickAndClassNameToButton(buttonText, selectFirstProposalView);
            }
        }
    }

    /**
     * Affects only a timeslot load that is already running. A cancel made before
     * setPrescheduleOrigin is cleared by it.
     */
    public void cancelPrescheduleFlow() {
        logger.debug("cancelPrescheduleFlow");
        prescheduleCancelled = true;
    }

    private View.OnClickListener selectFirstProposalClickListener = view ->
            ViaRiderApplication.getInstance().getEventBus().post(new SelectFirstProposalEvent());

    /**
     * Collapses only when the sheet is fully expanded; from any other state, including dragging or
     * settling, it expands. Each tap logs an analytics event whose type is collapse or expand.
     */
    private View.OnClickListener scrollArrowClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int state = bottomSheetBehavior.getState();
            boolean collapse = state == BottomSheetBehavior.STATE_EXPANDED;
            bottomSheetBehavior.setState(collapse ? BottomSheetBehavior.STATE_COLLAPSED : BottomSheetBehavior.STATE_EXPANDED);

            HashMap<String, String> props = new HashMap<>();
            props.put("type", collapse ? "collapse" : "expand");
            AnalyticsLogger.logCustomProperty("proposal_scroll_arrow_click", MParticle.EventType.Transaction, props);
        }
    };

    /**
     * Keeps the top indicator's colour in step with whichever proposal is now the first visible
     * row.
     */
    private RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            updateTopIndicator();
        }
    };

    /**
     * The flag is cleared before the state change. The callback's updateExpandedState(false) then
     * sees no change and skips rotating the arrow and telling the adapter.
     */
    public void collapseBottomSheet() {
        logger.debug("Proposal Drawer: collapseBottomSheet");
        bottomSheetExpanded = false;
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    public void setPaymentProgressVisible(boolean visible) {
        logger.debug("Proposal Drawer: showPaymentMethodProgress = " + visible);
        profilePaymentView.showPaymentMethodProgress(visible);
    }

    public void setPrescheduleSection(int sectionNumber) {
        prescheduleView.updateSection(sectionNumber);
    }

    public void refreshProfile() {
        ProfileUtils.updateProfilePaymentView(getContext(), profilePaymentView);
    }

    /**
     * Unlike hiding the button, disabling keeps it in the layout and dims it to 0.2 alpha.
     */
    public void setConfirmButtonEnabled(boolean enabled) {
        confirmProposalButton.setEnabled(enabled);
        confirmProposalButton.setAlpha(enabled ? RiderConsts.ALPHA_ENABLED : 0.2f);
    }

    /**
     * Locks the sheet against user drags and binds the breakdown. The peek height becomes the
     * breakdown's measured height plus the top margin. The header is hidden before the 200 ms
     * AutoTransition starts, so that change is not animated, while the list, profile row and
     * indicators swap out animated. The price-breakdown list is excluded from the transition.
     */
    public void showPricingBreakdown(PricingBreakdown pricingBreakdown, RideProposal rideProposal, RideEstimate rideEstimate, boolean smartRide) {
        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, showPricingBreakdown");
        bottomSheetBehavior.setUserLocked(true);
        pricingBreakdownView.bind(pricingBreakdown, rideProposal, rideEstimate, smartRide);
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(viewWidth, View.MeasureSpec.EXACTLY);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST);
        pricingBreakdownView.measure(widthMeasureSpec, heightMeasureSpec);
        int peekHeight = pricingBreakdownView.getMeasuredHeight() + getResources().getDimensionPixelOffset(R.dimen.proposal_rv_top_view_margin);
        // Saved so hidePricingBreakdown can restore the header exactly as it was, shown or hidden.
        previousHeaderVisibility = flowTrackingHeader.getVisibility();
        flowTrackingHeader.setVisibility(View.GONE);

        AutoTransition autoTransition = new AutoTransition();
        autoTransition.excludeTarget(R.id.rvPriceBreakdown, true);
        autoTransition.setDuration(200);
        TransitionManager.beginDelayedTransition(this, autoTransition);
        setSchedulerButtonVisible(false);
        profilePaymentView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        scrollIndicator.setVisibility(View.GONE);
        scrollIndicatorBackground.setVisibility(View.GONE);
        pricingBreakdownView.setVisibility(View.VISIBLE);
        bottomSheetBehavior.setPeekHeight(peekHeight);
    }

    /**
     * updateZoomButtonMargin already runs calculateBottomViewHeight, so the panels are measured
     * twice. The flag is passed through but only logged.
     */
    public int prepareBottomHeight(boolean calculate) {
        updateZoomButtonMargin();
        return calculateBottomViewHeight(calculate);
    }

    public void setProfileProgressVisible(boolean visible) {
        logger.debug("Proposal Drawer: showProfileProgress = " + visible);
        profilePaymentView.showProfileProgress(visible);
    }

    /**
     * Sets the loader drawable on every call and casts its background to AnimationDrawable, so the
     * marker_loader resource must be an animation list. hideProgressLayout stops the same
     * instance.
     */
    public void showProgressLayout() {
        logger.debug("Proposal Drawer: showProgressLayout()");
        progressLayout.setVisibility(VISIBLE);
        markerLoaderView.setBackgroundResource(R.drawable.marker_loader);
        loaderAnimation = (AnimationDrawable) markerLoaderView.getBackground();
        loaderAnimation.start();
    }

    /**
     * Stores the error for updateView's Try again decision and shows its message. It does not
     * switch to the ERROR panel itself.
     */
    public void showProposalError(APIError error) {
        logger.debug("Proposal Drawer: showProposalError : " + error);
        apiError = Optional.ofNullable(error);
        errorText.setText(error.getMessage());
    }

    /**
     * The tracking header shows a completed step when PROPOSALS is done and tracking is enabled,
     * and a pending step when the step is pending; otherwise it is hidden. The title falls back to
     * the step's default title when no header text is set. Tapping it posts
     * TrackingHeaderClickEvent(true).
     */
    public void showProposals() {
        logger.debug("Proposal Drawer: showProposals");
        recyclerView.setVisibility(View.VISIBLE);

        String currentTrackingStep = BookingFlowTrackingStep.PROPOSALS.name();
        boolean isStepDone = BookingFlowTracker.getInstance().isStepDone(currentTrackingStep);
        boolean isStepPending = BookingFlowTracker.getInstance().isStepPending(currentTrackingStep);
        boolean showCompleted = isStepDone && flowTrackingHeaderView.isTrackingEnabled();
        boolean show = showCompleted || isStepPending;
        if (show) {
            if (showCompleted) {
                flowTrackingHeaderView.showCompletedStep(currentTrackingStep);
            } else {
                flowTrackingHeaderView.showPendingStep();
            }
            String headerTitle = TextUtils.isEmpty(getProposalsHeaderText())
                    ? getContext().getString(BookingFlowTrackingStep.PROPOSALS.getTitleId())
                    : getProposalsHeaderText();
            flowTrackingHeaderView.setTitleText(headerTitle);

            flowTrackingHeaderView.bindStep(v -> ViaRiderApplication.getInstance()
                    .getEventBus().post(new TrackingHeaderClickEvent(true)), currentTrackingStep, false);
            // The header is made visible before the peek is set, because
            // getFlowTrackingHeaderHeight measures it only when visible. The peek is then header
            // height plus list peek.
            if (getBottomSheetViewPeekHeight() != 0) {
                flowTrackingHeader.setVisibility(View.VISIBLE);
                bottomSheetBehavior.setPeekHeight(getFlowTrackingHeaderHeight() + getBottomSheetViewPeekHeight());
            }
        }
        // Repeats the visibility decision for both branches, so a previously shown header is
        // hidden when neither condition holds.
        flowTrackingHeader.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The incoming panel starts 40 ms after the outgoing one and runs the same 600 ms, so it
     * trails the panel leaving.
     */
    public Slide createDelayedSlideTransition(@NonNull View target) {
        int duration = 600;
        int startDelay = 40;
        Slide slide = new Slide(Gravity.BOTTOM);
        slide
                .setDuration(duration)
                .setStartDelay(startDelay)
                .addTarget(target);
        return slide;
    }


    /**
     * Visibility is applied both to the standalone scheduler button and to the scheduler control
     * inside the profile/payment view.
     */
    public void setSchedulerButtonVisible(boolean visible) {
        logger.debug("Proposal Drawer: showSchedulerBtnVisibility : " + visible);
        showSchedulerButton.setVisibility(visible ? View.VISIBLE : View.GONE);
        profilePaymentView.setSchedulerButtonVisible(visible);
    }

    /**
     * Consumes Back only on the scheduler panel. It returns to ERROR if an error was shown,
     * otherwise to PROPOSALS if the list has rows. It returns false in every other case, so the
     * caller handles Back.
     */
    public boolean handleBackPress() {
        logger.debug("Proposal Drawer: handleBackButtonClick");
        if (isSchedulerVisible()) {
            if (errorShown) {
                setViewType(ViewType.ERROR);
                return true;
            } else if (hasProposals()) {
                setViewType(ViewType.PROPOSALS);
                return true;
            }
        }
        return false;
    }

    /**
     * False when no adapter is set, including after resetInitialState, and when the adapter has
     * zero rows.
     */
    public boolean hasProposals() {
        return proposalsAdapter != null && proposalsAdapter.getItemCount() > 0;
    }

    /**
     * Starts or stops the spinner drawable only if it is animatable, and shows or hides the
     * progress overlay either way.
     */
    public void setSchedulerButtonProgress(boolean showProgress) {
        logger.debug("Proposal Drawer: showSchedulerButtonProgress = " + showProgress);
        Drawable spinner = schedulerSpinner.getDrawable();
        if (spinner instanceof Animatable) {
            if (showProgress) {
                ((Animatable) spinner).start();
            } else {
                ((Animatable) spinner).stop();
            }
        }
        schedulerButtonProgress.setVisibility(showProgress ? View.VISIBLE : View.GONE);
    }

    /**
     * Unlocks user dragging and animates for 200 ms only when asked. It shows the scroll arrow
     * when rows exceed the collapsed count, restores the list and the scheduler button, and
     * restores the saved header visibility and peek height. Finally, proposals are made clickable
     * again.
     */
    public void hidePricingBreakdown(boolean isBottomSheetExpanded) {
        logger.debug("Proposal Drawer: CHECK_PRICING_VIEW, hidePricingBreakdown");
        bottomSheetBehavior.setUserLocked(false);

        if (isBottomSheetExpanded) {
            AutoTransition autoTransition = new AutoTransition();
            autoTransition.excludeTarget(R.id.rvPriceBreakdown, true);
            autoTransition.setDuration(200);
            TransitionManager.beginDelayedTransition(this, autoTransition);
        }

        pricingBreakdownView.setVisibility(View.GONE);
        if (proposalsAdapter != null) {
            boolean scrollVisible = proposalsAdapter.getItemCount() > getMinItemsToShow();
            scrollIndicator.setVisibility(scrollVisible ? View.VISIBLE : View.GONE);
            scrollIndicatorBackground.setVisibility(scrollVisible ? View.VISIBLE : View.GONE);
        }

        recyclerView.setVisibility(View.VISIBLE);
        setSchedulerButtonVisible(isPrescheduleAvailable());
        profilePaymentView.setVisibility(isProposalsOrErrorType() ? View.VISIBLE : View.GONE);
        updateProfilePrescheduleVisibility();

        int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();
        if (bottomSheetViewPeekHeight != 0) {
            flowTrackingHeader.setVisibility(previousHeaderVisibility);
            bottomSheetBehavior.setPeekHeight(getFlowTrackingHeaderHeight() + bottomSheetViewPeekHeight);
        }
        setProposalsClickable(true);
    }

    public void hideProgressLayout() {
        logger.debug("Proposal Drawer: hideProgressLayout()");
        progressLayout.setVisibility(GONE);
        if (loaderAnimation != null) {
            loaderAnimation.stop();
        }
    }

    /**
     * Flips between origin-destination and origin-pickup only while the spinner or proposals panel
     * is visible. It still posts the current zoom type in every case, so listeners can re-apply
     * it.
     */
    public void toggleZoomType(boolean updateMapZoom) {
        if (isSpinnerVisible() || isProposalsViewVisible()) {
            switch (zoomButton.getZoomType()) {
                case ORIGIN_DESTINATION:
                    zoomButton.setZoomType(ProposalZoomType.ORIGIN_PICKUP);
                    break;
                case ORIGIN_PICKUP:
                    zoomButton.setZoomType(ProposalZoomType.ORIGIN_DESTINATION);
                    break;
                default:
                    break;
            }
        }
        ViaRiderApplication.getInstance().getEventBus().post(new ZoomChangeEvent(zoomButton.getZoomType(), updateMapZoom));
    }

    public void hideSpinner() {
        spinnerView.setVisibility(View.GONE);
    }

    /**
     * Bottom margin is the drawer height minus a fixed offset. For example, a drawer of 806 px and
     * an offset of 20 px put the button's bottom edge 786 px up, so it sits just above the drawer.
     */
    public void updateZoomButtonMargin() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) zoomButton.getLayoutParams();
        params.setMargins(0, 0, 0, calculateBottomViewHeight(true) - getResources().getDimensionPixelOffset(R.dimen.proposal_zoom_btn_bottom_margin));
        zoomButton.setLayoutParams(params);
        zoomButton.requestLayout();
    }

    /**
     * Stable ids are enabled when the screen reader is on, which keeps accessibility focus on the
     * same row across updates. The scroll arrow appears only when rows exceed the collapsed count,
     * and the sheet is collapsed to the new peek height.
     */
    public void initProposalsView(ProposalsAdapter adapter) {
        logger.debug("Proposal Drawer: initProposalsView");
        proposalsAdapter = adapter;

        boolean isVoiceOverOn = AccessibilityUtils.isVoiceOverEnabled();
        if (isVoiceOverOn) {
            proposalsAdapter.setHasStableIds(true);
        }
        boolean showHideScrollArrow = proposalsAdapter.getItemCount() > getMinItemsToShow();
        scrollIndicator.setVisibility(showHideScrollArrow ? View.VISIBLE : View.GONE);
        scrollIndicatorBackground.setVisibility(showHideScrollArrow ? View.VISIBLE : View.GONE);
        scrollIndicatorBackground.setSelected(showHideScrollArrow);
        recyclerView.setAdapter(proposalsAdapter);
        int bottomSheetViewPeekHeight = getBottomSheetViewPeekHeight();
        if (bottomSheetViewPeekHeight != 0) {
            bottomSheetBehavior.setPeekHeight(bottomSheetViewPeekHeight);
            bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        updateZoomButtonMargin();
    }

    /**
     * Requires both the logical type and the actual visibility, so it is false while the error
     * panel is still animating in without being made visible.
     */
    public boolean isErrorVisible() {
        return ViewType.ERROR.equals(viewType) && errorContainer.getVisibility() == View.VISIBLE;
    }

    /**
     * Colours the top indicator from the first visible row: its selected state comes from that
     * item, and its background from whether the proposal is a shared taxi. When the item or its
     * proposal is null, the background is left as it was.
     */
    public void updateTopIndicator() {
        ProposalItem item = null;
        if (proposalsAdapter != null) {
            item = proposalsAdapter.getItem(proposalsLayoutManager.findFirstVisibleItemPosition());
        }
        boolean isSelected = item != null && item.isSelected();
        scrollIndicatorBackground.setSelected(isSelected);
        if (item != null) {
            RideProposal proposal = item.getProposal();
            if (proposal != null) {
                scrollIndicatorBackground.setBackgroundResource(proposal.getRideSupplier() == RideSupplier.SHARED_TAXI ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle);
            }
        }
    }

    /**
     * Reports whether the scroll arrow is shown. That is true only when the list has more rows
     * than fit collapsed and the price breakdown is not covering it.
     */
    public boolean isProposalsListVisible() {
        return scrollIndicator.getVisibility() == View.VISIBLE;
    }

    /**
     * Clears any earlier cancel, sets the origin and starts loading timeslots. The result arrives
     * later in onTimeslotsLoaded, which may switch to the scheduler.
     */
    public void setPrescheduleOrigin(ActionCallback<Boolean> callback, RideSchedule rideSchedule, String selectedMethod, @NonNull String origin) {
        prescheduleCancelled = false;
        prescheduleView.setOrigin(origin);
        prescheduleView.loadTimeslots(rideSchedule, result -> onTimeslotsLoaded(rideSchedule, selectedMethod, callback, result));
    }

    public boolean isPassengersVisible() {
        return ViewType.PASSENGERS.equals(viewType) && extraPassengersView.getVisibility() == View.VISIBLE;
    }

    /**
     * Unlike updateTopIndicator, selection here depends only on the position: only row 0 counts as
     * selected.
     */
    public void updateTopIndicatorAt(int position) {
        ProposalItem item = null;
        if (proposalsAdapter != null) {
            item = proposalsAdapter.getItem(position);
        }
        if (item != null) {
            boolean isSelected = position == 0;
            scrollIndicatorBackground.setSelected(isSelected);
            RideProposal proposal = item.getProposal();
            if (proposal != null) {
                scrollIndicatorBackground.setBackgroundResource(proposal.getRideSupplier() == RideSupplier.SHARED_TAXI ? R.drawable.proposal_top_circle_st : R.drawable.proposal_top_circle);
            }
        }
    }

    public boolean isProposalsViewVisible() {
        return ViewType.PROPOSALS.equals(viewType) && proposalsLayout.getVisibility() == View.VISIBLE;
    }

    /**
     * A plain switch that leaves the scheduler button logic active and reports no details edits.
     */
    public void setViewType(ViewType viewType) {
        updateView(viewType, false, false, false);
    }

    public boolean isSchedulerButtonProgressVisible() {
        return schedulerButtonProgress.getVisibility() == View.VISIBLE;
    }

    /**
     * Animates from the current panel to the target, then sets viewType and the visibility of
     * every panel and button. The flags let callers keep the scheduler button hidden and tell the
     * details and passengers panels whether the address or phone was edited.
     */
    public void updateView(ViewType targetViewType,
                           boolean shouldNotTouchSchedulerButton,
                           boolean isDetailsAddressEdited,
                           boolean isDetailsPhoneEdited) {

        logger.debug("Proposal Drawer: updateView, current = " + viewType + "; new = " + targetViewType);
        // Only a repeated PROPOSALS request is ignored; any other panel requested again re-runs
        // its transition.
        if (this.viewType.equals(targetViewType) && ViewType.PROPOSALS.equals(targetViewType)) {
            return;
        }

        switch (targetViewType) {
            case SPINNER:
                animateViewSwitch(getViewToHide(), spinnerView, null, targetViewType);
                errorShown = false;
                break;
            case ERROR:
                errorShown = true;
                animateViewSwitch(getViewToHide(), errorContainer, null, targetViewType);
                break;
            case SCHEDULER:
                // Resets the scheduler to its first section before it slides in, and posts
                // SchedulerShownEvent once the transition finishes.
                prescheduleView.showSection(0);
                animateViewSwitch(getViewToHide(), prescheduleView, result -> ViaRiderApplication.getInstance()
                        .getEventBus()
                        .post(new SchedulerShownEvent()), targetViewType);
                break;
            case PROPOSALS:
                errorShown = false;
                apiError = Optional.empty();
                animateViewSwitch(getViewToHide(), proposalsLayout, result -> ViaRiderApplication.getInstance()
                        .getEventBus()
                        .post(new ProposalsShownEvent()), targetViewType);
                break;
            case DETAILS:
                animateViewSwitch(getViewToHide(), bookingDetailsView, null, targetViewType);
                bookingDetailsView.onShown(isDetailsAddressEdited, isDetailsPhoneEdited);
                break;
            case PASSENGERS:
                animateViewSwitch(getViewToHide(), extraPassengersView, null, targetViewType);
                extraPassengersView.onShown(isDetailsPhoneEdited);
                break;
        }

        // Assigned after getViewToHide has read the old value and before isPrescheduleAvailable
        // and isProposalsOrErrorType read the new one below.
        viewType = targetViewType;

        boolean isProposalsViewType = ViewType.PROPOSALS.equals(targetViewType);
        boolean isErrorViewType = ViewType.ERROR.equals(targetViewType);
        boolean isSpinnerViewType = ViewType.SPINNER.equals(targetViewType);
        boolean isSchedulerViewType = ViewType.SCHEDULER.equals(targetViewType);
        boolean isDetailsViewType = ViewType.DETAILS.equals(targetViewType);
        boolean isPassengersViewType = ViewType.PASSENGERS.equals(targetViewType);

        logger.debug("Proposal Drawer: updateView, isProposalsViewType = " + isProposalsViewType + "; isErrorViewType = " + isErrorViewType + "; isSpinnerViewType = " + isSpinnerViewType
                + "; isSchedulerViewType = " + isSchedulerViewType + "; isDetailsViewType = " + isDetailsViewType + "; isPassengersViewType = " + isPassengersViewType);

        if (isSpinnerViewType) {
            showSpinner();
        } else {
            hideSpinner();
        }
        proposalsLayout.setVisibility(isProposalsViewType ? View.VISIBLE : View.GONE);
        prescheduleView.setVisibility(isSchedulerViewType ? View.VISIBLE : View.GONE);
        errorContainer.setVisibility(isErrorViewType ? View.VISIBLE : View.GONE);

        // The details and passengers panels are only hidden here when they are not the target;
        // this method never sets them visible.
        if (!isDetailsViewType) {
            bookingDetailsView.setVisibility(View.GONE);
        }
        if (!isPassengersViewType) {
            extraPassengersView.setVisibility(View.GONE);
        }

        // Next is shown only for the details and passengers panels.
        nextButton.setVisibility(isDetailsViewType || isPassengersViewType ? View.VISIBLE : View.GONE);

        setSchedulerButtonVisible(!shouldNotTouchSchedulerButton && isPrescheduleAvailable());
        profilePaymentView.setVisibility(isProposalsOrErrorType() ? View.VISIBLE : View.GONE);
        // The confirm button is visible for the spinner and proposals panels but enabled only for
        // proposals, so it appears dimmed while loading.
        confirmProposalButton.setVisibility(!isErrorViewType && !isSchedulerViewType && !isDetailsViewType && !isPassengersViewType
                ? View.VISIBLE : View.GONE);
        // INVISIBLE rather than GONE keeps the progress area's space while the scheduler is open.
        bottomProgressContainer.setVisibility(isSchedulerViewType ? View.INVISIBLE : View.VISIBLE);
        setConfirmButtonEnabled(isProposalsViewType);
        confirmScheduleButton.setVisibility(isErrorViewType || isSchedulerViewType ? View.VISIBLE : View.GONE);
        updateProfilePrescheduleVisibility();

        // On the error panel the schedule button becomes Try again. It is disabled and dimmed when
        // the stored error is a ServiceInactiveError. Every other panel re-enables it at full
        // alpha.
        if (isErrorViewType) {
            boolean disableTryAgainBtn =
                    ObjectUtils.isInstanceOfAny(apiError.orElse(null), ServiceInactiveError.class);
            logger.debug("Proposal Drawer: updateView, disableTryAgainBtn = " + disableTryAgainBtn);
            confirmScheduleButton.setText(R.string.try_again);
            confirmScheduleButton.setEnabled(!disableTryAgainBtn);
            confirmScheduleButton.setAlpha(disableTryAgainBtn ? 0.2f : RiderConsts.ALPHA_ENABLED);
        } else {
            confirmScheduleButton.setEnabled(true);
            confirmScheduleButton.setAlpha(RiderConsts.ALPHA_ENABLED);
        }
    }

    public boolean isSchedulerVisible() {
        return ViewType.SCHEDULER.equals(viewType) && prescheduleView.getVisibility() == View.VISIBLE;
    }

    /**
     * Each value maps to one panel in getViewToHide and updateView.
     */
    public enum ViewType {
        SPINNER,
        PROPOSALS,
        SCHEDULER,
        ERROR,
        DETAILS,
        PASSENGERS
    }

    @Override
    public void onSectionClicked(int sectionIndex) {
        logger.debug("Proposal Drawer: onSectionClicked : " + sectionIndex);
    }

    public boolean isSpinnerVisible() {
        return ViewType.SPINNER.equals(viewType) && spinnerView.getVisibility() == View.VISIBLE;
    }

    public boolean isTimeslotAvailable(String timeslotMethod) {
        return prescheduleView.hasTimeslotMethod(timeslotMethod);
    }

    // Getters and Setters

    public BookingDetailsView getBookingDetailsView() {
        return bookingDetailsView;
    }

    public int getBookingDetailsViewHeight() {
        return measureViewHeight(bookingDetailsView);
    }

    public ExtraPassengersView getExtraPassengersView() {
        return extraPassengersView;
    }

    public int getExtraPassengersViewHeight() {
        return measureViewHeight(extraPassengersView);
    }

    /**
     * Returns 0 for a missing or non-visible header, so peek heights shrink when the header is
     * hidden.
     */
    public int getFlowTrackingHeaderHeight() {
        return flowTrackingHeader != null && flowTrackingHeader.getVisibility() == View.VISIBLE
                ? measureViewHeight(flowTrackingHeader)
                : 0;
    }

    /**
     * Inflates a proposal row without a parent and measures it once. Every row is assumed to have
     * this height for peek calculations.
     */
    public int getItemHeight() {
        if (cachedItemHeight == 0) {
            cachedItemHeight = measureViewHeight(LayoutInflater.from(getContext()).inflate(R.layout.proposal_item, null));
        }
        return cachedItemHeight;
    }

    // Four items only when at least 35% of the screen height stays free with them.
    public int getMinItemsToShow() {
        // For example, with a 2000 px screen, 200 px items, a 300 px bottom area and no padding,
        // the remaining space is 900 px, which is at least 700 (35%), so 4. With 300 px items the
        // remaining space is 500, so 3.
        int remainingSpace = screenHeight - getItemHeight() * 4 - getBottomButtonViewHeight() - additionalPadding;
        return remainingSpace < screenHeight * 0.35f ? 3 : 4;
    }

    public ProposalPreschedulingView getProposalPreschedulingView() {
        return prescheduleView;
    }

    public ProposalZoomType getProposalZoomType() {
        return zoomButton.getZoomType();
    }

    public String getProposalsHeaderText() {
        return proposalsHeaderText;
    }

    /**
     * Returns null both when there is no schedule and when the schedule has no start time.
     */
    @Nullable
    public RideSchedule getRideSchedule() {
        if (prescheduleView.getRideSchedule() != null && prescheduleView.getRideSchedule().getStartTime() == null) {
            return null;
        } else {
            return prescheduleView.getRideSchedule();
        }
    }

    public int getSchedulerFlipperDisplayedChild() {
        return prescheduleView.getDisplayedSection();
    }

    public String getSelectedTimeslotMethod() {
        return selectedTimeslotMethod;
    }

    public ViewType getStableViewType() {
        return stableViewType;
    }

    /**
     * Order matters here. The scheduler button and profile row are set while viewType is still
     * SPINNER, so both start hidden. The tab listener uses confirmScheduleButton, which is
     * assigned just after it. viewWidth and screenHeight are set before any measuring.
     */
    @Override
    protected void initViews() {
        super.initViews();
        featureToggles = new FeatureToggleRepository(getContext());
        animationContainer = findViewById(R.id.rlAnimationContainer);
        applyRoundedOutline(animationContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);
        errorText = findViewById(R.id.tvProposalError);
        errorContainer = findViewById(R.id.llProposalErrorContainer);
        applyRoundedOutline(errorContainer, ProposalsViewOutlineProvider.RoundedArea.TOP);
        bottomProgressContainer = findViewById(R.id.flProposalProgressContainer);
        bottomProgressContainer.setVisibility(View.VISIBLE);
        profilePaymentView = findViewById(R.id.proposalProfilePaymentView);
        profilePaymentView.setVisibility(isProposalsOrErrorType() ? View.VISIBLE : View.GONE);
        profilePrescheduleContainer = findViewById(R.id.rlProfilePreschedulingContainer);
        schedulerButtonProgress = findViewById(R.id.rlSchedulerBtnProgress);
        schedulerSpinner = findViewById(R.id.ivSchedulerSpinner);
        showSchedulerButton = findViewById(R.id.rlShowSchedulerBtn);
        setSchedulerButtonVisible(isPrescheduleAvailable());
        nextButton = findViewById(R.id.btnNext);
        nextButton.setOnClickListener(this::onNextButtonClick);
        prescheduleView = findViewById(R.id.pvProposalPreschedulingView);
        prescheduleView.setScheduleFlipperListener(this);
        prescheduleView.setOnViewHeightChangeObserver(this::onPrescheduleHeightChanged);
        prescheduleView.setOnTabColorChanged(new ProposalPreschedulingView.TabColorChangedListener() {
            @Override
            public void onTabSelected(String method, PrescheduledTimeslotsResponse timeslots) {
                setScheduleButtonText(timeslots.getPrescheduledSelectionButtonText());
                setSelectedTimeslotMethod(method);
            }

            @Override
            public void onTabColorChanged(int color) {
                confirmScheduleButton.setBackgroundResource(color);
            }
        });
        applyRoundedOutline(prescheduleView, ProposalsViewOutlineProvider.RoundedArea.TOP);
        confirmScheduleButton = findViewById(R.id.setScheduleButton);
        bottomView = findViewById(R.id.llBottomView);
        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Width is the display width minus the drawer padding on both sides; for example, 1080 −
        // 2×32 = 1016 px.
        viewWidth = size.x - (getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings) * 2);
        screenHeight = size.y;
        selectFirstProposalView = findViewById(R.id.llSelectFirstProposal);
        applyRoundedOutline(findViewById(R.id.llProposals), ProposalsViewOutlineProvider.RoundedArea.TOP);
        pricingBreakdownView = findViewById(R.id.pricingBreakdownView);
        confirmProposalButton = findViewById(R.id.confirm_proposal_button);
        progressLayout = findViewById(R.id.progress_layout_proposal);
        markerLoaderView = findViewById(R.id.mapMarkerLoaderProposal);
        flowTrackingHeader = findViewById(R.id.llProposalsHeader);
        flowTrackingHeaderView = flowTrackingHeader.findViewById(R.id.flowTrackingHeader);
        recyclerView = findViewById(R.id.rvNewProposals);
        proposalsLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(proposalsLayoutManager);
        // Item animations are turned off when the screen reader is on, so list changes apply at
        // once.
        if (AccessibilityUtils.isVoiceOverEnabled()) {
            recyclerView.setItemAnimator(null);
        }
        scrollIndicator = findViewById(R.id.rvScrollIndicator);
        scrollIndicatorBackground = findViewById(R.id.rvScrollIndicatorBG);
        scrollIndicatorIcon = findViewById(R.id.ivIndicator);
        zoomButton = findViewById(R.id.btnProposalZoom);
        bottomSheetContainer = findViewById(R.id.bottom_sheet);
        // The cast requires the bottom-sheet container in the layout to declare the
        // UserLockBottomSheetBehavior.
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheetContainer);
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        // With the proposals UI flag off, the list gets bottom padding equal to the same margin
        // added to its peek height.
        recyclerView.setPadding(0, 0, 0, FeatureToggles.ProposalsUiFlag.isEnabled() ? 0 : getResources().getDimensionPixelOffset(R.dimen.proposal_button_margin_bottom));
        spinnerView = findViewById(R.id.proposalSpinner);
        proposalsLayout = findViewById(R.id.coordinatorLayout);
        // Needs prescheduleView, showSchedulerButton and profilePrescheduleContainer, all of which
        // are looked up above.
        updateProfilePrescheduleVisibility();
        initBookingDetailsView();
        initExtraPassengersView();
    }

    public void setAdditionalPadding(int additionalPadding) {
        this.additionalPadding = additionalPadding;
    }

    public void setConfirmScheduleClickListener(@Nullable View.OnClickListener clickListener) {
        confirmScheduleButton.setOnClickListener(clickListener);
    }

    public void setCurrentZoomType(ProposalZoomType proposalZoomType) {
        zoomButton.setZoomType(proposalZoomType);
    }

    public void setOpenSchedulerClickListener(@Nullable View.OnClickListener clickListener) {
        showSchedulerButton.setOnClickListener(clickListener);
    }

    /**
     * Does nothing until an adapter has been set.
     */
    public void setProposalsClickable(boolean clickable) {
        if (proposalsAdapter != null) {
            proposalsAdapter.setItemsClickable(clickable);
        }
    }

    public void setProposalsHeaderText(String proposalsHeaderText) {
        this.proposalsHeaderText = proposalsHeaderText;
    }

    public void setRecyclerViewClickable(boolean clickable) {
        recyclerView.setClickable(clickable);
    }

    public void setSelectedTimeslotMethod(String selectedTimeslotMethod) {
        this.selectedTimeslotMethod = selectedTimeslotMethod;
    }

    public void setTimetableAnalytics(SchedulerOpenAnalyticsLog.TimetableAnalytics timetableAnalytics) {
        prescheduleView.setTimetableAnalytics(timetableAnalytics);
    }

    public void setZoomButtonVisibility(int visibility) {
        zoomButton.setVisibility(visibility);
    }

    /**
     * Clears the scheduler, hides every panel, collapses the sheet and restores origin-destination
     * zoom. hidePricingBreakdown runs while the old adapter is still set, so its scroll-arrow
     * decision uses the old row count. viewType and stableViewType keep their previous values.
     */
    public void resetInitialState() {
        logger.debug("Proposal Drawer: resetInitialState()");
        setSchedulerButtonProgress(false);
        prescheduleView.clear();
        hideSpinner();
        proposalsLayout.setVisibility(GONE);
        prescheduleView.setVisibility(GONE);
        errorContainer.setVisibility(GONE);
        collapseBottomSheet();
        hidePricingBreakdown(false);
        setCurrentZoomType(ProposalZoomType.ORIGIN_DESTINATION);
        spinnerView.reset();
        proposalsAdapter = null;
        apiError = Optional.empty();
    }

    public void resetPreschedulingView() {
        prescheduleView.reset();
    }

    public void setPreschedulingTime(long time) {
        prescheduleView.setTime(time);
    }

    /**
     * Hands the schedule, the chosen method and the supported methods list to the scheduler panel.
     */
    public void setPrescheduleSchedule(RideSchedule rideSchedule, String selectedMethod, List<String> timeslotMethodList) {
        prescheduleView.setSchedule(rideSchedule, selectedMethod, timeslotMethodList);
    }

}
