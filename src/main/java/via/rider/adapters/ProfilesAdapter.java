/*
 * Lists profile items from the adapter's own list as single-choice rows. A persona row shows its
 * persona type name with the email in parentheses, and an item with no persona shows the
 * add-business text. The check mark comes from each item's current flag. When selectable, a tap
 * runs select, which for a persona moves the current flag to that item alone and rebinds. Every
 * tap, persona or not, is then passed to the listener. When not selectable, rows have no click
 * handler.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import smart.detroit.R;
import via.rider.model.ProfileItem;

/**
 * The rider's personas, the current one checked: "Personal (ann@example.com)", and the offer of a
 * new profile. When selectable, tapping a persona's row checks it; any tap tells the listener.
 */
public class ProfilesAdapter extends RecyclerView.Adapter<ProfilesAdapter.ViewHolder> {

    /** Hears the persona the rider tapped. */
    public interface ProfileItemListener {
        void onProfileItemClick(ProfileItem item);
    }

    private final Context context;
    private final List<ProfileItem> items = new ArrayList<>();
    private final boolean selectable;
    private final ProfileItemListener listener;

    public ProfilesAdapter(Context context, List<ProfileItem> items, boolean selectable, ProfileItemListener listener) {
        this.context = context;
        // Only the list is copied. The ProfileItem objects are shared, so flag changes made by
        // select are visible to the caller's items.
        this.items.addAll(items);
        this.selectable = selectable;
        this.listener = listener;
    }

    public void setItems(List<ProfileItem> newItems) {
        items.clear();
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    public void clear() {
        setItems(new ArrayList<>());
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProfileItem item = items.get(position);
        // A null persona marks the offer of a new profile.
        holder.text.setText(item.getPersona() == null ? context.getString(R.string.profile_add_business)
                : context.getString(item.getPersona().getPersonaType().getTextId()) + " (" + item.getPersona().getEmail() + ")");
        // The check comes from the model on every bind, so after select rebinds, only the new
        // current item is checked.
        holder.text.setChecked(item.isCurrent());
        holder.itemView.setOnClickListener(selectable ? v -> select(item) : null);
    }

    private void select(ProfileItem selected) {
        // Tapping the add-business row leaves the current persona unchanged. Matching uses
        // identity, so an equal but distinct item is not marked current.
        if (selected.getPersona() != null) {
            for (ProfileItem item : items) {
                item.setCurrent(item == selected);
            }
            notifyDataSetChanged();
        }
        // The listener is called after the flags change and the rows rebind.
        listener.onProfileItemClick(selected);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final CheckedTextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // The root of the platform single-choice layout is a CheckedTextView.
            text = (CheckedTextView) itemView;
        }
    }
}
