/*
 * Shows the signed-in rider's account screen and lets the rider edit it: name, phone, email,
 * payment method, profiles, sub-services, a mailing-list switch, and either a WAV switch or a
 * special-settings entry. onCreate reads the shared account state and wires the views. When the
 * API client connects, or its connection fails, the connectClient callback requests the account.
 * AccountResponseHandler then stores the response in the session store, fills the views, and calls
 * refreshViews, setupSubscribeEmail and setupServices. Results from the edit and payment screens
 * are kept in fields by onActivityResult and are acted on only in the next account response. The
 * riderProfile field feeds the edit intents and both switches, and server answers replace it.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.concessions.ConcessionsActivity;
import via.rider.activities.profile.MailingListCallback;
import via.rider.adapters.ProfilesAdapter;
import via.rider.adapters.profile.ProfileServicesAdapter;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.analytics.logs.account.AccountScreenImpressionAnalyticsLog;
import via.rider.analytics.logs.authentication.LogoutClickAnalyticsLog;
import via.rider.analytics.logs.concessions.ConcessionToggleChangeAnalyticsLog;
import via.rider.analytics.logs.concessions.ConcessionToggleChangeResultAnalyticsLog;
import via.rider.components.CustomTextView;
import via.rider.components.calendar.EmailVerificationResendView;
import via.rider.configurations.Country;
import via.rider.dialog.AnnouncementDialog;
import via.rider.eventbus.event.AccountUpdatedEvent;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.ContactDetails;
import via.rider.frontend.entity.rider.DisabledAccountFields;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.GetAccountConcessionsSettings;
import via.rider.frontend.entity.rider.configurations.HiddenAccountFields;
import via.rider.frontend.entity.rider.services.ActiveSubService;
import via.rider.frontend.entity.verification.VerificationState;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.ChangePersonaRequest;
import via.rider.frontend.request.LogoutRequest;
import via.rider.frontend.request.ResendEmailVerificationRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.frontend.response.LogoutResponse;
import via.rider.frontend.response.ResendEmailVerificationResponse;
import via.rider.frontend.response.UpdateProfileResponse;
import via.rider.tracking.AnalyticsTracker;
import via.rider.analytics.logs.concessions.WavToggleAnalyticsLog;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.entity.announcement.AnnouncementButton;
import via.rider.infra.entity.announcement.AnnouncementButtonAction;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.infra.utils.ListUtils;
import via.rider.infra.utils.ObjectUtils;
import java.util.Optional;
import via.rider.callbacks.ApiClientCallback;
import via.rider.managers.FeatureToggles;
import via.rider.managers.HeartBeatManager;
import via.rider.model.ProfileItem;
import via.rider.infra.utils.LocaleUtils;
import via.rider.model.viewModel.GoogleSignInViewModel;
import via.rider.data.account.AccountStore;
import via.rider.util.config.ConfigurationProvider;
import via.rider.repository.MainActionsRepository;
import via.rider.util.DialogUtils;
import via.rider.util.EmailUtils;
import via.rider.util.GravityResolver;
import via.rider.util.ImageLoader;
import via.rider.util.NameFormatter;
import via.rider.util.PhoneNumberHelper;
import via.rider.util.ProfileUtils;
import via.rider.util.WavUtils;
import via.rider.util.concessions.ToggleValueConverter;
import via.rider.util.login.LoginHelper;

/**
 * Besides the screen itself, the activity is the listener for both switches: the mailing-list
 * switch and the WAV switch are each re-registered with this through their set…Checked helpers.
 * logoImage, logoClickListener and initBaseViews come from BaseUserPhotoActivity.
 */
public class ProfileActivity extends BaseUserPhotoActivity implements CompoundButton.OnCheckedChangeListener {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(ProfileActivity.class);

    /**
     * Taken from the AccountStore singleton in onCreate. Its email-resent flag is read and written
     * here, by the resend success path and by the account response, and resendEmailView shows it.
     */
    private AccountStore.AccountState accountState;

    private View profileForm;

    private View nameLayout;

    private View phoneLayout;

    private View emailLayout;

    private CustomTextView nameText;

    private CustomTextView phoneText;

    private CustomTextView emailText;

    private View changePasswordLink;

    private CustomTextView cardNameText;

    private CustomTextView cardDigitsText;

    private ImageView cardLogoImage;

    private View dotsView;

    private ImageView defaultLogoImage;

    private RecyclerView profilesRecyclerView;

    private View profilesDivider;

    private RecyclerView servicesRecyclerView;

    private CustomTextView profilesTitleText;

    private View progressLayout;

    private ImageView countryCodeImage;

    private View logoutButton;

    private LinearLayout paymentMethodLayout;

    private LinearLayout subscribeEmailContainer;

    private Switch subscribeEmailToggle;

    private CustomTextView subscribeEmailAcknowledgementText;
    private RelativeLayout wavToggleContainer;
    private CustomTextView wavToggleDescription;
    private Switch wavToggle;
    private ImageView wavToggleIcon;

    private EmailVerificationResendView resendEmailView;

    private ProfilesAdapter profilesAdapter;

    private ProfileServicesAdapter servicesAdapter;

    /**
     * Null until the first account response sets it. After that it is replaced whenever the
     * mailing-list or WAV update returns a profile from the server.
     */
    private RiderProfile riderProfile;

    /**
     * Kept from onActivityResult (request 23) until the next account response. That response
     * switches to the persona ID stored in it, shows its announcement and then clears it.
     */
    private Intent changePaymentMethodResult = null;

    /**
     * Kept from onActivityResult (request 25). The account response acts on it only when
     * changePaymentMethodResult is null, because of the else-if there. If both are set, this one
     * waits for a later response.
     */
    private Intent editAccountResult = null;

    private CustomTextView specialSettingsText;
    private View subServicesLayout;

    private LinearLayout countryCodeLayout, specialSettingsLayout;

