/*
 * Runs the billing step of signup: it loads the payment methods the rider may use, lets the rider
 * pick one and fill in its input view, turns that input into a payment token, and then creates the
 * account. onCreate reads the intent extras and starts the method fetch, and
 * onPaymentMethodsLoaded fills AvailablePaymentMethodsView, which calls back into
 * onPaymentMethodSelected. The save button, the keyboard's Done key or an instant-pay choice leads
 * to processPayment, then createPaymentMethodToken, then createAccount with a location request. On
 * success the account is loaded and the session validated, then handleAccountCreated opens the
 * home screen. selectedPaymentMethod, promoCode and isCreatingAccount are shared across these
 * steps, and isCreatingAccount blocks leaving the screen while a request is in flight.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProvider;

import com.adyen.checkout.core.exception.CheckoutException;
import com.forter.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import io.card.payment.CreditCard;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Collections;
import java.util.List;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.authentication.LoginScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.PaymentMethodsListedLog;
import via.rider.analytics.logs.authentication.PromoCodeSelectedLog;
import via.rider.analytics.logs.authentication.SignupPaymentMethodImpressionLog;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.paymentinput.BankInfoInputView;
import via.rider.components.paymentinput.GenericFieldsView;
import via.rider.components.paymentinput.VoucherInputView;
import via.rider.components.paymentinput.WalletInputView;
import via.rider.components.payment.addpaymentmethod.AvailablePaymentMethodsView;
import via.rider.components.payment.addpaymentmethod.PaymentMethodSelectionListener;
import via.rider.components.payment.creditcard.CreditCardFormData;
import via.rider.components.payment.creditcard.CreditCardInputView;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.BillingType;
import via.rider.frontend.entity.payment.PaymentMethodForInit;
import via.rider.frontend.entity.payment.PaymentMethodInfo;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.payment.PaymentProviderType;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.person.PersonName;
import via.rider.frontend.entity.person.PhoneDetails;
import via.rider.frontend.entity.rider.ExternalLoginDetails;
import via.rider.frontend.entity.rider.RiderInfo;
import via.rider.frontend.error.TouristMissingCPFError;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.interfaces.ActionCallback;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ActivityUtil;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.KeyboardUtils;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import via.rider.managers.FeatureFlagManager;
import via.rider.managers.FeatureToggles;
import via.rider.model.AccountInfoParcel;
import via.rider.model.ProposalDeeplink;
import via.rider.model.payments.NonceCreationException;
import via.rider.model.payments.PaymentCreationOptions;
import via.rider.model.payments.PaymentMethodNotSupportedException;
import via.rider.model.viewModel.SignupViewModel;
import via.rider.repository.ABTestingRepository;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;
import via.rider.tracking.AnalyticsTracker;
import via.rider.tracking.logs.signup.CreditCardScannedLog;
import via.rider.tracking.logs.signup.PaymentMethodSelectedLog;
import via.rider.tracking.logs.signup.PaymentMethodsLoadedLog;
import via.rider.tracking.logs.signup.SignupPaymentMethodLog;
import via.rider.util.AnnouncementDialogs;
import via.rider.util.DialogUtils;
import via.rider.util.LocationUtils;
import via.rider.util.KeyboardVisibilityUtils;
import via.rider.util.LocationProvider;
import via.rider.util.PurchaseAnalytics;

/**
 * onClick serves both the promo-code button and the toolbar skip button, and
 * onPaymentMethodSelected is the selection callback handed to the payment-methods view in
 * onPaymentMethodsLoaded.
 */
public class AddPaymentMethodActivity extends BaseActivity implements View.OnClickListener, PaymentMethodSelectionListener {

    /**
     * Set only in onPaymentMethodSelected, for methods that have input fields, and read by the
     * save button and the editor action. It stays null until such a method is chosen, and
     * createAccountWithPaymentMethod ignores a null value.
     */
    private PaymentMethodInfo selectedPaymentMethod = null;
    /**
     * Filled from the intent in readIntentExtras. It supplies the name, email, password, phone and
     * billing type used for the skip button, the token request and the rider info.
     */
    private AccountInfoParcel accountInfo;
    private PhoneDetails phoneDetails;
    /**
     * Starts from the intent extra and is replaced by the PromoCodeActivity result in
     * onActivityResult. buildRiderInfo sends an empty value as null.
     */
    private String promoCode;
    /**
     * Set to true at the start of an online processPayment. It goes back to false in
     * onCreateAccountError, onCreateAccountFailure or handleAccountCreated, and while true the
     * back key and toolbar navigation are ignored.
     */
    private boolean isCreatingAccount = false;
    private AvailablePaymentMethodsView paymentMethodsView;
    private CustomTextView subTitleView;
    private CustomButton skipButton;
    private CustomButton promoCodeButton;
    private LinearLayout billingPromoCodeLayout;
    private CustomTextView bottomInfoView;
    private View screenInfoContainer;
    private View progressLayout;
    /**
     * These five fields cache the create-account response in handleAccountCreated, so that
     * onResume can rebuild the same home-screen intent later. Until then they are null, and
     * navigateToMap then adds none of their extras.
     */
    private String welcomeMessage;
    private String wavMessage;
    private String webLink;
    private String appLink;
    private Announcement emailVerificationAnnouncement;
    private static final ViaLogger logger = ViaLogger.getLogger(AddPaymentMethodActivity.class);
    /**
     * Read once in onCreate from the A/B flag "show_promocode_in_signup"; it controls the promo
     * button row and is reported in PaymentMethodsListedLog.
     */
    private boolean showPromoCodeInSignup;
    /**
     * Always SignUp after onCreate. It goes into the selection and signup analytics logs and into
     * the missing-CPF dialog.
     */
    private AccessFromScreenEnum accessFromScreen;

    /**
     * Boxed so that a missing intent extra stays null; buildContactDetails then passes null
     * instead of false into ContactDetails.
     */
    private Boolean overrideSuspiciousEmail;

