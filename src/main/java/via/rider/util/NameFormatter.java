package via.rider.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import via.rider.frontend.entity.person.PersonName;

/** A person's name as the screens show it. */
public final class NameFormatter {

    private NameFormatter() {
    }

    /** "First Last", leaving out a missing part; the app's languages all put the given name first. */
    public static String format(Context context, Locale locale, PersonName name) {
        if (name == null) {
            return "";
        }
        String first = TextUtils.isEmpty(name.getFirstName()) ? "" : name.getFirstName();
        String last = TextUtils.isEmpty(name.getLastName()) ? "" : name.getLastName();
        return (first + " " + last).trim();
    }
}
