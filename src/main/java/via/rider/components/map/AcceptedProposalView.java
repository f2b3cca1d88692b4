/*
 * Shows a rider's accepted ride as a top status view over a bottom sheet. The sheet holds a driver
 * scene in a vertical or horizontal arrangement, driver info, cancel and board buttons, and a
 * flipper that switches between a QR camera scanner and manual code entry. Whenever the scan
 * flipper or the state button changes visibility, the sheet's peek height is rebuilt from
 * off-layout measurements of those children, so updatePeekHeight follows each such change. Opening
 * the scan popup moves to the horizontal scene and then slides the scanner in; closing it slides
 * the scanner out, returns to the vertical scene and posts a ScanViewVisibilityEvent. Most public
 * methods read child views bound in initViews, so they depend on it having run first.
 */
package via.rider.components.map;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.transition.AutoTransition;
import androidx.transition.Transition;
import androidx.transition.TransitionListenerAdapter;
import androidx.transition.TransitionManager;
import androidx.transition.TransitionSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.Arrays;
import java.util.List;

import smart.detroit.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.components.CallDriverView;
import via.rider.components.CustomButton;
import via.rider.components.DriverInfoView;
import via.rider.components.ProposalsViewOutlineProvider;
import via.rider.components.QrEnterManuallyView;
import via.rider.components.QrScanView;
import via.rider.components.QrScanner;
import via.rider.components.UserLockBottomSheetBehavior;
import via.rider.components.scenes.DriverScenes;
import via.rider.eventbus.event.ScanViewVisibilityEvent;
import via.rider.frontend.entity.intermodal.InterModalData;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.AccessibilityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.listeners.BottomSheetStateListener;
import via.rider.listeners.routing.Router;
import via.rider.managers.FeatureToggles;
import via.smvvm.dimensions.DimensionType;
import via.smvvm.dimensions.DimensionsProvider;
import via.smvvm.dimensions.ViewDimension;

/**
 * Reports its top and bottom heights through getDimensions, which uses the same measurements as
 * the peek height, so both follow the visibility of the sheet's children.
 */
public class AcceptedProposalView extends BaseLayoutView implements DimensionsProvider
{
    private AcceptedProposalTopView topView;
    private InterModalTopView interModalTopView;
    private LinearLayout bottomSheet;
    private View bottomSheetStateButton;
    private AppCompatImageButton bottomSheetArrow;

    /**
     * Points at either verticalDriverInfo or horizontalDriverInfo; updateDriverInfoViews switches
     * it, and every driver name, image and call-button method writes only to whichever one is
     * active at that moment.
     */
    private DriverInfoView activeDriverInfo;
    private DriverInfoView verticalDriverInfo;
    private DriverInfoView horizontalDriverInfo;
    /**
     * Stays null until setRideSupplier runs; it picks between taxi and van icons and chooses the
     * call-driver TalkBack label.
     */
    private RideSupplier rideSupplier;
    private View cancelRideContainer;
    private CustomButton cancelRideButton;
    private CustomButton boardRideButton;
    private ViewFlipper vanInfoFlipper;
    private View rideInfoContainer;
    private View driverStateContainer;
    private TextView driverStateTitleView;
    private TextView driverStateSubTitleView;
    private ImageView reassigningPinView;

    private FrameLayout sceneLayout;
    private DriverScenes.VerticalScene verticalScene;
    private DriverScenes.HorizontalScene horizontalScene;
    /**
     * Keeps the no-show animation from starting twice while the no-show state lasts;
     * updateNoShowState clears it when the no-show ends.
     */
    private boolean driverAnimationStarted = false;
    /**
     * Assigned in setupBottomSheet by casting the sheet's behavior, so the layout must attach a
     * UserLockBottomSheetBehavior to the sheet or the cast throws ClassCastException.
     */
    private UserLockBottomSheetBehavior bottomSheetBehavior;

    /**
     * Read only when the applyInitialBottomSheetState call posted from setupBottomSheet runs; a
     * change after that run has no effect on the sheet.
     */
    private int initialBottomSheetState = BottomSheetBehavior.STATE_EXPANDED;

    private LottieAnimationView reassigningAnimationView;
    private FrameLayout scanLayout;
    private QrScanView qrScanView;
    private QrEnterManuallyView qrEnterManuallyView;
    private View horizontalDivider;
    private View boardingPassView;
    private View dividerView;

    /**
     * Its visibility is what the code treats as the scan popup being open, and while it is visible
     * its height is added to the peek height.
     */
    private ViewFlipper qrFlipper;

    private static final ViaLogger LOGGER = ViaLogger.getLogger(AcceptedProposalView.class);

    /**
     * May be null; notifyBottomSheetStateChanged skips the call in that case.
     */
    private BottomSheetStateListener bottomSheetStateListener;