    /**
     * Enables the save button whenever the whole card form is valid, and otherwise sets a talkback
     * description naming the first problem field. First it looks for empty fields in the order
     * number, expiry, CVV; only if none is empty does it check each field's validity in the same
     * order. Example: a valid number with an empty expiry gives the "disabled" template filled
     * with the expiry label. A filled but invalid number, with the other fields filled, gives the
     * "disabled_invalid" template with the card-number label.
     */
    private CreditCardInputView.CardFilledListener creditCardCallback = new CreditCardInputView.CardFilledListener() {
        @Override
        public void onCardChanged(CreditCardFormData creditCard) {
            paymentMethodsView.setSaveButtonEnabled(creditCard.isValid());
            if (creditCard.isValid()) {
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_enabled);
            } else {
                // -1 means no problem field has been found yet; the empty checks and the validity
                // checks below both rely on it.
                int firstInvalidField = -1;
                if (TextUtils.isEmpty(creditCard.getCardNumber().toString())) {
                    firstInvalidField = R.string.talkback_card_number;
                } else if (TextUtils.isEmpty(creditCard.getExpirationDate().toString())) {
                    firstInvalidField = R.string.talkback_expiration_date;
                } else if (TextUtils.isEmpty(creditCard.getCvv().toString())) {
                    firstInvalidField = R.string.talkback_cvv;
                }

                // All three fields have text, so the search moves on from emptiness to each
                // field's own validity.
                if (firstInvalidField == -1) {
                    firstInvalidField = creditCard.getCardNumber().isValid() ? -1 : R.string.talkback_card_number;
                    if (firstInvalidField == -1) {
                        firstInvalidField = creditCard.getExpirationDate().isValid() ? -1 : R.string.talkback_expiration_date;
                        if (firstInvalidField == -1) {
                            firstInvalidField = creditCard.getCvv().isValid() ? -1 : R.string.talkback_cvv;
                            if (firstInvalidField != -1) {
                                paymentMethodsView.setSaveButtonContentDescription(getString(R.string.talkback_cc_join_disabled_invalid, getString(firstInvalidField), getString(firstInvalidField)));
                            } else {
                                // Every field passes on its own but the form as a whole does not,
                                // so no single field can be named.
                                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
                            }
                        } else {
                            paymentMethodsView.setSaveButtonContentDescription(getString(R.string.talkback_cc_join_disabled_invalid, getString(firstInvalidField), getString(firstInvalidField)));
                        }
                    } else {
                        paymentMethodsView.setSaveButtonContentDescription(getString(R.string.talkback_cc_join_disabled_invalid, getString(firstInvalidField), getString(firstInvalidField)));
                    }
                } else {
                    paymentMethodsView.setSaveButtonContentDescription(String.format(getString(R.string.talkback_cc_join_disabled), getString(firstInvalidField)));
                }
            }
        }

