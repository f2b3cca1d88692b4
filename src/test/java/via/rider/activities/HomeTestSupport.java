package via.rider.activities;

import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.Collections;
import java.util.Locale;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import via.rider.RiderTestSupport;
import via.rider.bottomsheet.SearchBottomSheetBinding;
import via.rider.data.account.AccountStore;
import via.rider.model.SerializableFavorite;

/** Home for a signed-in rider, its trip set in the search sheet and its rides searched for, as the tests on Home need it. */
abstract class HomeTestSupport {

    ActivityController<HomeActivity> controller;
    HomeActivity home;
    SearchBottomSheetBinding sheet;

    @After
    public void closeHome() {
        // Home stays subscribed to the app's event bus until destroyed
        controller.pause().stop().destroy();
    }

    /** Home for a signed-in rider with these favorites, its map's pin at "12 Main St" (where the map opens). */
    void openHome(SerializableFavorite... favorites) {
        RiderTestSupport.signInNewRider();
        for (SerializableFavorite favorite : favorites) {
            AccountStore.getInstance().getFavoritesRepository().add(favorite);
        }
        controller = Robolectric.buildActivity(HomeActivity.class).create();
        home = controller.get();
        Address found = new Address(Locale.US);
        found.setAddressLine(0, "12 Main St");
        shadowOf((Geocoder) ReflectionHelpers.getField(home.addressFinder, "geocoder")).setFromLocation(Collections.singletonList(found));
        controller.start().postCreate(null).resume().visible();
        sheet = ReflectionHelpers.getField(home, "searchBinding");
        RiderTestSupport.idleUntil(() -> "12 Main St".equals(String.valueOf(sheet.originEditText.getHint())));
    }

    static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    static String text(TextView view) {
        return view.getText().toString();
    }

    /** The list laid out, all its rows shown. */
    static RecyclerView rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1000, list.getMeasuredHeight());
        return list;
    }

    /** Pickup at the pin, drop-off the favorite picked among the favorites. */
    void setTrip() {
        sheet.pickupButton.performClick();
        sheet.favoriteButton.performClick();
        settle();
        rows(sheet.suggestionsList).getChildAt(0).performClick();
        settle();
    }

    void searchAndWait(int viewId) {
        sheet.searchButton.performClick();
        RiderTestSupport.idleUntil(() -> home.findViewById(viewId).getVisibility() == View.VISIBLE);
        settle();
    }

    static SerializableFavorite gym() {
        return new SerializableFavorite(42.3480, -83.0600, "400 Market St", 0, "Gym");
    }
}
