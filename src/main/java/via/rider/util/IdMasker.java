package via.rider.util;

import androidx.core.text.HtmlCompat;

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
}
