package via.rider.activities;

import smart.detroit.R;

/**
 * The rider's payment methods screen, opened from the account screen's payment row. Adding or
 * editing a method answers with
 * "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD" (an AddEditCreditCardResponse).
 */
public class EditPaymentMethodsActivity extends AccountPageActivity {

    @Override
    protected int getTitleRes() {
        return R.string.profile_payment_method;
    }
}
