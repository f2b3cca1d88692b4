package via.rider.ui.binding;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import via.rider.adapters.SuggestionsAdapter;
import via.rider.model.SerializableSuggestion;

/** The binding adapters of the search sheet's views. */
public final class BindingUtils {

    private BindingUtils() {
    }

    /** The icon, or none for 0. */
    public static void setIconResource(ImageView view, @DrawableRes int resId) {
        view.setImageResource(resId);
    }

    /** The list (whose SuggestionsAdapter the screen gives) shows the suggestions, and only while there are some. */
    public static void setSuggestions(RecyclerView view, List<SerializableSuggestion> suggestions) {
        ((SuggestionsAdapter) view.getAdapter()).setSuggestions(suggestions);
        view.setVisibility(suggestions.isEmpty() ? View.GONE : View.VISIBLE);
    }

    public static void setHintText(EditText view, String hint) {
        view.setHint(hint);
    }

    public static void setFocus(EditText view, boolean focused) {
        if (focused) {
            view.requestFocus();
        } else {
            view.clearFocus();
        }
    }
}
