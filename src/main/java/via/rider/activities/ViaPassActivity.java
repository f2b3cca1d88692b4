package via.rider.activities;

import smart.detroit.R;

/** The ride passes, opened from ride credit and the payment method screen; this build sells none. */
public class ViaPassActivity extends AccountPageActivity {

    @Override
    protected int getTitleRes() {
        return R.string.viapass_screen_title;
    }

    @Override
    protected int getTextRes() {
        return R.string.viapass_none;
    }
}
