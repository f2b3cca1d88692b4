/*
 * Profile row showing the payment method: a card icon, a personal card name, a corporate card name
 * and card info text. bindViews looks up these child views, and the setters rely on them being
 * bound first. updateCardVisibility chooses between the corporate name and the personal card
 * lines, and setContentFullWidth stretches or wraps the payment content.
 */
package via.rider.activities;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import smart.detroit.R;

import via.rider.RiderConsts;
import via.rider.components.BaseProfileItemView;
import via.rider.components.CustomTextView;

public class ProfilePaymentView extends BaseProfileItemView {

    private ImageView creditCardIcon;
    private CustomTextView creditCardNameView;
    private CustomTextView corporateCcNameView;
    private CustomTextView creditCardInfoView;
    private View paymentContent;

    public ProfilePaymentView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Disabling makes the card icon unclickable and dims both the icon and the info text to the
     * disabled alpha; enabling restores them.
     */
    public void setCreditCardEnabled(boolean enabled) {
        creditCardIcon.setClickable(enabled);
        creditCardIcon.setAlpha(enabled ? RiderConsts.ALPHA_ENABLED
                : RiderConsts.ALPHA_DISABLED);
        creditCardInfoView.setAlpha(enabled ? RiderConsts.ALPHA_ENABLED
                : RiderConsts.ALPHA_DISABLED);
    }

    /**
     * A corporate card shows only the corporate name; a non-corporate card always shows the info
     * text and shows the card name only when shouldShowName is true.
     */
    public void updateCardVisibility(boolean isCorporate, boolean shouldShowName) {
        corporateCcNameView.setVisibility(isCorporate ? VISIBLE : GONE);
        creditCardNameView.setVisibility((shouldShowName && !isCorporate) ? VISIBLE : GONE);
        creditCardInfoView.setVisibility(isCorporate ? GONE : VISIBLE);
    }

    public void setCreditCardNameVisible(boolean show) {
        creditCardNameView.setVisibility(show ? VISIBLE : GONE);
    }

    @Override
    protected void bindViews() {
        // Super binds first, then the payment child views are looked up in the inflated
        // payment_component layout.
        super.bindViews();
        creditCardInfoView = findViewById(R.id.tvProfileCCInfo);
        corporateCcNameView = findViewById(R.id.tvCCName);
        paymentContent = findViewById(R.id.flPaymentContent);
        creditCardIcon = findViewById(R.id.ivProfileCC);
        creditCardNameView = findViewById(R.id.tvProfileCCName);
    }

    public void setCorporateCCName(@Nullable String ccName) {
        corporateCcNameView.setText(ccName);
    }

    /**
     * Acts on iconView from the base item view, not on creditCardIcon.
     */
    public void setCreditCardIconVisibility(int visibility) {
        iconView.setVisibility(visibility);
    }

    public void setCreditCardInfo(@Nullable String cardInfo) {
        creditCardInfoView.setText(cardInfo);
    }

    public void setCreditCardName(@Nullable String ccName) {
        creditCardNameView.setText(ccName);
    }

    @Override
    public void setContentFullWidth(boolean isFullWidth) {
        super.setContentFullWidth(isFullWidth);

        // The payment content width is set on its existing layout params: MATCH_PARENT for full
        // width, WRAP_CONTENT otherwise.
        if (isFullWidth) {
            paymentContent.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        } else {
            paymentContent.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
    }

    @Override
    protected int getLayoutResourceId() {
        return R.layout.payment_component;
    }
}
