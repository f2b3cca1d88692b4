package via.rider.model.viewModel;

import android.app.Activity;
import android.content.Intent;

import androidx.lifecycle.ViewModel;

import via.rider.activities.CountrySearchActivity;
import via.rider.configurations.Country;

/** The phone login screen's actions. */
public class LoginPhoneViewModel extends ViewModel {

    /** Request code of the country picker; its result carries "result.selected.country.extra". */
    public static final int REQUEST_CODE_COUNTRY = 2;

    /** Opens the country picker on the country now chosen. */
    public void openCountryPicker(Activity activity, Country currentCountry) {
        Intent intent = new Intent(activity, CountrySearchActivity.class);
        intent.putExtra("original.country.extra", currentCountry);
        activity.startActivityForResult(intent, REQUEST_CODE_COUNTRY);
    }
}
