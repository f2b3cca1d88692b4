package via.rider.util;

import android.content.Context;
import android.graphics.Typeface;

import androidx.annotation.StringRes;

public final class TypefaceUtils {

    private TypefaceUtils() {
    }

    /** The platform font family named by the string resource (e.g. "sans-serif-light"). */
    public static Typeface getTypeface(Context context, @StringRes int familyNameResId) {
        return Typeface.create(context.getString(familyNameResId), Typeface.NORMAL);
    }
}
