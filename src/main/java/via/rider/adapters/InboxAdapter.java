/*
 * Binds each inbox message's title, in bold while the message is unread, and routes taps on the
 * row and on the remove button to the listener. setItems swaps in the new list reference without
 * copying it and rebinds every row. The read state is taken from the message at bind time, so a
 * message that has become read loses its bold only when its row is rebound.
 */
package via.rider.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.leanplum.LeanplumInboxMessage;

import java.util.ArrayList;

import smart.detroit.R;

/** The inbox's messages, unread ones in bold; a tap reads a message, its remove button asks to delete it. */
public class InboxAdapter extends RecyclerView.Adapter<InboxAdapter.MessageHolder> {

    /** What the rider did with a message. */
    public interface OnInboxItemActionListener {
        void onItemRead(LeanplumInboxMessage message);

        void onItemRemoveRequested(LeanplumInboxMessage message);

        void onItemClicked(LeanplumInboxMessage message);
    }

    private final Context context;
    private final OnInboxItemActionListener listener;
    private ArrayList<LeanplumInboxMessage> messages;

    public InboxAdapter(Context context, ArrayList<LeanplumInboxMessage> messages, OnInboxItemActionListener listener) {
        this.context = context;
        this.messages = messages;
        this.listener = listener;
    }

    public void setItems(ArrayList<LeanplumInboxMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    @NonNull
    @Override
    public MessageHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new MessageHolder(LayoutInflater.from(context).inflate(R.layout.inbox_list_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MessageHolder holder, int position) {
        LeanplumInboxMessage message = messages.get(position);
        holder.title.setText(message.getTitle());
        // A null typeface with a style keeps the default family and sets only the weight. Both
        // weights are applied explicitly because a recycled row may still be bold.
        holder.title.setTypeface(null, message.isRead() ? Typeface.NORMAL : Typeface.BOLD);
        // onItemClicked always fires first. onItemRead follows only if the message is still unread
        // at tap time, so read is reported only for unread messages.
        holder.itemView.setOnClickListener(v -> {
            listener.onItemClicked(message);
            if (!message.isRead()) {
                listener.onItemRead(message);
            }
        });
        // The adapter only asks for removal and does not change its own list. The caller has to
        // pass an updated list through setItems.
        holder.removeButton.setOnClickListener(v -> listener.onItemRemoveRequested(message));
    }

    static class MessageHolder extends RecyclerView.ViewHolder {

        final TextView title;
        final View removeButton;

        MessageHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.tvInboxMessageTitle);
            removeButton = itemView.findViewById(R.id.btnRemoveInboxMessage);
        }
    }
}
