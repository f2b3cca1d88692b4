package via.rider.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.Nullable;

import smart.detroit.R;

/**
 * The rider's payment methods screen, opened from the account screen's payment row. Adding or
 * editing a method answers with
 * "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD" (an AddEditCreditCardResponse).
 */
public class EditPaymentMethodsActivity extends BaseToolbarActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.toolbar_title)).setText(R.string.profile_payment_method);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.account_page;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }
}
