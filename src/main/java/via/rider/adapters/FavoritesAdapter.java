/*
 * Lists favorites from the adapter's own copy of the given list. A row whose favorite has a
 * non-empty name shows that name and its description. A row with an empty name is an unset slot:
 * it shows a label and the empty-slot text, and its buttons are hidden. Type 2 is labelled Home,
 * type 1 Work, and type 0 uses the favorite's own name. add and removeByName change the copy and
 * refresh the list. The edit and remove buttons call the listener given through setListener, so
 * that listener must be set before any row button is tapped.
 */
package via.rider.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import smart.detroit.R;
import via.rider.model.SerializableFavorite;

/**
 * The favorites list: Home and Work (an empty slot shows its label and an invitation to set it),
 * then the custom favorites. A set favorite can be edited and removed from its row.
 */
public class FavoritesAdapter extends BaseAdapter {

    /** What the rider asked of a row. */
    public interface Listener {
        void onFavoriteSelected(SerializableFavorite favorite);

        void onRemoveFavorite(SerializableFavorite favorite);
    }

    private final Context context;
    private final List<SerializableFavorite> favorites;
    private Listener listener;

    public FavoritesAdapter(Context context, List<SerializableFavorite> favorites, boolean legacyPinEnabled) {
        this.context = context;
        // The copy means later changes to the caller's list don't reach the adapter, and add or
        // remove don't alter the caller's list.
        this.favorites = new ArrayList<>(favorites);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void add(SerializableFavorite favorite) {
        favorites.add(favorite);
        notifyDataSetChanged();
    }

    /** Removes the favorite of that name; Home and Work become empty slots again. */
    public void removeByName(String name) {
        // Only the first favorite with a matching name is handled, and then the method returns.
        // With no match nothing changes and no refresh happens.
        for (int i = 0; i < favorites.size(); i++) {
            SerializableFavorite favorite = favorites.get(i);
            if (favorite.getName().equals(name)) {
                // A type 0 favorite leaves the list. Any other type is replaced in place by a
                // blank favorite of the same type, so its Home or Work row keeps its position.
                if (favorite.getType() == 0) {
                    favorites.remove(i);
                } else {
                    // The blank has an empty name, so getView draws it as an unset slot.
                    favorites.set(i, new SerializableFavorite(0, 0, "", favorite.getType(), ""));
                }
                notifyDataSetChanged();
                return;
            }
        }
    }

    @Override
    public int getCount() {
        return favorites.size();
    }

    @Override
    public SerializableFavorite getItem(int position) {
        return favorites.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so every id after a removed row shifts down by one.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Every text and visibility below is set on each call, so nothing from a recycled row's
        // previous favorite stays on screen.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.favorite_list_item, parent, false);
        SerializableFavorite favorite = getItem(position);
        // Example: an empty Home slot has name "" and type 2, so isSet is false, the name line
        // reads the Home label, the address line shows the empty-slot text built with that label,
        // and both buttons are GONE.
        boolean isSet = !TextUtils.isEmpty(favorite.getName());
        String label = favorite.getType() == 2 ? context.getString(R.string.favorites_home)
                : favorite.getType() == 1 ? context.getString(R.string.favorites_work) : favorite.getName();
        ((TextView) row.findViewById(R.id.tvFavoriteName)).setText(isSet ? favorite.getName() : label);
        ((TextView) row.findViewById(R.id.tvFavoriteAddress)).setText(isSet ? favorite.getDesc()
                : context.getString(R.string.favorites_empty_slot, label));
        View edit = row.findViewById(R.id.btnEditFavorite);
        View remove = row.findViewById(R.id.btnRemoveFavorite);
        edit.setVisibility(isSet ? View.VISIBLE : View.GONE);
        remove.setVisibility(isSet ? View.VISIBLE : View.GONE);
        // Handlers are attached even when the buttons are hidden. A GONE button can't be tapped.
        edit.setOnClickListener(v -> listener.onFavoriteSelected(favorite));
        remove.setOnClickListener(v -> listener.onRemoveFavorite(favorite));
        return row;
    }
}
