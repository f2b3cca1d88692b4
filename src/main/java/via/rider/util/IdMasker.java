package via.rider.util;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.text.HtmlCompat;

import java.util.Collections;
import java.util.List;

import via.rider.components.CustomTypefaceSpan;

public final class IdMasker {

    private static final int VISIBLE_CHARS = 4;

    private IdMasker() {
    }

    /** The text with its simple HTML markup (e.g. <b>) applied, for a label or button. */
    public static CharSequence format(String text) {
        return HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY);
    }

    /** The id's text with all but its last four characters replaced by '*': "****5678". */
    public static String mask(Object id) {
        String text = String.valueOf(id);
        int hidden = Math.max(0, text.length() - VISIBLE_CHARS);
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < hidden; i++) {
            masked.append('*');
        }
        return masked.append(text.substring(hidden)).toString();
    }

    /**
     * The text in the typeface named by typefaceRes, with each occurrence of the substrings in the
     * one named by substringTypefaceRes (e.g. a card's last digits in bold). Null or empty
     * substrings are skipped; a null text gives an empty one.
     */
    public static CharSequence styleSubstrings(Context context, @Nullable String text, @Nullable List<String> substrings,
                                               @StringRes int typefaceRes, @StringRes int substringTypefaceRes) {
        String plain = text != null ? text : "";
        SpannableString styled = new SpannableString(plain);
        styled.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(context, typefaceRes)), 0, styled.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        for (String substring : substrings != null ? substrings : Collections.<String>emptyList()) {
            if (substring == null || substring.isEmpty()) {
                continue;
            }
            for (int start = plain.indexOf(substring); start >= 0; start = plain.indexOf(substring, start + substring.length())) {
                styled.setSpan(new CustomTypefaceSpan(TypefaceUtils.getTypeface(context, substringTypefaceRes)),
                        start, start + substring.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return styled;
    }
}
