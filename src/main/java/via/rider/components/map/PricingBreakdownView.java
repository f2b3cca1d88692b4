package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import smart.detroit.R;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.ride.PricingBreakdown;
import via.rider.frontend.entity.ride.RideEstimate;
import via.rider.frontend.entity.ride.RideProposal;

/**
 * A proposal's price, line by line (in rvPriceBreakdown), its total and the trip's estimate, with
 * a button back to the proposals (its children in the layout).
 */
public class PricingBreakdownView extends LinearLayout {

    public PricingBreakdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGoToProposalsButtonClickListener(View.OnClickListener listener) {
        findViewById(R.id.btnGoToProposals).setOnClickListener(listener);
    }

    /** smartRide: this service prices every proposal the same way, so it changes nothing here. */
    public void bind(PricingBreakdown pricingBreakdown, RideProposal rideProposal, RideEstimate rideEstimate, boolean smartRide) {
        ((TextView) findViewById(R.id.tvPricingTitle)).setText(rideProposal.getTitle());
        LinearLayout lines = findViewById(R.id.rvPriceBreakdown);
        lines.removeAllViews();
        for (PricingBreakdown.Item item : pricingBreakdown.getItems()) {
            TextView line = new CustomTextView(getContext());
            line.setText(getContext().getString(R.string.pricing_line, item.getTitle(), item.getPrice()));
            lines.addView(line);
        }
        ((TextView) findViewById(R.id.tvPricingTotal)).setText(getContext().getString(R.string.pricing_total, rideProposal.getPrice()));
        ((TextView) findViewById(R.id.tvPricingEstimate)).setText(getContext().getString(R.string.pricing_estimate,
                rideEstimate.getDistanceMeters() / 1000.0, Math.round(rideEstimate.getDurationSec() / 60.0)));
    }
}
