package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import smart.detroit.R;
import via.rider.activities.ProfilePaymentView;

/**
 * The payment summary beside the proposals: the rider's payment row, with a progress wheel while
 * the profile or the payment method loads, taking the full width when no scheduler button is
 * beside it.
 */
public class ProposalProfilePaymentView extends ProfilePaymentView {

    private View progress;
    private boolean profileLoading;
    private boolean paymentLoading;

    public ProposalProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.proposal_payment_component;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        progress = findViewById(R.id.pbProposalPayment);
    }

    public void showProfileProgress(boolean visible) {
        profileLoading = visible;
        iconView.setVisibility(visible ? INVISIBLE : VISIBLE);
        updateProgress();
    }

    public void showPaymentMethodProgress(boolean visible) {
        paymentLoading = visible;
        findViewById(R.id.flPaymentContent).setVisibility(visible ? INVISIBLE : VISIBLE);
        updateProgress();
    }

    public void setSchedulerButtonVisible(boolean visible) {
        setContentFullWidth(!visible);
    }

    private void updateProgress() {
        progress.setVisibility(profileLoading || paymentLoading ? VISIBLE : GONE);
    }
}
