/*
 * Runs the waiting screen that follows a ride request and turns server heartbeats and event-bus
 * events into a single finishing result for the caller. onCreate reads the intent extras, picks
 * one of four layouts, registers on the event bus and posts a created event. onStart then starts a
 * self-rescheduling heartbeat loop: location, then credentials, then a HeartBeatManager request,
 * whose listeners decide whether to keep waiting or to call one of the finishWith helpers. The
 * flags heartBeatRunning, canStartSendingHeartbeat, isActive and the artificial-wait trio are
 * shared by the loop, the lifecycle callbacks and the bus subscribers. Every exit goes through
 * finishActivity, which clears the pickup ripple before finishing.
 */
package via.rider.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Display;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import smart.detroit.R;
import via.rider.RiderConsts;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.AnimationEndListener;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.data.account.AccountStore;
import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.eventbus.event.AcceptedProposalResponseEvent;
import via.rider.eventbus.event.BookPrescheduledResponseEvent;
import via.rider.eventbus.event.CloseSearchingForDriverEvent;
import via.rider.eventbus.event.LayoutChangedEvent;
import via.rider.eventbus.event.NoAvailableDriverEvent;
import via.rider.eventbus.event.ProposalAcceptedErrorEvent;
import via.rider.eventbus.event.SearchingForDriverScreenCreatedEvent;
import via.rider.eventbus.event.ShowRippleAnimationEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.ride.HeartBeatStatus;
import via.rider.frontend.entity.ride.RideDetails;
import via.rider.frontend.entity.ride.RideInfo;
import via.rider.frontend.entity.ride.RideStatus;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.PrescheduledRideError;
import via.rider.frontend.error.PrescheduledRideOverbookingError;
import via.rider.frontend.error.PrescheduledRideTimeslotError;
import via.rider.frontend.error.TException;
import via.rider.frontend.error.UnsupportedAppVersion;
import via.rider.frontend.request.CancelPrescheduledRecurringSeriesRideRequest;
import via.rider.frontend.request.CancelRideProposalRequest;
import via.rider.frontend.request.CancelRideRequest;
import via.rider.frontend.response.CancelPrescheduledRecurringSeriesRideResponse;
import via.rider.frontend.response.CancelRideProposalResponse;
import via.rider.frontend.response.CancelRideResponse;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ObjectUtils;
import java.util.Optional;
import via.rider.managers.FeatureFlagManager;
import via.rider.managers.HeartBeatManager;
import via.rider.repository.RideInfoRepository;
import via.rider.repository.RideProposalRepository;
import via.rider.statemachine.StateMachine;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenEvent;
import via.rider.statemachine.events.proposal.preschedule.SearchingForDriverScreenOpenFinishedEvent;
import via.rider.util.AnimationStarter;
import via.rider.util.AnnouncementDialogs;
import via.rider.util.ColorBlender;
import via.rider.util.DialogUtils;
import via.rider.util.LocationProvider;
import via.rider.util.login.LoginHelper;
import via.rider.util.ProfileUtils;

/**
 * Screen shown while a ride request waits for a driver. It polls heartbeats every 3000 ms and
 * finishes with a result code for the caller: RESULT_OK driver found, RESULT_CANCELED cancelled or
 * no driver, 3 booking success or an unexpected status, 4 request cancelled by the rider,
 * 5 prescheduled booking error, 6 other booking error.
 */
