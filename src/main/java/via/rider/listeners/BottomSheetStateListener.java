package via.rider.listeners;

import android.view.View;

/** Hears a bottom sheet's state changes and slides. */
public interface BottomSheetStateListener {

    void onStateChanged(View bottomSheet, int newState);

    void onSlide(View bottomSheet, float slideOffset);
}
