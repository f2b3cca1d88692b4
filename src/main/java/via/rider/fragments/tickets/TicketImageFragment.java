/*
 * Shows one rider ticket as an image that Glide loads from the ticket's URL. The inflated page
 * switches between a progress layout, the ticket view and an error layout. onCreateView reads the
 * ticket and message back from the arguments, shows progress and starts the load. The Glide
 * listener then calls showTicketState on success, or on failure calls showErrorState and sends a
 * tickets-load-URL-error analytics event.
 */
package via.rider.fragments.tickets;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import smart.detroit.R;

import via.rider.tracking.AnalyticsTracker;
import via.rider.analytics.logs.tickets.TicketsLoadUrlErrorAnalyticsEvent;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.rider.ticket.RiderTicket;

public class TicketImageFragment extends Fragment {
    private RiderTicket ticket;
    private ImageView ticketImageView;
    private String message;

    /** The system recreates the fragment through this constructor: the ticket and the message come back from its arguments. */
    public TicketImageFragment() {
    }

    /**
     * The values go into the arguments rather than the fields so they survive recreation. The
     * fields are filled only when onCreateView reads the arguments back.
     */
    public TicketImageFragment(RiderTicket ticket, String message) {
        Bundle arguments = new Bundle();
        arguments.putSerializable("ticket", ticket);
        arguments.putString("message", message);
        setArguments(arguments);
    }

    /**
     * Hides the ticket and the progress, then shows the error layout with the message as both its
     * text and its content description. An empty or null message is replaced by the default
     * loading-error string, and the field keeps that replacement.
     */
    private void showErrorState(ViewGroup rootView) {
        rootView.findViewById(R.id.ticket_view).setVisibility(View.GONE);
        rootView.findViewById(R.id.progress_layout).setVisibility(View.GONE);

        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.activity_tickets_error_loading_message);
        }

        rootView.findViewById(R.id.error_loading_layout).setContentDescription(message);
        ((CustomTextView) rootView.findViewById(R.id.errorViewMessage)).setText(message);

        rootView.findViewById(R.id.error_loading_layout).setVisibility(View.VISIBLE);
    }

    private void showTicketState(ViewGroup rootView) {
        rootView.findViewById(R.id.progress_layout).setVisibility(View.GONE);
        rootView.findViewById(R.id.error_loading_layout).setVisibility(View.GONE);

        rootView.findViewById(R.id.ticket_view).setVisibility(View.VISIBLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.fragment_tickets_page, container, false);
        ticket = (RiderTicket) requireArguments().getSerializable("ticket");
        message = requireArguments().getString("message");

        rootView.findViewById(R.id.progress_layout).setVisibility(View.VISIBLE);

        ticketImageView = rootView.findViewById(R.id.ticketImage);
        // With an empty URL or no ticketImage view in the layout, no request starts, so the
        // progress layout shown above stays visible.
        if (!TextUtils.isEmpty(ticket.url) && ticketImageView != null) {
            // Asks for an image as wide as the screen minus two spacer_48 margins and as tall as
            // the screen minus one. For example, a 1080x1920 screen with a 144 px spacer gives
            // 792x1776.
            RequestBuilder<Drawable> requestBuilder = Glide
                    .with(this)
                    .load(ticket.url)
                    .override(getContext().getResources().getDisplayMetrics().widthPixels
                            - getResources().getDimensionPixelSize(R.dimen.spacer_48) * 2, getContext().getResources().getDisplayMetrics().heightPixels
                            - getResources().getDimensionPixelSize(R.dimen.spacer_48));

            requestBuilder.listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    showErrorState(rootView);
                    AnalyticsTracker.getInstance().trackAnalyticsLog(new TicketsLoadUrlErrorAnalyticsEvent());

                    // Returning false lets Glide go on with its normal failure handling for the
                    // target instead of treating the failure as consumed.
                    return false;
                }

                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    showTicketState(rootView);

                    // False lets Glide still set the drawable into ticketImageView; true would
                    // stop Glide from doing so.
                    return false;
                }
            });


            requestBuilder.into(ticketImageView);
        }

        return rootView;
    }
}
