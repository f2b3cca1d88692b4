package via.rider.components.passengers;

import android.content.Context;
import android.util.AttributeSet;

import via.rider.components.details.BookingDetailsView;

/** The panel for the extra passengers' details: like the booking details, nothing is asked; Next is taken once. */
public class ExtraPassengersView extends BookingDetailsView {

    public ExtraPassengersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onShown(boolean isPhoneEdited) {
        show();
    }

    public void onNextClicked() {
        if (enableNextObserver != null) {
            enableNextObserver.call(false);
        }
    }
}