    public AcceptedProposalView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Opens an end margin beside the driver image to make room for the call button;
     * resetDriverImageMargin sets the margin back to zero.
     */
    private void applyDriverImageMargin(final ImageView driverView)
    {
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) driverView.getLayoutParams();
        params.setMarginEnd(getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin));
        driverView.setLayoutParams(params);
    }

    /**
     * Runs in two phases: the top view's no-show set and three colour animators run together for
     * 300 ms, then the image phase slides the driver image, moves the call view and fades it out.
     * Because playSequentially starts the second set only after the first ends, and the second set
     * has its own 300 ms start delay and 300 ms duration, the full run lasts about 900 ms. When
     * the calling text is hidden, only the 300 ms top phase plays.
     */
    private void animateCallDriver(final boolean isCallingDriverTextVisible, final  ImageView driverView, final CallDriverView callDriverView)
    {
        final AnimatorSet topViewAnimatorSet = topView.getNoShowAnimatorSet(isCallingDriverTextVisible);

        final float driverImageViewX = driverView.getX();

        // Moves the image toward its end by the same pixel dimension that applyDriverImageMargin
        // uses; the listener below puts x back afterwards.
        final ObjectAnimator driverImageTranslationAnimator = ObjectAnimator.ofFloat(driverView, "x", driverImageViewX, driverImageViewX + getResources().getDimensionPixelSize(R.dimen.accept_proposal_driver_image_margin));

        final ValueAnimator callDriverTranslationAnimator = topView.getCallDriverTranslationAnimator();
        final ValueAnimator backgroundColorAnimator = topView.getBackgroundColorAnimator();
        final ValueAnimator descriptionColorAnimator = topView.getDescriptionColorAnimator();
        final ValueAnimator dividerColorAnimator = topView.getDividerColorAnimator();

        final AnimatorSet topAnimationSet = new AnimatorSet();
        topAnimationSet.playTogether(topViewAnimatorSet, backgroundColorAnimator, descriptionColorAnimator, dividerColorAnimator);
        topAnimationSet.setDuration(300);

        final ObjectAnimator descriptionFade = ObjectAnimator.ofFloat(callDriverView, "alpha", RiderConsts.VISIBLE_ALPHA, RiderConsts.HIDDEN_ALPHA);

        final AnimatorSet imageAnimationSet = new AnimatorSet();
        imageAnimationSet.playTogether(descriptionFade, driverImageTranslationAnimator, callDriverTranslationAnimator);
        imageAnimationSet.setStartDelay(300);
        imageAnimationSet.setDuration(300);

        final AnimatorSet mainAnimatorSet = new AnimatorSet();

        if (isCallingDriverTextVisible)
        {
            mainAnimatorSet.playSequentially(topAnimationSet, imageAnimationSet);
        }
        else
        {
            mainAnimatorSet.play(topAnimationSet);
        }

        // The end state is applied whether the animation finishes or is cancelled. Because
        // Animator.cancel also fires onAnimationEnd, a cancel runs setNoShowState twice.
        mainAnimatorSet.addListener(new AnimatorListenerAdapter()
        {
            @Override
            public void onAnimationEnd(final Animator animation)
            {
                super.onAnimationEnd(animation);
                // Undoes the temporary x shift, so the final position comes only from
                // setNoShowState, which removes the margin and clears the translation.
                driverView.setX(driverImageViewX);
                setNoShowState(isCallingDriverTextVisible);
            }

            @Override
            public void onAnimationCancel(final Animator animation)
            {
                super.onAnimationCancel(animation);
                driverView.setX(driverImageViewX);
                setNoShowState(isCallingDriverTextVisible);
            }
        });

        mainAnimatorSet.start();
    }

    /**
     * Passing -1 tells showChildWithColor to leave the flipper background as it is.
     */
    private void showChild(ViewFlipper flipper, View targetChild)
    {
        showChildWithColor(flipper, targetChild, -1);
    }

    /**
     * Runs only when the flipper is hidden or both of its children are hidden, so calling it again
     * while the scanner or manual entry is showing does nothing. The event goes out first;
     * everything else waits until the scene transition to the horizontal layout has finished.
     */
    private void showScanPopupWithTransition()
    {
        if (qrFlipper.getVisibility() != View.VISIBLE || (qrScanView.getVisibility() != View.VISIBLE && qrEnterManuallyView.getVisibility() != View.VISIBLE))
        {
            // notify listeners about opening scanning view
            ViaRiderApplication.getInstance().getEventBus().post(new ScanViewVisibilityEvent(true));

            // open scanning view animation
            TransitionSet transition = new AutoTransition();
            transition.addListener(new TransitionListenerAdapter()
            {
                @Override
                public void onTransitionEnd(@NonNull Transition transition)
                {
                    super.onTransitionEnd(transition);

                    // The state button is hidden before the peek height is measured, so its height
                    // is left out of the new peek.
                    setBottomSheetStateButtonVisibility(GONE);

                    qrFlipper.setVisibility(VISIBLE);
                    showChild(qrFlipper, qrScanView);
                    qrScanView.setVisibility(VISIBLE);
                    qrScanView.setCameraEnabled(true);
                    // The peek height is measured once when the flipper appears and again after
                    // the slide-in ends, once the scanner has reached its final translation.
                    updatePeekHeight();

                    // Move QR Scan modal from bottom to top
                    qrScanView.animate()
                            .translationY(0)
                            .alpha(RiderConsts.VISIBLE_ALPHA)
                            .setDuration(300L)
                            .setListener(new AnimatorListenerAdapter()
                            {
                                @Override
                                public void onAnimationEnd(final Animator animation)
                                {
                                    super.onAnimationEnd(animation);
                                    // Every slide-in finishes with the torch switched off,
                                    // whatever state it was in before.
                                    qrScanView.setTorchEnabled(false);
                                    updatePeekHeight();
                                }
                            });
                }
            });

            // The listener above runs only when this transition finishes, so the flipper stays
            // hidden during the scene change.
            TransitionManager.go(horizontalScene.getScene(), transition);
        }
    }

    /**
     * Switches only when the target is a child and is not already showing. For example, with child
     * 0 displayed and target index 1 it flips and applies the colour; a view that is not a child
     * gives indexOfChild -1 and nothing happens; an already displayed target also leaves the
     * background unchanged. A backgroundColorRes of -1 means the background is not touched.
     */
    private void showChildWithColor(ViewFlipper flipper, View targetChild, int backgroundColorRes)
    {
        final int currentDisplayedChild = flipper.getDisplayedChild();
        final int targetChildIndex = flipper.indexOfChild(targetChild);
        LOGGER.debug("ProposalFlipper: current = " + currentDisplayedChild + "; target = " + targetChildIndex);

        // Show child only if its index exists and requires changing
        if (targetChildIndex != currentDisplayedChild && targetChildIndex >= 0)
        {
            if (backgroundColorRes != -1)
            {
                flipper.setBackgroundColor(ContextCompat.getColor(getContext(), backgroundColorRes));
            }
            flipper.setDisplayedChild(targetChildIndex);
        }
    }

    /**
     * Measures the view outside a layout pass, with the width fixed at the display width minus two
     * side margins and the height capped at the display height. For example, a 1080 px display
     * with a 48 px margin gives an exact width of 984. The result is the measured height only;
     * requestLayout and invalidate just schedule a later real layout.
     */
    private int measureViewHeight(View view)
    {
        Display display = ((WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        view.requestLayout();
        view.invalidate();

        int widthSpecMeasure = MeasureSpec.makeMeasureSpec(size.x - (getResources().
                        getDimensionPixelOffset(R.dimen.margin_left_ab_style) * 2),
                MeasureSpec.EXACTLY);

        view.measure(widthSpecMeasure, MeasureSpec.makeMeasureSpec(size.y, MeasureSpec.AT_MOST));

        return view.getMeasuredHeight();
    }

    /**
     * Counts the full flipper height, that is, a percentage of 1.
     */
    private void updatePeekHeight()
    {
        updatePeekHeight(1f);
    }

    /**
     * Hides the action row when neither button has visible text. If horizontal driver info is also
     * gone, nothing is left to expand, so the state button is hidden too.
     */
    private void updateCancelContainerVisibility()
    {
        final boolean isActionsEmpty = areActionsEmpty();
        cancelRideContainer.setVisibility(isActionsEmpty ? View.GONE : View.VISIBLE);
        if (isActionsEmpty && horizontalDriverInfo.getVisibility() == View.GONE)
        {
            setBottomSheetStateButtonVisibility(View.GONE);
        }
    }

    /**
     * The peek is the scene height, plus the state button when visible, plus a fraction of the
     * flipper when visible. For example, with a 200 px scene, a 40 px button, a 500 px flipper and
     * a percentage of 1, the peek is 740; with the flipper hidden it is 240. The int cast drops
     * the fraction of the scaled flipper height.
     */
    private void updatePeekHeight(final float percentage)
    {
        final int scanFlipperHeight = qrFlipper.getVisibility() == View.VISIBLE ? (int)(measureViewHeight(qrFlipper) * percentage) : 0;
        final int stateButtonHeight = bottomSheetStateButton.getVisibility() == View.VISIBLE ? measureViewHeight(bottomSheetStateButton) : 0;
        bottomSheetBehavior.setPeekHeight(measureViewHeight(sceneLayout) + stateButtonHeight + scanFlipperHeight);
    }

    /**
     * Mirrors showScanPopupWithTransition in reverse. The camera stops at once, the scanner slides
     * down and fades, and only when that ends is the flipper hidden, the vertical scene restored,
     * the peek recomputed and the closing event posted.
     */
    private void hideScanPopupAnimated()
    {
        // Computed before anything is hidden, so the bottom height reflects the layout while the
        // popup is still open. For example, with a 600 px scanner and a 300 px bottom height, the
        // scanner slides down 300 px.
        final int translationY = qrScanView.getHeight() - getBottomViewHeight();
        updatePeekHeight();
        qrScanView.setCameraEnabled(false);

        qrScanView.animate()
                .translationY(translationY)
                .alpha(RiderConsts.HIDDEN_ALPHA)
                .setDuration(300L)
                .setListener(new AnimatorListenerAdapter()
                {
                    @Override
                    public void onAnimationEnd(final Animator animation)
                    {
                        super.onAnimationEnd(animation);

                        qrFlipper.setVisibility(View.GONE);
                        qrScanView.setVisibility(View.GONE);
                        setBottomSheetStateButtonVisibility(VISIBLE);

                        DriverSceneTransition transition = new DriverSceneTransition();

                        TransitionManager.go(verticalScene.getScene(), transition);
                        updatePeekHeight();

                        // notify listeners about closing scanning view
                        ViaRiderApplication.getInstance().getEventBus().post(new ScanViewVisibilityEvent(false));

                        // Waits for the system long animation time so the keyboard opened by
                        // manual entry is hidden after the scene transition, not during it.
                        qrEnterManuallyView.postDelayed(() -> hideKeyboardForManual(), getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
                    }

                    private void hideKeyboardForManual()
                    {
                        KeyboardUtils.hideKeyboard(getContext(), qrEnterManuallyView);
                    }
                });
    }

    /**
     * Called at the end of initViews, once the sheet, arrow and measured children are bound. The
     * callback set here updates the arrow and the listener. setBottomSheetStateWithCallback later
     * installs defaultBottomSheetCallback, which also closes the scan popup when the sheet
     * collapses.
     */
    private void setupBottomSheet()
    {
        bottomSheetBehavior = (UserLockBottomSheetBehavior) BottomSheetBehavior.from(bottomSheet);
        updatePeekHeight();
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
        {
            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset)
            {
                LOGGER.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
            }

            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState)
            {
                LOGGER.debug("WFR_BottomSheet: new state = " + newState);
                setBottomSheetArrowState(newState);
                notifyBottomSheetStateChanged(newState);
            }
        });

        // Posting delays the initial state until the sheet has gone through the message queue, and
        // it reads initialBottomSheetState at that moment.
        bottomSheet.post(this::applyInitialBottomSheetState);
        bottomSheetArrow.setOnClickListener((view) -> onBottomSheetArrowClicked(view));
    }

    /**
     * True only when each button has empty text or is GONE. For example, a cancel button with
     * visible text and a GONE board button give false.
     */
    private boolean areActionsEmpty()
    {
        return (TextUtils.isEmpty(cancelRideButton.getText()) || cancelRideButton.getVisibility() == View.GONE) &&
                (TextUtils.isEmpty(boardRideButton.getText()) || boardRideButton.getVisibility() == View.GONE);
    }

    private void hideKeyboardForManual()
    {
        KeyboardUtils.hideKeyboard(getContext(), qrEnterManuallyView);
    }

    /**
     * Always applies the state unlocked, so a user lock set before this posted call is cleared.
     */
    private void applyInitialBottomSheetState()
    {
        setAndLockBottomSheetState(initialBottomSheetState, false);
    }

    /**
     * Toggles only between collapsed and expanded. A click while user-locked, or while the sheet
     * is dragging, settling or in any other state, is ignored.
     */
    private void onBottomSheetArrowClicked(View view)
    {
        if (bottomSheetBehavior.isLocked())
        {
            return;
        }

        if (getBottomSheetState() == BottomSheetBehavior.STATE_COLLAPSED)
        {
            setBottomSheetState(BottomSheetBehavior.STATE_EXPANDED);
        }
        else if (getBottomSheetState() == BottomSheetBehavior.STATE_EXPANDED)
        {
            setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        }
    }

    private void onManualBackClicked(View view)
    {
        KeyboardUtils.hideKeyboard(getContext(), view);
        showChild(qrFlipper, qrScanView);
    }

    /**
     * Loads only when the context is an Activity that is not finishing; otherwise the image view
     * is left unchanged. The Glide request is tied to the application context rather than the
     * Activity, and the placeholder is shown both while loading and on error.
     */
    private void loadImage(@Nullable final String url, final ImageView imageView, @DrawableRes final int placeHolderResId, final com.bumptech.glide.request.RequestListener<Drawable> requestListener)
    {
        if (getContext() instanceof Activity)
        {
            if (!((Activity) getContext()).isFinishing())
            {
                final com.bumptech.glide.RequestBuilder<Drawable> requestBuilder = com.bumptech.glide.Glide.with(ViaRiderApplication.getInstance())
                        .load(url)
                        .placeholder(placeHolderResId);

                requestBuilder.listener(requestListener);
                requestBuilder.error(placeHolderResId).into(imageView);
            }
        }
    }

    /**
     * Works like the callback in setupBottomSheet, but also closes the scan popup on collapse.
     * setBottomSheetStateWithCallback installs it once its target state is reached.
     */
    private final BottomSheetBehavior.BottomSheetCallback defaultBottomSheetCallback = new BottomSheetBehavior.BottomSheetCallback()
    {
        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState)
        {
            LOGGER.debug("WFR_BottomSheet: new state = " + newState);
            setBottomSheetArrowState(newState);
            notifyBottomSheetStateChanged(newState);
            if (newState == BottomSheetBehavior.STATE_COLLAPSED)
            {
                // hideScanPopupAnimated has no visibility check, so this runs the hide sequence
                // and posts the closing event on every collapse, whether or not the popup is open.
                setShowScanPopup(false);
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset)
        {
            LOGGER.debug("WFR_BottomSheet: slideOffset = " + slideOffset);
        }
    };

    private int getBottomSheetState()
    {
        return bottomSheetBehavior.getState();
    }

    private void notifyBottomSheetStateChanged(final int newState)
    {
        if (bottomSheetStateListener != null)
        {
            bottomSheetStateListener.onStateChanged(bottomSheet, newState);
        }
    }

    private void resetDriverImageMargin(final ImageView driverView)
    {
        final ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) driverView.getLayoutParams();
        params.setMarginEnd(0);
        driverView.setLayoutParams(params);
    }

    /**
     * Each case sets its own state attribute and clears the other two by negating them. Settling,
     * hidden and other states leave the arrow as it was. The TalkBack action names the next step,
     * such as collapse while expanded.
     */
    private void setBottomSheetArrowState(int newState)
    {
        switch (newState)
        {
            case BottomSheetBehavior.STATE_EXPANDED:
                bottomSheetArrow.setImageState(new int[]{-R.attr.state_collapsed, -R.attr.state_dragging, R.attr.state_expanded}, true);
                bottomSheetArrow.setContentDescription(getContext().getString(R.string.talkback_expanded));
                AccessibilityUtils.changeTalkBackActionClick(getContext().getString(R.string.talkback_collapse_ride_actions), bottomSheetArrow);
                break;
            case BottomSheetBehavior.STATE_DRAGGING:
                bottomSheetArrow.setImageState(new int[]{-R.attr.state_collapsed, R.attr.state_dragging, -R.attr.state_expanded}, true);
                bottomSheetArrow.setContentDescription(getContext().getString(R.string.talkback_drag_ride_actions));
                break;
            case BottomSheetBehavior.STATE_COLLAPSED:
                bottomSheetArrow.setImageState(new int[]{R.attr.state_collapsed, -R.attr.state_dragging, -R.attr.state_expanded}, true);
                bottomSheetArrow.setContentDescription(getContext().getString(R.string.talkback_collapsed));
                AccessibilityUtils.changeTalkBackActionClick(getContext().getString(R.string.talkback_expand_ride_actions), bottomSheetArrow);
                break;
        }
    }

    /**
     * The requested visibility is overridden with GONE while both actions are empty and horizontal
     * driver info is gone, the same rule as in updateCancelContainerVisibility.
     */
    private void setBottomSheetStateButtonVisibility(final int buttonVisibility)
    {
        final int visibility = areActionsEmpty() && horizontalDriverInfo.getVisibility() == View.GONE ? View.GONE : buttonVisibility;
        this.bottomSheetStateButton.setVisibility(visibility);
    }

    /**
     * Final no-show layout: the call button becomes INVISIBLE, which keeps its space, and the
     * image loses its translation and end margin.
     */
    private void setNoShowState(boolean isCallDriver)
    {
        topView.setNoShowState(isCallDriver);
        setCallDriverBtnVisibility(View.INVISIBLE);
        activeDriverInfo.getDriverImageView().setTranslationX(0);
        resetDriverImageMargin(activeDriverInfo.getDriverImageView());
    }

    /**
     * One visible item is enough for the divider. Because setScanVisible(false) uses INVISIBLE,
     * the comparison is against VISIBLE rather than GONE.
     */
    private void updateDividerVisibility()
    {
        final boolean isBoardingPassVisible = boardingPassView.getVisibility() == VISIBLE;
        final boolean isScanVisible = scanLayout.getVisibility() == VISIBLE;

        dividerView.setVisibility(isBoardingPassVisible || isScanVisible ? VISIBLE : GONE);
    }

    /**
     * Both scenes get the icon because either may be on screen; a null supplier gives the van
     * icon.
     */
    public void updateVanIcon()
    {
        verticalScene.getVanIconView().setImageResource(getRideSupplierIcon(rideSupplier));
        horizontalScene.getVanIconView().setImageResource(getRideSupplierIcon(rideSupplier));
    }

    /**
     * With neither the scanner entry nor the boarding pass shown, it uses the vertical info, shown
     * only when is2x. Otherwise it uses the horizontal info with its divider and ends the pickup
     * number at the divider's start. It also swaps activeDriverInfo, so calls to driver setters
     * that come before this one write to the other view.
     */
    public void updateDriverInfoViews(boolean is2x)
    {
        if (!isScanVisible() && boardingPassView.getVisibility() != VISIBLE)
        {
            verticalDriverInfo.setVisibility(is2x ? View.VISIBLE : View.GONE);
            horizontalDriverInfo.setVisibility(View.GONE);
            horizontalDivider.setVisibility(View.GONE);
            activeDriverInfo = verticalDriverInfo;
        }
        else
        {
            verticalDriverInfo.setVisibility(View.GONE);
            horizontalDriverInfo.setVisibility(is2x ? View.VISIBLE : GONE);
            // INVISIBLE rather than GONE keeps the divider's space when only one driver is shown.
            horizontalDivider.setVisibility(is2x ? View.VISIBLE : View.INVISIBLE);

            final ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone((ConstraintLayout) findViewById(R.id.clDriverInfo));
            constraintSet.connect(verticalScene.getPickupNumberView().getId(), ConstraintSet.END, dividerView.getId(), ConstraintSet.START, 0);
            constraintSet.applyTo((ConstraintLayout) findViewById(R.id.clDriverInfo));

            activeDriverInfo = horizontalDriverInfo;
        }
    }

    /**
     * The address is inserted into a formatted string resource.
     */
    public void showInterModalView(@NonNull String address)
    {
        interModalTopView.setVisibility(VISIBLE);
        final TextView textView = interModalTopView.findViewById(R.id.tvInterModalTopTitle);
        textView.setText(getContext().getString(R.string.your_trip_to, address));
    }

    /**
     * Hiding uses INVISIBLE, so the scan entry keeps its layout space.
     */
    public void setScanVisible(boolean isScanVisible)
    {
        scanLayout.setVisibility(isScanVisible ? View.VISIBLE : View.INVISIBLE);
        updateDividerVisibility();
    }

    /**
     * Order matters: stopReassigningAnimation flips back to ride info, the sheet collapses, and
     * hideScanView closes the scanner at once, without animation.
     */
    public void resetView()
    {
        resetDriverImage();
        updateVanIcon();
        stopReassigningAnimation();
        topView.setViewState(AcceptedProposalTopView.ViewState.DEFAULT);
        setBottomSheetState(BottomSheetBehavior.STATE_COLLAPSED);
        hideScanView();
    }

    /**
     * Flips to the driver state page on a white background and tints every Lottie layer under the
     * "Clue Radar" key path with the primary colour using SRC_ATOP. A new value callback is added
     * on each call before playback.
     */
    @SuppressLint("RestrictedApi")
    public void showDriverState(final String title, final String subTitle)
    {
        showChildWithColor(vanInfoFlipper, driverStateContainer, R.color.white);

        reassigningPinView.setImageResource(FeatureToggles.reassigningPin.getDrawableRes());

        reassigningAnimationView.addValueCallback(new KeyPath("Clue Radar", "**"), LottieProperty.COLOR_FILTER, new LottieValueCallback<>(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), R.color.colorPrimary), PorterDuff.Mode.SRC_ATOP)));
        reassigningAnimationView.playAnimation();

        driverStateTitleView.setText(title);
        driverStateSubTitleView.setText(subTitle);
    }

    public void resumeTopView()
    {
        if (topView != null && topView.getVisibility() == View.VISIBLE)
        {
            topView.resume();
        }
    }

    /**
     * Gives the taxi icon only for SHARED_TAXI; null or any other supplier gives the van icon.
     */
    @DrawableRes
    protected int getRideSupplierIcon(@NonNull final RideSupplier rideSupplier)
    {
        return rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)
                ? R.drawable.default_taxi_icon
                : R.drawable.default_van_icon;
    }

    public void pauseTopView()
    {
        if (topView != null && topView.getVisibility() == View.VISIBLE)
        {
            topView.pause();
        }
    }

    public void hideInterModalView()
    {
        interModalTopView.setVisibility(GONE);
    }

    /**
     * Acts only when the top view has no-show enabled. The first no-show update animates if this
     * view is visible; otherwise it applies the end state directly. The end of a no-show resets
     * the flag, the top view, the call button and the margin. Later no-show updates only refresh
     * the top view.
     */
    public void updateNoShowState(boolean isNoShow, boolean isCallDriverVisible)
    {
        if (topView.isNoShowEnabled())
        {
            if (isNoShow && !driverAnimationStarted)
            {
                driverAnimationStarted = true;
                if (getVisibility() == View.VISIBLE)
                {
                    animateCallDriver(isCallDriverVisible, activeDriverInfo.getDriverImageView(), activeDriverInfo.getCallDriverView());
                }
                else
                {
                    setNoShowState(isCallDriverVisible);
                }
            }
            else if (!isNoShow)
            {
                driverAnimationStarted = false;
                topView.resetNoShowState();
                setCallDriverBtnVisibility(isCallDriverVisible ? View.VISIBLE : View.INVISIBLE);
                if (isCallDriverVisible)
                {
                    applyDriverImageMargin(activeDriverInfo.getDriverImageView());
                }
                else
                {
                    resetDriverImageMargin(activeDriverInfo.getDriverImageView());
                }
            }
            else
            {
                topView.updateNoShowState(isCallDriverVisible);
            }
        }
    }

    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.accepted_proposal_layout;
    }

    /**
     * Uses the same long-animation delay as the hide path, so the keyboard closes after any
     * running transition.
     */
    public void hideManualQrKeyboardDelayed()
    {
        qrEnterManuallyView.postDelayed(() -> hideKeyboardForManual(), getContext().getResources().getInteger(android.R.integer.config_longAnimTime));
    }

    /**
     * Cancels only a running animation, but always flips back to the ride info page.
     */
    public void stopReassigningAnimation()
    {
        if (reassigningAnimationView.isAnimating())
        {
            reassigningAnimationView.cancelAnimation();
        }

        showChildWithColor(vanInfoFlipper, rideInfoContainer, R.color.white);
    }

    /**
     * Instant counterpart of hideScanPopupAnimated. It jumps to the same offset and alpha so the
     * next slide-in starts from there. Unlike the animated path, it does not hide the keyboard.
     */
    public void hideScanView()
    {
        final int translationY = qrScanView.getHeight() - getBottomViewHeight();
        updatePeekHeight();
        qrScanView.setCameraEnabled(false);
        qrScanView.setTranslationY(translationY);
        qrScanView.setAlpha(RiderConsts.HIDDEN_ALPHA);
        qrFlipper.setVisibility(View.GONE);
        qrScanView.setVisibility(View.GONE);
        setBottomSheetStateButtonVisibility(VISIBLE);

        DriverSceneTransition transition = new DriverSceneTransition();

        TransitionManager.go(verticalScene.getScene(), transition);
        updatePeekHeight();

        // notify listeners about closing scanning view
        ViaRiderApplication.getInstance().getEventBus().post(new ScanViewVisibilityEvent(false));
    }

    /**
     * True if either the active driver's call view or the top view's call control is visible.
     */
    public boolean isCallDriverVisible()
    {
        return activeDriverInfo.getCallDriverView().getVisibility() == View.VISIBLE || topView.isCallDriverVisible();
    }

    public boolean isInterModalVisible()
    {
        return interModalTopView.getVisibility() == VISIBLE;
    }

    public boolean isScanVisible()
    {
        return scanLayout.getVisibility() == VISIBLE;
    }

    /**
     * Requires this view to be visible too. The null check covers calls made before initViews
     * binds the flipper.
     */
    public boolean isScanFlipperVisible()
    {
        return getVisibility() == VISIBLE && qrFlipper != null && qrFlipper.getVisibility() == View.VISIBLE;
    }

    public boolean isDriverStateShown()
    {
        // Index 1 is driverStateContainer only because initViews leaves the flipper in layout
        // order and resetVanInfoFlipper adds it second. Keep that order or this check breaks.
        return vanInfoFlipper.getDisplayedChild() == 1;
    }

    public boolean isTopViewState(AcceptedProposalTopView.ViewState topViewState)
    {
        return topView.isViewState(topViewState);
    }

    /**
     * Loads into whichever driver info is active when called, falling back to the default driver
     * icon.
     */
    public void loadDriverImage(@NonNull final String imageUrl, final com.bumptech.glide.request.RequestListener<Drawable> requestListener)
    {
        loadImage(imageUrl, activeDriverInfo.getDriverImageView(), R.drawable.default_driver_icon, requestListener);
    }

    public CustomButton getBoardRideButton()
    {
        return boardRideButton;
    }

    /**
     * Sums the scene, the state button when visible, and, only while expanded, the action row and
     * the driver info plus padding. Driver info is left out when the driver state page shows. For
     * example, collapsed with a 200 px scene and a 40 px button gives 240; expanded with an 80 px
     * action row and 120 px driver info plus 16 px padding gives 456.
     */
    public int getBottomViewHeight()
    {
        int driverInfoHeight = horizontalDriverInfo.getVisibility() == View.VISIBLE && !isDriverStateShown() ?
                measureViewHeight(horizontalDriverInfo) + getResources().getDimensionPixelSize(R.dimen.proposal_driver_info_padding) : 0;
        int cancelContainerHeight = cancelRideContainer.getVisibility() == View.VISIBLE ? measureViewHeight(cancelRideContainer) : 0;
        int stateButtonHeight = bottomSheetStateButton.getVisibility() == View.VISIBLE ? measureViewHeight(bottomSheetStateButton) : 0;

        if (getBottomSheetState() != BottomSheetBehavior.STATE_EXPANDED)
        {
            cancelContainerHeight = 0;
            driverInfoHeight = 0;
        }

        return measureViewHeight(sceneLayout) + stateButtonHeight + cancelContainerHeight + driverInfoHeight;
    }

    public CustomButton getCancelRideButton()
    {
        return cancelRideButton;
    }

    /**
     * Both entries are tagged with AcceptedProposalTopView.class. When this view is not visible it
     * reports heights of zero but keeps the measured width.
     */
    @Nullable
    @Override
    public List<ViewDimension> getDimensions()
    {
        final int topViewHeight;
        final int bottomViewHeight;

        if (getVisibility() == View.VISIBLE)
        {
            topViewHeight = getTopViewHeight();
            bottomViewHeight = getBottomViewHeight();
            LOGGER.debug("AcceptedProposalView getDimensions top height: " + topViewHeight + "; bottom height: " + bottomViewHeight);
            return Arrays.asList(new ViewDimension(AcceptedProposalTopView.class, DimensionType.TOP, topViewHeight, getMeasuredWidth()), new ViewDimension(AcceptedProposalTopView.class, DimensionType.BOTTOM, bottomViewHeight, getMeasuredWidth()));
        }
        else
        {
            topViewHeight = 0;
            bottomViewHeight = 0;
            return Arrays.asList(new ViewDimension(AcceptedProposalTopView.class, DimensionType.TOP, topViewHeight, getMeasuredWidth()), new ViewDimension(AcceptedProposalTopView.class, DimensionType.BOTTOM, bottomViewHeight, getMeasuredWidth()));
        }
    }

    /**
     * Adds the inter-modal strip's height only while it is visible.
     */
    public int getTopViewHeight()
    {
        final int height = measureViewHeight(topView);
        return isInterModalVisible() ? height + measureViewHeight(interModalTopView) : height;
    }

    /**
     * Both scenes load the same image, with the supplier icon as placeholder and error image.
     */
    public void loadVanImages(@NonNull final String imageUrl, com.bumptech.glide.request.RequestListener<Drawable> requestListener)
    {
        loadImage(imageUrl, verticalScene.getVanIconView(), getRideSupplierIcon(rideSupplier), requestListener);
        loadImage(imageUrl, horizontalScene.getVanIconView(), getRideSupplierIcon(rideSupplier), requestListener);
    }

    /**
     * Changes the state button only while the scan flipper is GONE; while the popup is open the
     * button stays as the popup set it. The empty-actions rule can still force it to GONE.
     */
    public void lockBottomSheet(boolean isBottomSheetLocked)
    {
        LOGGER.debug("WFR_BottomSheet: lock current bottom sheet state; lock = " + isBottomSheetLocked);
        bottomSheetBehavior.setUserLocked(isBottomSheetLocked);
        if (qrFlipper.getVisibility() == GONE)
        {
            setBottomSheetStateButtonVisibility(isBottomSheetLocked ? GONE : VISIBLE);
        }
    }

    /**
     * Stops the camera and gives manual entry the scanner's measured height, so the flipper keeps
     * its height when it switches. The back button hides the keyboard and returns to the scanner.
     */
    public void showManualQr(Integer qrVerificationCode)
    {
        qrScanView.setCameraEnabled(false);

        int qrScanViewHeight = measureViewHeight(qrScanView);
        ViewGroup.LayoutParams params = qrEnterManuallyView.getLayoutParams();
        params.height = qrScanViewHeight;
        qrEnterManuallyView.setLayoutParams(params);

        qrEnterManuallyView.setQRVerificationCode(qrVerificationCode);
        showChild(qrFlipper, qrEnterManuallyView);
        qrEnterManuallyView.resetInput();
        qrEnterManuallyView.setOnBackClickListener((view) -> onManualBackClicked(view));
        qrEnterManuallyView.focusInput();
    }

    public void setScanTorch(final boolean isOn)
    {
        qrScanView.setTorchEnabled(isOn);
    }

    public void resetTopView()
    {
        topView.reset();
    }

    /**
     * The scenes are built on the scene layout and the vertical scene is entered first, so the
     * view starts in the vertical arrangement. setupBottomSheet must come last because its peek
     * measurement needs the flipper, state button and scene layout already bound.
     */
    @Override
    protected void initViews()
    {
        super.initViews();
        sceneLayout = findViewById(R.id.flDriverSceneLayout);
        verticalScene = new DriverScenes.VerticalScene(sceneLayout);
        horizontalScene = new DriverScenes.HorizontalScene(sceneLayout);
        verticalScene.getScene().enter();
        topView = findViewById(R.id.topView);
        interModalTopView = findViewById(R.id.accepted_proposal_inter_modal_top_view);
        bottomSheet = findViewById(R.id.llAcceptedProposalBottomSheet);
        bottomSheetStateButton = findViewById(R.id.flBottomSheetStateButton);
        bottomSheetArrow = findViewById(R.id.ivBottomSheetStateArrow);
        verticalDriverInfo = findViewById(R.id.verticalDriverInfo);
        horizontalDriverInfo = findViewById(R.id.horizontalDriverInfo);
        cancelRideContainer = findViewById(R.id.cancelRideBtnContainer);
        cancelRideButton = findViewById(R.id.btnCancelRide);
        boardRideButton = findViewById(R.id.btnBoardRide);
        vanInfoFlipper = findViewById(R.id.vfVanInfo);
        rideInfoContainer = findViewById(R.id.clRideInfoContainer);
        driverStateContainer = findViewById(R.id.rlDriverStateContainer);
        driverStateTitleView = findViewById(R.id.tvDriverStateTitle);
        driverStateSubTitleView = findViewById(R.id.tvDriverStateSubTitle);
        reassigningPinView = findViewById(R.id.ivReassigningAnimationPin);
        scanLayout = findViewById(R.id.flScanLayout);
        horizontalDivider = findViewById(R.id.horizontalDivider);
        reassigningAnimationView = findViewById(R.id.reassigningAnimationView);
        boardingPassView = findViewById(R.id.ivBoardingPass);
        dividerView = findViewById(R.id.divider);

        qrFlipper = findViewById(R.id.vfQRScanOrEnterManually);

        qrScanView = findViewById(R.id.qrScanView);
        qrEnterManuallyView = findViewById(R.id.qrEnterManuallyView);

        activeDriverInfo = verticalDriverInfo;

        bottomSheet.setOutlineProvider(new ProposalsViewOutlineProvider(ProposalsViewOutlineProvider.RoundedArea.TOP));
        bottomSheet.setClipToOutline(true);

        // setLetterSpacing exists only from API 21.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            cancelRideButton.setLetterSpacing(0.04F);
            boardRideButton.setLetterSpacing(0.04F);
        }

        // The first flip uses a transparent background; later flips between pages use white.
        showChildWithColor(vanInfoFlipper, rideInfoContainer, R.color.transparent);

        setupBottomSheet();
    }

    public void refreshTopView()
    {
        topView.refresh();
    }

    public void updateTopViewTime(int millis)
    {
        topView.updateTime(millis);
    }

    /**
     * Rebuilds the flipper with ride info at index 0 and driver state at index 1, then shows index
     * 0 without animating it.
     */
    public void resetVanInfoFlipper()
    {
        vanInfoFlipper.stopFlipping();
        vanInfoFlipper.removeAllViews();
        vanInfoFlipper.addView(rideInfoContainer);
        vanInfoFlipper.addView(driverStateContainer);
        vanInfoFlipper.setAnimateFirstView(false);
        vanInfoFlipper.setDisplayedChild(0);
    }

    /**
     * If the sheet is already in the target state, the callback fires at once and the sheet's
     * callback is left unchanged. Otherwise a wrapper is installed before setState, so the change
     * is observed. It forwards each slide and state to the default callback and, on reaching the
     * target, calls the caller's callback and swaps in the default one. Intermediate states such
     * as dragging or settling do not fire the caller's callback.
     */
    public void setBottomSheetStateWithCallback(final int state, @NonNull final BottomSheetStateListener callback)
    {
        if (bottomSheetBehavior.getState() != state)
        {
            bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback()
            {
                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState)
                {
                    if (state == newState)
                    {
                        callback.onStateChanged(bottomSheet, newState);
                        bottomSheetBehavior.setBottomSheetCallback(defaultBottomSheetCallback);
                    }
                    defaultBottomSheetCallback.onStateChanged(bottomSheet, newState);
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset)
                {
                    callback.onSlide(bottomSheet, slideOffset);
                    defaultBottomSheetCallback.onSlide(bottomSheet, slideOffset);
                }
            });
            setBottomSheetState(state);
        }
        else
        {
            callback.onStateChanged(bottomSheet, state);
        }
    }

    /**
     * The lock is applied after the state, and lockBottomSheet also updates the state button.
     */
    public void setAndLockBottomSheetState(final int state, final boolean isLocked)
    {
        LOGGER.debug("WFR_BottomSheet: lock new bottom sheet; state = " + state + " lock = " + isLocked);
        setBottomSheetState(state);
        lockBottomSheet(isLocked);
    }

    /**
     * Empty or null text hides the board button and the divider; non-empty text shows both and
     * recolours the cancel text. The divider here is the same view as dividerView, so whichever of
     * this method and updateDividerVisibility runs last decides its visibility.
     */
    public void setBoardButtonTextOrHide(String text)
    {
        if (TextUtils.isEmpty(text))
        {
            boardRideButton.setVisibility(GONE);
            findViewById(R.id.divider).setVisibility(GONE);
        }
        else
        {
            boardRideButton.setText(text);
            boardRideButton.setVisibility(VISIBLE);
            cancelRideButton.setTextColor(ResourcesCompat.getColor(getResources(), R.color.proposal_distance_color, null));
            findViewById(R.id.divider).setVisibility(VISIBLE);
        }

        updateCancelContainerVisibility();
    }

    public void setBoardingPassClickListener(@Nullable View.OnClickListener listener)
    {
        boardingPassView.setOnClickListener(listener);
    }

    /**
     * Updates the arrow at once instead of waiting for the sheet callback, which may update it
     * again.
     */
    public void setBottomSheetState(int state)
    {
        LOGGER.debug("WFR_BottomSheet: set bottom sheet state = " + state);
        bottomSheetBehavior.setState(state);
        setBottomSheetArrowState(state);
    }

    public void setBottomSheetStateCallback(@Nullable final BottomSheetStateListener listener)
    {
        bottomSheetStateListener = listener;
    }

    /**
     * Restores full alpha because animateCallDriver fades the call view to the hidden alpha.
     */
    public void setCallDriverBtnVisibility(int visibility)
    {
        final int talkBackLabel = rideSupplier == RideSupplier.SHARED_TAXI
                ? R.string.talkback_wait_for_ride_ask_to_call
                : R.string.talkback_wait_for_ride_call;

        activeDriverInfo.getCallDriverView().setContentDescription(getContext().getString(talkBackLabel));
        activeDriverInfo.getCallDriverView().setAlpha(RiderConsts.VISIBLE_ALPHA);
        activeDriverInfo.getCallDriverView().setVisibility(visibility);
    }

    public void setCallDriverClickListener(@Nullable View.OnClickListener listener)
    {
        activeDriverInfo.getCallDriverView().setOnClickListener(listener);
        topView.setCallDriverClickListener(listener);
    }

    public void setCanUpdatePassengersIcon(boolean canUpdate)
    {
        this.topView.setCanUpdatePassengersIcon(canUpdate);
    }

    /**
     * Empty text keeps the previous label; the action row is recomputed either way.
     */
    public void setCancelButtonText(String text)
    {
        if (!TextUtils.isEmpty(text))
        {
            cancelRideButton.setText(text);
        }
        updateCancelContainerVisibility();
    }

    /**
     * With an empty name the name view is hidden, but the image's content description from an
     * earlier name is kept.
     */
    public void setDriverName(String driverName)
    {
        if (!TextUtils.isEmpty(driverName))
        {
            activeDriverInfo.getDriverNameTextView().setVisibility(VISIBLE);
            activeDriverInfo.getDriverNameTextView().setText(driverName);

            activeDriverInfo.getDriverImageView().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_driver_name), driverName));
        }
        else
        {
            activeDriverInfo.getDriverNameTextView().setVisibility(View.GONE);
        }
    }

    public void setEnterQRCodeManuallyClickListener(View.OnClickListener listener)
    {
        qrScanView.setEnterQRCodeManuallyClickListener(listener);
    }

    /**
     * Takes effect only if called before the posted applyInitialBottomSheetState runs.
     */
    public void setInitialBottomSheetState(int state)
    {
        LOGGER.debug("WFR_BottomSheet: setInitialBottomSheetState; state = " + state);
        initialBottomSheetState = state;
    }

    public void setInterModalClickListener(@Nullable View.OnClickListener listener)
    {
        interModalTopView.setOnClickListener(listener);
    }

    public void setInterModalData(@Nullable InterModalData interModalData)
    {
        interModalTopView.setInterModalData(interModalData);
    }

    public void setManualQrResultListener(final QrScanner.ResultListener listener)
    {
        qrEnterManuallyView.setQrScanResultListener(listener);
    }

    public void setPickupAddress(@NonNull final String address)
    {
        topView.setPickupAddress(address);
    }

    public void setQRScanContactSupportClickListener(View.OnClickListener listener)
    {
        qrScanView.setQRScanContactSupportClickListener(listener);
    }

    public void setRideSupplier(@NonNull RideSupplier rideSupplier)
    {
        this.rideSupplier = rideSupplier;
    }

    public void setScanClickListener(@Nullable View.OnClickListener listener)
    {
        scanLayout.setOnClickListener(listener);
    }

    public void setScanCloseClickListener(View.OnClickListener listener)
    {
        qrScanView.setOnCloseClickListener(listener);
    }

    public void setScanResultListener(final QrScanner.ResultListener listener)
    {
        qrScanView.setQrScanResultListener(listener);
    }

    public void setScanTryAgainClickListener(View.OnClickListener listener)
    {
        qrScanView.setOnTryAgainClickListener(listener);
    }

    public void setScanViewTitle(final String title)
    {
        qrScanView.setTitle(title);
    }

    public void setShowScanPopup(boolean showQRInPopup)
    {
        if (showQRInPopup)
        {
            showScanPopupWithTransition();
        }
        else
        {
            hideScanPopupAnimated();
        }
    }

    public void setTitle(String text)
    {
        topView.setTitle(text);
    }

    public void setVanIconContentDescription(String contentDescription)
    {
        verticalScene.getVanIconView().setContentDescription(contentDescription);
        horizontalScene.getVanIconView().setContentDescription(contentDescription);
    }

    /**
     * Both scenes are kept in sync because either may be shown after a transition.
     */
    public void setVanIdentifier(@Nullable final String identifier)
    {
        verticalScene.getVanIdentifierView().setText(identifier);
        horizontalScene.getVanIdentifierView().setText(identifier);
    }

    public void setVanIdentifierVisibility(final int visibility)
    {
        verticalScene.getVanIdentifierView().setVisibility(visibility);
        horizontalScene.getVanIdentifierView().setVisibility(visibility);
    }

    public void setViaCleText(@Nullable final String cleText)
    {
        verticalScene.getViaCleView().setText(cleText);
        horizontalScene.getViaCleView().setText(cleText);
    }

    public void setViaCleVisibility(final int visibility)
    {
        verticalScene.getViaCleView().setVisibility(visibility);
        horizontalScene.getViaCleView().setVisibility(visibility);
    }

    public void setManualQrViewState(boolean isVisible, Activity activity, Router router, boolean anonymousQRScan)
    {
        qrEnterManuallyView.setState(isVisible, activity, router, anonymousQRScan);
    }

    /**
     * Passes the current ride supplier to the top view, so setRideSupplier should come first.
     */
    public void updateTopViewStatus(int proposalStatus, int onBoardButtonStringResId, Boolean canUpdatePassengersIcon)
    {
        topView.updateStatus(proposalStatus, onBoardButtonStringResId, rideSupplier, canUpdatePassengersIcon);
    }

    /**
     * Text is set as SPANNABLE on both scenes, and the peek is recomputed because the scene height
     * can change with the number.
     */
    public void setPickupNumber(@NonNull String pickupNumber, @NonNull String readablePickupNumber)
    {
        verticalScene.getPickupNumberView().setText(pickupNumber, TextView.BufferType.SPANNABLE);
        horizontalScene.getPickupNumberView().setText(pickupNumber, TextView.BufferType.SPANNABLE);
        verticalScene.getPickupNumberView().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_via_number), readablePickupNumber));
        horizontalScene.getPickupNumberView().setContentDescription(String.format(getResources().getString(R.string.talkback_wait_for_ride_via_number), readablePickupNumber));
        updatePeekHeight();
    }

    public void setScanViewState(boolean isQrLoading, Router router, boolean isSilentScan)
    {
        qrScanView.setState(isQrLoading, router, isSilentScan);
    }

    public void setBoardingPassVisibility(boolean isVisible)
    {
        boardingPassView.setVisibility(isVisible ? VISIBLE : GONE);
        updateDividerVisibility();
    }

    /**
     * Resets only the active driver info, so the other driver view keeps its image.
     */
    public void resetDriverImage()
    {
        activeDriverInfo.getDriverImageView().setImageResource(R.drawable.default_driver_icon);
    }
}
