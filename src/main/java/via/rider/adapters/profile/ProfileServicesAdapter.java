/*
 * Shows the name of each active sub-service as one line of text. The list is kept as given, with
 * no copy and no setter, so a change to it shows only after the caller notifies the adapter.
 */
package via.rider.adapters.profile;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import via.rider.frontend.entity.rider.services.ActiveSubService;

/** The names of the services the rider's account can use. */
public class ProfileServicesAdapter extends RecyclerView.Adapter<ProfileServicesAdapter.ViewHolder> {

    private final Context context;
    private final List<ActiveSubService> services;

    public ProfileServicesAdapter(Context context, List<ActiveSubService> services) {
        this.context = context;
        this.services = services;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Rows are recycled, so the name is set again for whichever service is now at this
        // position.
        holder.name.setText(services.get(position).getName());
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;

        ViewHolder(View itemView) {
            super(itemView);
            // text1 is the TextView inside the platform one-line layout.
            name = itemView.findViewById(android.R.id.text1);
        }
    }
}
