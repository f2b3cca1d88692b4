/*
 * Builds the phone country list from libphonenumber's supported regions. Each ISO code becomes a
 * Country with a name in the context's language, its "+" dialling prefix and a flag resource, and
 * the list is sorted by that name.
 */
package via.rider.util;

import android.content.Context;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import smart.detroit.R;
import via.rider.configurations.Country;
import via.rider.infra.utils.LocaleUtils;

/** Every country a phone number can be dialled in, named in the context's language. */
public final class CountryRepository {

    private CountryRepository() {
    }

    /** The countries sorted by name. */
    public static List<Country> getCountries(Context context) {
        PhoneNumberUtil phoneNumberUtil = PhoneNumberUtil.getInstance();
        Locale locale = LocaleUtils.getLocale(context);
        List<Country> countries = new ArrayList<>();
        for (String iso : phoneNumberUtil.getSupportedRegions()) {
            // A locale with an empty language and this region yields the region's name in the
            // target locale. When no name exists the result is empty, and the ISO code is shown
            // instead.
            String name = new Locale("", iso).getDisplayCountry(locale);
            // The prefix comes from libphonenumber, for example "US" gives "+1" and "IL" gives
            // "+972".
            countries.add(new Country(name.isEmpty() ? iso : name, iso,
                    "+" + phoneNumberUtil.getCountryCodeForRegion(iso), getFlagResId(iso)));
        }
        // String.compareTo orders by UTF-16 code units, not by the locale's collation rules.
        Collections.sort(countries, (first, second) -> first.getName().compareTo(second.getName()));
        return countries;
    }

    private static int getFlagResId(String iso) {
        // Only these two regions have their own flag, and every other code gets the placeholder.
        switch (iso) {
            case "US":
                return R.mipmap.us_flag;
            case "IL":
                return R.mipmap.il_flag;
            default:
                return R.mipmap.flag_placeholder;
        }
    }
}
