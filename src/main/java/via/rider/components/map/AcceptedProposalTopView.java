package via.rider.components.map;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import smart.detroit.R;
import via.rider.components.CallDriverView;
import via.rider.frontend.entity.ride.RideSupplier;

/**
 * The accepted ride's card over the map: its title, the pickup address, the ride's status (with
 * the vehicle's icon) and the time left to the pickup, counted down each minute while resumed.
 * When the driver waits at the pickup and the rider isn't there (no-show), it turns to the
 * no-show colours and message, with a button to call the driver.
 */
public class AcceptedProposalTopView extends LinearLayout {

    public enum ViewState {
        DEFAULT
    }

    private static final long MINUTE_MILLIS = 60000;

    private final TextView title;
    private final TextView pickupAddress;
    private final TextView status;
    private final TextView time;
    private final ImageView vehicleIcon;
    private final CallDriverView callDriver;
    private final View divider;
    private final Runnable tick = this::onMinute;
    private ViewState viewState = ViewState.DEFAULT;
    private CharSequence statusText;
    private boolean canUpdatePassengersIcon = true;
    private boolean noShow;
    private long pickupAtMillis;

    public AcceptedProposalTopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        View.inflate(context, R.layout.accepted_proposal_top_view, this);
        title = findViewById(R.id.tvTopTitle);
        pickupAddress = findViewById(R.id.tvTopPickupAddress);
        status = findViewById(R.id.tvTopStatus);
        time = findViewById(R.id.tvTopTime);
        vehicleIcon = findViewById(R.id.ivTopVehicle);
        callDriver = findViewById(R.id.topCallDriver);
        divider = findViewById(R.id.vTopDivider);
        resetNoShowState();
    }

    private int color(int colorResId) {
        return ContextCompat.getColor(getContext(), colorResId);
    }

    public void setTitle(String text) {
        title.setText(text);
    }

    public void setPickupAddress(String address) {
        pickupAddress.setText(address);
    }

    /**
     * The status (a string), with the label of the button the rider taps once on board when there
     * is one (0: none); the icon shows the supplier's vehicle unless its updates are off.
     */
    public void updateStatus(int statusResId, int onBoardButtonStringResId, RideSupplier rideSupplier, Boolean canUpdatePassengersIcon) {
        statusText = onBoardButtonStringResId == 0 ? getContext().getString(statusResId)
                : getContext().getString(R.string.accepted_status_with_board, getContext().getString(statusResId),
                getContext().getString(onBoardButtonStringResId));
        if (!noShow) {
            status.setText(statusText);
        }
        if (canUpdatePassengersIcon != null) {
            this.canUpdatePassengersIcon = canUpdatePassengersIcon;
        }
        if (this.canUpdatePassengersIcon) {
            vehicleIcon.setImageResource(rideSupplier == RideSupplier.SHARED_TAXI ? R.drawable.default_taxi_icon : R.drawable.default_van_icon);
        }
    }

    public void setCanUpdatePassengersIcon(boolean canUpdate) {
        canUpdatePassengersIcon = canUpdate;
    }

    /** The pickup is this long (ms) from now. */
    public void updateTime(int millis) {
        pickupAtMillis = System.currentTimeMillis() + millis;
        refresh();
    }

    /** The time left, from now. */
    public void refresh() {
        long left = Math.max(0, pickupAtMillis - System.currentTimeMillis());
        time.setText(pickupAtMillis == 0 ? null : getContext().getString(R.string.accepted_pickup_in, (int) ((left + MINUTE_MILLIS - 1) / MINUTE_MILLIS)));
    }

    private void onMinute() {
        refresh();
        postDelayed(tick, MINUTE_MILLIS);
    }

    public void resume() {
        removeCallbacks(tick);
        onMinute();
    }

    public void pause() {
        removeCallbacks(tick);
    }

    /** Back to an empty card in its default state. */
    public void reset() {
        pause();
        title.setText(null);
        pickupAddress.setText(null);
        statusText = null;
        pickupAtMillis = 0;
        viewState = ViewState.DEFAULT;
        resetNoShowState();
    }

    public void setViewState(ViewState state) {
        viewState = state;
    }

    public boolean isViewState(ViewState state) {
        return viewState == state;
    }

    public boolean isNoShowEnabled() {
        return true;
    }

    /** The no-show state at once: its colours and message, and the call button when the driver may be called. */
    public void setNoShowState(boolean isCallDriverVisible) {
        noShow = true;
        setBackgroundColor(color(R.color.no_show));
        status.setTextColor(color(R.color.white));
        status.setText(R.string.accepted_no_show);
        status.setAlpha(1f);
        divider.setBackgroundColor(color(R.color.white));
        updateNoShowState(isCallDriverVisible);
    }

    public void resetNoShowState() {
        noShow = false;
        setBackgroundColor(color(R.color.white));
        status.setTextColor(color(R.color.top_view_text));
        status.setText(statusText);
        divider.setBackgroundColor(color(R.color.top_view_divider));
        callDriver.setVisibility(GONE);
    }

    public void updateNoShowState(boolean isCallDriverVisible) {
        callDriver.setVisibility(isCallDriverVisible ? VISIBLE : GONE);
    }

    /** The status fades out for the no-show message (and the call button fades in when shown). */
    public AnimatorSet getNoShowAnimatorSet(boolean isCallDriverVisible) {
        AnimatorSet set = new AnimatorSet();
        ObjectAnimator statusOut = ObjectAnimator.ofFloat(status, ALPHA, 1f, 0f);
        if (isCallDriverVisible) {
            callDriver.setVisibility(VISIBLE);
            set.playTogether(statusOut, ObjectAnimator.ofFloat(callDriver, ALPHA, 0f, 1f));
        } else {
            set.play(statusOut);
        }
        return set;
    }

    public ValueAnimator getCallDriverTranslationAnimator() {
        return ObjectAnimator.ofFloat(callDriver, TRANSLATION_X, callDriver.getWidth(), 0f);
    }

    public ValueAnimator getBackgroundColorAnimator() {
        return ObjectAnimator.ofArgb(this, "backgroundColor", color(R.color.white), color(R.color.no_show));
    }

    public ValueAnimator getDescriptionColorAnimator() {
        return ObjectAnimator.ofArgb(status, "textColor", color(R.color.top_view_text), color(R.color.white));
    }

    public ValueAnimator getDividerColorAnimator() {
        return ObjectAnimator.ofArgb(divider, "backgroundColor", color(R.color.top_view_divider), color(R.color.white));
    }

    public boolean isCallDriverVisible() {
        return callDriver.getVisibility() == VISIBLE;
    }

    public void setCallDriverClickListener(OnClickListener listener) {
        callDriver.setOnClickListener(listener);
    }
}
