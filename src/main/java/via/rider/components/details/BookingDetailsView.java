package via.rider.components.details;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import via.rider.infra.interfaces.ActionCallback;

/**
 * The panel where a proposal asks the rider for booking details before the booking. This
 * service's proposals ask for none, so Next is on as soon as the panel shows. The height observer
 * hears each change of its height.
 */
public class BookingDetailsView extends LinearLayout {

    @Nullable
    private ActionCallback<Void> heightObserver;
    @Nullable
    protected ActionCallback<Boolean> enableNextObserver;

    public BookingDetailsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnViewHeightChangeObserver(ActionCallback<Void> observer) {
        heightObserver = observer;
    }

    public void setEnableNextButtonObserver(ActionCallback<Boolean> observer) {
        enableNextObserver = observer;
    }

    /** Shows the panel (the edited flags say what the rider changed since; nothing is asked again). */
    public void onShown(boolean isAddressEdited, boolean isPhoneEdited) {
        show();
    }

    protected void show() {
        setVisibility(VISIBLE);
        if (enableNextObserver != null) {
            enableNextObserver.call(true);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (h != oldh && heightObserver != null) {
            heightObserver.call(null);
        }
    }
}
