/*
 * Shows each credit purchase option as one text row that reads the amount paid and the amount
 * granted, both formatted in the option's own currency. The row at the preselected index is drawn
 * selected. Personal mode decides whether rows are enabled and whether they carry a click handler,
 * and setPersonalMode rebinds every row when it changes. The options list and the listener are
 * kept as given, so a change to the list shows only after the adapter is notified.
 */
package via.rider.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.text.NumberFormat;
import java.util.Currency;
import java.util.List;

import smart.detroit.R;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;

/**
 * The ride credit offers, one row each ("Pay $20.00, get $22.00"), the preselected one marked.
 * Rows take taps only in personal mode (a personal persona buys credit).
 */
public class CreditOptionsAdapter extends RecyclerView.Adapter<CreditOptionsAdapter.ViewHolder> {

    /** Hears the offer the rider tapped, and its row. */
    public interface OptionClickListener {
        void onPurchaseOptionClicked(CreditPurchaseOption option, int position);
    }

    private final Context context;
    private final List<CreditPurchaseOption> options;
    private final OptionClickListener listener;
    /**
     * Fixed for the adapter's life. A value outside 0..size-1 leaves every row unselected.
     */
    private final int preselectedIndex;
    private boolean personalMode;

    public CreditOptionsAdapter(Context context, List<CreditPurchaseOption> options, OptionClickListener listener,
                                int preselectedIndex, boolean personalMode) {
        this.context = context;
        this.options = options;
        this.listener = listener;
        this.preselectedIndex = preselectedIndex;
        this.personalMode = personalMode;
    }

    public void setPersonalMode(boolean personalMode) {
        this.personalMode = personalMode;
        notifyDataSetChanged();
    }

    /**
     * Turns cents into a currency string. For example, 2000 cents in "USD" becomes 20.0, which is
     * "$20.00" in a US locale. Symbol placement and digits follow the device locale, and the code
     * picks the currency. An unknown code makes Currency.getInstance throw
     * IllegalArgumentException.
     */
    private static String money(long cents, String currency) {
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(Currency.getInstance(currency));
        return format.format(cents / 100.0);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The root of the platform one-line layout is a TextView, which is what ViewHolder casts
        // itemView to.
        return new ViewHolder(LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        CreditPurchaseOption option = options.get(position);
        holder.text.setText(context.getString(R.string.ride_credit_option, money(option.getAmountToPayInCents(), option.getCurrency()),
                money(option.getAmountGrantedInCents(), option.getCurrency())));
        // Selection and enabled state are set on every bind because recycled rows keep the state
        // of their last binding.
        holder.text.setSelected(position == preselectedIndex);
        holder.text.setEnabled(personalMode);
        // Outside personal mode the handler is cleared to null, so a recycled row can't keep an
        // older one. The position is read at tap time through getAdapterPosition, which can be -1
        // (NO_POSITION) while the row is being removed.
        holder.itemView.setOnClickListener(personalMode ? v -> listener.onPurchaseOptionClicked(option, holder.getAdapterPosition()) : null);
    }

    @Override
    public int getItemCount() {
        return options.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            // This cast throws ClassCastException if the inflated root is not a TextView.
            text = (TextView) itemView;
        }
    }
}
