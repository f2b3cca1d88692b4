/*
 * Wraps each proposal in a ProposalItem that carries a selected flag, with the first one selected,
 * and binds each row's title, price, and pickup and dropoff times. A row tap moves the selected
 * flag to that item alone and rebinds all rows. A price tap passes the proposal to the listener.
 * Both taps do nothing while itemsClickable is false. The times line shows on the selected row, or
 * on every row while expanded is set.
 */
package via.rider.adapters.proposals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import smart.detroit.R;
import via.rider.frontend.entity.ride.RideProposal;
import via.rider.model.ProposalItem;
import via.rider.util.DateFormatter;

/**
 * The ride proposals: each one's name, price and times. The first is picked to start with; a tap
 * on a row picks it, a tap on its price opens its price breakdown. The times show on the picked
 * row, and on every row while the list is expanded.
 */
public class ProposalsAdapter extends RecyclerView.Adapter<ProposalsAdapter.Holder> {

    public interface PriceClickListener {
        void onPriceClick(RideProposal proposal);
    }

    private final List<ProposalItem> items = new ArrayList<>();
    private final PriceClickListener priceClickListener;
    private boolean expanded;
    private boolean itemsClickable = true;

    public ProposalsAdapter(List<RideProposal> proposals, PriceClickListener priceClickListener) {
        for (RideProposal proposal : proposals) {
            items.add(new ProposalItem(proposal));
        }
        // An empty list leaves no proposal selected.
        if (!items.isEmpty()) {
            items.get(0).setSelected(true);
        }
        this.priceClickListener = priceClickListener;
    }

    /** The row's item, or null for a position out of the list (e.g. -1, no row shown). */
    @Nullable
    public ProposalItem getItem(int position) {
        // The bounds check returns null instead of throwing for any position outside the list.
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    public void setExpanded(boolean expanded) {
        this.expanded = expanded;
        notifyDataSetChanged();
    }

    public void setItemsClickable(boolean clickable) {
        // This does not rebind. The flag is read inside the click handlers at tap time.
        itemsClickable = clickable;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.proposal_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        ProposalItem item = items.get(position);
        RideProposal proposal = item.getProposal();
        // Selection is drawn from the item's flag on every bind, so recycled rows don't keep an
        // old highlight.
        holder.itemView.setSelected(item.isSelected());
        holder.title.setText(proposal.getTitle());
        holder.price.setText(proposal.getPrice());
        // Timestamps are in seconds and are multiplied by 1000 for the formatter. For example, 600
        // s becomes 600,000 ms.
        holder.times.setText(holder.itemView.getContext().getString(R.string.proposal_times,
                DateFormatter.formatTime(proposal.getPickupTs() * 1000), DateFormatter.formatTime(proposal.getDropoffTs() * 1000)));
        holder.times.setVisibility(expanded || item.isSelected() ? View.VISIBLE : View.GONE);
        // Every other item is cleared, so at most one item is selected after a tap. Matching uses
        // identity, not equals.
        holder.itemView.setOnClickListener(v -> {
            if (itemsClickable) {
                for (ProposalItem other : items) {
                    other.setSelected(other == item);
                }
                notifyDataSetChanged();
            }
        });
        // A price tap reports the proposal without changing the selection.
        holder.price.setOnClickListener(v -> {
            if (itemsClickable) {
                priceClickListener.onPriceClick(proposal);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static final class Holder extends RecyclerView.ViewHolder {

        final TextView title;
        final TextView price;
        final TextView times;

        Holder(View view) {
            super(view);
            title = view.findViewById(R.id.tvProposalTitle);
            price = view.findViewById(R.id.tvProposalPrice);
            times = view.findViewById(R.id.tvProposalTimes);
        }
    }
}
