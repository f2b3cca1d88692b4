package via.rider.viewmodel;

import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.databinding.BaseObservable;

import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.model.SerializableAddress;
import via.rider.model.SerializableSuggestion;

/**
 * The search sheet's state: the trip's pickup (origin) and drop-off (destination), set one after
 * the other, each from the address at the map's pin or from a suggestion found by typing (or
 * among the favorites); once both are set, the trip can be searched. The sheet's views read it
 * through SearchBottomSheetBinding, which rebinds on notifyChange().
 */
public class RideSearchViewModel extends BaseObservable {

    /** The point the sheet sets: the pickup, the drop-off, or none (both are set). */
    private enum Step { PICKUP, DROPOFF, READY }

    private final Function<String, List<SerializableSuggestion>> search;
    private final Runnable onSearch;
    private Step step = Step.PICKUP;
    @Nullable
    private SerializableAddress origin;
    @Nullable
    private SerializableAddress destination;
    /** The address at the map's pin (its camera target), once found. */
    @Nullable
    private SerializableAddress pin;
    /** The rider asked to type the address of the point being set. */
    private boolean editing;
    private List<SerializableSuggestion> suggestions = Collections.emptyList();

    /**
     * search: the suggestions for what the rider typed ("" for all the favorites); onSearch: the
     * search for rides on the trip.
     */
    public RideSearchViewModel(Function<String, List<SerializableSuggestion>> search, Runnable onSearch) {
        this.search = search;
        this.onSearch = onSearch;
    }

    @Nullable
    public SerializableAddress getOrigin() {
        return origin;
    }

    @Nullable
    public SerializableAddress getDestination() {
        return destination;
    }

    public boolean isSettingPickup() {
        return step == Step.PICKUP;
    }

    public boolean isSettingDropoff() {
        return step == Step.DROPOFF;
    }

    public boolean hasPin() {
        return pin != null;
    }

    /** The map settled on this address. */
    public void setPin(SerializableAddress pin) {
        this.pin = pin;
        notifyChange();
    }

    /** A suggestion was picked: it is the point being set. */
    public void selectSuggestion(SerializableAddress address) {
        if (step == Step.DROPOFF) {
            destination = address;
        } else {
            origin = address;
        }
        moveOn(null);
    }

    /** To the given step, or (null) to the first point still missing. */
    private void moveOn(@Nullable Step to) {
        step = to != null ? to : origin == null ? Step.PICKUP : destination == null ? Step.DROPOFF : Step.READY;
        editing = false;
        suggestions = Collections.emptyList();
        notifyChange();
    }

    private void suggest(CharSequence typed) {
        suggestions = typed.length() == 0 ? Collections.emptyList() : search.apply(typed.toString());
        notifyChange();
    }

    private static String text(int resId, Object... args) {
        return ViaRiderApplication.getInstance().getString(resId, args);
    }

    // Click and text handlers (the layout's)

    /** The favorites, offered for the point being set (the drop-off once the trip is set). */
    public void onFavoriteClick(View view) {
        if (step == Step.READY) {
            step = Step.DROPOFF;
        }
        suggestions = search.apply("");
        notifyChange();
    }

    /** Swaps the pickup and the drop-off. */
    public void onChangeClick(View view) {
        SerializableAddress former = origin;
        origin = destination;
        destination = former;
        notifyChange();
    }

    public void onSearchClick(View view) {
        if (step == Step.READY) {
            onSearch.run();
        }
    }

    public void onOriginClick(View view) {
        moveOn(Step.PICKUP);
    }

    public void onDestinationClick(View view) {
        moveOn(Step.DROPOFF);
    }

    /** The pickup is where the pin is. */
    public void onPickupClick(View view) {
        if (pin != null) {
            origin = pin;
            moveOn(null);
        }
    }

    /** The drop-off is where the pin is. */
    public void onDropoffClick(View view) {
        if (step == Step.DROPOFF && pin != null) {
            destination = pin;
            moveOn(null);
        }
    }

    /** The rider types the address of the point being set (the pickup again once the trip is set). */
    public void onEditClick(View view) {
        if (step == Step.READY) {
            step = Step.PICKUP;
        }
        editing = true;
        notifyChange();
    }

    public void onOriginTextChanged(CharSequence text, int start, int before, int count) {
        if (step == Step.PICKUP) {
            suggest(text);
        }
    }

    public void onDestinationTextChanged(CharSequence text, int start, int before, int count) {
        if (step == Step.DROPOFF) {
            suggest(text);
        }
    }

    // What the views show

    public String getHeaderTitle() {
        return text(step == Step.PICKUP ? R.string.search_header_pickup
                : step == Step.DROPOFF ? R.string.search_header_dropoff : R.string.search_header_ready);
    }

    public String getPlaceholderText() {
        return text(step == Step.PICKUP ? R.string.search_placeholder_pickup
                : step == Step.DROPOFF ? R.string.search_placeholder_dropoff : R.string.search_placeholder_ready);
    }

    /** The trip once it is set; before, the address at the pin. */
    public String getSummaryText() {
        if (step == Step.READY) {
            return text(R.string.search_summary, origin.getDesc(), destination.getDesc());
        }
        return pin != null ? pin.getDesc() : text(R.string.search_pin_locating);
    }

    @Nullable
    public String getOriginLabelText() {
        return origin != null ? origin.getDesc() : null;
    }

    public String getDestinationLabelText() {
        return destination != null ? destination.getDesc() : text(R.string.search_destination_empty);
    }

    public String getOriginHint() {
        return pin != null ? pin.getDesc() : text(R.string.search_origin_hint);
    }

    public String getDestinationHint() {
        return pin != null ? pin.getDesc() : text(R.string.search_destination_hint);
    }

    public boolean isOriginFocused() {
        return editing && step == Step.PICKUP;
    }

    public boolean isDestinationFocused() {
        return editing && step == Step.DROPOFF;
    }

    public int getOriginInputVisibility() {
        return step == Step.PICKUP ? View.VISIBLE : View.GONE;
    }

    public int getOriginLabelVisibility() {
        return step == Step.PICKUP ? View.GONE : View.VISIBLE;
    }

    public int getDestinationInputVisibility() {
        return step == Step.DROPOFF ? View.VISIBLE : View.GONE;
    }

    public int getDestinationLabelVisibility() {
        return step == Step.DROPOFF ? View.GONE : View.VISIBLE;
    }

    public int getOriginButtonVisibility() {
        return step == Step.PICKUP ? View.GONE : View.VISIBLE;
    }

    /** Search (and swap) only once both points are set. */
    public int getSearchButtonVisibility() {
        return step == Step.READY ? View.VISIBLE : View.GONE;
    }

    public int getChangeButtonVisibility() {
        return step == Step.READY ? View.VISIBLE : View.GONE;
    }

    public boolean isOriginHighlighted() {
        return step == Step.PICKUP;
    }

    public boolean isDestinationHighlighted() {
        return step == Step.DROPOFF;
    }

    /** The pin sets the drop-off. */
    public boolean isAddressDropoff() {
        return step == Step.DROPOFF;
    }

    public boolean isOriginClickable() {
        return step != Step.PICKUP;
    }

    public boolean isDestinationClickable() {
        return step != Step.DROPOFF;
    }

    @DrawableRes
    public int getIndicatorIcon() {
        return step == Step.PICKUP ? R.drawable.ic_pickup_pin : step == Step.DROPOFF ? R.drawable.ic_dropoff_pin : 0;
    }

    public List<SerializableSuggestion> getSuggestions() {
        return suggestions;
    }
}
