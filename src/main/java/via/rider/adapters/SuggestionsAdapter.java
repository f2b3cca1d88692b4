/*
 * Keeps a copy of the latest suggestions and shows each in a two-line platform row. A named
 * suggestion shows its name over its description, and an unnamed one shows only its description. A
 * tap passes the suggestion, as a SerializableAddress, to the onPick callback given at
 * construction. setSuggestions replaces the whole list and rebinds every row.
 */
package via.rider.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import via.rider.model.SerializableAddress;
import via.rider.model.SerializableSuggestion;

/** The search's suggestions: a favorite's name over its address, else the address; a tap picks it. */
public class SuggestionsAdapter extends RecyclerView.Adapter<SuggestionsAdapter.Holder> {

    private final List<SerializableSuggestion> suggestions = new ArrayList<>();
    private final Consumer<SerializableAddress> onPick;

    public SuggestionsAdapter(Consumer<SerializableAddress> onPick) {
        this.onPick = onPick;
    }

    public void setSuggestions(List<SerializableSuggestion> suggestions) {
        this.suggestions.clear();
        // The list is copied, so the caller can change or reuse its own list afterwards.
        this.suggestions.addAll(suggestions);
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates with the parent's context because the adapter holds none of its own.
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        SerializableSuggestion suggestion = suggestions.get(position);
        // Only a null name counts as unnamed. An empty name still uses the two-line form, with a
        // blank title.
        boolean named = suggestion.getName() != null;
        holder.title.setText(named ? suggestion.getName() : suggestion.getDesc());
        // The address text and its visibility are reset on every bind because rows are recycled.
        holder.address.setText(suggestion.getDesc());
        holder.address.setVisibility(named ? View.VISIBLE : View.GONE);
        // The cast needs every suggestion to be a SerializableAddress. Any other kind throws
        // ClassCastException when tapped.
        holder.itemView.setOnClickListener(v -> onPick.accept((SerializableAddress) suggestion));
    }

    @Override
    public int getItemCount() {
        return suggestions.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView address;

        Holder(View view) {
            super(view);
            title = view.findViewById(android.R.id.text1);
            address = view.findViewById(android.R.id.text2);
        }
    }
}