        @Override
        public void onCardInvalid() {
            AnalyticsLogger.logCustomEvent("Credit card is not valid.");
        }
    };

    /**
     * Any non-empty voucher code enables saving; this callback checks no format, and the code is
     * only judged when the token is created.
     */
    private ActionCallback<String> voucherCodeCallback = new ActionCallback<String>() {
        @Override
        public void call(@Nullable String data) {
            if (!TextUtils.isEmpty(data)) {
                paymentMethodsView.setSaveButtonEnabled(true);
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_enabled);
            } else {
                paymentMethodsView.setSaveButtonEnabled(false);
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
            }
        }
    };

    /**
     * The bank input view reports whether its fields are complete; true enables saving and false
     * disables it with the not-valid description.
     */
    private ActionCallback<Boolean> bankInfoCallback = new ActionCallback<Boolean>() {
        @Override
        public void call(@Nullable Boolean data) {
            if (data) {
                paymentMethodsView.setSaveButtonEnabled(true);
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_enabled);
            } else {
                paymentMethodsView.setSaveButtonEnabled(false);
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
            }
        }
    };

    /**
     * Shared by the generic-fields view and the generic-wallet view, which report completeness the
     * same way as the bank view.
     */
    private ActionCallback<Boolean> genericFieldsCallback = new ActionCallback<Boolean>() {
        @Override
        public void call(@Nullable Boolean data) {
            if (data) {
                paymentMethodsView.setSaveButtonEnabled(true);
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_enabled);
            } else {
                paymentMethodsView.setSaveButtonEnabled(false);
                paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
            }
        }
    };

    /**
     * Attached to the CVV, ZIP and voucher fields so that the keyboard's Done or Enter submits the
     * selected method through onEditorAction.
     */
    private TextView.OnEditorActionListener editorActionListener = this::onEditorAction;

    /**
     * Retry in the no-connection dialog only makes the save button clickable again; nothing is
     * resent until the rider taps save again.
     */
    private void onNoConnectionRetry(DialogInterface dialog, int which) {
        paymentMethodsView.setSaveButtonClickable(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fixed before anything is logged, because the selection and signup logs read this value.
        accessFromScreen = AccessFromScreenEnum.SignUp;
        ViaRiderApplication.getInstance().getAppComponent().initAnalytics();

        // Must run before the skip button and promo button are set up, since both read accountInfo
        // and promoCode.
        readIntentExtras();
        paymentMethodsView = findViewById(R.id.llPaymentMethods);
        subTitleView = findViewById(R.id.tvScreenSubTitle);
        progressLayout = findViewById(R.id.rlProgressLayout);
        screenInfoContainer = findViewById(R.id.rlScreenInfoContainer);
        bottomInfoView = findViewById(R.id.addBillingBottomInfoText);

        bottomInfoView.setText(getBelowText());
        skipButton = findViewById(R.id.toolbar_button);
        skipButton.setOnClickListener(this);
        // The skip button appears only when the billing type is OPTIONAL; for any other type, or
        // with no account info, it is hidden and blanked.
        if (accountInfo == null || accountInfo.getBillingType() == null) {
            skipButton.setText("");
            skipButton.setVisibility(View.GONE);
        } else {
            skipButton.setText(BillingType.OPTIONAL.equals(accountInfo.getBillingType()) ? getResources().getString(R.string.skip) : "");
            skipButton.setVisibility(BillingType.OPTIONAL.equals(accountInfo.getBillingType()) ? View.VISIBLE : View.GONE);
        }

        billingPromoCodeLayout = findViewById(R.id.billing_promo_code_btn);
        promoCodeButton = findViewById(R.id.promo_code_btn);
        promoCodeButton.setOnClickListener(this);

        // INVISIBLE rather than GONE keeps the promo row's space in the layout when the A/B flag
        // is off.
        showPromoCodeInSignup = new ABTestingRepository(this).isABBooleanEnabled("show_promocode_in_signup");
        billingPromoCodeLayout.setVisibility(showPromoCodeInSignup ? View.VISIBLE : View.INVISIBLE);
        // The card form starts empty, so the first talkback hint names the card number field.
        paymentMethodsView.setSaveButtonContentDescription(String.format(getString(R.string.talkback_cc_join_disabled), getString(R.string.talkback_card_number)));

        if (toolbarView != null) {
            toolbarView.setNavigationOnClickListener(this::onNavigationClick);
        }

        if (TextUtils.isEmpty(promoCode)) {
            promoCodeButton.setText(R.string.add_payment_promo_code);
        } else {
            promoCodeButton.setText(getString(R.string.promo_code_exist, promoCode));
        }
        // The progress layout covers the screen until onPaymentMethodsLoaded hides it.
        showProgress(true);

        // The email goes through ObjectUtils.resolveOrNull, so a missing account email is sent as
        // null. The two-argument handler receives either the method list or the load error on the
        // main thread, and the subscription is handed to addSubscription.
        addSubscription(fetchPaymentMethods(ObjectUtils.resolveOrNull(this::getAccountEmail), false, false)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onPaymentMethodsLoaded));
    }

    /**
     * Each extra is optional; a missing one leaves its field as it was (null for the objects, null
     * for the Boolean override).
     */
    private void readIntentExtras() {
        if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.ACCOUNT_INFO")) {
            accountInfo = getIntent().getParcelableExtra("via.rider.activities.CreditCardActivity.ACCOUNT_INFO");
        }
        if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL")) {
            overrideSuspiciousEmail = getIntent().getBooleanExtra("via.rider.activities.CreditCardActivity.OVERRIDE_SUSPICIOUS_EMAIL", false);
        }

        if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO")) {
            phoneDetails = (PhoneDetails) getIntent().getSerializableExtra("via.rider.activities.CreditCardActivity.PHONE_DETAILS_INFO");
        }

        if (getIntent().hasExtra("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE")) {
            promoCode = getIntent().getStringExtra("via.rider.activities.CreditCardActivity.EXTRA_PROMO_CODE");
        }
    }

    /**
     * Keeps the list in the inherited paymentMethods field, which every later selection and signup
     * log sends along. It reports whether credentials already exist, reveals the screen and hides
     * the progress layout. An empty result hides the subtitle and list and shows either a generic
     * error or the load error, whose dismissal backs out of the screen. Otherwise it fills the
     * list and logs it with the billing type.
     */
    private void onPaymentMethodsLoaded(@NonNull List<PaymentMethodInfo> methods, Throwable error) {
        this.paymentMethods = methods;

        AnalyticsTracker.getInstance().trackAnalyticsLog(
                new PaymentMethodsLoadedLog(
                        getPaymentMethodTypes(paymentMethods),
                        credentialsRepository.getCredentials().isPresent()
                )
        );

        screenInfoContainer.setVisibility(View.VISIBLE);
        showProgress(false);
        if (ListUtils.isEmpty(methods)) {
            subTitleView.setVisibility(View.GONE);
            paymentMethodsView.setVisibility(View.GONE);
            if (error == null) {
                DialogUtils.showErrorMessage(this, getString(R.string.add_payment_method_error));
            } else {
                showErrorDialog(error, this::onErrorDialogDismiss);
            }
        } else {
            // Maps the methods to their types in a synchronous stream over the list, so
            // blockingGet returns at once. The resulting flag chooses between the credit-card
            // header and the general header in getAboveText, unless the intent supplies its own
            // header text.
            boolean isOnlyCreditCardExists = ListUtils.isSingleElementList(io.reactivex.Observable.fromIterable(methods)
                    .map(PaymentMethodInfo::getPaymentMethodType)
                    .toList()
                    .blockingGet(), PaymentMethodType.CREDIT_CARD);
            subTitleView.setText(getAboveText(isOnlyCreditCardExists));
            // Passes this activity as the selection listener, and the account full name (or null
            // if it cannot be read) for the input views.
            paymentMethodsView.setPaymentMethods(methods, this, ObjectUtils.resolveOrNull(this::getAccountFullName));
            subTitleView.setVisibility(View.VISIBLE);
            paymentMethodsView.setVisibility(View.VISIBLE);

            AnalyticsTracker.getInstance().trackAnalyticsLog(
                    new PaymentMethodsListedLog(showPromoCodeInSignup,
                            accountInfo.getBillingType(),
                            methods,
                            getFlowType(),
                            LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Billing
                    )
            );
        }
    }

    /**
     * Only called through ObjectUtils.resolveOrNull, which wraps this read of accountInfo.
     */
    private String getAccountFullName() {
        return accountInfo.getFullName(this);
    }

    private String getAccountEmail() {
        return accountInfo.getEmail();
    }

    /**
     * Called with a card-scanner result. The card view is filled only if the list has one, and
     * cardScanned is set only then; later selection and signup logs report that flag. The scan log
     * is sent in both cases, with a false flag if no card view exists.
     */
    @Override
    protected void onCardScanned(CreditCard creditCard) {
        super.onCardScanned(creditCard);
        CreditCardInputView view = paymentMethodsView.getCreditCardView();
        if (view != null) {
            cardScanned = true;
            view.setScannedCardResults(creditCard);
        }
        AnalyticsTracker.getInstance().trackAnalyticsLog(new CreditCardScannedLog(cardScanned));
    }

    /**
     * isActive true means the method was just chosen, false means it was deselected. Every input
     * view's listener is cleared first so that only the newly chosen view drives the save button.
     * Methods with input fields store the selection, reset the view, set the button from its
     * current content and reattach a listener. Instant methods create the account at once, and
     * unknown types disable saving.
     */
    @Override
    public void onPaymentMethodSelected(@NonNull PaymentMethodInfo info, boolean isActive) {
        logger.debug("PaymentMethods: onPaymentMethodSelected: " + info.getPaymentMethodType().name() + " isActive = " + isActive);

        // Read before any view is reset, so the keyboard is hidden only when it was open at
        // selection time.
        boolean isKeyboardVisible = KeyboardVisibilityUtils.isKeyboardVisible(this);
        if (isActive) {
            final CreditCardInputView creditCardView = paymentMethodsView.getCreditCardView();
            final VoucherInputView voucherView = paymentMethodsView.getVoucherView();
            final BankInfoInputView bankInfoView = paymentMethodsView.getBankInfoInputView();
            final GenericFieldsView walletFieldsView = paymentMethodsView.getWalletInputView();
            // The generic-fields view is looked up by the server-side payment method type, since
            // that is what the generic views are keyed on.
            final GenericFieldsView otherFieldsView = paymentMethodsView.getGenericFieldsView(info.getServerPaymentMethodType());
            clearFieldListeners(creditCardView, voucherView, bankInfoView, walletFieldsView, otherFieldsView);

            switch (info.getPaymentMethodType()) {
                case CREDIT_CARD:
                    selectedPaymentMethod = info;
                    if (creditCardView != null) {
                        creditCardView.reset();
                        paymentMethodsView.setSaveButtonEnabled(creditCardView.getCreditCard().isValid());
                        setupCreditCardView(creditCardView);
                    }
                    return;
                case VOUCHER:
                    selectedPaymentMethod = info;
                    if (voucherView != null) {
                        voucherView.reset();
                        paymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(voucherView.getVoucherCode()));
                        setupVoucherView(voucherView);
                    }
                    return;
                case SEPA:
                    selectedPaymentMethod = info;
                    if (bankInfoView != null) {
                        bankInfoView.reset();
                        paymentMethodsView.setSaveButtonEnabled(!TextUtils.isEmpty(bankInfoView.getIban()) && !TextUtils.isEmpty(bankInfoView.getName()));
                        setBankInfoListener(bankInfoView);
                    }
                    return;
                case WALLET:
                    // Only a generic wallet has input fields here; other wallet providers break
                    // out of the switch into the generic-fields path below.
                    if (info.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET) {
                        selectedPaymentMethod = info;

                        if (walletFieldsView != null) {
                            walletFieldsView.reset();
                            paymentMethodsView.setSaveButtonEnabled(walletFieldsView.isComplete());
                            setWalletFieldListener(walletFieldsView);
                        }
                        return;
                    }
                    break;
                case GENERIC_PAYMENT_METHOD:
                    break;
                case GOOGLE_PAY:
                case OPAL_PAY:
                case CASH:
                case NRCC:
                case PAYPAL:
                    // Account creation with these payment methods is without CTA.
                    trackPaymentMethodSelected(info);
                    // These methods are not stored in selectedPaymentMethod; processPayment gets
                    // only the info, with no card, voucher or options.
                    processPayment(false, info, null, null, null, null);
                    return;
                default:
                    if (isKeyboardVisible) {
                        KeyboardUtils.hideKeyboard(this);
                    }
                    paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
                    paymentMethodsView.setSaveButtonEnabled(false);
                    return;
            }

            // Reached for GENERIC_PAYMENT_METHOD and for non-generic wallets. If a fields view
            // exists for the server type, the method is handled like any other form.
            if (otherFieldsView != null) {
                selectedPaymentMethod = info;
                otherFieldsView.reset();
                paymentMethodsView.setSaveButtonEnabled(otherFieldsView.isComplete());
                setGenericFieldsListener(otherFieldsView);
            } else {
                // Without input fields the account is created right away with the server's payment types.
                trackPaymentMethodSelected(info);
                // Overwrites the client-side types on the shared info object with the server's
                // types before it is tokenized, so later reads of this object see the server
                // values.
                info.setPaymentMethodType(info.getServerPaymentMethodType());
                info.setPaymentProviderType(info.getServerPaymentProviderType());
                processPayment(false, info, null, null, null, null);
            }
        } else {
            // Deselection closes the keyboard and turns saving off, since no method remains to
            // submit.
            if (isKeyboardVisible) {
                KeyboardUtils.hideKeyboard(this);
            }
            paymentMethodsView.setSaveButtonEnabled(false);
            paymentMethodsView.setSaveButtonContentDescription(R.string.talkback_cc_join_disabled_not_valid);
        }
    }

    /**
     * Offline, only the no-connection dialog is shown and nothing is sent. Online, the save and skip
     * buttons stay off and isCreatingAccount stays true until a success or failure handler resets
     * them; while it is true, the back key and the toolbar navigation do not leave the screen. A
     * null info means billing was skipped, so the account is created without a payment token.
     */
    private void processPayment(boolean paymentMethodSkipped,
                                @Nullable PaymentMethodInfo info,
                                @Nullable String redeemToken,
                                @Nullable CreditCardFormData creditCard,
                                @Nullable String voucherCode,
                                @Nullable PaymentCreationOptions options) {
        if (ConnectivityUtils.isConnected(this)) {
            // This custom event is logged for every payment method type, and for skipped billing,
            // not only for cards.
            AnalyticsLogger.logCustomEvent("Credit card is valid.");
            paymentMethodsView.setSaveButtonClickable(false);
            skipButton.setEnabled(false);
            KeyboardUtils.hideKeyboard(this);
            isCreatingAccount = true;
            showProgress(true);
            // Counted as a promotion redemption whenever a promo code is present, even if the
            // request later fails.
            if (!TextUtils.isEmpty(promoCode)) {
                PurchaseAnalytics.trackEvent(TrackType.TAP, "REDEEM_PROMOTION");
            }

            if (info != null) {
                // Viewable card details are built only for card payments; every other method sends
                // null.
                ViewableCardDetails viewableCard = creditCard != null ? buildViewableCardDetails(creditCard) : null;
                // The token request gets the account email and the selected method; success goes
                // on to createAccount through onPaymentTokenReady, and any error goes to
                // onCreateAccountError.
                addSubscription(createPaymentMethodToken(info, creditCard, voucherCode, accountInfo.getEmail(), false, null, viewableCard, info.isGenericPaymentMethod(), options)
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(method -> onPaymentTokenReady(info, redeemToken, creditCard, voucherCode, method),
                                error -> onCreateAccountError(paymentMethodSkipped, info, error)));
            } else {
                // Skipped billing goes straight to account creation with no payment token and
                // paymentMethodSkipped set to true.
                createAccount(true, null, null, null, null, null);
            }
        } else {
            DialogUtils.showNoConnectionDialog(this, this::onNoConnectionRetry);
        }
    }

    /**
     * Passes the created token on as the payment method for account creation, always with
     * paymentMethodSkipped false.
     */
    private void onPaymentTokenReady(PaymentMethodInfo info, String redeemToken, CreditCardFormData creditCard,
                                     String voucherCode, PaymentMethodForInit method) throws Exception {
        createAccount(false, method, info, redeemToken, creditCard, voucherCode);
    }

    /**
     * handleApiError may throw, and each catch turns one exception type into a message. A
     * NonceCreationException that carries a cancel request code shows no dialog, and any other
     * Throwable shows the server error. Whatever branch runs, the common tail below unlocks the
     * screen: it clears isCreatingAccount, hides progress and re-enables both buttons.
     */
    private void onCreateAccountError(boolean paymentMethodSkipped, @Nullable PaymentMethodInfo info, Throwable error) throws Exception {
        try {
            logger.error("requestCreateAccount", error);
            handleApiError(error, AccessFromScreenEnum.Billing);
        } catch (PaymentMethodNotSupportedException e) {
            DialogUtils.showErrorMessage(this, getString(R.string.payment_error));
        } catch (CheckoutException e) {
            AnalyticsLogger.logCustomEvent("adyen_checkout_exception");
            DialogUtils.showErrorMessage(this, getString(R.string.payment_error));
        } catch (NonceCreationException e) {
            if (e.getCancelRequestCode() == null) {
                DialogUtils.showErrorMessage(this, getString(R.string.payment_error));
            }
        } catch (Throwable t) {
            DialogUtils.showErrorMessage(this, getString(R.string.error_server));
        }

        logger.error("Signup: Adding PM failed: ", error);
        isCreatingAccount = false;
        showProgress(false);
        // info is never null here, because only the non-null branch of processPayment subscribes
        // this handler, and trackPayPalFailure reads its type.
        trackPayPalFailure(paymentMethodSkipped, info, error);
        paymentMethodsView.setSaveButtonClickable(true);
        skipButton.setEnabled(true);
    }

    /**
     * Logs only PayPal failures. The label is "onError" when the exception has a cause and
     * "onCanceled" otherwise. The message is the cancel request code when there is one, else the
     * exception message. Example: a NonceCreationException with code 5 and no cause logs
     * "onCanceled" with "5".
     */
    private void trackPayPalFailure(boolean paymentMethodSkipped, @NonNull PaymentMethodInfo info, Throwable e) {
        if (PaymentMethodType.PAYPAL.equals(info.getPaymentMethodType())) {
            Integer requestCode = null;
            if (e instanceof NonceCreationException) {
                NonceCreationException paypalException = (NonceCreationException) e;
                if (paypalException.getCancelRequestCode() != null) {
                    requestCode = paypalException.getCancelRequestCode();
                }
            }
            trackPaymentMethodAnalytics(paymentMethodSkipped, "", "", false, "fail", info, e.getCause() != null ? "onError" : "onCanceled", "paypal sdk", requestCode == null ? e.getMessage() : String.valueOf(requestCode));
        }
    }

    /**
     * Package-visible and not called inside this class; it takes the server error for a failed
     * create-account request. It logs the failure with the frontend error, with the
     * commuter-benefit flag of the card in the fourth argument, then unlocks the screen. A
     * missing-CPF error gets its own dialog, with the method's server name or null when billing
     * was skipped. Other errors go to handleApiError, and if that throws, the throwable is logged
     * and shown.
     */
    final void onCreateAccountFailure(APIError error,
                                      boolean paymentMethodSkipped,
                                      PaymentMethodInfo info,
                                      @Nullable CreditCardFormData creditCard,
                                      @Nullable String voucherCode) {
        trackPaymentMethodAnalytics(paymentMethodSkipped,
                "",
                !TextUtils.isEmpty(voucherCode) ? voucherCode : "",
                creditCard != null && creditCard.isCommuterBenefitCard(),
                "Fail",
                info,
                "onError",
                "server",
                error.getFrontendError());

        isCreatingAccount = false;
        showProgress(false);

        skipButton.setEnabled(true);

        if (error instanceof TouristMissingCPFError) {
            AnnouncementDialogs.showMissingCpfDialog(this, error, accessFromScreen.getValue(), info != null ? info.getPaymentMethodType().getServerName() : null);
        } else {
            try {
                handleApiError(error, AccessFromScreenEnum.Billing);
            } catch (Throwable t) {
                logger.error(AddPaymentMethodActivity.class.getSimpleName() + "OnCreateAccountError APIError: ", t);
                showErrorDialog(t, null);
            }
        }
        paymentMethodsView.setSaveButtonClickable(true);
    }

    /**
     * Detaches the change listener from every view given, skipping null ones, so a view that is no
     * longer selected cannot change the save button.
     */
    private void clearFieldListeners(CreditCardInputView creditCardView,
                                     VoucherInputView voucherView,
                                     BankInfoInputView bankInfoView,
                                     GenericFieldsView walletFieldsView,
                                     GenericFieldsView otherFieldsView) {
        if (voucherView != null) {
            voucherView.setCodeChangeListener(null);
        }

        if (creditCardView != null) {
            creditCardView.setCardFilledListener(null);
        }

        if (bankInfoView != null) {
            bankInfoView.setBankInfoFilledListener(null);
        }

        if (walletFieldsView != null) {
            walletFieldsView.setGenericFieldsChangeListener(null);
        }

        if (otherFieldsView != null) {
            otherFieldsView.setGenericFieldsChangeListener(null);
        }
    }

    /**
     * Wires the scan button, the commuter-benefit BINs from the intent, Done handling on the CVV
     * and ZIP fields, and the card validity callback.
     */
    private void setupCreditCardView(@Nullable CreditCardInputView creditCardView) {
        if (creditCardView != null) {
            creditCardView.setScanCardClickListener(scanCardClickListener);
            creditCardView.setCommuterBenefitBins(getCommuterBenefitBins());
            creditCardView.setOnEditListenerToCvv(editorActionListener);
            creditCardView.setCardFilledListener(creditCardCallback);
            creditCardView.setOnEditListenerToZip(editorActionListener);
        }
    }

    /**
     * Besides the code listener, a tap on the voucher's purchase link opens that link in a web
     * view through onVoucherLinkClick.
     */
    private void setupVoucherView(@Nullable VoucherInputView voucherView) {
        if (voucherView != null) {
            voucherView.setOnEditorActionListener(editorActionListener);
            voucherView.setCodeChangeListener(voucherCodeCallback);
            voucherView.setVoucherLinkClickListener(voucherLink -> onVoucherLinkClick(voucherView, voucherLink));
        }
    }

    private void setBankInfoListener(@Nullable BankInfoInputView bankInfoInputView) {
        if (bankInfoInputView != null) {
            bankInfoInputView.setBankInfoFilledListener(bankInfoCallback);
        }
    }

    private void setGenericFieldsListener(GenericFieldsView genericFieldsView) {
        if (genericFieldsView != null) {
            genericFieldsView.setGenericFieldsChangeListener(genericFieldsCallback);
        }
    }

    private void setWalletFieldListener(GenericFieldsView walletFieldsView) {
        if (walletFieldsView != null) {
            walletFieldsView.setGenericFieldsChangeListener(genericFieldsCallback);
        }
    }

    /**
     * An empty link does nothing. The web view title is the method's purchase-link text when it
     * has one, else the app name. The double-brace block is an anonymous Intent subclass whose
     * initializer adds both extras.
     */
    private void onVoucherLinkClick(VoucherInputView voucherView, String voucherLink) {
        logger.debug("Signup: voucher link click");
        if (!TextUtils.isEmpty(voucherLink)) {
            AnalyticsLogger.logCustomProperty("purchase_voucher_link", "purchase_link", voucherLink, MParticle.EventType.Transaction);
            showProgress(true);
            KeyboardUtils.hideKeyboard(this);
            Intent intent = new Intent(AddPaymentMethodActivity.this, GenericWebViewActivity.class) {{
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_URL_TO_LOAD", voucherLink);
                putExtra("via.rider.activities.BaseWebViewActivity.EXTRA_ACTIVITY_TITLE", (voucherView.getPaymentMethodInfo() != null && !TextUtils.isEmpty(voucherView.getPaymentMethodInfo().getPurchaseLinkText())) ? voucherView.getPaymentMethodInfo().getPurchaseLinkText() : getString(R.string.app_name));
            }};
            navigateTo(intent);
            // Hide the progress layout shortly after opening the web view
            ActivityUtil.scheduleOnMainThread(this::hideProgressAfterDelay, 500);
        }
    }

    private void hideProgressAfterDelay() {
        showProgress(false);
    }

    /**
     * Combines the account's first and last name with the holder name as typed, the last four card
     * digits and the commuter-benefit flag; the remaining fields are fixed to null or false.
     */
    @NonNull
    private ViewableCardDetails buildViewableCardDetails(@NonNull CreditCardFormData creditCard) {
        PersonName personName = new PersonName(accountInfo.getFirstName(), accountInfo.getLastName(), null);
        return new ViewableCardDetails(personName,
                creditCard.getCardHolderName().toString(),
                creditCard.getCardNumber().getLastFourDigits(),
                null,
                false,
                creditCard.isCommuterBenefitCard(),
                null,
                Boolean.FALSE,
                null);
    }

    /**
     * While an account is being created, the back key returns false without calling super, so the
     * default back handling does not run.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            if (isCreatingAccount) {
                return false;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Text supplied in the intent always wins; otherwise the flag picks the credit-card header or
     * the general header.
     */
    private String getAboveText(boolean isCreditCard) {
        return getIntent().hasExtra("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT") ? getIntent().getStringExtra("via.rider.activities.CreditCardActivity.EXTRA_ABOVE_PM_TEXT") : isCreditCard ? getString(R.string.add_payment_cc) : getString(R.string.add_payment_header_text);
    }

    private String getBelowText() {
        return getIntent().hasExtra("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT") ? getIntent().getStringExtra("via.rider.activities.CreditCardActivity.EXTRA_BELOW_PM_TEXT") : getString(R.string.add_payment_bottom_info_text);
    }

    /**
     * Adds the location and the session start time to the home intent and starts it with fade
     * animations; this is the last step of navigateToMap.
     */
    private void onLocationReceived(@NonNull Intent navigationIntent,
                                    @NonNull Location location) {
        LocationUtils.addLocationExtras(navigationIntent, location, ViaBaseActivity.getSessionStartTime());
        startActivityWithAnimation(navigationIntent,
                R.anim.start_activity_alpha_enter,
                R.anim.start_activity_alpha_exit,
                true);

    }

    /**
     * Without the intent extra the card view gets an empty list, so no card is marked as
     * commuter-benefit by BIN.
     */
    @NonNull
    private List<String> getCommuterBenefitBins() {
        return getIntent().hasExtra("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS") ? getIntent().getStringArrayListExtra("via.rider.activities.CreditCardActivity.EXTRA_COMMUTER_BENEFIT_BINS") : Collections.emptyList();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The home activity class comes from FeatureFlagManager. NEW_TASK with CLEAR_TASK removes the
     * signup screens from the task, so back cannot return here. Messages and links are added only
     * when non-empty, AFTER_SIGNUP is always true, and a proposal deeplink from the incoming
     * intent is passed on. The activity actually starts only once a location arrives.
     */
    private void navigateToMap(String welcomeMessage, String wavMessage, String webLink, String appLink, Announcement verificationAnnouncement) {
        Intent navigationIntent = new Intent(this,
                FeatureFlagManager.getInstance(this).getHomeActivityClass());
        navigationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        if (!TextUtils.isEmpty(welcomeMessage)) {
            navigationIntent.putExtra("via.rider.activities.MapActivity.WELCOME_MESSAGE_EXTRA", welcomeMessage);
        }

        if (!TextUtils.isEmpty(wavMessage)) {
            navigationIntent.putExtra("via.rider.activities.MapActivity.WAV_MESSAGE_EXTRA", wavMessage);
        }

        if (!TextUtils.isEmpty(webLink)) {
            navigationIntent.putExtra("via.rider.activities.MapActivity.WAV_APP_WEB_URL_EXTRA", webLink);
        }

        if (!TextUtils.isEmpty(appLink)) {
            navigationIntent.putExtra("via.rider.activities.MapActivity.WAV_APP_PACKAGE_EXTRA", appLink);
        }

        if (verificationAnnouncement != null) {
            navigationIntent.putExtra("via.rider.activities.MapActivity.EMAIL_VERIFICATION_ANNOUNCEMENT_EXTRA", verificationAnnouncement);
        }

        navigationIntent.putExtra("via.rider.activities.MapActivity.AFTER_SIGNUP", true);

        if (getIntent() != null && getIntent().hasExtra("proposal_deeplink_extra")) {
            navigationIntent.putExtra("proposal_deeplink_extra",
                    (ProposalDeeplink) getIntent().getParcelableExtra("proposal_deeplink_extra"));
        }
        showProgress(false);
        LocationProvider.getInstance().requestLocation(location -> onLocationReceived(navigationIntent, location));
    }

    /**
     * Package-visible and not called inside this class. The view model stores the new account
     * through the credentials, help-info, login-email and photo repositories, and then success is
     * logged. Loading the account comes last, and its reply leads on to session validation and the
     * home screen.
     */
    final void onCreateAccountSuccess(CreateAccountResponse createAccountResponse,
                                      boolean paymentMethodSkipped,
                                      PaymentMethodInfo info,
                                      @Nullable CreditCardFormData creditCard,
                                      @Nullable String voucherCode) {
        SignupViewModel signupViewModel = new ViewModelProvider(this).get(SignupViewModel.class);
        CredentialsRepository authCredRepository = new CredentialsRepository(this);
        UserHelpInfoRepository userHelpInfoRepository = new UserHelpInfoRepository(this);
        LoginEmailRepository accountEmailRepository = new LoginEmailRepository(this);
        UserPhotoRepository userPhotoRepository = new UserPhotoRepository(this);
        signupViewModel.initializeAccount(this, createAccountResponse, authCredRepository, userHelpInfoRepository, accountEmailRepository, getIntent(), logger, userPhotoRepository);
        // The last two arguments go through ObjectUtils.resolveOrElse with FALSE and "null" as
        // fallbacks, because creditCard is null for skipped billing and for methods without a
        // card.
        trackSignupAnalytics(paymentMethodSkipped,
                "",
                !TextUtils.isEmpty(voucherCode) ? voucherCode : "",
                creditCard != null && creditCard.isCommuterBenefitCard(),
                "success",
                info,
                "onSuccess",
                "",
                "",
                ObjectUtils.resolveOrElse(() -> creditCard.isCardSavedGoogle(), Boolean.FALSE),
                ObjectUtils.resolveOrElse(() -> creditCard.getCardHolderName().toString(), "null"));
        AnalyticsTracker.getInstance().trackAnalyticsLog(new SignupPaymentMethodImpressionLog(info, getFlowType(), LoginScreenImpressionAnalyticsLog.LoginScreenEntryPoint.Billing));
        signupViewModel.loadAccount(getWhoAmI(), getTenantId(), getClientDetails(),
                logger, getAccountResponse -> onAccountResponseReceived(createAccountResponse, getAccountResponse));
    }

    @Nullable
    private ExternalLoginDetails getExternalLoginDetails() {
        return (ExternalLoginDetails) getIntent().getSerializableExtra("external_login_details_extra");
    }

    /**
     * Agreements come from the rider info passed by the verification-code screen; null is returned
     * when that extra is missing or empty.
     */
    private List<String> getAcceptedAgreements() {
        if (getIntent().hasExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT")) {
            RiderInfo riderInfoForInit = (RiderInfo) getIntent().getSerializableExtra("via.rider.activities.EnterVerificationCodeActivity.EXTRA_RIDER_INFO_FOR_INIT");
            if (riderInfoForInit != null) {
                return riderInfoForInit.getAcceptedAgreements();
            }
        }
        return null;
    }

    /**
     * Package-visible and not called inside this class. It takes the account's name, contact
     * details and password, the promo code (null when empty), the given payment method, any
     * external login details and the accepted agreements.
     */
    final RiderInfo buildRiderInfo(PaymentMethodForInit paymentMethodForInit) {
        PersonName personName = new PersonName(accountInfo.getFirstName(), accountInfo.getLastName(), null);
        return new RiderInfo(personName,
                buildContactDetails(accountInfo.getEmail(), accountInfo.getCellPhone(), phoneDetails),
                accountInfo.getPassword(),
                null,
                null,
                TextUtils.isEmpty(promoCode) ? null : promoCode,
                paymentMethodForInit,
                getExternalLoginDetails(),
                getAcceptedAgreements());
    }

    /**
     * Every signup log is tagged "signup" and carries the loaded paymentMethods list and the
     * cardScanned flag kept by this screen.
     */
    private void trackSignupAnalytics(boolean paymentMethodSkipped,
                                      @Nullable String appId,
                                      @Nullable String voucherCode,
                                      boolean skipBilling,
                                      @NonNull String trackAction,
                                      @Nullable PaymentMethodInfo info,
                                      @NonNull String eventLabel,
                                      String paymentMethodTitle,
                                      String errorMessage,
                                      boolean isCardSavedGoogle,
                                      String cardHolderName){
        AnalyticsTracker.getInstance().trackAnalyticsLog(
                new SignupPaymentMethodLog(
                        paymentMethodSkipped,
                        skipBilling,
                        trackAction,
                        eventLabel,
                        paymentMethodTitle,
                        errorMessage,
                        appId,
                        voucherCode,
                        "signup",
                        paymentMethods,
                        info,
                        cardScanned,
                        accessFromScreen,
                        false,
                        isCardSavedGoogle,
                        cardHolderName)
        );
    }

    /**
     * Same log as trackSignupAnalytics, with the Google-saved flag false and the holder name
     * "null", for cases with no card data.
     */
    private void trackPaymentMethodAnalytics(boolean paymentMethodSkipped,
                                             @Nullable String appId,
                                             @Nullable String voucherCode,
                                             boolean skipBilling,
                                             @NonNull String trackAction,
                                             @Nullable PaymentMethodInfo info,
                                             @NonNull String eventLabel,
                                             String paymentMethodTitle,
                                             String errorMessage) {
        trackSignupAnalytics(paymentMethodSkipped, appId, voucherCode, skipBilling, trackAction, info, eventLabel, paymentMethodTitle, errorMessage, false, "null");
    }

    private void trackPaymentMethodSelected(@NonNull PaymentMethodInfo info) {
        trackSignupPaymentMethod(info, false, "null");
    }

    /**
     * Selection logs go out before a submission is processed, with the full method list so the
     * chosen one can be seen against the offered ones.
     */
    private void trackSignupPaymentMethod(@NonNull PaymentMethodInfo info, boolean isCardSavedGoogle, String cardHolderName) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new PaymentMethodSelectedLog("signup", paymentMethods, info, cardScanned, accessFromScreen, isCardSavedGoogle, cardHolderName));
    }

    /**
     * Only the create-account response is carried forward; after validateSession reports back,
     * handleAccountCreated finishes the flow.
     */
    private void onAccountResponseReceived(CreateAccountResponse createAccountResponse, GetAccountResponse getAccountResponse) {
        validateSession(created -> handleAccountCreated(createAccountResponse, created), null);
    }

    /**
     * Dismissing the load-error dialog leaves the screen, since there is no method list to pick
     * from.
     */
    private void onErrorDialogDismiss(DialogInterface dialog, int which) {
        onBackPressed();
    }

    /**
     * Account creation first waits for the current location. AccountCreationLocationCallback gets
     * this activity together with the token, the skip flag, the selected method, the card and the
     * voucher code.
     */
    private void createAccount(boolean paymentMethodSkipped,
                               @Nullable PaymentMethodForInit pmInfo,
                               @Nullable PaymentMethodInfo info,
                               @Nullable String redeemToken,
                               @Nullable CreditCardFormData creditCard,
                               @Nullable String voucherCode) {
        LocationProvider.getInstance().requestLocation(new AccountCreationLocationCallback(this, pmInfo, paymentMethodSkipped, info, creditCard, voucherCode));
    }

    /**
     * Saves the response's messages and links in fields so that onResume can reuse them. The WAV
     * text uses getMessageForWav and falls back to getWavMessage when it is empty. The state reset
     * after navigateToMap re-enables the buttons and clears isCreatingAccount.
     */
    private void handleAccountCreated(CreateAccountResponse createAccountResponse, boolean isReady) {
        skipButton.setEnabled(true);
        welcomeMessage = createAccountResponse.getMessage();
        wavMessage = TextUtils.isEmpty(createAccountResponse.getMessageForWav()) ? createAccountResponse.getWavMessage() : createAccountResponse.getMessageForWav();
        webLink = createAccountResponse.getWebLink();
        appLink = createAccountResponse.getAppLink();
        emailVerificationAnnouncement = createAccountResponse.getEmailVerificationAnnouncement();
        navigateToMap(welcomeMessage, wavMessage, webLink, appLink, emailVerificationAnnouncement);
        isCreatingAccount = false;
        paymentMethodsView.setSaveButtonClickable(true);
        skipButton.setEnabled(true);
    }

    /**
     * The email-subscription choice is sent only when the sign-up toggle allows it (false if the
     * extra is missing); otherwise the field is null. The suspicious-email override is passed
     * through as read from the intent.
     */
    protected ContactDetails buildContactDetails(String email, String cellnumber, PhoneDetails phoneDetails) {
        return new ContactDetails(email,
                cellnumber,
                phoneDetails,
                FeatureToggles.signUpOptions.isSubscribeEmailEnabled() ? getIntent().getBooleanExtra("via.rider.activities.CreditCardActivity.EXTRA_SUBSCRIBE_EMAIL", false) : null,
                overrideSuspiciousEmail);
    }

    protected void showProgress(boolean show) {
        progressLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Request code 6 matches the launch in onClick. An empty returned code puts back the default
     * "add promo code" label.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 6 && resultCode == RESULT_OK) {
            promoCode = data.getStringExtra("PromoCodeActivity.PROMOCODE.EXTRA");
            AnalyticsTracker.getInstance().trackAnalyticsLog(new PromoCodeSelectedLog(promoCode));
            if (TextUtils.isEmpty(promoCode)) {
                promoCodeButton.setText(R.string.add_payment_promo_code);
            } else {
                promoCodeButton.setText(getString(R.string.promo_code_exist, promoCode));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Items other than home go to the base class; home closes the screen.
        if (id != android.R.id.home) {
            return super.onOptionsItemSelected(item);
        }
        finish();
        return true;
    }

    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Enter or Done submits the selected method only if the save button is enabled. The event
        // is consumed either way so the keyboard action does nothing else.
        if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE) {
            if (paymentMethodsView.isSaveButtonEnabled()) {
                createAccountWithPaymentMethod(selectedPaymentMethod);
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Toolbar back closes the screen unless an account is being created.
     */
    private void onNavigationClick(View v) {
        if (!isCreatingAccount) {
            finish();
        }
    }

    /**
     * Chooses the submission by method type. Card data is checked again and rejected with an error
     * dialog if invalid. A voucher sends its code, and SEPA sends selectedPaymentMethod with the
     * bank view's info as creation options. A generic wallet and a generic method send the updated
     * info from their fields view.
     */
    public void createAccountWithPaymentMethod(@Nullable PaymentMethodInfo info) {
        if (info != null) {
            logger.debug("Signup: create account with payment method = " + info.getPaymentMethodType().name());
            switch (info.getPaymentMethodType()) {
                case CREDIT_CARD:
                    final CreditCardInputView creditCardView = paymentMethodsView.getCreditCardView();
                    if ((creditCardView != null) && creditCardView.getCreditCard() != null && creditCardView.getCreditCard().isValid()) {
                        final CreditCardFormData formData = creditCardView.getCreditCard();
                        // A valid card is logged with its Google-saved flag and holder name before
                        // payment starts.
                        trackSignupPaymentMethod(info, formData.isCardSavedGoogle(), formData.getCardHolderName().toString());
                        processPayment(false, info, null, formData, null, null);
                    } else {
                        trackPaymentMethodSelected(info);
                        DialogUtils.showErrorMessage(this, getString(R.string.error_invalid_credit_card));
                        AnalyticsLogger.logCustomEvent("Credit card is not valid.");
                    }
                    break;
                case VOUCHER:
                    trackPaymentMethodSelected(info);
                    final VoucherInputView voucherInputView = paymentMethodsView.getVoucherView();
                    if (voucherInputView != null) {
                        processPayment(false, info, null, null, voucherInputView.getVoucherCode(), null);
                    }

                    break;
                case SEPA:
                    trackPaymentMethodSelected(info);
                    final BankInfoInputView bankInfoView = paymentMethodsView.getBankInfoInputView();
                    if (bankInfoView != null) {
                        // The bank details travel as PaymentCreationOptions, not as a card or
                        // voucher code.
                        processPayment(false, selectedPaymentMethod, null, null, null, bankInfoView.getPaymentMethodInfo());
                    }

                    break;
                case WALLET:
                    trackPaymentMethodSelected(info);
                    if (info.getPaymentProviderType() == PaymentProviderType.GENERIC_WALLET) {
                        WalletInputView walletInputView = paymentMethodsView.getWalletInputView();
                        if (walletInputView != null) {
                            // The wallet view supplies a PaymentMethodInfo updated with the
                            // entered fields, and that object is tokenized instead of the original
                            // info.
                            PaymentMethodInfo updatedPaymentMethodInfo = walletInputView.getUpdatedPaymentMethodInfo();
                            processPayment(false, updatedPaymentMethodInfo, null, null, null, null);
                        }
                    }
                    break;
                case GENERIC_PAYMENT_METHOD:
                    trackPaymentMethodSelected(info);
                    GenericFieldsView genericFieldsView = paymentMethodsView.getGenericFieldsView(info.getServerPaymentMethodType());
                    if (genericFieldsView != null) {
                        PaymentMethodInfo updatedGenericPaymentMethod = genericFieldsView.getUpdatedPaymentMethodInfo();
                        processPayment(false, updatedGenericPaymentMethod, null, null, null, null);
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Save-button action; it submits whatever method is currently selected.
     */
    public void onSaveBilling(View view) {
        createAccountWithPaymentMethod(selectedPaymentMethod);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.promo_code_btn:
                logger.info("Signup: Add promo");
                AnalyticsLogger.logCustomEvent("promocode_link_click", MParticle.EventType.Transaction);
                // The current promo code, if any, is passed in so it can be edited; the result
                // comes back under request code 6.
                Intent intent = new Intent(this, PromoCodeActivity.class);
                if (!TextUtils.isEmpty(promoCode)) {
                    intent.putExtra("promo_code", promoCode);
                }
                launchActivityForResult(intent, 6);
                break;
            case R.id.toolbar_button:
                AnalyticsLogger.logCustomEvent("signup_skip_billing", MParticle.EventType.Transaction);
                // Skipping billing creates the account with no payment method: processPayment with
                // the skip flag set and a null info.
                processPayment(true, null, null, null, null, null);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_add_payment_method;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    protected int getNavigationDescriptionRes() {
        return R.string.talkback_add_pm_go_back;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    /**
     * Once stored credentials exist and the device is online, returning to this screen goes
     * straight to the home screen using the cached response messages.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (credentialsRepository.getCredentials().isPresent() && ConnectivityUtils.isConnected(getBaseContext())) {
            logger.debug("Signup: onResume(), Start MapActivity");
            navigateToMap(welcomeMessage, wavMessage, webLink, appLink, emailVerificationAnnouncement);
        }
    }
}