    /**
     * Set only on the name, email and phone rows, so one of the three cases always matches. The
     * current riderProfile goes along as the extra that the edit screen reads.
     */
    private View.OnClickListener editFieldClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(ProfileActivity.this, EditAccountInfoActivity.class);
            intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_RIDER_PROFILE", riderProfile);
            switch (v.getId()) {
                case R.id.llName:
                    intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.NAME);
                    break;
                case R.id.llEmail:
                    intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.EMAIL);
                    break;
                case R.id.llPhoneNumber:
                    intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EDIT_TYPE", EditAccountInfoActivity.EditFieldsType.PHONE);
                    break;
            }
            // Request code 25 ties the edit screen's answer to the first case in onActivityResult.
            launchActivityForResult(intent, 25);
        }
    };

    /**
     * A field rather than a lambda per call, so the adapter built in initViews gets one fixed
     * listener.
     */
    private ProfilesAdapter.ProfileItemListener profileItemListener = this::onProfileItemClick;

    /**
     * Shows the sub-services list and logs the account impression. Services whose name or type is
     * empty are dropped first. For example, three services, one with an empty name, leave two
     * rows. initViews and every account response call this, so the impression is logged each time.
     */
    private void setupServices() {
        List<ActiveSubService> services = getActiveSubServices();
        if (services != null && !services.isEmpty()) {
            List<ActiveSubService> filteredList = new ArrayList<>();
            for (ActiveSubService service : services) {
                if (!TextUtils.isEmpty(service.getName()) && !TextUtils.isEmpty(service.getType())) {
                    filteredList.add(service);
                }
            }
            services = filteredList;
        }
        // The list appears only when more than one service is left. One or zero remaining services
        // hide the whole section, although a single service still reaches the analytics string
        // below.
        if (services != null && !services.isEmpty() && services.size() > 1) {
            servicesRecyclerView = findViewById(R.id.rvServices);
            DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
            itemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
            // The list is set up again on every account answer: one divider is enough.
            if (servicesRecyclerView.getItemDecorationCount() == 0) {
                servicesRecyclerView.addItemDecoration(itemDecoration);
            }
            servicesAdapter = new ProfileServicesAdapter(this, services);
            servicesRecyclerView.setAdapter(servicesAdapter);
            subServicesLayout.setVisibility(View.VISIBLE);
        } else {
            subServicesLayout.setVisibility(View.GONE);
        }
        // The literal text "null" is what the impression log receives when no service is left, or
        // when the stored list is null.
        String joinedSubServicesString = "null";
        if (services != null && !services.isEmpty()) {
            joinedSubServicesString = joinServiceTypes(services);
        }
        // The source screen is always reported as SideMenu, whatever opened this activity.
        AnalyticsTracker.getInstance().trackAnalyticsLog(new AccountScreenImpressionAnalyticsLog(AccessFromScreenEnum.SideMenu.getValue(), joinedSubServicesString));
    }

    /**
     * Rebinds the mailing-list switch from the given profile. The container stays visible only
     * when the contact's subscription feature flag is true and the marketing text is not blank
     * after trimming. A missing contact makes both resolveOrElse calls give false, which checks
     * the switch off and hides the row.
     */
    private void setupSubscribeEmail(final RiderProfile riderProfile) {
        subscribeEmailAcknowledgementText = findViewById(R.id.tvSubscribeEmailAcknowledgement);
        subscribeEmailContainer = findViewById(R.id.llSubscribeEmailContainer);
        subscribeEmailToggle = findViewById(R.id.subcribeEmailToggle);

        final String marketingText = riderProfile.getMarketingToggleText().trim();
        final boolean isToggleTextEmpty = marketingText.isEmpty();
        final ContactDetails contactDetails = riderProfile.getContact();

        // setSubscribeEmailChecked detaches the listener, so showing the stored value here never
        // sends an update request.
        setSubscribeEmailChecked(ObjectUtils.resolveOrElse(() -> contactDetails.isSubscribedToMailingList(), false));
        subscribeEmailToggle.setOnCheckedChangeListener(this);
        subscribeEmailAcknowledgementText.setText(marketingText);
        subscribeEmailContainer.setVisibility(View.VISIBLE);

        // Example: the feature is enabled but the text is only spaces. Trimming gives "", so
        // isToggleTextEmpty is true and the row is hidden.
        if (!(ObjectUtils.resolveOrElse(() -> contactDetails.isMailingListSubscriptionFeatureEnabled(), false) && !isToggleTextEmpty)) {
            subscribeEmailContainer.setVisibility(View.GONE);
        } else {
            setSubscribeEmailChecked(ObjectUtils.resolveOrElse(() -> contactDetails.isSubscribedToMailingList(), false));
            subscribeEmailToggle.setOnCheckedChangeListener(this);
            subscribeEmailAcknowledgementText.setText(marketingText);
            subscribeEmailContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads both the WAV info and the page title from the account response held in the session
     * store, not from a field. The title falls back to "" when any link in the chain is missing.
     * "edit_account" matches the value getAnalyticsName returns.
     */
    private void onSpecialSettingsClick(View view) {
        final WavInfo wavInfo = ViaRiderApplication.getInstance().getSessionStore().getAccountResponse().getWavInfo();
        final String pageTitle = ObjectUtils.resolveOrElse(
                () -> ViaRiderApplication
                        .getInstance()
                        .getSessionStore()
                        .getAccountResponse()
                        .getConcessionSettings()
                        .concessionActivityTitles
                        .pageTitle,
                "");
        navigateTo(ConcessionsActivity.createIntent(this, wavInfo, "edit_account", pageTitle));
    }

    /**
     * Only looks up the views and wires the special-settings row. The WAV switch gets its listener
     * later, when setWavChecked runs from applyConcessionSettings.
     */
    private void initWavToggle() {
        wavToggleContainer = findViewById(R.id.rlWavToggleContainer);
        wavToggleDescription = findViewById(R.id.tvWavToggleDescription);
        wavToggle = findViewById(R.id.wavToggle);
        wavToggleIcon = findViewById(R.id.ivWavToggleIcon);
        specialSettingsLayout = findViewById(R.id.llSpecialSettings);
        specialSettingsLayout.setOnClickListener(this::onSpecialSettingsClick);
        setTalkbackEditAction(R.string.special_settings, specialSettingsLayout);
    }

    /**
     * Gives the row an accessibility label for its click action, built from the talkback_edit
     * string with the option name filled in. The hint is built once here, so a language change
     * shows only on the next setup.
     */
    private void setTalkbackEditAction(int stringResId, View itemLayout) {
        String option = getResources().getString(stringResId);
        String hint = getResources().getString(R.string.talkback_edit, option);

        ViewCompat.setAccessibilityDelegate(itemLayout, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Adding ACTION_CLICK with a label does not add a second click. It names the
                // existing click action for accessibility services.
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, hint));
            }
        });
    }

    /**
     * Depends on accountState being set already, which onCreate does first, because
     * resendEmailView reads it here. subServicesLayout must be found before setupServices, and
     * initWavToggle must run before any applyConcessionSettings call.
     */
    private void initViews(final Bundle savedInstanceState) {
        profileForm = findViewById(R.id.profile_form);
        nameLayout = findViewById(R.id.llName);
        nameLayout.setOnClickListener(editFieldClickListener);
        setTalkbackEditAction(R.string.name, nameLayout);
        emailLayout = findViewById(R.id.llEmail);
        emailLayout.setOnClickListener(editFieldClickListener);
        setTalkbackEditAction(R.string.prompt_email, emailLayout);
        phoneLayout = findViewById(R.id.llPhoneNumber);
        phoneLayout.setOnClickListener(editFieldClickListener);
        setTalkbackEditAction(R.string.profile_phone_number, phoneLayout);
        nameText = findViewById(R.id.tvName);
        profilesTitleText = findViewById(R.id.tvProfilesTitle);
        phoneText = findViewById(R.id.cell_phone);
        countryCodeLayout = findViewById(R.id.llCountryCode);

        // Left-to-right layouts center the country-code row vertically only. Right-to-left layouts
        // also push it to the end edge.
        final Integer gravity = GravityResolver.resolve(this,
                new GravityResolver.GravityValues<Integer>() {
                    @Override
                    public Integer getLtrValue() {
                        return Gravity.CENTER_VERTICAL;
                    }
                    @Override
                    public Integer getRtlValue() {
                        return Gravity.END | Gravity.CENTER_VERTICAL;
                    }
                }
        );

        ((LinearLayout) countryCodeLayout.getParent()).setGravity(gravity);
        emailText = findViewById(R.id.tvEmail);
        changePasswordLink = findViewById(R.id.change_password_link);
        cardNameText = findViewById(R.id.tvCardName);
        cardDigitsText = findViewById(R.id.tvCardDigits);
        cardLogoImage = findViewById(R.id.ivCardLogo);
        dotsView = findViewById(R.id.llDots);
        progressLayout = findViewById(R.id.progress_layout);
        paymentMethodLayout = findViewById(R.id.llPaymentMethod);
        paymentMethodLayout.setOnClickListener(this::onPaymentMethodClick);
        // First pass from the feature flag alone. refreshViews later also hides the row for
        // restricted accounts.
        paymentMethodLayout.setVisibility(FeatureToggles.ProposalsUiFlag.isEnabled() ? View.VISIBLE : View.GONE);
        setTalkbackEditAction(R.string.profile_payment_method, paymentMethodLayout);
        countryCodeImage = findViewById(R.id.ivCountryCode);
        // A placeholder flag from the device default. The account response replaces it with the
        // flag for the phone's ISO country code.
        setCountryFlag(PhoneNumberHelper.getDefaultCountry(this));

        logoutButton = findViewById(R.id.btnLogout);
        // The layout may have no logout button, so the listener is set only when the view exists.
        if (logoutButton != null) {
            logoutButton.setOnClickListener(this::onLogoutClick);
        }
        // Runs this class's override, which wires the placeholder image before the base setup.
        initBaseViews(savedInstanceState);

        // The extra opens photo editing at once by firing the logo's click listener on logoImage,
        // which is available only after initBaseViews.
        if (getIntent().getBooleanExtra("profile.activity.edit.photo.action", false)) {
            logoClickListener.onClick(logoImage);
        }

        profilesRecyclerView = findViewById(R.id.rvProfiles);
        profilesDivider = findViewById(R.id.rvProfilesDivider);

        // With nested scrolling off, the list moves with the surrounding form instead of scrolling
        // on its own.
        profilesRecyclerView.setNestedScrollingEnabled(false);
        profilesRecyclerView.setLayoutManager(new LinearLayoutManager(this));

        final DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(this, R.drawable.payment_items_divider));
        // Added once here, since initViews runs once per activity instance, unlike the services
        // list.
        profilesRecyclerView.addItemDecoration(dividerItemDecoration);

        // Starts empty; refreshViews fills it from ProfileUtils on each call.
        profilesAdapter = new ProfilesAdapter(this, new ArrayList<ProfileItem>(), true, profileItemListener);
        profilesRecyclerView.setAdapter(profilesAdapter);
        resendEmailView = findViewById(R.id.resendEmailView);

        resendEmailView.setResendButtonClickListener(this::onResendEmailClick);
        // Shows the stored flag straight away, before any account response has arrived.
        resendEmailView.setResent(accountState.isEmailResent());
        subServicesLayout = findViewById(R.id.layout_subservices);
        // initWavToggle must find the views before setupServices, and before any account response
        // reaches applyConcessionSettings.
        initWavToggle();
        setupServices();
    }

    /**
     * Wires the placeholder image to the same listener as the photo, so tapping either one starts
     * photo editing, then runs the base setup.
     */
    @Override
    protected void initBaseViews(final Bundle savedInstanceState) {
        defaultLogoImage = findViewById(R.id.ivDefaultLogo);
        defaultLogoImage.setOnClickListener(logoClickListener);
        super.initBaseViews(savedInstanceState);
    }

    private void onProfileItemClick(ProfileItem profileItem) {
        ProfileUtils.openProfileItem(this, profileItem, true);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede initViews, which reads the account state through resendEmailView.setResent.
        accountState = AccountStore.getInstance().getAccountState();
        initViews(savedInstanceState);
    }

    /**
     * Requests the account with fresh handlers. The investigation object records which connection
     * callback started the request.
     */
    protected void retryWithInvestigation(RequestFailureInvestigation investigation) {
        requestAccount(new AccountResponseHandler(), new ErrorResponseHandler(), investigation);
    }

    @Override
    public void onApiClientConnected(Bundle bundle) {
        super.onApiClientConnected(bundle);
        LOGGER.debug("onConnected()");
        // The overlay stays up until the account handler, or the error handler, hides it.
        progressLayout.setVisibility(View.VISIBLE);
        // The callback ignores isConnected and requests the account in either case.
        connectClient(new ApiClientCallback() {
            @Override
            public void onResult(boolean isConnected) {
                retryWithInvestigation(
                        new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
            }
        }, new RequestFailureInvestigation(getClass(), "onApiClientConnected"));
    }

    @Override
    protected String getAnalyticsName() {
        return "edit_account";
    }

    @Override
    public void onApiClientConnectionFailed(final ConnectionResult connectionResult) {
        super.onApiClientConnectionFailed(connectionResult);
        LOGGER.debug("onConnectionFailed()");
        progressLayout.setVisibility(View.VISIBLE);
        // When Play services offers a resolution, its screen is started with request code 9000.
        // That answer falls to the default case of onActivityResult and then goes to the
        // superclass.
        if (connectionResult.hasResolution()) {
            try {
                connectionResult.startResolutionForResult(this, 9000);
            } catch (IntentSender.SendIntentException e) {
                LOGGER.error("connection failed: " + e);
            }
        } else {
            // Without a resolution the overlay is hidden and the error code logged. connectClient
            // below still runs, so an account request can follow.
            hideProgress();
            LOGGER.error("onConnectionFailed() with error: " + connectionResult.getErrorCode());
        }
        connectClient(new ApiClientCallback() {
            @Override
            public void onResult(boolean isConnected) {
                retryWithInvestigation(new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
            }
        }, new RequestFailureInvestigation(getClass(), "onApiClientConnectionFailed"));
    }

    /**
     * Saves results rather than acting on them: the edit and payment-change results wait in fields
     * for the next account response. Code 14 shows its message at once. Every result is then
     * passed to the superclass, including code 9000 and unknown codes.
     */
    @Override
    protected void onActivityResult(final int requestCode,
                                    final int resultCode,
                                    final Intent data) {
        LOGGER.debug("onActivityResult()");
        switch (requestCode) {
            case 25:
                // A result is kept only when it carries a message or an announcement. Any other OK
                // result from the edit screen is dropped.
                if (resultCode == RESULT_OK &&
                        (data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE") || data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT"))) {
                    editAccountResult = data;
                }
                break;
            case 14:
                if (resultCode == RESULT_OK && data != null && data.hasExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")) {
                    // The card response's message is shown at once; nothing is kept for the
                    // account response.
                    String message = ((AddEditCreditCardResponse) data.getSerializableExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_CARD")).getMessage();
                    DialogUtils.showErrorMessage(this, message);
                }
                break;
            case 23:
                // Both extras are required, because the account response reads the announcement
                // and the new persona ID together.
                if (resultCode == RESULT_OK && data != null
                        && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA")
                        && data.hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA")) {
                    changePaymentMethodResult = data;
                }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setCountryFlag(Country country) {
        countryCodeImage.setImageResource(country.getFlagResId());
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.profile;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_profile;
    }

    /**
     * Handles both switches of this screen. The mailing-list branch writes the new value into the
     * local profile before the request is sent. On success the whole profile is replaced by the
     * server's copy. On every error path the local value goes back at once and the switch to
     * !isChecked.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The switch is read by view ID, and only these two switches are ever registered with this
        // listener.
        switch (buttonView.getId()) {
            case R.id.subcribeEmailToggle:
                // The value goes into the profile object first, because that object is what is
                // handed to the update request.
                riderProfile.getContact().setSubscribedToMailingList(isChecked);
                ProfileUtils.updateMailingListSubscription(this, riderProfile, new MailingListCallback() {
                    @Override
                    public void onSuccess(final UpdateProfileResponse updateProfileResponse) {
                        LOGGER.debug("MailingList Subscription: state changed");
                        // On success the switch is left as the rider set it; only the profile
                        // object is replaced.
                        riderProfile = updateProfileResponse.getRiderProfile();
                        // The server's message is shown with the same helper used for error text.
                        DialogUtils.showErrorMessage(ProfileActivity.this, updateProfileResponse.getMessage());
                        // The anonymous HashMap subclass fills the one "status" attribute in its
                        // initializer: opt_in when the switch was turned on, opt_out when it was
                        // turned off.
                        AnalyticsLogger.logCustomEvent("communication_opt_in_out", MParticle.EventType.UserPreference, new HashMap<String, String>(){
                            {
                                put("status", isChecked ? "opt_in" : "opt_out");
                            }
                        });
                    }

                    @Override
                    public void onError(final APIError error) {
                        LOGGER.error("MailingList: can't change state", error);
                        // The local profile goes back with the switch.
                        riderProfile.getContact().setSubscribedToMailingList(!isChecked);
                        // Without an announcement body there are two paths. Frontend error text is
                        // shown in a dialog, and the switch is reset when that dialog is
                        // dismissed. With no text at all, the switch is reset at once.
                        if (error.getAnnouncement() == null || TextUtils.isEmpty(error.getAnnouncement().getBody())) {
                            if (!TextUtils.isEmpty(error.getFrontendError())) {
                                DialogUtils.showMessageDialog(
                                        ProfileActivity.this,
                                        error.getFrontendError(),
                                        (dialogInterface, i) -> onErrorDismiss(isChecked, dialogInterface, i));
                            } else {
                                setSubscribeEmailChecked(!isChecked);
                            }
                            return;
                        }
                        String dismissLabel = ProfileActivity.this.getString(R.string.ok);
                        // The DISMISS label overrides "OK", and the last DISMISS button wins. For
                        // example, buttons DISMISS "Close" and then DISMISS "Got it" give "Got
                        // it".
                        if (error.getAnnouncement().getButtons() != null && !error.getAnnouncement().getButtons().isEmpty()) {
                            for (AnnouncementButton button : error.getAnnouncement().getButtons()) {
                                if (AnnouncementButtonAction.DISMISS.equals(button.getAction())) {
                                    dismissLabel = button.getLabel();
                                }
                            }
                        }
                        DialogUtils.showConfirmDialog(
                                ProfileActivity.this,
                                error.getAnnouncement().getBody(),
                                dismissLabel,
                                (dialogInterface, i) -> onAnnouncementDismiss(isChecked, dialogInterface, i), null, null, false);
                    }

                    // Both dismiss helpers ignore the dialog arguments and only put the switch
                    // back to its state before the change.
                    private void onAnnouncementDismiss(final boolean isChecked, final DialogInterface dialogInterface, final int i) {
                        setSubscribeEmailChecked(!isChecked);
                    }

                    private void onErrorDismiss(final boolean isChecked, final DialogInterface dialogInterface, final int i) {
                        setSubscribeEmailChecked(!isChecked);
                    }
                });
                break;
            case R.id.wavToggle:
                // The button's own state, which equals isChecked here, because the listener is
                // called after the change.
                boolean isWav = buttonView.isChecked();
                // Logged before the request, with the title text shown next to the switch.
                // resolveOrNull gives null if reading the title fails.
                AnalyticsTracker.getInstance().trackAnalyticsLog(new ConcessionToggleChangeAnalyticsLog(ObjectUtils.resolveOrNull(this::getWavTitleForToggle), ToggleValueConverter.toValue(isWav), "edit_account", null, null));
                // WavUtils receives the progress setter and four callbacks: profile update,
                // concession refresh success, failure and revert. Which of them runs, and when, is
                // decided inside WavUtils.
                WavUtils.updateWavToggle(this, wavToggle, riderProfile, this::setProgressVisibility, isWav,
                        response -> onWavUpdateSuccess(buttonView, response),
                        accountResponse -> onWavConcessionSuccess(isWav, accountResponse),
                        error -> onWavConcessionFailure(isWav, error),
                        () -> revertWavToggle(isWav),
                        WavUtils.Source.ACCOUNT, false);
                break;
        }
    }

    /**
     * Replaces the local profile with the server's copy, and logs the switch state as it is at the
     * time of the answer.
     */
    private void onWavUpdateSuccess(CompoundButton buttonView, UpdateProfileResponse response) {
        this.riderProfile = response.getRiderProfile();
        AnalyticsTracker.getInstance().trackAnalyticsLog(new WavToggleAnalyticsLog(buttonView.isChecked(), false));
    }

    /**
     * Read when the change is first logged. getWavTitle reads the same text when the result is
     * logged.
     */
    private String getWavTitleForToggle() {
        return wavToggleDescription.getText().toString();
    }

    /**
     * Goes through setWavChecked, so the reset does not fire onCheckedChanged again, and the icon
     * and spoken description follow.
     */
    private void revertWavToggle(boolean isWav) {
        setWavChecked(!isWav);
    }

    /**
     * Redraws the WAV and special-settings area from the fresh account response, then logs the
     * success.
     */
    private void onWavConcessionSuccess(boolean isWav, GetAccountResponse accountResponse) {
        applyConcessionSettings(accountResponse.getConcessionSettings(), accountResponse.getWavInfo());
        AnalyticsTracker.getInstance().trackAnalyticsLog(new ConcessionToggleChangeResultAnalyticsLog(ObjectUtils.resolveOrNull(this::getWavTitle), ToggleValueConverter.toValue(isWav), "success", null, null));
    }

    /**
     * Reuses the account error handler, so the overlay is hidden and auth errors are routed the
     * same way as for the account request.
     */
    private void onWavConcessionFailure(boolean isWav, APIError error) {
        new ErrorResponseHandler().onErrorResponse(error);
        AnalyticsTracker.getInstance().trackAnalyticsLog(new ConcessionToggleChangeResultAnalyticsLog(ObjectUtils.resolveOrNull(this::getWavTitle), ToggleValueConverter.toValue(isWav), "fail", null, null));
    }

    private String getWavTitle() {
        return wavToggleDescription.getText().toString();
    }

    private void onPaymentMethodClick(View v) {
        // Passes the progress overlay to the helper.
        ProfileUtils.openPaymentMethods(this, AccessFromScreenEnum.Account, false, progressLayout);
    }

    /**
     * Applies a fresh account response to the whole screen, in this order: session store and event
     * bus, the WAV/concession area, the profile fields, refreshViews, pending edit or payment
     * results, the email-resent flag, disabled and hidden fields, and finally the mailing-list and
     * services sections.
     */
    private class AccountResponseHandler implements ResponseListener<GetAccountResponse> {

        @Override
        public void onResponse(final GetAccountResponse response) {
            // Must come before refreshViews and setupServices, because they read the account from
            // the session store, not from this response.
            ViaRiderApplication.getInstance().getSessionStore().setAccountResponse(response);
            ViaRiderApplication.getInstance().getEventBus().post(response);
            applyConcessionSettings(response.getConcessionSettings(), response.getWavInfo());
            riderProfile = response.getRiderAccount().getRiderProfile();
            setCountryFlag(PhoneNumberHelper.getCountryForCode(ProfileActivity.this, riderProfile.getContact().getPhoneDetails().getISOCountryCode()));
            String name = NameFormatter.format(ProfileActivity.this, LocaleUtils.getLocale(ProfileActivity.this), riderProfile.getName());
            nameText.setText(name);
            String number = riderProfile.getContact().getPhoneDetails().getE164Format();
            // The phone text is replaced only when it differs from what is already shown.
            if (!phoneText.getText().toString().equals(number)) {
                phoneText.setText(number);
            }
            // The password link gets its listener only here, so it does nothing before the first
            // response.
            changePasswordLink.setOnClickListener(this::onChangePasswordClick);
            setTalkbackEditAction(R.string.prompt_password, changePasswordLink);
            hideProgress();

            profileForm.setVisibility(View.VISIBLE);
            refreshViews();

            if (changePaymentMethodResult != null) {
                // -1 is only the getter's default. onActivityResult kept this intent only when the
                // persona ID extra was present.
                long personaId = changePaymentMethodResult.getLongExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", -1);
                Announcement announcement = (Announcement) changePaymentMethodResult.getSerializableExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA");

                // The persona request is sent and the announcement is shown at the same time; the
                // announcement does not wait for the persona answer.
                changePersona(personaId);
                via.rider.util.AnnouncementDialogs.showAnnouncement(ProfileActivity.this, announcement, null, null);
                changePaymentMethodResult = null;
            } else if (editAccountResult != null) {
                if (editAccountResult.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT")) {
                    // An announcement from the edit screen clears the resent flag, and
                    // resendEmailView is updated from it below.
                    accountState.setEmailResent(false);
                    new AnnouncementDialog(
                            ProfileActivity.this,
                            (Announcement) editAccountResult.getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_ANNOUNCEMENT"),
                            null,
                            null,
                            this::onAnnouncementAction
                    ).show();
                } else if (editAccountResult.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE")) {
                    DialogUtils.showErrorMessage(ProfileActivity.this, editAccountResult.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_MESSAGE"));
                }
                editAccountResult = null;
            }
            // Any known state other than NOT_VERIFIED clears the flag. A null state leaves it as
            // it was. For example, a VERIFIED state gives false, and the view then shows
            // not-resent.
            if (response.getRiderAccount().getEmailVerificationState() != null
                    && !VerificationState.NOT_VERIFIED.equals(
                    response.getRiderAccount().getEmailVerificationState().getState())
            ) {
                accountState.setEmailResent(false);
            }

            resendEmailView.setResent(accountState.isEmailResent());
            // Posted after the views are filled, unlike the raw response, which was posted first.
            ViaRiderApplication.getInstance().getEventBus().post(new AccountUpdatedEvent());
            List<DisabledAccountFields> disabledAccountFields = response.getRiderAccount().getRiderProfile().getDisabledAccountFields();
            // Unknown keys fall through the switch with no effect. Both name keys target the same
            // row, so when both are listed, last_name's text is applied second.
            if (!ListUtils.isEmpty(disabledAccountFields)) {
                for (DisabledAccountFields disabledAccountField : disabledAccountFields) {
                    switch (disabledAccountField.getKey()) {
                        case "phone":
                            setFieldExplanation(phoneLayout, disabledAccountField.getExplanationText());
                            break;
                        case "email":
                            setFieldExplanation(emailLayout, disabledAccountField.getExplanationText());
                            break;
                        case "first_name":
                            setFieldExplanation(nameLayout, disabledAccountField.getExplanationText());
                            break;
                        case "last_name":
                            setFieldExplanation(nameLayout, disabledAccountField.getExplanationText());
                            break;
                        case "password":
                            setFieldExplanation(changePasswordLink, disabledAccountField.getExplanationText());
                            break;
                    }
                }

            }
            List<HiddenAccountFields> hiddenAccountFields = response.getRiderAccount().getRiderProfile().getHiddenAccountFields();
            // Hidden rows are never made visible again in this handler. refreshViews sets the
            // email row's visibility on each of its calls.
            if (!ListUtils.isEmpty(hiddenAccountFields)) {
                for (HiddenAccountFields hiddenAccountField : hiddenAccountFields) {
                    switch (hiddenAccountField.getKey()) {
                        case "phone":
                            phoneLayout.setVisibility(View.GONE);
                            break;
                        case "email":
                            emailLayout.setVisibility(View.GONE);
                            break;
                        case "first_name":
                            nameLayout.setVisibility(View.GONE);
                            break;
                        case "last_name":
                            nameLayout.setVisibility(View.GONE);
                            break;
                        case "password":
                            changePasswordLink.setVisibility(View.GONE);
                            break;
                    }
                }
            }

            // Both sections are rebuilt from the new profile and the stored response, after
            // everything above.
            setupSubscribeEmail(riderProfile);
            setupServices();
        }

        /**
         * Opens the change-password screen in its normal mode, with the forgot-password flag set
         * to false.
         */
        private void onChangePasswordClick(final View view) {
            Intent intent = new Intent(ProfileActivity.this, ChangePasswordActivity.class);
            intent.putExtra("via.rider.activities.ChangePasswordActivity.START_FROM_FORGOT_PASSWORD", false);
            navigateTo(intent);
        }

        /**
         * Only OPEN_MAIL and RESEND_EMAIL have an effect; any other action just closes the dialog.
         */
        private void onAnnouncementAction(final AnnouncementButtonAction action) {
            if (AnnouncementButtonAction.OPEN_MAIL.equals(action)) {
                EmailUtils.openMailApp(ProfileActivity.this);
            } else if (AnnouncementButtonAction.RESEND_EMAIL.equals(action)) {
                resendVerificationEmail();
            }
        }
    }

    /**
     * Shared error route for account requests and for the WAV concession failure. It hides the
     * overlay before any dialog appears.
     */
    private class ErrorResponseHandler implements ErrorListener {
        @Override
        public void onErrorResponse(APIError error) {
            hideProgress();
            try {
                // Rethrowing sorts the error by its runtime type. AuthError is caught first, and
                // every other APIError falls to the second catch, so nothing escapes the method.
                throw error;
            } catch (AuthError authError) {
                AuthErrorHandler.handle(ProfileActivity.this, authError);
            } catch (APIError apiError) {
                showErrorDialog(error, null);
            }
        }
    }

    private void hideProgress() {
        progressLayout.setVisibility(View.GONE);
    }

    /**
     * Runs on every resume, after each account response and after each answer to a persona change
     * (a refused one too, so the rows go back to the account's). The payment section stays untouched
     * while the session store has no account or rider account.
     */
    public void refreshViews() {
        // The title appears only when there is more than one item. For example, a single profile
        // shows the list and divider but no title.
        ArrayList<ProfileItem> items = ProfileUtils.getProfileItems(true);
        if (items != null && !items.isEmpty()) {
            profilesAdapter.setItems(items);
            profilesRecyclerView.setVisibility(View.VISIBLE);
            profilesDivider.setVisibility(View.VISIBLE);
            profilesTitleText.setVisibility(items.size() > 1 ? View.VISIBLE : View.GONE);

        } else {
            profilesAdapter.clear();
            profilesTitleText.setVisibility(View.GONE);
            profilesRecyclerView.setVisibility(View.GONE);
            profilesDivider.setVisibility(View.GONE);
        }

        // Restricted accounts lose both the email row and the payment row. Otherwise the payment
        // row follows the feature flag.
        emailLayout.setVisibility(ProfileUtils.isRestrictedAccount() ? View.GONE : View.VISIBLE);

        paymentMethodLayout.setVisibility(FeatureToggles.ProposalsUiFlag.isEnabled() && !ProfileUtils.isRestrictedAccount() ? View.VISIBLE : View.GONE);

        final GetAccountResponse accountResponse = ViaRiderApplication.getInstance().getSessionStore().getAccountResponse();
        // With no stored account or rider account, the email text, payment text and card logo keep
        // whatever they showed before.
        if (accountResponse != null && accountResponse.getRiderAccount() != null) {

            if (accountResponse.getRiderAccount().getRiderProfile().getContact() != null) {
                emailText.setText(accountResponse.getRiderAccount().getRiderProfile().getContact().getEmail());
            }

            PaymentMethodDetails paymentDetails = ProfileUtils.getPaymentDetails(accountResponse.getRiderAccount());

            if (paymentDetails != null) {
                switch (paymentDetails.getPaymentMethod()) {
                    case CREDIT_CARD:
                        if (paymentDetails.getViewableCardDetails() != null) {
                            ViewableCardDetails card = paymentDetails.getViewableCardDetails();
                            // Corporate-only cards show their name and hide the digits. The break
                            // leaves the switch, so dotsView and the name's visibility stay as
                            // they were.
                            if (card.isCorporateOnly()) {
                                cardNameText.setText(card.getCCName());
                                cardDigitsText.setVisibility(View.GONE);
                                break;
                            }

                            // A known card type shows its localized name in place of the dots. An
                            // unknown type shows the dots and hides the name. The last four digits
                            // are shown in both cases.
                            if (card.getCreditCardType() != null) {
                                cardNameText.setText(getString(card.getCreditCardType().getCardNameId()));
                                dotsView.setVisibility(View.GONE);
                                cardNameText.setVisibility(View.VISIBLE);
                            } else {
                                dotsView.setVisibility(View.VISIBLE);
                                cardNameText.setVisibility(View.GONE);
                            }
                            cardDigitsText.setText(card.getLastFourDigits());
                            cardDigitsText.setVisibility(View.VISIBLE);
                        }
                        break;
                    // Wallet and generic methods share a label, and show digits only when card
                    // details exist.
                    case WALLET:
                    case GENERIC_PAYMENT_METHOD:
                        cardNameText.setText(ProfileUtils.getPaymentLabel(paymentDetails));
                        cardNameText.setVisibility(View.VISIBLE);
                        if (paymentDetails.getViewableCardDetails() != null) {
                            ViewableCardDetails card = paymentDetails.getViewableCardDetails();
                            cardDigitsText.setText(card.getLastFourDigits());
                            cardDigitsText.setVisibility(View.VISIBLE);
                        } else {
                            cardDigitsText.setVisibility(View.GONE);
                        }
                        break;
                    case PAYPAL:
                        cardNameText.setText(paymentDetails.getEmail());
                        cardNameText.setVisibility(View.VISIBLE);
                        cardDigitsText.setVisibility(View.GONE);
                        break;
                    // Any other method, CASH included, shows just the label from ProfileUtils.
                    default:
                        cardNameText.setText(ProfileUtils.getPaymentLabel(paymentDetails));
                        cardNameText.setVisibility(View.VISIBLE);
                        cardDigitsText.setVisibility(View.GONE);
                        break;
                }
            }

            // The icon is loaded even when paymentDetails is null; resolveOrNull then gives a null
            // URL and the placeholder is used. The fixed images below override it.
            ImageLoader.load(ObjectUtils.resolveOrNull(() -> paymentDetails.getSmallIconUrl()),
                    ProfileUtils.getPaymentPlaceholder(paymentDetails, true, false),
                    cardLogoImage);

            // No payment method: the empty-card image and the "none" text replace whatever the
            // switch or the loader set.
            if (paymentDetails == null) {
                cardLogoImage.setImageResource(R.drawable.ic_card_none);
                cardNameText.setText(R.string.none);
            } else {
                switch (paymentDetails.getPaymentMethod()) {
                    // Cash always gets the fixed dark cash icon, whatever URL was loaded above.
                    case CASH:
                        cardLogoImage.setImageResource(R.drawable.ic_card_cash_dark);
                        break;
                    default:
                        break;
                }
                cardLogoImage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Switches between the photo and the placeholder. It is skipped while either view is still
     * unset.
     */
    @Override
    protected void setLogoVisible(boolean isPhotoSet) {
        super.setLogoVisible(isPhotoSet);
        if (defaultLogoImage != null && logoImage != null) {
            defaultLogoImage.setVisibility(isPhotoSet ? View.GONE : View.VISIBLE);
            logoImage.setVisibility(isPhotoSet ? View.VISIBLE : View.GONE);
        }
    }

    // The listener is detached so that setting the state programmatically does not trigger onCheckedChanged.
    private void setSubscribeEmailChecked(boolean checked) {
        subscribeEmailToggle.setOnCheckedChangeListener(null);
        subscribeEmailToggle.setChecked(checked);
        subscribeEmailToggle.setOnCheckedChangeListener(this);
    }

    /**
     * Logs the change from the current persona to the target one with the session ID, then sends
     * the request. The overlay stays up until one of the two callbacks hides it.
     */
    public void changePersona(Long personaId) {
        progressLayout.setVisibility(View.VISIBLE);
        ProfileUtils.logPersonaChange(ProfileUtils.getCurrentPersona(), ProfileUtils.getPersonaById(personaId), AccessFromScreenEnum.Account, HeartBeatManager.getInstance().getSessionId());
        new ChangePersonaRequest(getWhoAmI(), getTenantId(), getClientDetails(), personaId, this::onPersonaChosen, this::onPersonaChangeError).send();
    }

    private void onPersonaChosen(ChoosePersonaResponse response) {
        // The choice is applied before refreshViews, so the rows and payment section show the new
        // persona.
        ProfileUtils.applyPersonaChoice(response);
        refreshViews();
        hideProgress();
    }

    /**
     * Refreshes first, then takes the same auth-versus-other dialog route as ErrorResponseHandler.
     */
    private void onPersonaChangeError(APIError error) {
        refreshViews();
        hideProgress();
        try {
            throw error;
        } catch (AuthError authError) {
            AuthErrorHandler.handle(this, authError);
        } catch (APIError apiError) {
            showErrorDialog(error, null);
        }
    }

    /**
     * The callback passed to WavUtils for showing and hiding the overlay.
     */
    private void setProgressVisibility(Boolean visible) {
        progressLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the WAV switch without firing onCheckedChanged. The icon and spoken description always
     * follow the new state.
     */
    private void setWavChecked(boolean wavChecked) {
        wavToggle.setOnCheckedChangeListener(null);
        wavToggle.setChecked(wavChecked);
        wavToggle.setOnCheckedChangeListener(this);
        wavToggleIcon.setImageResource(wavChecked ? R.drawable.ic_wav_toggle_enabled_account : R.drawable.ic_wav_toggle_disabled_account);
        updateWavContentDescription(wavChecked);
    }

    /**
     * The chosen string is a format whose placeholder receives the WAV title. For example, a
     * checked switch gets the turn-off text with the title filled in.
     */
    private void updateWavContentDescription(boolean wavChecked) {
        if (wavToggleDescription != null) {
            int stringResource = wavChecked ? R.string.talkback_turn_off_wav : R.string.talkback_turn_on_wav;
            String contentDesc = getResources().getString(stringResource);
            wavToggle.setContentDescription(String.format(contentDesc, wavToggleDescription.getText()));
        }
    }

    /**
     * Writes the new verification state into the stored rider account, if there is one. It then
     * restores the white overlay background that resendVerificationEmail made transparent, and
     * marks the email as resent.
     */
    private void onResendEmailSuccess(ResendEmailVerificationResponse response) {
        LOGGER.error("requestResendVerificationEmail SUCCEED");
        if (ViaRiderApplication.getInstance().getSessionStore().getAccountResponse().getRiderAccount() != null) {
            ViaRiderApplication.getInstance().getSessionStore().getAccountResponse().getRiderAccount().setEmailVerificationState(response.getEmailVerificationState());
        }
        progressLayout.setVisibility(View.GONE);
        progressLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        accountState.setEmailResent(true);
        resendEmailView.setResent(accountState.isEmailResent());
    }

    /**
     * Restores the overlay background the same way as the success path, but leaves the resent flag
     * unchanged.
     */
    private void onResendEmailError(APIError error) {
        LOGGER.error("requestResendVerificationEmail onErrorResponse: " + error.getMessage());
        progressLayout.setVisibility(View.GONE);
        progressLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        showErrorDialog(error, null);
    }

    /**
     * On the logout answer, also signs out of Google when single sign-on is enabled; a failing
     * check counts as disabled.
     */
    private void onLogoutResponse(LogoutResponse response) {
        LOGGER.debug("Logout: response received");
        if (ObjectUtils.resolveOrElse(() -> LoginHelper.getInstance().isSsoEnabled(), false)) {
            (new ViewModelProvider(this).get(GoogleSignInViewModel.class))
                    .signOut(this, ConfigurationProvider.getInstance().getGoogleConfiguration().getWebClientKey(), null);
        }
    }

    /**
     * Shows a transparent overlay while sending. The request uses credentials from
     * credentialsRepository and is sent only when they are present.
     */
    private void resendVerificationEmail() {
        AnalyticsLogger.logCustomProperty("email_validation_resend_email", "origin", "account", MParticle.EventType.Transaction);
        Optional<WhoAmI> identity = credentialsRepository.getCredentials();
        progressLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        progressLayout.setVisibility(View.VISIBLE);
        if (identity.isPresent()) {
            new ResendEmailVerificationRequest(
                    identity.get(),
                    getTenantId(),
                    getClientDetails(),
                    this::onResendEmailSuccess,
                    this::onResendEmailError
            ).send();
        } else {
            LOGGER.warning("requestResendVerificationEmail was called while user is not logged in");
        }
    }

    /**
     * Every type is followed by a comma. For example, types "pool" and "shuttle" give
     * "pool,shuttle,", and an empty list gives "".
     */
    private String joinServiceTypes(List<ActiveSubService> subs) {
        StringBuilder sb = new StringBuilder();
        if (subs != null) {
            for (ActiveSubService sub: subs) {
                sb.append(sub.getType());
                sb.append(",");
            }
        }
        return sb.toString();
    }

    private void onResendEmailClick(final View view) {
        resendVerificationEmail();
    }

    /**
     * Logs the click, then asks for confirmation. The "no" button has no action and only closes
     * the dialog.
     */
    private void onLogoutClick(final View view) {
        AnalyticsTracker.getInstance().trackAnalyticsLog(new LogoutClickAnalyticsLog());
        DialogUtils.showConfirmDialog(this,
                getString(R.string.logout_message),
                getString(R.string.logout_yes),
                this::onLogoutConfirmed,
                getString(R.string.logout_no),
                null,
                false
        );
    }

    /**
     * The activity finishes with RESULT_OK right after sending the request; it does not wait for
     * the logout answer.
     */
    private void onLogoutConfirmed(final DialogInterface dialog, final int which) {
        logout();
        setResult(RESULT_OK);
        finish();
    }

    /**
     * The repository is marked as being in the logout flow after the request is sent. An error
     * answer is only logged.
     */
    private void logout() {
        LOGGER.debug("logout button clicked");
        progressLayout.setVisibility(View.VISIBLE);
        new LogoutRequest(getWhoAmI(), getTenantId(), getClientDetails(),
                this::onLogoutResponse,
                error -> LOGGER.debug("Logout: error received")
        ).send();
        MainActionsRepository.getInstance(getApplicationContext()).setInLogOutFlow(true);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow closes the screen like back.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws from the session store on every resume, so data already stored shows before any
        // new account response.
        refreshViews();
    }

    /**
     * Reads the stored account response directly, without a null check.
     */
    private List<ActiveSubService> getActiveSubServices () {
        return ViaRiderApplication.getInstance().getSessionStore().getAccountResponse().getActiveSubServices();
    }

    /**
     * Apply WAV and concession settings.
     * <p/><p/>
     * If the concession settings should be shown, the special settings entry is displayed
     * instead of the WAV toggle; otherwise the WAV toggle is displayed when WAV info exists.
     * @param concession    {@link GetAccountConcessionsSettings}
     * @param wavInfo   {@link WavInfo}
     */
    private void applyConcessionSettings(@Nullable GetAccountConcessionsSettings concession,
                                         @Nullable WavInfo wavInfo) {

        // resolveOrElse gives false when concession is null, so a missing settings object falls to
        // the WAV branch.
        if (ObjectUtils.resolveOrElse(() -> concession.isShouldShow(), false)) {
            wavToggleContainer.setVisibility(View.GONE);
            specialSettingsText = findViewById(R.id.tvSpecialSettings);
            // The description joins the menu title with the talkback suffix even when the title is
            // empty. The visible text keeps the layout's default unless a title is given.
            specialSettingsText.setContentDescription(concession.getMenuTitle() + getResources().getString(R.string.talkback_special_settings));
            if (!TextUtils.isEmpty(concession.getMenuTitle())) {
                specialSettingsText.setText(concession.getMenuTitle());
            }
            specialSettingsText.setVisibility(View.VISIBLE);
            specialSettingsLayout.setVisibility(View.VISIBLE);
        } else if (wavInfo != null) {
            specialSettingsLayout.setVisibility(View.GONE);
            wavToggleDescription.setText(wavInfo.getWavTitle());
            // Goes through setWavChecked, so showing the server value does not count as a rider
            // change.
            setWavChecked(wavInfo.isWav());
            wavToggleContainer.setVisibility(View.VISIBLE);
        } else {
            wavToggleContainer.setVisibility(View.GONE);
            specialSettingsLayout.setVisibility(View.GONE);
        }
    }
}
