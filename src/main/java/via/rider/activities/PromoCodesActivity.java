package via.rider.activities;

import smart.detroit.R;

/** The rider's promo codes, opened from ride credit and the payment method screen. */
public class PromoCodesActivity extends AccountPageActivity {

    @Override
    protected int getTitleRes() {
        return R.string.promo_codes_title;
    }

    @Override
    protected int getTextRes() {
        return R.string.promo_codes_none;
    }
}
