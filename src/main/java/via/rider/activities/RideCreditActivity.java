/*
 * Drives the ride-credit screen: it shows the rider's credit balance, a list of credit bundles to
 * buy and an auto-refill toggle, or a reduced "no options" view. onCreate binds the views and
 * shows the progress overlay; the account is fetched once the API client connects, or after a
 * result with request code 22, and AccountResponseListener fills the screen from it. A purchase
 * runs option tap, confirm dialog, payment nonce, PurchaseCreditRequest, then an account re-fetch.
 * Auto-refill runs checkbox tap, optional confirm, nonce only when enabling, then
 * SetAutoRefillRequest. buyRidesClicked, purchaseEnabled and the progress overlay's visibility act
 * as shared guards across these flows.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.forter.mobile.fortersdk.models.TrackType;
import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.HashMap;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.adapters.CreditOptionsAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CheckableImageView;
import via.rider.components.CustomLinkerBar;
import via.rider.components.CustomTextView;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.payment.PaymentMethodNonce;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.purchase.PaymentAction;
import via.rider.frontend.entity.rider.AccountBalance;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.CreditCardInvalid;
import via.rider.frontend.error.PaymentError;
import via.rider.frontend.error.TException;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.request.PurchaseCreditRequest;
import via.rider.frontend.request.SetAutoRefillRequest;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.MakePurchaseResponse;
import via.rider.frontend.response.SetAutoRefillResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.analytics.events.PurchaseConfirmation;
import via.rider.tracking.analytics.events.AnalyticsScreen;
import via.rider.tracking.analytics.events.CreditsListEvent;
import via.rider.tracking.analytics.events.ScreenOpenedEvent;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import java.util.Optional;
import via.rider.managers.FeatureToggles;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentRequest;
import via.rider.model.payments.TechnicalIssueException;
import via.rider.repository.RideCounterRepository;
import via.rider.util.AnnouncementDialogs;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;
import via.rider.util.PurchaseAnalytics;
import via.rider.util.TypefaceUtils;

public class RideCreditActivity extends BaseCreditActivity implements View.OnClickListener, CreditOptionsAdapter.OptionClickListener {

    private static final ViaLogger logger = ViaLogger.getLogger(RideCreditActivity.class);
    /**
     * Stays null when onCreate returns early because there is no connection, which is why
     * setOpenViaPassVisibility checks for null.
     */
    private CustomLinkerBar openViaPassBar;
    /**
     * Guard against a second purchase dialog: set when the confirm dialog opens and cleared on
     * cancel, offline, nonce failure, purchase success or error, and onStop.
     */
    private Boolean buyRidesClicked = false;
    /**
     * Starts true, is cleared by a successful account load and is set again for activity result
     * 22; onApiClientConnected fetches the account only while it is true.
     */
    private boolean needsAccountRefresh = true;

    /**
     * True only while the current persona is PERSONAL once onPersonaChanged has run; it gates both
     * option taps and auto-refill taps.
     */
    private boolean purchaseEnabled = true;

    private RelativeLayout screenContainer;
    private RecyclerView purchaseOptionsList;
    private View topDivider;
    /**
     * Its visibility doubles as a busy flag: onClick reverts an auto-refill tap while it is
     * visible.
     */
    private RelativeLayout progressLayout;
    private ImageView goToReferFriendsIcon;
    private TextView profilesInfoText;

    private View autoRefillLayout;
    private CheckableImageView autoRefillCheckbox;
    private CustomTextView autoRefillHelpText;
    private CustomTextView remainingCreditText;
    private CustomTextView autoRefillHeader;
    private View multiCurrencyInfoIcon;
    private CustomTextView rideCreditBalanceText;

    private CreditOptionsAdapter optionsAdapter;

    private RelativeLayout noOptionsHolder;

    /**
     * Set by showBalance; together with autoRefillConfirmationText it decides whether turning
     * auto-refill on needs a confirm dialog first.
     */
    private Boolean lowBalance = false;
    /**
     * Comes from BuyRidesInfo on each account load; null or empty skips the auto-refill
     * confirmation.
     */
    private String autoRefillConfirmationText;
    /**
     * Receives the post-purchase balance and resets the "balance goes to zero" flag after each
     * successful purchase.
     */
    private RideCounterRepository rideCounterRepository;

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // No Options scenario
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    private void showNoOptionsBalance( @NonNull AccountBalance accountBalance){

        // Called instead of showBalance when the no-options toggle is on and the server sends no
        // purchase options. The two balance views and the promo button are looked up inside
        // noOptionsHolder, and the coming-soon label is looked up from the whole activity.
        CustomTextView remainingCreditText = noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditText);
        CustomTextView remainingCreditValue = noOptionsHolder.findViewById(R.id.tvNoOptionsRemainingCreditValue);
        LinearLayout applyPromo = noOptionsHolder.findViewById(R.id.llRideCreditPromoCodeBtn);
        final CustomTextView tvComingSoon = findViewById(R.id.tvRideCreditComingSoon);

        if (FeatureToggles.rideCreditToggles.isComingSoonEnabled()) {
            tvComingSoon.setVisibility(View.VISIBLE);
        }

        else {
            tvComingSoon.setVisibility(View.GONE);
        }
        remainingCreditText.setText(ProfileUtils.isPersonal() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);
        // A blank balance string falls back to the empty-balance placeholder; otherwise it is
        // trimmed before formatting, so " 12.00 " is shown as "12.00".
        if(!TextUtils.isEmpty(accountBalance.getBalanceAsString())){
            remainingCreditValue.setText(getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim()));
        } else {
            remainingCreditValue.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        }

        applyPromo.setOnClickListener(this::openPromoCodes);

        // The no-options view replaces the main container; the two are never shown together by
        // this method.
        screenContainer.setVisibility(View.GONE);
        noOptionsHolder.setVisibility(View.VISIBLE);
    }


    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // UI Logic
    /////////////////////////////////////////////////////////////////////////////////////////////////////

    private void updateVoucherWarning(){

        // The voucher warning appears only for the personal persona whose default payment method
        // is a voucher. Otherwise the profile info text shows only when
        // ProfileUtils.getProfilesCount() exceeds 1.
        PaymentMethodDetails paymentMethodDetails = ProfileUtils.getPaymentMethodDetails(ProfileUtils.getCurrentPersona().getDefaultPaymentMethodId());
        if(paymentMethodDetails != null && PaymentMethodType.VOUCHER.equals(paymentMethodDetails.getPaymentMethod()) && PersonaType.PERSONAL.equals(ProfileUtils.getCurrentPersona().getPersonaType())) {
            // The warning names this screen's title and the label of the voucher payment method.
            profilesInfoText.setText(getString(R.string.voucher_warning, getString(R.string.ride_credit_title), ProfileUtils.getPaymentLabel(paymentMethodDetails)));
            profilesInfoText.setVisibility(View.VISIBLE);
        } else {
            profilesInfoText.setVisibility((ProfileUtils.getProfilesCount() > 1) ? View.VISIBLE : View.GONE);
            profilesInfoText.setText(getString(R.string.profile_ride_credit_info));
        }
    }

    /**
     * Chooses the personal or general balance label; it runs in onCreate, after a failed account
     * load and when buy-rides info arrives.
     */
    private void updateBalanceTitle() {
        remainingCreditText.setText(ProfileUtils.isPersonal() ? R.string.ride_credit_balance_personal : R.string.ride_credit_balance);

    }

    /**
     * By the time this runs, onClick has already flipped the checkbox, so its checked state is the
     * value the user asked for, not the saved one. When offline the flip is undone and nothing is
     * sent.
     */
    private void performAutoRefillToggle() {

        final boolean enable = autoRefillCheckbox.isChecked();

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);

            // restore check state
            autoRefillCheckbox.setChecked(!enable);
            return;
        }

        PurchaseAnalytics.trackEvent(TrackType.TAP, "AUTO_REFILL_CREDIT");
        progressLayout.setVisibility(View.VISIBLE);

        // Sends the ride id only when a ride is in progress and the store has an id; otherwise it
        // sends the literal text "null".
        final HashMap<String, String> eventTrackerData = new HashMap<String, String>() {{
            put("ride_id", isRideInProgress() && activeRideStore.getRideId().isPresent() ? String.valueOf(activeRideStore.getRideId().orElse(null)) : "null");
        }};

        AnalyticsLogger.logCustomProperty(enable ? "enable_ride_credit_auto_refill" : "disable_ride_credit_auto_refill",
                MParticle.EventType.Other,
                eventTrackerData);

        // Turning auto-refill on first needs a recurring-payment nonce; turning it off goes
        // straight to the server with an empty nonce.
        if (enable) {
            startAutoRefillPayment();

        } else {
            requestAutoRefill(false, Optional.empty());
        }

    }

    /**
     * Shows the overlay and sends GetAccountRequest. AccountResponseListener handles success;
     * FinishOnErrorListener hides the overlay and shows an error, and for a TException it closes
     * the screen when the dialog is dismissed. The failure investigation tags which caller started
     * the fetch.
     */
    private void refreshAccount(RequestFailureInvestigation failureInvestigation){

        progressLayout.setVisibility(View.VISIBLE);
        new GetAccountRequest(getWhoAmI(),
                getTenantId(),
                getClientDetails(),
                new AccountResponseListener(),
                new FinishOnErrorListener())
                .setFailureInvestigation(failureInvestigation)
                .send();
    }



    /**
     * Asks the base class for a payment nonce with no PaymentRequest and no option id. A nonce
     * continues to requestAutoRefill(true, …); an error goes to onAutoRefillNonceFailed.
     */
    private void startAutoRefillPayment() {
        addSubscription(requestPayment(null,
                PaymentAction.FIRST_RECURRING_PURCHASE_CREDIT,
                null)
                .subscribe(nonce -> onNonceGenerated(nonce),
                        error -> onAutoRefillNonceFailed(error)));
    }


    /**
     * The Optional can be empty; it is passed through unchanged and becomes a null nonce in the
     * request.
     */
    private void onNonceGenerated(Optional<PaymentMethodNonce> paymentMethodNonce) throws Exception {
        requestAutoRefill(true, paymentMethodNonce);
    }

    /**
     * Handles three cases. An APIError gets the full error path (checkbox reset plus dialog). A
     * NonceCreationException carrying a cancel request code counts as a user cancel, so only the
     * checkbox and overlay are reset and no dialog appears. Anything else is reset and shown as a
     * generic error. The listener is built with true, so the reset unchecks the box.
     */
    private void onAutoRefillNonceFailed(Throwable error) throws Exception {
        logger.error("Unable to generate nonce");
        if (error instanceof APIError) {
            new AutoRefillErrorListener(true).onErrorResponse((APIError) error);

        } else if ((error instanceof NonceCreationException) && (((NonceCreationException) error).getCancelRequestCode() != null)) {
            new AutoRefillErrorListener(true).resetAutoRefillCheckbox();
        }
        else {
            new AutoRefillErrorListener(true).handleGenericError(error);

        }
    }


    /**
     * Runs after connectClient completes in onApiClientConnected; the account is refreshed
     * whatever the success flag says.
     */
    private void retryOnApiClientConnected(boolean success){
        refreshAccount(
                new RequestFailureInvestigation( getClass(),"onApiClientConnected"));
    }

    /**
     * Same as above, but tagged for the connection-failed path.
     */
    private void retryOnApiClientConnectionFailed(boolean success){
        refreshAccount(
                new RequestFailureInvestigation( getClass(),"onApiClientConnectionFailed"));
    }

    /**
     * The checkbox already holds the new state from onClick, so the toggle goes ahead as
     * requested.
     */
    private void onAutoRefillConfirmed(DialogInterface dialog, int id) {
        performAutoRefillToggle();
    }

    private void onAutoRefillCancelled(DialogInterface dialog, int id) {
        // checkbox reverts to original option
        autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
    }

    /**
     * Runs from the checkbox's check listener. A checked box announces the "unselect" action and
     * an unchecked box announces "select", so TalkBack describes what a tap will do.
     */
    private void updateAutoRefillDescription(boolean checked) {
        if (checked) {
            autoRefillCheckbox.setContentDescription(getString(R.string.talkback_unselect_auto_refill));
        }
        else {
            autoRefillCheckbox.setContentDescription(getString(R.string.talkback_select_auto_refill));
        }
    }

    /**
     * Dismissing the offline dialog shown by onCreate closes the screen, because onCreate stopped
     * before setting up the rest.
     */
    private void onNoConnectionDismissed(DialogInterface dialog, int id) {
        finish();
    }

    private void openViaPass( View v){
        navigateTo(new Intent(this, ViaPassActivity.class));
    }

    /**
     * The confirmation is tracked before the connectivity check, so it is logged even when
     * offline. Offline only releases the purchase guard; otherwise the overlay stays up until the
     * purchase flow hides it.
     */
    private void onPurchaseConfirmed(final CreditPurchaseOption purchaseOption, final int position, DialogInterface dialog, int id) {
        trackPurchaseOptionSelected(purchaseOption, position, PurchaseConfirmation.Confirmed.CONFIRMED);

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, null);
            setBuyRidesClicked(false);
            return;
        }

        progressLayout.setVisibility(View.VISIBLE);
        startPurchase(purchaseOption);
    }

    /**
     * Releasing the guard lets the rider tap another option.
     */
    private void onPurchaseCancelled(CreditPurchaseOption purchaseOption, int position, DialogInterface dialog, int id) {
        trackPurchaseOptionSelected(purchaseOption, position, PurchaseConfirmation.Cancelled.CANCELLED);
        setBuyRidesClicked(false);
    }

    /**
     * The nonce flows into onPurchaseNonceReady; any nonce error goes to onPurchaseNonceFailed.
     */
    public void startPurchase(final CreditPurchaseOption purchaseOption) {
        addSubscription(requestPurchaseNonce(purchaseOption)
                .subscribe(nonce -> onPurchaseNonceReady(purchaseOption, nonce), error -> onPurchaseNonceFailed(error)));
    }

    /**
     * An empty Optional becomes a null nonce for purchaseCredit.
     */
    private void onPurchaseNonceReady(CreditPurchaseOption purchaseOption, Optional<PaymentMethodNonce> paymentMethodNonce) throws Exception {
        progressLayout.setVisibility(View.VISIBLE);
        purchaseCredit(purchaseOption, paymentMethodNonce.orElse(null));
    }

    /**
     * No dialog is shown when the error is null or is a NonceCreationException with a cancel code
     * (a user cancel). A TechnicalIssueException shows the server-error text, and every other
     * error shows the Google Pay error text. The overlay is hidden and the guard released in every
     * case.
     */
    private void onPurchaseNonceFailed(Throwable error) throws Exception {
        logger.error("Unable to generate nonce");

        if ((error != null)
                && !((error instanceof NonceCreationException) && ((NonceCreationException) error).getCancelRequestCode() != null)) {

            if (error instanceof TechnicalIssueException) {
                DialogUtils.showErrorMessage(this, getString(R.string.error_server));

            } else {
                DialogUtils.showErrorMessage(this, getString(R.string.gpay_regular_error));
            }
        }

        progressLayout.setVisibility(View.GONE);

        // restore button
        setBuyRidesClicked(false);
    }


    private void openPromoCodes(View v) {
        navigateTo(new Intent(this, PromoCodesActivity.class));
    }

    @Override
    protected AccessFromScreenEnum getAccessFromScreen() {
        return AccessFromScreenEnum.RideCredit;
    }

    /**
     * Loads the account only while needsAccountRefresh is true. Once a load succeeds, later
     * reconnects do not fetch again until activity result 22 sets the flag.
     */
    @Override
    public void onApiClientConnected(Bundle connectionHint) {
        // Connected to Google Play services

        super.onApiClientConnected(connectionHint);

        logger.debug("onConnected()");
        if (needsAccountRefresh) {
            connectClient(
                    success -> retryOnApiClientConnected(success),
                    new RequestFailureInvestigation( getClass(), "onApiClientConnected"));
        }
    }

    /**
     * Besides setting the label, it sets RESULT_OK with the balance string in an extra, so whoever
     * launched the screen gets the last shown balance. lowBalance compares the ride-credit amount
     * with 1000.0: 999.5 gives true and 1500 gives false.
     */
    private void showBalance(AccountBalance accountBalance) {
        if(!TextUtils.isEmpty(accountBalance.getBalanceAsString())){
            rideCreditBalanceText.setText(getString(R.string.ride_credit_balance_value, accountBalance.getBalanceAsString().trim()));
        } else {
            rideCreditBalanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));
        }

        Intent intent = new Intent();

        intent.putExtra("via.rider.activities.RideCreditActivity.EXTRA_RIDE_CREDIT_BALANCE",accountBalance.getBalanceAsString());
        setResult(RESULT_OK, intent);

        lowBalance = (accountBalance.getBalanceRideCredit().doubleValue() < 1000.0);
    }

    /**
     * Every change to the purchase guard goes through here, so each change is logged.
     */
    private void setBuyRidesClicked(boolean status) {
        buyRidesClicked = status;
        logger.debug("setIsABuyRidesButtonAlreadyClicked = " + status);
    }

    private void setOpenViaPassVisibility(int visibility) {
        if (openViaPassBar != null) {
            openViaPassBar.setVisibility(visibility);
        }
    }

    /**
     * Taps are ignored while a purchase dialog or request is pending, or while the persona is not
     * personal. The guard is set before the dialog opens, so a quick double tap opens only one
     * dialog.
     */
    @Override
    public void onPurchaseOptionClicked(final CreditPurchaseOption option, int position) {

        logger.debug("onOptionClicked. setIsABuyRidesButtonAlreadyClicked" + buyRidesClicked + " mIsPurchaseEnabled = " + purchaseEnabled);
        if (!buyRidesClicked && purchaseEnabled) {
            setBuyRidesClicked(true);
            DialogUtils.showConfirmDialog(
                    this,
                    option.getOptionConfirmation(),
                    getString(R.string.confirm),
                    (dialog, which) -> onPurchaseConfirmed(option, position, dialog, which),
                    getString(R.string.cancel),
                    (dialog, which) -> onPurchaseCancelled(option, position, dialog, which),
                    false);
        }
    }

    @Override
    protected void setTopDividerVisible(boolean visible) {
        topDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Purchasing is enabled only for PERSONAL. Auto-refill also needs the account setting for
     * auto-refill with the default payment method. For a business persona, both the texts and the
     * checkbox turn to the disabled color, and the checkbox gets the disabled drawable and stops
     * accepting taps. The adapter is updated only if a previous account load created it.
     */
    @Override
    public void onPersonaChanged(PersonaType personaType) {
        if (optionsAdapter != null) {
            optionsAdapter.setPersonalMode(personaType.equals(PersonaType.PERSONAL));
        }

        purchaseEnabled = personaType.equals(PersonaType.PERSONAL);
        final boolean enableAutoRefill = purchaseEnabled && getAccountSettings().isAutoRefillWithDefaultPMEnabled();
        int disableColor = ContextCompat.getColor(this, R.color.auto_refill_description_disabled);
        int enableColor = ContextCompat.getColor(this, R.color.ride_credit_autorefill_color);

        remainingCreditText.setTextColor(purchaseEnabled ? enableColor : disableColor);
        rideCreditBalanceText.setTextColor(purchaseEnabled ? enableColor : disableColor);
        autoRefillHeader.setTextColor(enableAutoRefill ? enableColor : disableColor);
        autoRefillHelpText.setTextColor(enableAutoRefill? ContextCompat.getColor(this, R.color.profile_ride_credit_text_color) : disableColor);
        autoRefillCheckbox.setImageResource(enableAutoRefill ? R.drawable.autorefill_checkbox : R.drawable.autorefill_checkbox_disabled);
        autoRefillCheckbox.setEnabled(enableAutoRefill);

        profilesInfoText.setTextColor(purchaseEnabled ? enableColor : disableColor);
        updateVoucherWarning();
    }

    /**
     * Request code 22 forces a refresh on the spot and sets the flag for later reconnects too.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 22) {
            needsAccountRefresh  = true;
            refreshAccount(new RequestFailureInvestigation(RideCreditActivity.class, "onActivityResult"));
        }
    }

    /**
     * In the auto-refill case, the box is flipped first so it shows the user's intent, and flipped
     * back if a request is already running. A confirm dialog appears only when turning on from
     * unchecked with a low balance and non-empty confirmation text. For example, an unchecked box,
     * a balance of 500 and a text set leads to the dialog; otherwise the toggle runs directly.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.billing_auto_refill: {

                if (!purchaseEnabled){
                    return;
                }

                final boolean autoRefillOriginalState = autoRefillCheckbox.isChecked();
                autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());

                if (progressLayout.getVisibility() == View.VISIBLE) {
                    // restore check state
                    autoRefillCheckbox.setChecked(!autoRefillCheckbox.isChecked());
                    break;
                }

                if (lowBalance && !TextUtils.isEmpty(autoRefillConfirmationText) && !autoRefillOriginalState) {
                    DialogUtils.showConfirmDialog(this,
                            autoRefillConfirmationText,
                            getString(R.string.confirm),
                            (dialog, which) -> onAutoRefillConfirmed(dialog, which),
                            getString(R.string.cancel),
                            (dialog, which) -> onAutoRefillCancelled(dialog, which),
                            false);

                } else {
                    performAutoRefillToggle();
                }

                break;
            }

            case R.id.ivGoToReferFriends:
                openReferFriends();
                break;
        }
    }

    /**
     * Binds the views and shows a placeholder balance. It returns early when offline, leaving the
     * Via Pass bar unbound. Otherwise it shows the overlay, which stays until the account listener
     * or the error listener hides it, and applies the current persona so colors and enabled states
     * are right before any data arrives.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The refer-friends icon is optional in the layout, so both rootView and the icon are
        // null-checked.
        if (rootView != null){
            goToReferFriendsIcon = rootView.findViewById(R.id.ivGoToReferFriends);
            if ( goToReferFriendsIcon != null) {
                goToReferFriendsIcon.setImageResource(FeatureToggles.goToReferFriendsToggle.getIcon());
                goToReferFriendsIcon.setVisibility(FeatureToggles.rideCreditToggles.isVisible(getApplicationContext())? View.VISIBLE : View.GONE);
                goToReferFriendsIcon.setOnClickListener(this);
            }
        }

        rideCounterRepository = new RideCounterRepository(this);

        noOptionsHolder = findViewById(R.id.rlRideCreditNoOptionsHolder);
        noOptionsHolder.setVisibility(View.GONE);

        topDivider = findViewById(R.id.topDivider);
        progressLayout = findViewById(R.id.progress_layout);

        screenContainer = findViewById(R.id.ride_credit_screen_container);

        purchaseOptionsList = findViewById(R.id.purchase_options_list);
        purchaseOptionsList.setHasFixedSize(true);
        purchaseOptionsList.setLayoutManager(new LinearLayoutManager(this));

        autoRefillLayout = findViewById(R.id.llAutorefill);
        autoRefillCheckbox = findViewById(R.id.billing_auto_refill);
        autoRefillCheckbox.setOnClickListener(this);

        // Keeps the TalkBack description in step with every check change, including changes made
        // in code.
        autoRefillCheckbox.setOnCheckListener(checked -> updateAutoRefillDescription(checked));

        autoRefillHelpText = findViewById(R.id.auto_refill_help_1);
        autoRefillHeader = findViewById(R.id.auto_refill_header);
        multiCurrencyInfoIcon = findViewById(R.id.ivMulticurrencyInfo);

        remainingCreditText = findViewById(R.id.tvRemainingCreditText);
        rideCreditBalanceText = findViewById(R.id.ride_credit_balance);

        profilesInfoText = findViewById(R.id.tvProfilesInfo);

        // Placeholder shown until the account response replaces it through showBalance.
        rideCreditBalanceText.setText(getString(R.string.ride_credit_balance_value, getString(R.string.ride_credit_empty_balance)));

        updateBalanceTitle();

        if (!ConnectivityUtils.isConnected(this)) {
            DialogUtils.showNoConnectionDialog(this, (dialog, id) -> onNoConnectionDismissed(dialog, id));
            return;
        }

        final String sessionLanguage = ViaRiderApplication.getInstance().getSessionStore().getLanguage();

        openViaPassBar = findViewById(R.id.open_via_pass);

        // The link bar's hint is formatted with the session language.
        openViaPassBar.setAnswerHint(getString(R.string.ride_credit_suggestion_hint_link_bar, sessionLanguage));
        openViaPassBar.setOnClickListener( v-> openViaPass(v));

        if (!FeatureToggles.rideCreditToggles.isViaPassEnabled()) {
            setOpenViaPassVisibility(View.GONE);
        } else {
            setOpenViaPassVisibility(View.VISIBLE);
        }

        progressLayout.setVisibility(View.VISIBLE);
        PersonaInfo personaInfo = ProfileUtils.getCurrentPersona();
        if (personaInfo != null) {
            onPersonaChanged(personaInfo.getPersonaType());
        }
    }

    /**
     * Releases the purchase guard so that returning to the screen never leaves options untappable.
     */
    @Override
    protected void onStop() {
        super.onStop();
        setBuyRidesClicked(false);
    }

    @Override
    protected boolean shouldShowBackButton() {
        return false;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }


    @Override
    public int getLayoutResId() {
        return R.layout.ride_credit_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    @Override
    protected String getToolbarTitleKey() {
        return "via.rider.repository.RIDE_CREDIT_TOOLBAR_TITLE";
    }

    @Override
    protected boolean usesToolbar() {
        return true;
    }

    /**
     * Starts Play Services resolution with request code 9000 when one is available, and only logs
     * when not. Either way it calls connectClient, and then the account is refreshed.
     */
    @Override
    public void onApiClientConnectionFailed(ConnectionResult result) {
        super.onApiClientConnectionFailed(result);

        // Could not connect to Google Play Services; try to resolve the error when a resolution is available.
        logger.debug("onConnectionFailed()");

        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                logger.error("connection failed: " + e);
            }
        }
        else {
            logger.debug("onConnectionFailed() with error: " + result.getErrorCode());
        }

        connectClient(
                success -> retryOnApiClientConnectionFailed(success),
                new RequestFailureInvestigation(
                        getClass(),
                        "onApiClientConnectionFailed"));
    }

    /**
     * Handles a successful auto-refill change by fetching the account again; any error from that
     * fetch is dropped by onAutoRefillError.
     */
    private class AutoRefillResponseListener implements ResponseListener<SetAutoRefillResponse> {

        private Activity activity;

        private AutoRefillResponseListener( Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onResponse(SetAutoRefillResponse response) {

            requestAccount(accountResponse -> onAccountResponse(response, accountResponse),
                    error -> onAutoRefillError(error),
                            new RequestFailureInvestigation(
                            AutoRefillResponseListener.class, "onActivityResult"));

        }

        void onAccountResponse(SetAutoRefillResponse response, GetAccountResponse accountResponse) {
            handleAutoRefillResult(accountResponse, response);
        }

        /**
         * Uses the freshly fetched account, falling back to the one in the auto-refill response,
         * and stores it only when it is non-null. If the server sent a message, the balance is
         * updated after that dialog is dismissed; otherwise it is updated at once.
         */
        private void handleAutoRefillResult(@Nullable GetAccountResponse accountResponse, SetAutoRefillResponse response) {

            RiderAccount account = accountResponse != null ?
                            accountResponse.getRiderAccount() :
                            response.getRiderAccount();

            if (account != null) {
                ViaRiderApplication.getInstance().getSessionStore().storeRiderAccount(account);
            }

            progressLayout.setVisibility(View.GONE);

            updateAccountState();

            if (response.getMessage() != null) {
                final RiderAccount passedVal = account;
                DialogUtils.showMessageDialog(activity, response.getMessage(), (dialog, id) -> onAccountBalanceConfirmed(passedVal, dialog, id));

            } else {
                showBalance(ObjectUtils.resolveOrNull(account::getAccountBalance));
            }

        }

        private void onAccountBalanceConfirmed(final RiderAccount passedVal, DialogInterface dialog, int id) {
            showBalance(ObjectUtils.resolveOrNull(passedVal::getAccountBalance));

        }

        private void onAutoRefillError(APIError error) {
            // errors of the account refresh are ignored here
        }
    }


    /**
     * Rethrowing the error lets the catch clauses sort it by runtime type, and the first matching
     * clause wins. A TException shows a dialog whose dismissal closes the screen; any other
     * APIError shows a dialog and leaves the screen open.
     */
    private class FinishOnErrorListener implements ErrorListener {

        @Override
        public void onErrorResponse(APIError error) {

            progressLayout.setVisibility(View.GONE);
            updateBalanceTitle();
            try{
                throw error;
            } catch (TException e ) {
                showErrorDialog(error,  (dialog, id) -> onErrorDialogDismissed(dialog, id));
            } catch (APIError e ){
                showErrorDialog(error,  null);
            }

        }

        private void onErrorDialogDismissed(DialogInterface dialog, int id) {
            finish();
        }
    }

    /**
     * Holds the option so the failure can be logged with its price and granted credit in cents.
     */
    private class PurchaseErrorListener implements ErrorListener {

        private CreditPurchaseOption purchaseOption;

        private PurchaseErrorListener(final CreditPurchaseOption purchaseOption) {
            this.purchaseOption = purchaseOption;
        }



        @Override
        public void onErrorResponse(APIError error) {

            // The analytics event is sent only when an option was given; during_ride is "Yes" or
            // "No" depending on isRideInProgress.
            if(purchaseOption != null){
                HashMap<String, String> attr = new HashMap<String, String>();

                attr.put("purchase_price", String.valueOf(purchaseOption.getAmountToPayInCents()));
                attr.put("credit_value", String.valueOf(purchaseOption.getAmountGrantedInCents()));
                attr.put("status", "Failure");

                if (isRideInProgress()) {
                    attr.put("during_ride", "Yes");
                } else {
                    attr.put("during_ride", "No");
                }

                AnalyticsLogger.logCustomProperty("CreditPurchase", MParticle.EventType.Transaction, attr);

            }

            // The guard and overlay are reset before any dialog appears, so the options can be
            // tapped again right after an error.
            setBuyRidesClicked(false);
            progressLayout.setVisibility(View.GONE);
            // Whatever handleApiError throws is sorted here. Card and payment errors prefer the
            // server's announcement. Another APIError is first offered to the announcement handler
            // and falls back to a dialog. Any other throwable still gets a dialog.
            try {
                handleApiError(error, AccessFromScreenEnum.RideCredit);
            } catch (CreditCardInvalid | PaymentError e) {
                if (e.getAnnouncement() != null) {
                    AnnouncementDialogs.showAnnouncement(RideCreditActivity.this, e.getAnnouncement(), null, null);

                } else {
                    showErrorDialog(error, null);

                }
            }
            catch (APIError e) {
                if (!AnnouncementDialogs.handleAnnouncement(RideCreditActivity.this, e, null)) {
                    showErrorDialog(error, null);
                }
            }
            catch (Throwable e) {
                // fail-safe
                showErrorDialog(e, null);
            }
        }
    }

    /**
     * autoRefillEnabled holds the value that was requested. Resetting sets the box to its
     * opposite, which is the state before the tap: a failed request to enable leaves the box
     * unchecked.
     */
    private class AutoRefillErrorListener implements ErrorListener {

        private final boolean autoRefillEnabled;

        @Override
        public void onErrorResponse(APIError error) {

            // The checkbox and overlay are reset before any dialog, for every error type.
            resetAutoRefillCheckbox();

            try {
                throw error;
            }
            catch (CreditCardInvalid | PaymentError e) {
                if (e.getAnnouncement() != null) {
                    AnnouncementDialogs.showAnnouncement(RideCreditActivity.this, e.getAnnouncement(), null, null);

                } else {
                    showErrorDialog(error, null);

                }
            }
            catch (APIError e) {
                showErrorDialog(error, null);

            }
        }

        private AutoRefillErrorListener(boolean autoRefillEnabled) {
            this.autoRefillEnabled = autoRefillEnabled;
        }

        private void resetAutoRefillCheckbox() {
            autoRefillCheckbox.setChecked(!autoRefillEnabled);
            progressLayout.setVisibility(View.GONE);
        }

        void handleGenericError(Throwable error) {
            resetAutoRefillCheckbox();
            showErrorDialog(error, null);
        }
    }

    /**
     * Handles a successful purchase by fetching the account again; errors from that fetch are
     * dropped by onPurchaseError.
     */
    private class PurchaseResponseListener implements ResponseListener<MakePurchaseResponse> {


        private CreditPurchaseOption purchaseOption;

        private PurchaseResponseListener(final CreditPurchaseOption purchaseOption) {
            this.purchaseOption = purchaseOption;

        }

        @Override
        public void onResponse(MakePurchaseResponse response) {

            requestAccount(accountResponse -> onPurchaseAccountResponse(response, accountResponse),
                            error -> onPurchaseError(error),
                            new RequestFailureInvestigation(
                            PurchaseResponseListener.class, "onActivityResult"));


        }

        void onPurchaseAccountResponse(MakePurchaseResponse response, GetAccountResponse accountResponse) {
            handlePurchaseResult(accountResponse, response);
        }

        /**
         * Prefers the freshly fetched account and falls back to the one in the purchase response.
         * It then stores it, logs a "Success" purchase event with the price and credit in cents,
         * releases the guard and hides the overlay. The new balance is shown only after the server
         * message dialog is dismissed.
         */
        private void handlePurchaseResult(@Nullable GetAccountResponse accountResponse, MakePurchaseResponse response) {

            RiderAccount account = accountResponse != null ?
                    accountResponse.getRiderAccount() :
                    response.getAccount();

            ViaRiderApplication.getInstance().getSessionStore().storeRiderAccount(account);
            updateAccountState();

            if (purchaseOption != null) {
                HashMap<String, String> attr = new HashMap<>();

                attr.put("purchase_price", String.valueOf(purchaseOption.getAmountToPayInCents()));
                attr.put("credit_value", String.valueOf(purchaseOption.getAmountGrantedInCents()));
                attr.put("status", "Success");

                if (isRideInProgress()) {
                    attr.put("during_ride", "Yes");

                } else {
                    attr.put("during_ride", "No");

                }

                AnalyticsLogger.logCustomProperty("CreditPurchase", MParticle.EventType.Transaction, attr);
            }

            setBuyRidesClicked(false);
            progressLayout.setVisibility(View.GONE);

            DialogUtils.showMessageDialog(RideCreditActivity.this, response.getMessage(), (dialog, id) -> onPurchaseBalanceConfirmed(account, dialog, id));

            // Runs right after the dialog is shown, without waiting for its dismissal: it records
            // the new ride-credit balance and re-arms the "balance goes to zero" notice.
            rideCounterRepository.setLastBalanceValue(account.getAccountBalance().getBalanceRideCredit());
            rideCounterRepository.setBalanceGoesToZeroShown(false);
        }

        private void onPurchaseBalanceConfirmed(RiderAccount account, DialogInterface dialog, int id) {
            showBalance(account.getAccountBalance());

        }

        private void onPurchaseError(APIError error) {

        }
    }

    /**
     * Applies a fetched account to the whole screen. The overlay is hidden at the end on every
     * path, including the no-options view and the server-error dialog.
     */
    private class AccountResponseListener implements ResponseListener<GetAccountResponse> {


        @Override
        public void onResponse(GetAccountResponse accountResponse) {

            // Clearing the flag first stops later API-client reconnects from fetching the account
            // again.
            needsAccountRefresh = false;

            ViaRiderApplication.getInstance().getSessionStore().setAccountResponse(accountResponse);
            ViaRiderApplication.getInstance().getSessionStore().setAccountResponse(accountResponse);

            AccountBalance accountBalance = accountResponse.getRiderAccount().getAccountBalance();

            updateAccountState();

            // update credit balance ui
            if (FeatureToggles.rideCreditToggles.isNoOptionsEnabled() &&
                    (accountResponse.getCreditPurchaseOptions() == null || accountResponse.getCreditPurchaseOptions().isEmpty())) {
                showNoOptionsBalance(accountBalance);


            } else {// populate purchase options
                showBalance(accountBalance);

                // The bar shows when the ViaPass toggle is on and there are subscription options
                // or an active subscription. An activated account with an active subscription
                // hides it again below.
                if (((accountResponse.getSubscriptionPurchaseOptions() != null && !accountResponse.getSubscriptionPurchaseOptions().isEmpty()) ||
                        (accountResponse.getRiderAccount().getActiveSubscription()) != null) && FeatureToggles.rideCreditToggles.isViaPassEnabled()) {
                    setOpenViaPassVisibility(View.VISIBLE);

                } else {
                    setOpenViaPassVisibility(View.GONE);

                }

                BuyRidesInfo buyRidesInfo = accountResponse.getBuyRidesInfo();

                // Without buy-rides info the screen can't be built, so a server-error dialog is
                // shown and its dismissal closes the screen.
                if (buyRidesInfo != null) {

                    updateBalanceTitle();

                    autoRefillConfirmationText = buyRidesInfo.getAutorefillConfirmationText();

                    // Reflects the server's auto-refill state; the check listener updates the
                    // TalkBack text to match.
                    autoRefillCheckbox.setChecked(accountBalance.getDoAutoRefill());

                    autoRefillHelpText.setText(buyRidesInfo.getAutorefillSubHeader());

                    final TextPaint bigPricePaint = new TextPaint();
                    bigPricePaint.setTextSize(getResources().getDimensionPixelSize(R.dimen.ride_big_price_size));

                    bigPricePaint.setTypeface(TypefaceUtils.getTypeface(RideCreditActivity.this, R.string.typeface_thin));

                    // The persona is applied before the adapter is built, so the adapter starts
                    // with the right purchaseEnabled value. Each load with options also sends a
                    // screen-opened event.
                    if (accountResponse.getCreditPurchaseOptions() != null) {
                        PersonaInfo personaInfo = ProfileUtils.getCurrentPersona();
                        if (personaInfo != null){
                            purchaseEnabled = personaInfo.getPersonaType().equals(PersonaType.PERSONAL);
                            onPersonaChanged(personaInfo.getPersonaType());
                        }

                        // The adapter is rebuilt on every account load, with the item at index 0
                        // preselected.
                        optionsAdapter = new CreditOptionsAdapter(RideCreditActivity.this,  accountResponse.getCreditPurchaseOptions(), RideCreditActivity.this, 0 /*nPreselectedItemIndex*/, purchaseEnabled);
                        purchaseOptionsList.setAdapter(optionsAdapter);
                        optionsAdapter.notifyDataSetChanged();
                        trackScreenOpened();
                    }


                    // An activated account with an active subscription hides the Via Pass bar even
                    // if the checks above showed it.
                    if (accountResponse.getRiderAccount().getActivated() && accountResponse.getRiderAccount().getActiveSubscription() != null ){
                        setOpenViaPassVisibility(View.GONE);
                    }

                    autoRefillHeader.setText(accountResponse.getBuyRidesInfo().getAutorefillHeader());

                    final String multiCurrencyMessage = accountResponse.getRiderAccount().getAccountBalance().getMultiCurrencyMessage();

                    // The info icon is only made invisible, not removed, so the layout keeps its
                    // space.
                    if (multiCurrencyMessage != null) {
                        multiCurrencyInfoIcon.setOnClickListener(view -> showMultiCurrencyInfo(multiCurrencyMessage, view));
                        multiCurrencyInfoIcon.setVisibility(View.VISIBLE);

                    } else {
                        multiCurrencyInfoIcon.setVisibility(View.INVISIBLE);

                    }

                    screenContainer.setVisibility(View.VISIBLE);

                    updateAccountState();

                    final int extraClickPadding = getResources().getDimensionPixelSize(R.dimen.extra_click_padding);

                    // Widens the checkbox's touch area by the extra padding on each side. It is
                    // posted to the layout so it runs after layout, and skipped when no action is
                    // returned.
                    final Runnable increaseCheckboxExtraClick = ActivityUtil.getTouchDelegateAction(autoRefillCheckbox,
                            true,
                            extraClickPadding,
                            extraClickPadding,
                            extraClickPadding,
                            extraClickPadding);

                    if (increaseCheckboxExtraClick != null) {
                        autoRefillLayout.post(increaseCheckboxExtraClick);
                    }

                    updateVoucherWarning();

                } else {
                    // buy rides info is null
                    DialogUtils.showMessageDialog(RideCreditActivity.this, getString(R.string.error_server), (dialog, id) -> onAccountErrorDismissed(dialog, id));
                }
            }

            progressLayout.setVisibility(View.GONE);

        }

        /**
         * The anchor view is not used; the message is shown in a plain dialog with a "got it"
         * button.
         */
        private void showMultiCurrencyInfo(String multiCurrencyMessage, View anchorView) {
            DialogUtils.showDialog(RideCreditActivity.this, null /* title */, multiCurrencyMessage, getString(R.string.got_it), null);
        }

        private void onAccountErrorDismissed(DialogInterface dialog, int id) {
            finish();
        }
    }


    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //  Analytics
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void trackScreenOpened(){

        // The source is "announcement" only when the launch intent carries the extra set to true
        // and the rider's payment method is NRCC; a failed method lookup counts as false. Every
        // other case reports "side_menu".
        boolean openFromAnnouncement = getIntent().hasExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT") && getIntent().getBooleanExtra("via.rider.activities.RideCreditActivity.EXTRA_OPEN_FROM_ANNOUNCEMENT",false);
        final boolean isNrccPm = ObjectUtils.resolveOrElse(
                () -> ProfileUtils.getRiderAccount().getPaymentMethod().equals(PaymentMethodType.NRCC),
                Boolean.FALSE);

        final String screenSource = (openFromAnnouncement && isNrccPm)
                ? AnalyticsScreen.ScreenSourceType.ANNOUNCEMENT.getValue()
                : "side_menu";

        AnalyticsTracker.getInstance().trackAnalyticsLog(new ScreenOpenedEvent(screenSource));
    }

    private void trackPurchaseOptionSelected(CreditPurchaseOption option, int position, PurchaseConfirmation confirmation){
        // Logs which option was chosen, its list position and whether the rider confirmed or
        // cancelled.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new CreditsListEvent("credits_list",
                position,
                option.getId(),
                confirmation));
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////////
    //  Ap server
    ///////////////////////////////////////////////////////////////////////////////////////////////////

    private void purchaseCredit(@NonNull CreditPurchaseOption purchaseOption, @Nullable PaymentMethodNonce paymentMethodNonce) {
        progressLayout.setVisibility(View.VISIBLE);
        // The option is given to both listeners so success and failure analytics can report its
        // amounts.
        new PurchaseCreditRequest(getWhoAmI(),
                getTenantId(),
                purchaseOption.getId(),
                null,
                getClientDetails(),
                paymentMethodNonce,
                new PurchaseResponseListener(purchaseOption),
                new PurchaseErrorListener(purchaseOption))
                .send();
    }

    private io.reactivex.Single<Optional<PaymentMethodNonce>> requestPurchaseNonce(CreditPurchaseOption purchaseOption) {
        // The nonce is requested for the option's price in cents and its currency, and the option
        // id is passed as text.
        PaymentRequest paymentRequest = new PaymentRequest(purchaseOption.getAmountToPayInCents(), purchaseOption.getCurrency(), false, true);
        return requestPayment(paymentRequest, PaymentAction.PURCHASE_CREDIT, String.valueOf(purchaseOption.getId()));
    }

    private void requestAutoRefill(boolean autoRefillValue, @NonNull Optional<PaymentMethodNonce> paymentMethodNonce) {

        // An empty Optional sends a null nonce, which is the disable path. The error listener gets
        // the requested value so it can put the checkbox back.
        new SetAutoRefillRequest(
                getWhoAmI(),
                getTenantId(),
                autoRefillValue,
                getClientDetails(),
                paymentMethodNonce.orElse(null),
                new AutoRefillResponseListener(this), new AutoRefillErrorListener(autoRefillValue))
                .send();
    }
}
