/*
 * Opens the country picker the way the phone-login screen does and checks what it returns.
 * openPicker records the login screen and the intent it started for a result, so a test can later
 * hand the picker's result back to that screen. search and touch drive the picker's views and
 * check the shown list against the side index and the selected-letter view. Each test starts with
 * a fresh picker.
 */
package via.rider.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import smart.detroit.R;
import via.rider.configurations.Country;

/** The country picker as the phone screen opens it, and what the phone screen gets back. */
@RunWith(RobolectricTestRunner.class)
public class CountrySearchTest {

    private LoginPhoneActivity caller;
    private Intent pickerIntent;

    /**
     * Clicking the country-code row makes the login screen start the picker for a result; that
     * intent, kept in pickerIntent, is what builds the picker. Window focus is given at the end
     * because the side index is only built once the window has focus.
     */
    private CountrySearchActivity openPicker() {
        caller = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        caller.findViewById(R.id.llCountryCode).performClick();
        pickerIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CountrySearchActivity.class, pickerIntent).setup().windowFocusChanged(true).get();
    }

    /**
     * A search that matches one country leaves two rows: a one-letter section header, then the
     * country. This helper asserts that shape and returns the country. For example, "Germ" gives a
     * header of length 1 at 0 and the country with ISO "DE" at 1.
     */
    private static Country search(CountrySearchActivity picker, String query) {
        picker.findViewById(R.id.countries_search_btn).performClick();
        ((EditText) picker.findViewById(R.id.countries_search_et)).setText(query);
        ListView list = picker.findViewById(R.id.countries_list);
        assertEquals(query, 2, list.getAdapter().getCount());
        assertEquals(query, 1, ((Country) list.getAdapter().getItem(0)).getName().length());
        return (Country) list.getAdapter().getItem(1);
    }

    @Test
    public void searchByNameOrCodeAndPickReturnsTheCountry() {
        CountrySearchActivity picker = openPicker();
        // The first search matches by phone code and the second by part of the name, so both ways
        // of searching are covered.
        assertEquals("+972", search(picker, "+972").getPhoneCode());
        assertEquals("DE", search(picker, "Germ").getIso());
        ListView list = picker.findViewById(R.id.countries_list);
        // Position 1 is the country left by the last search, Germany, since position 0 is its
        // header.
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // The picker's result goes back to the login screen as the reply to the intent that opened
        // it. Idling the main looper lets any update the screen posts run before its code field is
        // read.
        shadowOf(caller).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+49", ((TextView) caller.findViewById(R.id.country_phone_code)).getText().toString());
    }

    /** The side index (built at its real height once the window has focus) moves the list to the touched letter and shows it. */
    @Test
    public void sideIndexJumpsToTheTouchedLetter() {
        CountrySearchActivity picker = openPicker();
        LinearLayout index = picker.findViewById(R.id.sideIndex);
        ListView list = picker.findViewById(R.id.countries_list);
        // More than five labels means the loop below checks several letters, not just one.
        assertTrue(index.getChildCount() > 5);
        for (int i = 0; i < index.getChildCount(); i++) {
            // Two pixels below a label's top falls inside that label. The list's selection must
            // then be the section header named by the same letter.
            String label = touch(picker, i, index.getChildAt(i).getTop() + 2);
            assertEquals(label, ((Country) list.getAdapter().getItem(list.getSelectedItemPosition())).getName());
        }
    }

    /** After a search the side index holds the letters of the countries shown, and its touches move that list to a letter's header. */
    @Test
    public void sideIndexFollowsTheSearch() {
        CountrySearchActivity picker = openPicker();
        picker.findViewById(R.id.countries_search_btn).performClick();
        ((EditText) picker.findViewById(R.id.countries_search_et)).setText("+1");
        LinearLayout index = picker.findViewById(R.id.sideIndex);
        ListView list = picker.findViewById(R.id.countries_list);
        // The eighth label depends on the countries matching "+1". The check shows the index was
        // rebuilt from the search results rather than the full list.
        assertEquals("U", ((TextView) index.getChildAt(7)).getText().toString());
        for (int i = 0; i < index.getChildCount(); i++) {
            // Touching the middle of each label must select a one-letter header row of the
            // filtered list.
            touch(picker, i, (index.getChildAt(i).getTop() + index.getChildAt(i).getBottom()) / 2f);
            assertEquals(1, ((Country) list.getAdapter().getItem(list.getSelectedItemPosition())).getName().length());
        }
    }

    /** Touches the side index at y, over its i-th label; the letter shown is that label's, which it returns. */
    private static String touch(CountrySearchActivity picker, int i, float y) {
        LinearLayout index = picker.findViewById(R.id.sideIndex);
        // Only an ACTION_DOWN is sent, at x = 5 inside the index. Idling afterwards runs whatever
        // the index posts before the selected-letter view is read.
        long now = SystemClock.uptimeMillis();
        index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        String label = ((TextView) index.getChildAt(i)).getText().toString();
        assertEquals(label, ((TextView) picker.findViewById(R.id.selectedIndex)).getText().toString());
        return label;
    }
}
