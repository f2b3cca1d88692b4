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

/** A2: the country picker as the phone screen opens it, and what the phone screen gets back. */
@RunWith(RobolectricTestRunner.class)
public class CountrySearchTest {

    private LoginPhoneActivity caller;
    private Intent pickerIntent;

    private CountrySearchActivity openPicker() {
        caller = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        caller.findViewById(R.id.llCountryCode).performClick();
        pickerIntent = shadowOf(caller).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CountrySearchActivity.class, pickerIntent).setup().windowFocusChanged(true).get();
    }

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
        assertEquals("+972", search(picker, "+972").getPhoneCode());
        assertEquals("DE", search(picker, "Germ").getIso());
        ListView list = picker.findViewById(R.id.countries_list);
        list.performItemClick(null, 1, 1);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        shadowOf(caller).receiveResult(pickerIntent, Activity.RESULT_OK, result);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("+49", ((TextView) caller.findViewById(R.id.country_phone_code)).getText().toString());
    }

    /** The side index (built at its real height once the window has focus) moves the list to the touched letter. */
    @Test
    public void sideIndexJumpsToTheTouchedLetter() {
        CountrySearchActivity picker = openPicker();
        LinearLayout index = picker.findViewById(R.id.sideIndex);
        ListView list = picker.findViewById(R.id.countries_list);
        assertTrue(index.getChildCount() > 5);
        for (int i = 0; i < index.getChildCount(); i++) {
            TextView label = (TextView) index.getChildAt(i);
            long now = SystemClock.uptimeMillis();
            index.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, label.getTop() + 2, 0));
            Country header = (Country) list.getAdapter().getItem(list.getSelectedItemPosition());
            assertEquals(label.getText().toString(), header.getName());
        }
    }
}
