package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.util.ProfileUtils;
import via.rider.util.ProfileUtils.ProfilesFlow;

/**
 * A profile's screen with the rider's payment methods (from the loaded account) to choose from:
 * the profile (flow, persona) and where it was opened from come with the intent. Picking a method
 * tells setPersonaId and onSelectedCardChanged; a method added on the payment methods screen
 * (code 14) reloads the account.
 */
public abstract class BasePaymentMethodsActivity extends BaseToolbarActivity {

    public static final String EXTRA_PROFILES_FLOW = "via.rider.activities.BasePaymentMethodsActivity.PROFILES_FLOW";
    public static final String EXTRA_PERSONA_INFO = "via.rider.activities.BasePaymentMethodsActivity.PERSONA_INFO";
    public static final String EXTRA_ACCESS_FROM_SCREEN = "via.rider.activities.BasePaymentMethodsActivity.ACCESS_FROM_SCREEN";
    private static final int REQUEST_PAYMENT_METHODS = 14;

    protected AccessFromScreenEnum accessFromScreen;
    @Nullable
    protected ProfilesFlow profilesFlow;
    /** The persona shown, or null for a new profile. */
    @Nullable
    protected PersonaInfo personaInfo;
    protected View progressLayout;
    /** Creates the new profile; null where new profiles are not allowed. */
    @Nullable
    protected View newProfileButton;
    protected NestedScrollView nestedScrollView;
    /** The method picked for a new profile; -1 for none. */
    protected long selectedPaymentMethodId = -1;
    /** The method picked for the persona; -1 for none. */
    protected long selectedCardId = -1;
    private RadioGroup paymentMethodsGroup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        profilesFlow = (ProfilesFlow) getIntent().getSerializableExtra(EXTRA_PROFILES_FLOW);
        personaInfo = (PersonaInfo) getIntent().getSerializableExtra(EXTRA_PERSONA_INFO);
        accessFromScreen = getIntent().hasExtra(EXTRA_ACCESS_FROM_SCREEN)
                ? (AccessFromScreenEnum) getIntent().getSerializableExtra(EXTRA_ACCESS_FROM_SCREEN) : AccessFromScreenEnum.Account;
        super.onCreate(savedInstanceState);
        progressLayout = findViewById(R.id.progress_layout);
        nestedScrollView = findViewById(R.id.nestedScrollView);
        newProfileButton = isNewProfileAllowed() ? findViewById(R.id.btnNewProfile) : null;
        paymentMethodsGroup = findViewById(R.id.rgPaymentMethods);
        paymentMethodsGroup.setVisibility(supportsPaymentMethods() ? View.VISIBLE : View.GONE);
        paymentMethodsGroup.setOnCheckedChangeListener((group, id) -> {
            if (id != View.NO_ID) {
                setPersonaId(id);
                onSelectedCardChanged(id);
            }
        });
        findViewById(R.id.tvAddPaymentMethod).setOnClickListener(
                v -> ProfileUtils.openPaymentMethods(this, accessFromScreen, false, progressLayout));
    }

    /** The account is there once the subclass has found its views. */
    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (personaInfo != null && personaInfo.getDefaultPaymentMethodId() != null) {
            selectedPaymentMethodId = personaInfo.getDefaultPaymentMethodId();
        }
        showAccount(ViaRiderApplication.getInstance().getSessionStore().getAccountResponse());
    }

    private void showAccount(@Nullable GetAccountResponse response) {
        long selected = selectedPaymentMethodId;
        paymentMethodsGroup.clearCheck();
        paymentMethodsGroup.removeAllViews();
        if (response != null && response.getRiderAccount().getPaymentMethods() != null) {
            for (PaymentMethodDetails method : response.getRiderAccount().getPaymentMethods()) {
                RadioButton button = new RadioButton(this);
                button.setId(method.getId().intValue());
                button.setText(ProfileUtils.getPaymentLabel(method) + (method.getViewableCardDetails() != null
                        ? " " + method.getViewableCardDetails().getLastFourDigits() : ""));
                paymentMethodsGroup.addView(button);
            }
            if (selected != -1) {
                paymentMethodsGroup.check((int) selected);
            }
        }
        onAccountLoaded(response);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAYMENT_METHODS && resultCode == RESULT_OK && data != null
                && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
            handlePaymentMethodResult(data, (AddEditCreditCardResponse) data.getSerializableExtra(
                    "via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD"));
        }
    }

    /** A method was added or edited: the account is loaded again, with it. */
    protected void handlePaymentMethodResult(Intent data, AddEditCreditCardResponse response) {
        progressLayout.setVisibility(View.VISIBLE);
        requestAccount(account -> {
            ViaRiderApplication.getInstance().getSessionStore().setAccountResponse(account);
            progressLayout.setVisibility(View.GONE);
            showAccount(account);
            onAccountRefreshDone();
            onPaymentMethodsUpdated();
        }, error -> {
            progressLayout.setVisibility(View.GONE);
            showErrorDialog(error, null);
        }, new RequestFailureInvestigation(getClass(), "handlePaymentMethodResult"));
    }

    /** The method becomes the profile's pick. */
    protected void setDefaultPaymentMethod(PaymentMethodDetails details) {
        selectedPaymentMethodId = details.getId();
        paymentMethodsGroup.check(details.getId().intValue());
    }

    public void setPersonaId(long paymentMethodId) {
        selectedPaymentMethodId = paymentMethodId;
    }

    public void onSelectedCardChanged(long cardId) {
    }

    /** The account loaded (null while none is). */
    protected void onAccountLoaded(@Nullable GetAccountResponse response) {
    }

    public void onAccountRefreshDone() {
    }

    public void onPaymentMethodsUpdated() {
    }

    public boolean isNewProfileAllowed() {
        return false;
    }

    /** Whether the rider's payment methods are listed to choose from. */
    public boolean supportsPaymentMethods() {
        return true;
    }

    /** Opens the promo codes (where the screen offers them). */
    public void openPromoCodes() {
    }

    public abstract ProfilesFlow getProfilesFlow();

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }
}