public class SearchingForDriverActivity
        extends ViaBaseActivity
        implements View.OnClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(SearchingForDriverActivity.class);

    /**
     * Cleared in onStop and never set back to true, so the slide loop ends at its next scheduled
     * repeat and does not come back after the screen returns.
     */
    private boolean canAnimateSlide = true;
    /**
     * Guards startHeartBeat so only one polling loop runs; stopHeartBeat clears it.
     */
    private boolean heartBeatRunning;
    /**
     * When true, a no-driver result is set at once but the screen closes 5000 ms later. It copies
     * isArtificialWait on the van layout and is false on the default layout.
     */
    private boolean shouldWaitForTimer;
    /**
     * Read from the "isArtificialWait" extra on the van layout only; together with the next two
     * fields it holds back a found driver until the 5000 ms wait ends.
     */
    private boolean isArtificialWait;
    /**
     * Set by onArtificialWaitElapsed; once true, a found driver finishes the screen immediately.
     */
    private boolean isTimerFinished;
    /**
     * Records that a driver arrived during the artificial wait, so the stored heartBeatResponse is
     * replayed when the wait ends.
     */
    private boolean driverFoundPending;
    /**
     * From the "isPrebookingWaitingForDriver" extra; chooses the theme and layout, and makes
     * processHeartBeat refresh prescheduledRideId and the prescheduled cancel button.
     */
    private boolean isPrebooking;
    /**
     * Set only after bindConnectingDriverScreen has bound connectingDriverContainer, so each
     * heartbeat tick can re-measure it for the map padding.
     */
    private boolean isMapPaddingUpdateEnabled;
    /**
     * True between onStart and onStop; gates the back button and whether bus events may start
     * polling at once.
     */
    private boolean isActive;
    /**
     * From the "canCancelRide" extra (default true) and forced true when the accepted-proposal
     * event arrives; while false the cancel confirmation dialog is not offered.
     */
    private boolean canCancelRide;
    /**
     * From the "start_sending_heartbeat" extra (default true); when false, onStart does not poll
     * until an accepted-proposal or successful booking event sets it.
     */
    private boolean canStartSendingHeartbeat;
    private int screenWidth;
    private int screenHeight;
    /**
     * Last ACCEPTED response, kept so onArtificialWaitElapsed can finish with it later.
     */
    private HeartBeatResponse heartBeatResponse;
    private Runnable heartBeatRunnable;
    /**
     * Replaced on every tick, and each handler holds only the one pending post, so removing
     * callbacks from the latest handler stops the loop.
     */
    private Handler heartBeatHandler;
    /**
     * Drives the trailing-dots animation; cancelled in onDestroy.
     */
    private CountDownTimer countDownTimer;
    private ImageView closeButton;
    private ImageView searchingAnimation;
    private TextView cancelRideText;
    private LinearLayout cancelContactingLayout;
    private CustomTextView contactingDriversText;
    private View searchingProgress;
    /**
     * Null when the intent had no "proposalId" extra; sendCancelRideProposal then reads the stored
     * proposal id.
     */
    private Long proposalId;
    /**
     * Starts from the intent (-1 if absent) and is overwritten by each heartbeat while prebooking.
     */
    private Long prescheduledRideId;
    ObjectAnimator mAnimation;

    private LottieAnimationView searchingLottieView;
    private View searchingLottieContainer;
    private View cancelPrescheduledButton;
    private View connectingDriverContainer;
    /**
     * Either from the intent or, if that was null, taken from the heartbeat response when a driver
     * is found; it is also sent with the cancel ride request.
     */
    protected RideSupplier rideSupplier;


    /**
     * Only field defaults are set here; the polling runnable is built now but first runs from
     * startHeartBeat.
     */
    public SearchingForDriverActivity() {
        heartBeatRunning = false;
        shouldWaitForTimer = false;
        isArtificialWait = false;
        isTimerFinished = false;
        driverFoundPending = false;
        isPrebooking = false;
        isMapPaddingUpdateEnabled = false;
        // Each run sends one heartbeat and then posts itself 3000 ms later on a new Handler bound
        // to the calling thread. Polling is therefore a chain of single delayed posts, not a
        // fixed-rate timer.
        heartBeatRunnable = new Runnable() {
            @Override
            public void run() {
                logger.debug("mHeartBeat.run()");
                // Once finish() has been called the chain stops rescheduling on its own, even if
                // stopHeartBeat is never reached.
                if (!isFinishing()) {
                    sendHeartBeat();
                    heartBeatHandler = new Handler();
                    heartBeatHandler.postDelayed(this, 3000);
                }
            }
        };
    }

    /**
     * A fresh repository per call; it is only used to read the stored proposal id when the intent
     * did not supply one.
     */
    @NonNull
    private RideProposalRepository createRideProposalRepository() {
        return new RideProposalRepository(this);
    }

    /**
     * Gives processHeartBeat the first say; only when it does not keep the rider waiting is a ride
     * status chosen and mapped to a finishing path. For example, a PENDING_FOR_ASSIGNMENT details
     * status keeps waiting whatever the ride status says.
     */
    private class HeartBeatResponseListener implements ResponseListener<HeartBeatResponse> {
        @Override
        public void onResponse(HeartBeatResponse heartBeatResponse) {
            RideDetails currentRideDetails = heartBeatResponse.getCurrentRideDetails();
            if (!processHeartBeat(heartBeatResponse)) {
                RideStatus rideStatus = null;
                // A pending ride status takes priority over the status inside the current ride
                // details.
                if (heartBeatResponse.getPendingRideStatus() != null) {
                    rideStatus = heartBeatResponse.getPendingRideStatus();
                } else if (currentRideDetails != null) {
                    rideStatus = currentRideDetails.getRideStatus();
                }
                if (rideStatus != null) {
                    logger.debug("OnHeartBeatResponse rideStatus=" + rideStatus.toString());
                    switch (rideStatus) {
                        // Still searching: nothing is done and the next scheduled tick polls
                        // again.
                        case SEARCHING_FOR_DRIVER:
                            break;
                        case ACCEPTED:
                            // Stored before finishing so that, if the artificial wait defers the
                            // result, onArtificialWaitElapsed can replay this same response.
                            SearchingForDriverActivity.this.heartBeatResponse = heartBeatResponse;
                            finishWithDriverFound(heartBeatResponse, heartBeatResponse.getBoardingPass() != null);
                            if (heartBeatResponse.getCurrentRideDetails() != null) {
                                // The ride id is saved even when finishWithDriverFound only marked
                                // the driver as pending.
                                activeRideStore.save(heartBeatResponse.getCurrentRideDetails().getRideId());
                            }
                            break;
                        case CANCELLED:
                        case NO_SHOW:
                            finishWithRideCanceled();
                            break;
                        case NO_AVAILABLE_DRIVER:
                            finishWithNoAvailableDriver(heartBeatResponse.getNoAvailableDriverMessage());
                            break;
                        // Any other status ends the screen with result code 3, the same code as a
                        // successful prescheduled booking, and logs a warning.
                        default:
                            finishWithBookingSuccess();
                            logger.warning("OnHeartBeatResponse unexpected rideStatus: " + rideStatus);
                    }
                } else {
                    logger.debug("OnHeartBeatResponse rideStatus is null. probably a heartbeat that was sent before the proposal was accepted");
                    // With neither a pending status nor ride details there is nothing to wait on,
                    // so the screen ends as cancelled and the stored request is dropped.
                    finishWithRideCanceled();
                }
            }
        }
    }

    /**
     * Rethrowing the error turns the catch clauses into a dispatch on its subtype, so the more
     * specific types must stay ahead of the APIError clause. Only AuthError stops polling; the
     * other branches log or toast and leave the loop running.
     */
    private class HeartBeatErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError apiError) {
            try {
                throw apiError;
            } catch (AuthError authError) {
                // The stored ride request is dropped and polling stopped before control passes to
                // the auth handler.
                AccountStore.getInstance().getRideRequestRepository().drop();
                stopHeartBeat();
                AuthErrorHandler.handle(SearchingForDriverActivity.this, authError);
            } catch (UnsupportedAppVersion unsupportedAppVersion) {
                logger.error("SearchingForDriverActivity.OnHeartBeatError UnsupportedAppVersion: " + unsupportedAppVersion.getMessage());
            } catch (TException tException) {
                logger.error("SearchingForDriverActivity.OnHeartBeatError TException: " + tException.getMessage());
            } catch (APIError apiError2) {
                // Polling continues after this error.
                Toast.makeText(getBaseContext(), getString(R.string.error_server_short), Toast.LENGTH_LONG).show();
                logger.error("SearchingForDriverActivity.OnHeartBeatError APIError: " + apiError2.getClass().toString() + ": " + apiError2.getMessage());
            }
        }
    }

    /**
     * Scheduled 5000 ms after onCreate on the van layout. If a driver arrived at, say, 2 s,
     * driverFoundPending is true and the stored response is replayed here with showBoardingPass
     * false; if none has arrived, a later ACCEPTED heartbeat finishes at once because the timer
     * flag is now set.
     */
    private void onArtificialWaitElapsed() {
        isTimerFinished = true;
        if (driverFoundPending) {
            finishWithDriverFound(heartBeatResponse, false);
        }
    }

    /**
     * Besides stopping the local loop, it cancels the heartbeat at HeartBeatManager; both happen
     * only if the loop was running.
     */
    private void stopHeartBeatIfRunning() {
        if (heartBeatRunning) {
            stopHeartBeat();
            HeartBeatManager.getInstance().cancelHeartBeat();
        }
    }

    /**
     * The three dots appended here are the characters startContactingAnimation recolours, so the
     * text must keep ending with them.
     */
    private void showContactingDrivers() {
        contactingDriversText = findViewById(R.id.txtContactingDrivers);
        contactingDriversText.setText(getString(R.string.contacting_nearby_drivers) + "...");
        startContactingAnimation();
    }

    /**
     * Runs only when credentials exist; otherwise withAuthCredentials stops polling and opens
     * login instead.
     */
    private void sendHeartBeatWithLocation(@NonNull final Location location) {
        withAuthCredentials(authCredentials -> sendHeartBeatRequest(location, authCredentials));
    }

    /**
     * proposalId may be null here when the intent carried none; the same two listener types handle
     * every tick's reply.
     */
    private void sendHeartBeatRequest(Location location, WhoAmI authCredentials) {
        HeartBeatManager.getInstance().requestHeartbeat(this, authCredentials, true,
                getClientDetails(), location, proposalId,
                false,
                new RequestFailureInvestigation(SearchingForDriverActivity.class, "sendHeartBeat"),
                new HeartBeatResponseListener(), new HeartBeatErrorListener());
    }

    /**
     * Measures with the width fixed to the screen width and the height capped at the screen
     * height, then returns the measured height; the view's current layout is not consulted.
     */
    private int measureViewHeight(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(screenWidth, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(screenHeight, View.MeasureSpec.AT_MOST));
        return view.getMeasuredHeight();
    }

    /**
     * The location reply arrives asynchronously, while the padding event below is dispatched on
     * this tick regardless of whether the location or the heartbeat ever answers.
     */
    private void sendHeartBeat() {
        logger.debug("sendHeartBeat()");
        LocationProvider.getInstance().requestLocation(location -> sendHeartBeatWithLocation(location));
        if (isMapPaddingUpdateEnabled) {
            dispatchMapPaddingEvent();
        }
    }

    // Returns true while the rider should keep waiting on this screen (pending assignment or an announcement shown).
    private boolean processHeartBeat(HeartBeatResponse heartBeatResponse) {
        final RideDetails currentRideDetails = heartBeatResponse.getCurrentRideDetails();
        // resolveOrNull is used so that a response without current ride details yields a null
        // status instead of failing.
        final HeartBeatStatus heartBeatStatus = ObjectUtils.resolveOrNull(() -> currentRideDetails.getStatus());
        final Announcement announcement = heartBeatResponse.getAnnouncement();

        boolean handled = false;

        // Pending assignment always keeps the rider waiting.
        if (HeartBeatStatus.PENDING_FOR_ASSIGNMENT.equals(heartBeatStatus)) {
            logger.debug("OnHeartBeatResponse PENDING_FOR_ASSIGNMENT");
            handled = true;
        } else if (HeartBeatStatus.FAILED_ASSIGNMENT.equals(heartBeatStatus)
                || HeartBeatStatus.DELAYED_ASSIGNMENT.equals(heartBeatStatus)) {
            // Failed or delayed assignment keeps waiting only when there is an announcement to
            // show; without one, the caller falls through to the ride-status switch.
            if (announcement != null) {
                showAnnouncement(announcement);
                handled = true;
            }
        }

        // While prebooking, every heartbeat refreshes the prescheduled ride id used by the cancel
        // actions, and the cancel button is shown only while this method keeps the rider waiting.
        if (isPrebooking) {
            prescheduledRideId = ObjectUtils.resolveOrNull(() -> currentRideDetails.getPrescheduledRideId());
            cancelPrescheduledButton.setVisibility(handled ? View.VISIBLE : View.GONE);
        }

        return handled;
    }

    private void showAnnouncement(final Announcement announcement) {
        // Polling is paused while the dialog is open; "keep waiting" restarts it through
        // startHeartBeat.
        stopHeartBeatIfRunning();
        if (!AnnouncementDialogs.showAnnouncement(this, announcement, new DefaultAnnouncementDialog.AnnouncementDialogListener() {
            @Override
            public void onKeepWaitingClicked() {
                logger.info("Keep waiting");
                startHeartBeat();
            }

            @Override
            public void onCancelClicked() {
                Long cancelPrescheduledRideId = null;
                // The first button whose action is CANCEL_PRESCHEDULED_RIDE supplies the id; later
                // buttons are not examined.
                for (AnnouncementButton button : announcement.getButtons()) {
                    if (AnnouncementButtonAction.CANCEL_PRESCHEDULED_RIDE.equals(button.getAction())) {
                        cancelPrescheduledRideId = ObjectUtils.resolveOrNull(() -> button.getActionData().getPrescheduledRideId());
                        break;
                    }
                }

                // With an id, the series is cancelled and the screen ends with result 4 whether
                // that request succeeds or fails; without one it ends with result 4 at once.
                if (cancelPrescheduledRideId != null) {
                    sendCancelPrescheduledRide(cancelPrescheduledRideId);
                } else {
                    finishWithRequestCancelled();
                }
            }
        }, null)) {
            // When AnnouncementDialogs.showAnnouncement returns false, no dialog can bring the
            // rider back, so the screen ends with result 4 at once.
            finishWithRequestCancelled();
        }
    }

    /**
     * During the artificial wait, a found driver is held back until onArtificialWaitElapsed
     * releases it. Otherwise the screen finishes with RESULT_OK and the extras
     * "heartBeat", "rideSupplier" and "showBoardingPass". A ride supplier that came from the
     * intent takes priority over the one in the response.
     */
    private void finishWithDriverFound(final HeartBeatResponse heartBeatResponse, final boolean showBoardingPass) {
        if (isArtificialWait && !isTimerFinished) {
            driverFoundPending = true;
        } else {
            final Intent intent = new Intent();
            intent.putExtra("heartBeat", heartBeatResponse);
            // Filled only once; a second call reuses the cached supplier.
            if (rideSupplier == null) {
                rideSupplier = heartBeatResponse.getRideSupplier();
            }
            intent.putExtra("rideSupplier", rideSupplier);
            intent.putExtra("showBoardingPass", showBoardingPass);
            logger.debug("onDriverFound RESULT_OK mIsTimerFinished=" + isTimerFinished);
            setResult(RESULT_OK, intent);
            finishActivity();
        }
    }

    private void finishWithBookingSuccess() {
        // Result code 3 carries no data intent.
        setResult(3);
        finishActivity();
    }

    private void finishWithRequestCancelled() {
        // Result code 4 carries an empty data intent.
        setResult(4, new Intent());
        finishActivity();
    }

    /**
     * Drops the stored ride request. The result is RESULT_CANCELED with no data, which differs from the
     * no-driver result that carries gotFTTGError.
     */
    private void finishWithRideCanceled() {
        // The stored ride request is dropped before finishing, unlike the plain RESULT_CANCELED
        // paths in the cancel listeners.
        AccountStore.getInstance().getRideRequestRepository().drop();
        logger.debug("onRideCanceled RESULT_CANCELED");
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    private void finishWithNoAvailableDriver(String message) {
        AccountStore.getInstance().getRideRequestRepository().drop();
        // The data intent is a copy of the launching intent, so the caller gets its own extras
        // back plus the no-driver flag and message.
        final Intent intent = new Intent(getIntent());
        intent.putExtra("gotFTTGError", true);
        intent.putExtra("noAvailableDriverMessage", message);
        setResult(RESULT_CANCELED, intent);
        // The result is already set; with the artificial-wait timer only the closing is deferred
        // by 5000 ms through onNoDriverTimerElapsed.
        if (shouldWaitForTimer) {
            ActivityUtil.scheduleOnMainThread(
                    () -> onNoDriverTimerElapsed(),
                    5000);
        } else {
            logger.debug("CHECK_NO_AVAILABLE_DRIVER, close without timer");
            logger.debug("onNoAvailableDriver else part RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimer);
            finishActivity();
        }
    }

    /**
     * Used with codes 5 and 6 for booking failures; the error is put under the "exception" extra.
     */
    private void finishWithException(final int resultCode, final Exception exception) {
        final Intent intent = new Intent();
        intent.putExtra("exception", exception);
        setResult(resultCode, intent);
        finishActivity();
    }

    private void finishActivity() {
        // The ripple views are hidden and their Lottie animation cancelled before finish(), and
        // the alpha transition replaces the default exit animation.
        hideRippleAnimation();
        finish();
        overridePendingTransition(R.anim.start_activity_alpha_enter, R.anim.start_activity_alpha_exit);
    }

    /**
     * Closes with the result that finishWithNoAvailableDriver already set.
     */
    private void onNoDriverTimerElapsed() {
        logger.debug("CHECK_NO_AVAILABLE_DRIVER, close with timer");
        shouldWaitForTimer = false;
        logger.debug("onNoAvailableDriver onClick RESULT_CANCELED mShouldWaitForTimerToCloseScreen=" + shouldWaitForTimer);
        finishActivity();
    }

    private void onCancelPrescheduledClicked(View view) {
        // Uses the field value at click time, which heartbeats may have refreshed since the screen
        // opened.
        confirmCancelProposal(prescheduledRideId);
    }

    private void sendCancelPrescheduledRide(Long prescheduledRideId) {
        // Disabled to block repeated taps while the request is in flight; only
        // onCancelDialogDeclined enables it again.
        cancelPrescheduledButton.setEnabled(false);
        withAuthCredentials(authCredentials -> sendCancelSeriesRequest(prescheduledRideId, authCredentials));
    }

    private void sendCancelSeriesRequest(Long prescheduledRideId, WhoAmI authCredentials) {
        // Both the success and the error callback end the screen with result 4, so the rider
        // leaves this screen either way.
        final CancelPrescheduledRecurringSeriesRideRequest request = new CancelPrescheduledRecurringSeriesRideRequest(authCredentials, getClientDetails(),
                prescheduledRideId, false, getCityId(),
                cancelPrescheduledRecurringSeriesRideResponse -> handleCancelSeriesResponse(cancelPrescheduledRecurringSeriesRideResponse),
                apiError -> handleCancelSeriesError(apiError));

        request.send();
    }

    private void handleCancelSeriesResponse(CancelPrescheduledRecurringSeriesRideResponse response) {
        logger.debug("CancelPrescheduledRecurringSeriesRideRequest response: " + response);
        finishWithRequestCancelled();
    }

    private void handleCancelSeriesError(APIError apiError) {
        logger.debug("CancelPrescheduledRecurringSeriesRideRequest error: " + apiError);
        finishWithRequestCancelled();
    }

    /**
     * Ends with RESULT_CANCELED and no data; the stored ride request is not dropped on this path.
     */
    protected class CancelRideResponseListener implements ResponseListener<CancelRideResponse> {
        @Override
        public void onResponse(CancelRideResponse cancelRideResponse) {
            logger.debug("OnCancelRideResponse RESULT_CANCELED");
            setResult(RESULT_CANCELED);
            finishActivity();
        }
    }

    /**
     * Handles errors of the cancel ride request
     */
    protected class CancelRideErrorListener implements ErrorListener {
        @Override
        public void onErrorResponse(APIError apiError) {
            try {
                // Auth errors go to the auth handler and return without setting a result, so the
                // screen stays open.
                throw apiError;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(SearchingForDriverActivity.this, authError);
                return;
            } catch (APIError apiError2) {
                // Any other error shows a dialog, and dismissing it ends the screen with
                // RESULT_CANCELED.
                showErrorDialog(apiError2, (dialog, which) -> onCancelRideErrorDismissed(dialog, which));
            }
        }

        private void onCancelRideErrorDismissed(DialogInterface dialog, int which) {
            logger.debug("OnCancelRideError onClick() RESULT_CANCELED");
            setResult(RESULT_CANCELED);
            finishActivity();
        }
    }

    /**
     * Sends a cancel ride request for the active ride, if there is one
     */
    protected void sendCancelRideRequest() {
        // Without a stored active ride id nothing is sent and the screen stays open.
        if (activeRideStore.getRideId().isPresent()) {
            withAuthCredentials(authCredentials -> sendCancelRide(authCredentials));
        }
    }

    private void sendCancelRide(WhoAmI authCredentials) {
        // The ride id comes from the active ride store, which heartbeats and the accepted-proposal
        // event fill in.
        final CancelRideRequest request = new CancelRideRequest(authCredentials, getClientDetails(),
                activeRideStore.getRideId().orElse(null),
                getCityId(), rideSupplier,
                new CancelRideResponseListener(), new CancelRideErrorListener());
        request.send();
    }

    /**
     * The request is sent first, or login is opened if there are no credentials. The screen then
     * always finishes at once with RESULT_CANCELED and the launching intent, without waiting for the
     * reply.
     */
    private void sendCancelRideProposalRequest() {
        withAuthCredentials(authCredentials -> sendCancelRideProposal(authCredentials));

        logger.debug("sendCancelRideProposalRequest RESULT_CANCELED");
        setResult(RESULT_CANCELED, getIntent());
        finishActivity();
    }

    /**
     * Runs while the screen is already finishing, so its reply handlers act on a closing activity.
     */
    private void sendCancelRideProposal(WhoAmI authCredentials) {
        if (proposalId == null) {
            // Falls back to the id the proposal repository holds when the intent supplied none.
            proposalId = createRideProposalRepository().getRideProposalId();
        }
        final CancelRideProposalRequest request = new CancelRideProposalRequest(
                authCredentials, proposalId, getClientDetails(),
                getCityId(),
                cancelRideProposalResponse -> onCancelProposalResponse(cancelRideProposalResponse),
                apiError -> onCancelProposalError(apiError));
        request.send();
    }

    private void onCancelProposalError(APIError apiError) {
        try {
            // Same rethrow dispatch as the other error listeners: auth errors go to the handler
            // and return; others show a dialog that ends the screen.
            throw apiError;
        } catch (AuthError authError) {
            AuthErrorHandler.handle(this, authError);
            return;
        } catch (APIError apiError2) {
            showErrorDialog(apiError2, (dialog, which) -> onCancelProposalErrorDismissed(dialog, which));
        }
    }

    private void onCancelProposalErrorDismissed(DialogInterface dialog, int which) {
        logger.debug("sendCancelRideProposalRequest APIError RESULT_CANCELED");
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    private void onCancelProposalResponse(CancelRideProposalResponse response) {
        // A successful proposal cancel also drops the stored ride request through
        // finishWithRideCanceled.
        finishWithRideCanceled();
    }

    /**
     * The callback runs synchronously when credentials are present. Otherwise it never runs:
     * polling stops and the login screen opens.
     */
    private void withAuthCredentials(ActionCallback<WhoAmI> callback) {
        final Optional<WhoAmI> authCredentials = credentialsRepository.getCredentials();
        if (authCredentials.isPresent()) {
            callback.call(authCredentials.get());
        } else {
            logger.debug("auth credentials not found");
            stopHeartBeat();
            LoginHelper.openLoginWithPassword(this, null, via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Unavailable);
        }
    }

    /**
     * The running flag is cleared first so startHeartBeat can start a new loop;
     * removeCallbacksAndMessages(null) drops the pending tick. This does not cancel a request
     * already sent; stopHeartBeatIfRunning also does that.
     */
    private void stopHeartBeat() {
        logger.debug("stopHeartBeat");
        heartBeatRunning = false;
        if (heartBeatHandler != null) {
            heartBeatHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button of the default layout routes here; other views have their own
        // listeners.
        switch (v.getId()) {
            case R.id.closeBtn:
                showCancelRequestDialogIfPossible();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy means no bus event reaches the activity while it is
        // torn down.
        ViaRiderApplication.getInstance().getEventBus().unregister(this);
        super.onDestroy();

        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        // Only the Lottie layout binds this container, so the slide-out plays only for that
        // prebooking layout.
        if (searchingLottieContainer != null) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.bt_slide_out_down);
            searchingLottieContainer.startAnimation(animation);
        }
    }

    // Repeat a slide animation for this view
    public void slideSearchingProgress(final boolean leftToRight) {
        // With screenWidth 1080, leftToRight slides from -1080 to 0 and the opposite slides from 0
        // to 1080; each leg lasts 200 ms.
        float start = leftToRight ? -screenWidth : 0;
        float end = leftToRight ? 0 : screenWidth;


        mAnimation = ObjectAnimator.ofFloat(searchingProgress, "translationX", start, end);
        mAnimation.setDuration(200);
        mAnimation.setInterpolator(new LinearInterpolator());
        mAnimation.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                searchingProgress.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After each leg it waits 500 ms and then reverses direction, so the loop runs
                // until canAnimateSlide turns false.
                ActivityUtil.scheduleOnMainThread(() -> repeatSlide(leftToRight), 500);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        mAnimation.start();
    }

    private void repeatSlide(boolean leftToRight) {
        if (canAnimateSlide) {
            slideSearchingProgress(!leftToRight);
        }
    }

    /**
     * The theme depends on an intent extra, so it is chosen before super.onCreate and
     * setContentView apply it.
     */
    protected void onCreate(Bundle savedInstanceState) {

        final boolean isDepartFromHomeEnabled = FeatureFlagManager.getInstance(getApplicationContext()).isDepartFromHomeEnabled();
        isPrebooking = getIntent().getBooleanExtra("isPrebookingWaitingForDriver", false);

        setTheme(isPrebooking
                 ? R.style.Theme_FullTransparent
                 : R.style.Theme_Transparent);
        super.onCreate(savedInstanceState);


        // Orientation is locked to portrait only below Android O.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        boolean viaVanWaitingForDriver = this.getIntent().getBooleanExtra("isViaVanWaitingForDriver", false);

        // Artificial-wait state is reset for this instance before any timer or heartbeat can touch
        // it.
        isTimerFinished = false;
        driverFoundPending = false;
        heartBeatResponse = null;

        // The van extra wins over prebooking; prebooking then picks the new or the old layout by
        // the feature flag, and anything else uses the default layout.
        int layoutId = viaVanWaitingForDriver
                       ? R.layout.searching_for_driver_viavan
                       : (isPrebooking)
                         ? (isDepartFromHomeEnabled)
                           ? R.layout.searching_for_driver_prebooking_new
                           : R.layout.searching_for_driver_prebooking
                         : R.layout.searching_for_driver;

        setContentView(layoutId);

        // Registered before the created event is posted at the end of onCreate and before any
        // heartbeat can finish the screen.
        ViaRiderApplication.getInstance().getEventBus().register(this);

        // A missing proposal id is null, so a cancel takes the stored one; a missing prescheduled
        // ride id is -1.
        proposalId = getIntent().hasExtra("proposalId") ? getIntent().getLongExtra("proposalId", -1) : null;
        prescheduledRideId = getIntent().getLongExtra("prescheduledRideId", -1);
        rideSupplier = (RideSupplier) this.getIntent().getSerializableExtra("rideSupplier");
        // Cancelling is allowed by default; a caller passes false to dim the cancel control until
        // the proposal is accepted.
        canCancelRide = getIntent().getBooleanExtra("canCancelRide", true);
        canStartSendingHeartbeat = getIntent().getBooleanExtra("start_sending_heartbeat", true);
        logger.debug("HB_ISSUE, onCreate, canStartSendingHeartbeat = " + canStartSendingHeartbeat);

        // Width comes from the default display size and height from the display metrics; both feed
        // measureViewHeight and the slide distance.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = getResources().getDisplayMetrics().heightPixels;

        if (viaVanWaitingForDriver) {
            showContactingDrivers();

            Bundle stringData = this.getIntent().getExtras();
            isArtificialWait = this.getIntent().getBooleanExtra("isArtificialWait", false);
            // On the van layout the artificial wait also delays closing after a no-driver result.
            shouldWaitForTimer = isArtificialWait;
            cancelRideText = findViewById(R.id.tvCancelRide);
            // Dimmed while cancelling is not yet allowed; the accepted-proposal event fades it to
            // the enabled alpha.
            cancelRideText.setAlpha(canCancelRide ? RiderConsts.ALPHA_ENABLED : RiderConsts.ALPHA_DISABLED);
            cancelRideText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    onCancelRideClicked(v);
                }
            });
            searchingProgress = findViewById(R.id.searchingForDriverProgress);

            ((TextView) findViewById(R.id.tvPickupLocation)).setText(stringData.getString("pickupLocation"));
            ((TextView) findViewById(R.id.tvEtaDescription)).setText(stringData.getString("etaDescription"));
            ((TextView) findViewById(R.id.tvRideCost)).setText(stringData.getString("rideCost"));
            ((TextView) findViewById(R.id.tvBookingPickupHeader)).setText(stringData.getString("bookingPickupHeader"));
            ((TextView) findViewById(R.id.tvBookingEtaHeader)).setText(stringData.getString("bookingEtaHeader"));
            ((TextView) findViewById(R.id.tvBookingCostHeader)).setText(stringData.getString("bookingCostHeader"));

            Bitmap staticViewMapBitmap = ViaBaseActivity.getStaticViewMapBitmap();
            if (staticViewMapBitmap != null) {
                ((ImageView) findViewById(R.id.ivBlurredScreen)).setImageBitmap(staticViewMapBitmap);
            }
            // canAnimateSlide is still true here, since only onStop clears it.
            if (canAnimateSlide) slideSearchingProgress(true);
            // Scheduled even when isArtificialWait is false; then it only sets isTimerFinished,
            // since driverFoundPending is set only during an artificial wait.
            ActivityUtil.scheduleOnMainThread(() -> onArtificialWaitElapsed(), 5000);
        } else if (isPrebooking) {
            // The flag is read again here; the new layout gets the connecting-driver binding, the
            // old one the Lottie searching animation.
            if (FeatureFlagManager.getInstance(this).isDepartFromHomeEnabled()) {
                bindConnectingDriverScreen();
            } else {
                setupSearchingAnimation();
            }
        } else {
            showContactingDrivers();
            // The default layout never delays closing after a no-driver result.
            shouldWaitForTimer = false;
            closeButton = findViewById(R.id.closeBtn);
            searchingAnimation = findViewById(R.id.animSearchingForDriver);
            cancelContactingLayout = findViewById(R.id.llCancelContactingDrivers);
            cancelContactingLayout.setAlpha(canCancelRide ? RiderConsts.ALPHA_ENABLED : RiderConsts.ALPHA_DISABLED);

            // Shared-taxi requests colour the contacting text differently.
            if (rideSupplier != null && rideSupplier.equals(RideSupplier.SHARED_TAXI)) {
                contactingDriversText.setTextColor(ContextCompat.getColor(this, R.color.shared_taxi_yellow));
            }

            AnimationStarter.startFrameAnimation(searchingAnimation, R.drawable.searching_animation, 100);
            closeButton.setOnClickListener(this);
        }

        // Posted last so subscribers see a screen whose layout and listeners are already bound.
        ViaRiderApplication.getInstance().getEventBus().post(new SearchingForDriverScreenCreatedEvent());
    }

    /**
     * Binds the Lottie view before the colour filters are applied, since applyLottieColorFilter
     * always targets it. Layers matched by the "low" key path get a colour that ColorBlender
     * derives from the primary colour, and "primary" layers get the primary colour itself.
     */
    private void setupSearchingAnimation() {
        searchingLottieContainer = findViewById(R.id.animSearchingForDriverLottieContainer);
        searchingLottieView = findViewById(R.id.animSearchingForDriverLottie);

        cancelPrescheduledButton = findViewById(R.id.ivCancelPrescheduledRide);
        cancelPrescheduledButton.setOnClickListener(this::onCancelPrescheduledClicked);

        int filterLow = ColorBlender.blend(0.1F, 1.0F, ContextCompat.getColor(this.getBaseContext(), R.color.colorPrimary));
        int filterPrimary = ContextCompat.getColor(this.getBaseContext(), R.color.colorPrimary);
        applyLottieColorFilter(Arrays.asList(new KeyPath("*", "low", "**")), filterLow);
        applyLottieColorFilter(Arrays.asList(new KeyPath("*", "primary", "**")), filterPrimary);
        searchingLottieView.playAnimation();
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.bt_slide_in_up);
        animation.setAnimationListener(new AnimationEndListener() {
            public void onAnimationEnd(Animation animation) {
                // Once the slide-in ends, the container's measured height plus the proposal
                // padding is sent as the layout height, so listeners can pad the map by it.
                final int viewHeight = measureViewHeight(searchingLottieContainer) + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
                final LayoutChangedEvent layoutChangedEvent = new LayoutChangedEvent(true, viewHeight);

                if (FeatureFlagManager.getInstance(SearchingForDriverActivity.this).isDepartFromHomeEnabled()) {
                    StateMachine.getInstance().dispatch(SearchingForDriverScreenOpenFinishedEvent.class, layoutChangedEvent);
                }
                // The event is always posted on the bus; the state machine gets it only when the
                // feature flag is on.
                ViaRiderApplication.getInstance().getEventBus().post(layoutChangedEvent);
            }
        });
        searchingLottieContainer.startAnimation(animation);
    }

    private void dispatchMapPaddingEvent() {
        logger.debug("sendUpdateMapPaddingEvent");
        // Unlike the Lottie layout, this height reaches only the state machine, and only when the
        // feature flag is on; nothing is posted on the event bus here.
        final int viewHeight = measureViewHeight(connectingDriverContainer) + getResources().getDimensionPixelOffset(R.dimen.proposal_view_paddings);
        final LayoutChangedEvent layoutChangedEvent = new LayoutChangedEvent(true, viewHeight);
        if (FeatureFlagManager.getInstance(SearchingForDriverActivity.this)
                .isDepartFromHomeEnabled()) {
            StateMachine.getInstance().dispatch(SearchingForDriverScreenOpenEvent.class, layoutChangedEvent);
        }
    }

    private void bindConnectingDriverScreen() {
        connectingDriverContainer = findViewById(R.id.llConnectingYourDriverContainer);
        cancelPrescheduledButton = findViewById(R.id.ivCancelPrescheduledRide);
        cancelPrescheduledButton.setOnClickListener(view -> onConnectingCancelClicked(view));

        final AccountStore acc = AccountStore.getInstance();

        TextView connectingYourDriverTitle = findViewById(R.id.tvConnectingYourDriverTitle);
        // ASAP rides show the connecting-driver title; other rides show the booking title.
        connectingYourDriverTitle.setText(
                getString((acc.getRideRequestRepository().isASAPRide())
                          ? R.string.connecting_your_driver
                          : R.string.booking_your_trip));

        final RideInfoRepository rideInfoRepository = acc.getRideInfoRepository();
        final RideInfo rideInfo = rideInfoRepository.getRideInfo();

        View connectingYourDriverPickupAddressContainer = findViewById(R.id.llPickupAddress);
        View connectingYourDriverDropoffAddressContainer = findViewById(R.id.llDropoffAddress);
        if (rideInfo != null) {
            // Each address takes the first value that resolves: the stop's location description,
            // then the short description, then the geocoded address, and finally the address kept
            // in the repository.
            String pickupAddressText = ObjectUtils.resolveOrElse(() -> rideInfo.getPickup().getLocation().getDescription(),
                    ObjectUtils.resolveOrElse(() -> rideInfo.getOrigin().getShortDescription(),
                            ObjectUtils.resolveOrElse(() -> rideInfo.getOrigin().getGeocodedAddress(),
                                    rideInfoRepository.getOriginAddress())));
            String dropoffAddressText = ObjectUtils.resolveOrElse(() -> rideInfo.getDropoff().getLocation().getDescription(),
                    ObjectUtils.resolveOrElse(() -> rideInfo.getDestination().getShortDescription(),
                            ObjectUtils.resolveOrElse(() -> rideInfo.getDestination().getGeocodedAddress(),
                                    rideInfoRepository.getDestinationAddress())));

            // With no pickup text both rows are hidden, so a dropoff is never shown without a
            // pickup.
            if (TextUtils.isEmpty(pickupAddressText)) {
                connectingYourDriverPickupAddressContainer.setVisibility(View.GONE);
                connectingYourDriverDropoffAddressContainer.setVisibility(View.GONE);
            } else {
                connectingYourDriverPickupAddressContainer.setVisibility(View.VISIBLE);

                TextView pickupAddressTextView = findViewById(R.id.tvPickupAddress);
                pickupAddressTextView.setText(pickupAddressText);

                if (TextUtils.isEmpty(dropoffAddressText)) {
                    connectingYourDriverDropoffAddressContainer.setVisibility(View.GONE);
                } else {
                    connectingYourDriverDropoffAddressContainer.setVisibility(View.VISIBLE);

                    TextView dropoffAddressTextView = findViewById(R.id.tvDropoffAddress);
                    dropoffAddressTextView.setText(dropoffAddressText);
                }
            }
        } else {
            connectingYourDriverPickupAddressContainer.setVisibility(View.GONE);
            connectingYourDriverDropoffAddressContainer.setVisibility(View.GONE);
        }


        final int numPassengers = acc.getPassengersRepository()
                .getNumPassengers();
        final int numItems = acc.getPassengersRepository()
                .getNumItems();
        final int numGuestPassengers = acc.getPassengersRepository()
                .getGuestPassengers()
                .getPassengerCount();

        View passengersAndItemsContainer = findViewById(R.id.llPassengersAndItems);
        TextView passengersAndItemsText = findViewById(R.id.tvPassengersAndItems);

        // Registered passengers take priority over guests, and items are appended only alongside
        // registered passengers. For 2 passengers and 1 item the text is the plural passengers
        // label, a comma with no space, then the single item label.
        if (numPassengers > 0) {
            passengersAndItemsContainer.setVisibility(View.VISIBLE);
            String passengersLabel = getPassengersLabel(numPassengers);
            if (numItems > 0) {
                passengersAndItemsText.setText(String.format("%s,%s", passengersLabel, getItemsLabel(numItems)));
            } else {
                passengersAndItemsText.setText(passengersLabel);
            }
        } else {
            // Guests are counted only when there are no registered passengers; with neither, the
            // row is hidden.
            if (numGuestPassengers > 0) {
                passengersAndItemsContainer.setVisibility(View.VISIBLE);
                passengersAndItemsText.setText(getPassengersLabel(numGuestPassengers));
            } else {
                passengersAndItemsContainer.setVisibility(View.GONE);
            }
        }

        ProposalProfilePaymentView profilePaymentView = findViewById(R.id.connectingYourDriverProfilePaymentView);
        ProfileUtils.updateProfilePaymentView(getApplicationContext(), profilePaymentView);

        // The padding is dispatched once before isMapPaddingUpdateEnabled is set, so the container
        // is always bound before heartbeat ticks re-measure it.
        dispatchMapPaddingEvent();
        isMapPaddingUpdateEnabled = true;
    }

    private void onConnectingCancelClicked(View view) {
        confirmCancelProposal(prescheduledRideId);
    }

    private String getPassengersLabel(int numPassengers) {
        return getQuantityLabel(numPassengers, R.string.single_passenger,
                R.string.multiple_passengers);
    }

    private String getItemsLabel(int numItems) {
        return getQuantityLabel(numItems, R.string.single_item,
                R.string.multiple_items);
    }

    /**
     * Only a count of exactly 1 uses the singular string; the count is passed as a format argument
     * either way. For example, 3 gives the plural string formatted with 3.
     */
    private String getQuantityLabel(int count, int singularString, int pluralString) {
        return (count == 1)
               ? getString(singularString, count)
               : getString(pluralString, count);
    }

    public float pixelsToDp(Context context, float pixels) {
        // Divides by the display density; for example, 1080 px at density 3.0 gives 360.
        return pixels / context.getResources().getDisplayMetrics().density;
    }

    private void hideRippleAnimation() {
        // The ripple views are bound only by the ripple event, so before that event this does
        // nothing; pickupMarkerTopView is bound in the same place as the two views checked here.
        if (pickupMarkerAnimationLayout != null && connectingDriverLottie != null) {
            logger.debug("clearMarkerRippleAnimation");
            pickupMarkerAnimationLayout.setVisibility(View.GONE);
            pickupMarkerTopView.setVisibility(View.GONE);
            connectingDriverLottie.setVisibility(View.GONE);
            connectingDriverLottie.cancelAnimation();
        }
    }

    /**
     * Assigned on each ripple event and read by the margin, alpha and hide helpers.
     */
    private RelativeLayout pickupMarkerAnimationLayout;
    private LottieAnimationView connectingDriverLottie;
    private View pickupMarkerTopView;

    private void updateLeftMargin(RelativeLayout.LayoutParams lp, ValueAnimator animation) {
        // Writes the animated value into the shared layout params and requests a layout, so the
        // marker moves frame by frame.
        lp.leftMargin = (int) animation.getAnimatedValue();
        pickupMarkerAnimationLayout.requestLayout();
    }

    private void updateTopMargin(RelativeLayout.LayoutParams lp, ValueAnimator animation) {
        lp.topMargin = (int) animation.getAnimatedValue();
        pickupMarkerAnimationLayout.requestLayout();
    }

    private void updateRippleAlpha(ValueAnimator animation) {
        // Made visible on the first frame and faded by the animated value from 0 to 1.
        pickupMarkerAnimationLayout.setVisibility(View.VISIBLE);
        pickupMarkerAnimationLayout.setAlpha((float) animation.getAnimatedValue());
    }

    /**
     * Same tint as applyLottieColorFilter but applied to the given view; every matching layer gets
     * a SRC_ATOP colour filter of the given colour.
     */
    private void applyLottieColorFilterTo(List<KeyPath> list, int color, LottieAnimationView view) {
        for (KeyPath keyPath : list) {
            view.addValueCallback(keyPath, LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(
                            color, PorterDuff.Mode.SRC_ATOP)));
        }
    }

    private void applyLottieColorFilter(List<KeyPath> list, int color) {
        for (KeyPath keyPath : list) {
            this.searchingLottieView.addValueCallback(keyPath, LottieProperty.COLOR_FILTER,
                    new LottieValueCallback<ColorFilter>(new PorterDuffColorFilter(
                            color, PorterDuff.Mode.SRC_ATOP)));
        }
    }

    private void startContactingAnimation() {
        // Runs for 600000 ms and ticks every 700 ms. The counter i cycles 1, 2, 3, 0; each tick
        // rebuilds the text from a plain string, dropping the previous tick's spans, and then adds
        // span pairs over the last three characters.
        countDownTimer = new CountDownTimer(600000, 700L) {
            int i = 0;
            public void onTick(long millisUntilFinished) {
                if (i < 3) {
                    i++;
                } else {
                    i = 0;
                }
                Spannable spannable = new SpannableString(contactingDriversText.getText().toString());
                int textLen = contactingDriversText.getText().length();
                for (int j = 0; j < i; j++) {
                    // For each j below i, characters from textLen - 3 up to textLen - 3 + j get
                    // white and the rest up to textLen get transparent. With i = 0 no span is
                    // added, so the plain text is shown.
                    spannable.setSpan(new ForegroundColorSpan(Color.WHITE), textLen - 3, textLen - 3 + j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), textLen - 3 + j, textLen, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contactingDriversText.setText(spannable);
            }
            public void onFinish() { }
        }.start();
    }

    private void onCancelRideClicked(View view) {
        // The van layout's cancel text uses the same dialog as the close button and the back key.
        this.showCancelRequestDialogIfPossible();
    }

    public void showCancelRequestDialogIfPossible() {
        logger.debug("showCancelRequestDialogIfPossible()");
        // When cancelling is allowed, "yes" cancels and "no" does nothing. Otherwise the
        // prescheduled cancel confirmation is offered only while that button is visible, and in
        // every other case nothing happens.
        if (canCancelRide) {
            DialogUtils.showConfirmationDialogWithTitle(
                    this,
                    getResources().getString(R.string.cancel_ride_request_dialog_title),
                    getString(R.string.ride_request_cancelled),
                    getString(R.string.yes), (dialog, id) -> onCancelRideDialogConfirmed(dialog, id),
                    getString(R.string.no), (dialog, id) -> {
                    }, false);
        } else if (cancelPrescheduledButton != null && cancelPrescheduledButton.getVisibility() == View.VISIBLE) {
            confirmCancelProposal(prescheduledRideId);
        }
    }

    private void onCancelRideDialogConfirmed(DialogInterface dialog, int id) {
        // During the artificial wait the ride itself is cancelled, which needs an active ride id;
        // otherwise the proposal is cancelled and the screen closes at once.
        if (isArtificialWait) {
            sendCancelRideRequest();
        } else {
            sendCancelRideProposalRequest();
        }
    }

    private void confirmCancelProposal(Long prescheduledRideId) {
        // The animation and polling are paused while the dialog is open; both answers resume the
        // animation.
        pauseLottieAnimation();
        stopHeartBeatIfRunning();

        DialogUtils.showConfirmDialog(
                this,
                getString(R.string.proposal_cancelled),
                getString(R.string.yes), (dialog, id) -> onConfirmCancelPrescheduled(prescheduledRideId, dialog, id),
                getString(R.string.no), (dialog, id) -> onCancelDialogDeclined(dialog, id),
                false);
    }

    private void pauseLottieAnimation() {
        if (searchingLottieView != null) {
            searchingLottieView.pauseAnimation();
        }
    }

    private void resumeLottieAnimation() {
        if (searchingLottieView != null) {
            searchingLottieView.resumeAnimation();
        }
    }

    private void onConfirmCancelPrescheduled(Long prescheduledRideId, DialogInterface dialog, int id) {
        resumeLottieAnimation();
        // Sending the cancel disables the button; the screen then ends with result 4 when the
        // request answers.
        sendCancelPrescheduledRide(prescheduledRideId);
    }

    private void onCancelDialogDeclined(DialogInterface dialog, int id) {
        logger.debug("confirm cancel proposal: declined.");
        resumeLottieAnimation();
        // Declining restarts polling and enables the cancel button again.
        startHeartBeat();

        cancelPrescheduledButton.setEnabled(true);
    }

    private void startHeartBeat() {
        logger.debug("startHeartBeat() mHeartbeatsRunning=" + heartBeatRunning);
        if (!heartBeatRunning) {
            // The first tick runs synchronously and the flag is set afterwards; later ticks
            // reschedule themselves every 3000 ms.
            heartBeatRunnable.run();
            heartBeatRunning = true;
        }
    }

    protected void onStart() {
        super.onStart();
        logger.debug("HB_ISSUE, onStart");
        this.isActive = true;
        // Polling starts on every return to the foreground unless the caller asked to wait for the
        // accepted-proposal or booking event.
        if (canStartSendingHeartbeat) {
            logger.debug("HB_ISSUE, onStart, startHeartBeat");
            startHeartBeat();
        }
    }

    protected void onStop() {
        super.onStop();
        this.isActive = false;
        // Polling and the slide loop stop in the background; onStart restarts polling but not the
        // slide.
        this.stopHeartBeatIfRunning();
        this.canAnimateSlide = false;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProposalAcceptedErrorEvent(ProposalAcceptedErrorEvent event) {
        // Ends with RESULT_CANCELED and no data; the stored ride request is left in place.
        setResult(RESULT_CANCELED);
        finishActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void acceptedProposalResponseReceived(AcceptedProposalResponseEvent event) {
        logger.debug("HB_ISSUE, onProposalAcceptedResponseEvent");
        // Set even when the screen is in the background, so the next onStart starts polling.
        canStartSendingHeartbeat = true;
        if (isActive) {
            logger.debug("HB_ISSUE, onProposalAcceptedResponseEvent, startHeartBeat");
            startHeartBeat();
        }

        logger.debug("AcceptedProposalResponseReceivedEvent: rideId = " + event.getRideId());

        // Stores the ride id so that a later cancel ride request has one to send.
        if (event.getRideId() != null) {
            activeRideStore.save(event.getRideId());
        }

        if (cancelRideText != null) {
            // Both cancel controls fade to the enabled alpha over 300 ms; whichever was not bound
            // on this layout is null and skipped.
            cancelRideText.animate()
                    .alpha(RiderConsts.ALPHA_ENABLED)
                    .setDuration(300);
        }

        if (cancelContactingLayout != null) {
            cancelContactingLayout.animate()
                    .alpha(RiderConsts.ALPHA_ENABLED)
                    .setDuration(300);
        }

        canCancelRide = true;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBookPrescheduledResponseReceivedEvent(BookPrescheduledResponseEvent event) {
        logger.debug("HB_ISSUE, bookPrescheduledResponseReceivedEvent");
        // On success a running loop is stopped and restarted, so a new heartbeat goes out at once;
        // when inactive, only the flag is set for onStart.
        if (event.isSuccessful()) {
            canStartSendingHeartbeat = true;
            if (isActive) {
                logger.debug("HB_ISSUE, bookPrescheduledResponseReceivedEvent, startHeartBeat");
                this.stopHeartBeatIfRunning();
                startHeartBeat();
            }
        } else {
            final APIError error = event.getError();
            if (error != null) {
                // The three prescheduled error types end with code 5, any other error with 6, and
                // a failure without an error object with code 3.
                if ((error instanceof PrescheduledRideError) ||
                        (error instanceof PrescheduledRideOverbookingError) ||
                        (error instanceof PrescheduledRideTimeslotError)) {
                    finishWithException(5, error);
                } else {
                    finishWithException(6, error);
                }
            } else {
                finishWithBookingSuccess();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void closeSearchingForDriverScreenEvent(CloseSearchingForDriverEvent event) {
        // Closes with whatever result was last set, or none.
        finishActivity();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNoAvailableDriverEvent(NoAvailableDriverEvent event) {
        logger.debug("CHECK_NO_AVAILABLE_DRIVER, onNoAvailableDriverEvent");
        final String noAvailableDriverMessage = event.getMessage();
        // Shares the heartbeat's no-driver path, including the optional 5000 ms delay on the van
        // layout.
        finishWithNoAvailableDriver(noAvailableDriverMessage);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showRippleAnimationOnScreenEvent(ShowRippleAnimationEvent event) {
        // Views are looked up on every event; hideRippleAnimation depends on them being bound
        // here.
        pickupMarkerAnimationLayout = findViewById(R.id.rl_pickup_marker_animation);
        connectingDriverLottie = findViewById(R.id.connecting_your_driver_lottie_animation);
        pickupMarkerTopView = findViewById(R.id.pickup_marker_top_view);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) pickupMarkerAnimationLayout.getLayoutParams();
        int leftMarginStart = lp.leftMargin;
        int topMarginStart = lp.topMargin;
        int pickupMarkerMidHeight = measureViewHeight(pickupMarkerTopView) / 2;
        Point pickupPoint = event.getPoint();
        logger.debug("showRippleAnimationOnScreenEvent " + pickupPoint);
        // The target margins come from the pickup point converted by pixelsToDp, with the top
        // lifted by half the top view's height. For example, a point of (540, 960) at density 3.0
        // with a 40 px top view gives left 180 and top 320 - 20 = 300.
        int leftMarginEnd = (int) pixelsToDp(getApplicationContext(), pickupPoint.x);
        int topMarginEnd = (int) pixelsToDp(getApplicationContext(), pickupPoint.y) - pickupMarkerMidHeight;

        // The margins are animated over 500 ms only when either one actually changes.
        final boolean positionChanged = (leftMarginStart != leftMarginEnd || topMarginStart != topMarginEnd);
        if (positionChanged) {
            logger.debug(String.format("showRippleAnimationOnScreenEvent leftMarginStart %s, leftMarginEnd %s, topMarginStart %s, topMarginEnd %s, pickupMarkerMidHeight %s",
                    leftMarginStart, leftMarginEnd, topMarginStart, topMarginEnd, pickupMarkerMidHeight));

            AnimatorSet animatorSet = new AnimatorSet();
            ValueAnimator leftMarginAnimator = ValueAnimator.ofInt(leftMarginStart, leftMarginEnd);
            leftMarginAnimator.addUpdateListener(animation -> updateLeftMargin(lp, animation));
            ValueAnimator topMarginAnimator = ValueAnimator.ofInt(topMarginStart, topMarginEnd);
            topMarginAnimator.addUpdateListener(animation -> updateTopMargin(lp, animation));
            animatorSet.playTogether(leftMarginAnimator, topMarginAnimator);
            animatorSet.setDuration(500);
            animatorSet.start();
        }

        connectingDriverLottie.setVisibility(View.VISIBLE);

        // The fade-in, the layout listener, the tint and playback are set up only when the Lottie
        // view is not already playing, so repeated events just move the marker.
        if (!connectingDriverLottie.isAnimating()) {
            ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
            animator.addUpdateListener(animation -> updateRippleAlpha(animation));
            animator.setDuration(500);
            animator.start();

            pickupMarkerTopView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself on the first layout pass, so the margin is
                    // applied once per start, using the half-height measured above.
                    pickupMarkerTopView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)connectingDriverLottie.getLayoutParams();
                    rlp.setMargins(0, pickupMarkerMidHeight, 0, 0);
                    connectingDriverLottie.setLayoutParams(rlp);
                    pickupMarkerTopView.setVisibility(View.VISIBLE);
                }
            });

            int filterPrimary = ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary);
            // Layers matched by the "ver 3" key path are tinted with the primary colour.
            applyLottieColorFilterTo(Collections.singletonList(new KeyPath("**", "ver 3", "**")), filterPrimary, connectingDriverLottie);

            connectingDriverLottie.playAnimation();
        }
    }

    /**
     * super.onBackPressed is never called, so back only offers the cancel dialog while the screen
     * is active and does nothing otherwise.
     */
    public void onBackPressed() {
        logger.info("onBackPressed mActive: " + isActive);
        if (isActive) {
            showCancelRequestDialogIfPossible();
        }
    }
}
