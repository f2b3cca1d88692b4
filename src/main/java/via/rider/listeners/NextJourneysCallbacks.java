package via.rider.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import java.util.Date;

/** What the upcoming rides calendar tells its screen: a day was tapped (selected, or unselected again). */
public interface NextJourneysCallbacks {

    void onDayClicked(@NonNull View view, @NonNull Date date, boolean isNewSelection);
}
