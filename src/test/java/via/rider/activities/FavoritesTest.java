/*
 * Drives the favorites screens as a rider reaches them from Home's menu, through the shared
 * favorites repository. Tests seed favorites into the repository, open the list, and then open the
 * add/edit screen that the list starts for a result. On that screen a test moves the map or picks
 * a search suggestion, saves, and reads the result back from the repository and the list rows.
 * Every controller is kept so it can be torn down after each test.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import smart.detroit.R;
import via.rider.RiderTestSupport;
import via.rider.data.account.AccountStore;
import via.rider.model.SerializableFavorite;
import via.rider.repository.FavoritesAddressRepository;

/** The favorites list, adding and editing a favorite on the map, and removing one. */
@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /**
     * The same repository instance the app reads from, so favorites added here are what the opened
     * screens list.
     */
    private final FavoritesAddressRepository repository = AccountStore.getInstance().getFavoritesRepository();
    /**
     * Filled by open; closeScreens walks it after each test.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @After
    public void closeScreens() {
        // the map screens stay subscribed to the app's event bus until destroyed
        for (ActivityController<?> controller : opened) {
            // Runs in lifecycle order. A screen the test paused and resumed again, as the list is
            // when a favorite is added, can still take pause first.
            controller.pause().stop().destroy();
        }
    }

    /**
     * setup() takes the screen through create, start and resume before it is recorded for
     * teardown.
     */
    private <T extends Activity> ActivityController<T> open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        opened.add(controller);
        return controller;
    }

    /** Favorites as a rider opens it: from Home's menu. */
    private ActivityController<FavoritesActivity> openFavorites() {
        HomeActivity home = open(HomeActivity.class, null).get();
        shadowOf(home).clickMenuItem(R.id.menu_favorites);
        // The intent Home started from the menu is taken off the shadow's queue and used to build
        // the list, so the list sees the same extras.
        return open(FavoritesActivity.class, shadowOf(home).getNextStartedActivity());
    }

    /** The favorite screen that the list started for its result. */
    private FavoritePickupDropoffActivity openStartedScreen(FavoritesActivity favorites) {
        return open(FavoritePickupDropoffActivity.class, shadowOf(favorites).getNextStartedActivityForResult().intent).get();
    }

    /**
     * Builds a fresh view for each position and joins its name and address with " | ". For
     * example, a Home favorite at "1 Main St" reads "Home | 1 Main St".
     */
    private static List<String> rows(FavoritesActivity favorites) {
        ListView list = favorites.findViewById(R.id.custom_favorites_list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.tvFavoriteName)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.tvFavoriteAddress)).getText());
        }
        return rows;
    }

    private static String address(FavoritePickupDropoffActivity screen) {
        return ((TextView) screen.findViewById(R.id.tvFavoriteAddress)).getText().toString();
    }

    private static void save(FavoritePickupDropoffActivity screen, String name) {
        ((EditText) screen.findViewById(R.id.etFavoriteName)).setText(name);
        // Idling the main looper for 500 ms lets tasks the name field posts or delays run before
        // the save button is clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        screen.findViewById(R.id.set_favorite_button).performClick();
    }

    /**
     * Waits for an alert, takes its message and confirms it. The shadow's record is then cleared
     * so that the next call waits for a new dialog rather than finding this one again.
     */
    private static String dialogMessage() {
        RiderTestSupport.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = shadowOf(dialog).getMessage().toString();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowAlertDialog.reset();
        return message;
    }

    @Test
    public void listsHomeWorkAndTheCustomFavorites() {
        repository.add(new SerializableFavorite(42.33, -83.04, "1 Main St", 2, "Home"));
        repository.add(new SerializableFavorite(42.36, -83.07, "5 Gym Rd", 0, "Gym"));
        // Home and Work always lead the list. Work has no favorite here and so shows its
        // placeholder, and the custom Gym comes third.
        assertEquals(Arrays.asList("Home | 1 Main St", "Work | Set your Work address", "Gym | 5 Gym Rd"),
                rows(openFavorites().get()));
    }

    @Test
    public void addsAFavoriteWhereTheRiderDragsTheMap() {
        ActivityController<FavoritesActivity> list = openFavorites();
        list.get().findViewById(R.id.toolbar_add_favorite).performClick();
        FavoritePickupDropoffActivity screen = openStartedScreen(list.get());
        // The list goes to paused as it would behind the screen it started; it is resumed only
        // after the result is handed back.
        list.pause();
        // the legacy pin is off: the pin and its footer show, not the legacy pin
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivFavoriteMarkerPin).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ivFavoriteMarkerFooter).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ivLegacyFavoriteMarkerPin).getVisibility());
        // The geocoder inside the screen's address finder is made to answer every reverse lookup
        // with this one address. The address shown after the drag is therefore known.
        Address found = new Address(Locale.US);
        found.setAddressLine(0, "100 Woodward Ave");
        shadowOf((Geocoder) ReflectionHelpers.getField(screen.addressFinder, "geocoder"))
                .setFromLocation(Collections.singletonList(found));

        View map = screen.findViewById(R.id.favorites_map);
        long now = SystemClock.uptimeMillis();
        // A drag from y 100 to y 300 moves the map 200 pixels down between down and up events.
        map.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 100, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        // The reverse lookup completes asynchronously, so the test idles until the shown address
        // changes.
        RiderTestSupport.idleUntil(() -> address(screen).equals("100 Woodward Ave"));
        save(screen, "Gym");
        RiderTestSupport.idleUntil(screen::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        SerializableFavorite gym = repository.getCustomFavorites(false).get(0);
        assertEquals("Gym", gym.getName());
        // dragged down: the map shows what lies north of where it opened
        assertTrue(gym.getLatitude() > ViaBaseActivity.getLastKnownLocation().getLat());
        // The screen's result is handed to the list as the reply to its started intent. Resuming
        // then lets the list reload, and the new favorite appears in row 2, after Home and Work.
        shadowOf(list.get()).receiveResult(shadowOf(list.get()).getNextStartedActivity(), Activity.RESULT_OK,
                shadowOf(screen).getResultIntent());
        list.resume();
        assertEquals("Gym | 100 Woodward Ave", rows(list.get()).get(2));
    }

    @Test
    public void editsHomeToAnAddressFoundInTheSearch() {
        repository.add(new SerializableFavorite(42.33, -83.04, "1 Main St", 2, "Home"));
        repository.add(new SerializableFavorite(42.40, -83.10, "5 Gym Rd", 0, "Gym"));
        FavoritesActivity favorites = openFavorites().get();
        ((ListView) favorites.findViewById(R.id.custom_favorites_list)).performItemClick(null, 0, 0);
        FavoritePickupDropoffActivity screen = openStartedScreen(favorites);
        assertEquals("1 Main St", address(screen));

        screen.findViewById(R.id.pu_do_card_view).performClick();
        ((EditText) screen.findViewById(R.id.etAddressSearch)).setText("gym");
        ListView suggestions = screen.findViewById(R.id.lvAddressSuggestions);
        assertEquals(1, suggestions.getAdapter().getCount());
        assertEquals("Gym: 5 Gym Rd", suggestions.getAdapter().getItem(0));
        suggestions.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        // Picking the suggestion moves the map camera to the favorite's latitude, 42.40.
        assertEquals(42.40, screen.getMapController().getCameraTarget().latitude, 1e-9);
        save(screen, "Home");
        RiderTestSupport.idleUntil(screen::isFinishing);

        SerializableFavorite home = repository.getHomeFavorite();
        assertEquals("5 Gym Rd", home.getDesc());
        assertEquals(-83.10, home.getLongitude(), 1e-9);
        // Still two: the edit changed Home to Gym's place instead of adding another favorite.
        assertEquals(2, repository.getCustomFavorites(true).size());
    }

    @Test
    public void refusesANameThatIsEmptyHomeWorkOrTaken() {
        repository.add(new SerializableFavorite(42.40, -83.10, "5 Gym Rd", 0, "Gym"));
        FavoritesActivity favorites = openFavorites().get();
        favorites.findViewById(R.id.toolbar_add_favorite).performClick();
        FavoritePickupDropoffActivity screen = openStartedScreen(favorites);

        // An empty name gets the not-selected message. "work" clashes with the fixed Work entry,
        // and "gym" with the stored Gym despite the different case. Each time the dialog is
        // confirmed and the screen stays open with nothing saved.
        save(screen, "");
        assertEquals(screen.getString(R.string.favorites_loc_not_selected), dialogMessage());
        save(screen, "work");
        assertEquals(screen.getString(R.string.favorites_already_exists), dialogMessage());
        save(screen, "gym");
        assertEquals(screen.getString(R.string.favorites_already_exists), dialogMessage());
        assertFalse(screen.isFinishing());
        assertEquals(1, repository.getCustomFavorites(true).size());
    }

    @Test
    public void removesAFavoriteOnlyOnceConfirmed() {
        repository.add(new SerializableFavorite(42.40, -83.10, "5 Gym Rd", 0, "Gym"));
        FavoritesActivity favorites = openFavorites().get();
        ListView list = favorites.findViewById(R.id.custom_favorites_list);

        // Position 2 is the first custom favorite, after Home and Work. The negative button only
        // dismisses, so all three rows remain.
        list.getAdapter().getView(2, null, list).findViewById(R.id.btnRemoveFavorite).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove Gym from your favorites?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertEquals(3, rows(favorites).size());

        list.getAdapter().getView(2, null, list).findViewById(R.id.btnRemoveFavorite).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming removes Gym. Once the looper is idled, only Home and Work are left in the
        // list.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, rows(favorites).size());
        assertTrue(repository.getCustomFavorites(true).isEmpty());
    }
}
