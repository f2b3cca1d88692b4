package via.rider.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.BasePaymentMethodsActivity;
import via.rider.activities.ChangePaymentMethodActivity;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.EditProfileActivity;
import via.rider.activities.ProfileActivity;
import via.rider.activities.ViaBaseActivity;
import via.rider.activities.profile.MailingListCallback;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomTextView;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.RiderProfile;
import via.rider.frontend.request.UpdateProfileRequest;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.utils.ObjectUtils;
import via.rider.model.ProfileItem;
import via.rider.repository.LoginEmailRepository;

/**
 * The rider's personas and payment method, and what the account screen does with them. The one
 * store of the personas (and of the current one) is the account the session store holds: it is
 * written whenever the account loads, and by a persona change.
 */
public final class ProfileUtils {

    /** The request code the account screen opens the payment methods with. */
    private static final int REQUEST_PAYMENT_METHODS = 14;
    /** The request code of a new business profile, whose result the account screen keeps. */
    private static final int REQUEST_NEW_PROFILE = 23;
    private static final int REQUEST_EDIT_PROFILE = 24;

    /**
     * What a profile screen (BasePaymentMethodsActivity) shows: a persona of a type, or a new
     * business profile of a type; each with the description of its payment method. The first
     * three follow PersonaType's order.
     */
    public enum ProfilesFlow {
        PERSONAL_PROFILE(PersonaType.PERSONAL, R.string.profile_payment_description),
        BUSINESS_PROFILE(PersonaType.BUSINESS, R.string.profile_payment_description),
        CORPORATE_PROFILE(PersonaType.CORPORATE, R.string.profile_payment_description),
        NEW_SELF_BUSINESS_PROFILE(PersonaType.BUSINESS, R.string.profile_new_description),
        NEW_CORPORATE_BUSINESS_PROFILE(PersonaType.CORPORATE, R.string.profile_new_description);

        private final PersonaType personalType;
        private final int descriptionId;

        ProfilesFlow(PersonaType personalType, int descriptionId) {
            this.personalType = personalType;
            this.descriptionId = descriptionId;
        }

        public PersonaType getPersonalType() {
            return personalType;
        }

        public int getDescriptionId() {
            return descriptionId;
        }
    }

    private ProfileUtils() {
    }

    @Nullable
    public static RiderAccount getRiderAccount() {
        return ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getSessionStore().getAccountResponse().getRiderAccount());
    }

    /**
     * The rider's personas as list rows, the current one marked, then the offer of a business
     * profile while the rider has none; empty before the account loaded.
     */
    public static ArrayList<ProfileItem> getProfileItems(boolean markCurrent) {
        ArrayList<ProfileItem> items = new ArrayList<>();
        RiderAccount account = getRiderAccount();
        if (account != null && account.getPersonas() != null) {
            boolean hasBusiness = false;
            for (PersonaInfo persona : account.getPersonas()) {
                items.add(new ProfileItem(persona, markCurrent && persona.getPersonaId().equals(account.getCurrentPersonaId())));
                hasBusiness |= persona.getPersonaType() == PersonaType.BUSINESS;
            }
            if (!hasBusiness) {
                items.add(new ProfileItem(ProfilesFlow.NEW_SELF_BUSINESS_PROFILE));
            }
        }
        return items;
    }

    /** Keeps the personas a persona's creation, change or removal answered with; the current one stays. */
    public static void setPersonas(List<PersonaInfo> personas) {
        RiderAccount account = getRiderAccount();
        if (account != null) {
            account.setPersonas(personas, account.getCurrentPersonaId());
        }
    }

    /** The current persona's type is the personal one. */
    public static boolean isPersonal() {
        return ObjectUtils.resolveOrElse(() -> getCurrentPersona().getPersonaType() == PersonaType.PERSONAL, false);
    }

    /** How many profiles (personas) the rider has. */
    public static int getProfilesCount() {
        return ObjectUtils.resolveOrElse(() -> getRiderAccount().getPersonas().size(), 0);
    }

    /** The persona's payment method id, or -1 for none. */
    public static long getDefaultCardId(Long personaId) {
        return ObjectUtils.resolveOrElse(() -> getPersonaById(personaId).getDefaultPaymentMethodId(), -1L);
    }

    public static boolean isNewProfileFlow(@Nullable ProfilesFlow flow) {
        return flow == ProfilesFlow.NEW_SELF_BUSINESS_PROFILE || flow == ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE;
    }

    /** Riders may remove their business profiles here. */
    public static boolean isProfileRemovable() {
        return true;
    }

    /** A profile's name stands out (bold). */
    public static void applyProfileNameStyle(CustomTextView nameView) {
        nameView.setTypeface(nameView.getTypeface(), Typeface.BOLD);
    }

    @Nullable
    public static PersonaInfo getCurrentPersona() {
        RiderAccount account = getRiderAccount();
        return account != null ? getPersonaById(account.getCurrentPersonaId()) : null;
    }

    @Nullable
    public static PersonaInfo getPersonaById(@Nullable Long personaId) {
        RiderAccount account = getRiderAccount();
        if (account != null && account.getPersonas() != null) {
            for (PersonaInfo persona : account.getPersonas()) {
                if (persona.getPersonaId().equals(personaId)) {
                    return persona;
                }
            }
        }
        return null;
    }

    /** Keeps the personas and the current one that a persona change answered with. */
    public static void applyPersonaChoice(ChoosePersonaResponse response) {
        RiderAccount account = getRiderAccount();
        if (account != null) {
            account.setPersonas(response.getPersonas(), response.getCurrentPersonaId());
        }
    }

    /**
     * A tapped persona that is not the current one becomes current (the account screen sends the
     * change); the current one opens its profile screen. A new profile asks for its email, then
     * opens the new profile's payment method screen, whose result (code 23) the account screen keeps.
     */
    public static void openProfileItem(Activity activity, ProfileItem item, boolean changePersona) {
        if (item.getPersona() == null) {
            EditText emailField = new EditText(activity);
            emailField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            new AlertDialog.Builder(activity).setTitle(R.string.profile_new_email).setView(emailField)
                    .setPositiveButton(R.string.next, (dialog, which) -> activity.startActivityForResult(
                            new Intent(activity, ChangePaymentMethodActivity.class)
                                    .putExtra(BasePaymentMethodsActivity.EXTRA_PROFILES_FLOW, item.getNewProfileFlow())
                                    .putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA",
                                            emailField.getText().toString().trim()), REQUEST_NEW_PROFILE))
                    .setNegativeButton(R.string.cancel, null).show();
        } else if (changePersona && activity instanceof ProfileActivity
                && !item.getPersona().getPersonaId().equals(ObjectUtils.resolveOrNull(() -> getCurrentPersona().getPersonaId()))) {
            ((ProfileActivity) activity).changePersona(item.getPersona().getPersonaId());
        } else {
            ProfilesFlow flow = ProfilesFlow.values()[item.getPersona().getPersonaType().ordinal()];
            activity.startActivityForResult(new Intent(activity, EditProfileActivity.class)
                    .putExtra(BasePaymentMethodsActivity.EXTRA_PROFILES_FLOW, flow)
                    .putExtra(BasePaymentMethodsActivity.EXTRA_PERSONA_INFO, item.getPersona()), REQUEST_EDIT_PROFILE);
        }
    }

    public static void logPersonaChange(@Nullable PersonaInfo from, @Nullable PersonaInfo to, AccessFromScreenEnum accessFrom,
                                        String sessionId) {
        Map<String, String> properties = new HashMap<>();
        properties.put("from", String.valueOf(ObjectUtils.resolveOrNull(() -> from.getPersonaType())));
        properties.put("to", String.valueOf(ObjectUtils.resolveOrNull(() -> to.getPersonaType())));
        properties.put("access_from", accessFrom.getValue());
        properties.put("session_id", sessionId);
        AnalyticsLogger.logCustomEvent("persona_change", MParticle.EventType.UserPreference, properties);
    }

    /** Whether the rider signed in through an identity provider (Google), which owns the email. */
    public static boolean isSocialLogin() {
        return new LoginEmailRepository(ViaRiderApplication.getInstance()).isIdmLogin();
    }

    public static boolean isRestrictedAccount() {
        return ObjectUtils.resolveOrElse(() -> getRiderAccount().isRestricted(), false);
    }

    /** The payment method the current persona pays with, or null. */
    @Nullable
    public static PaymentMethodDetails getPaymentDetails(RiderAccount account) {
        return findPaymentMethod(account, ObjectUtils.resolveOrNull(() -> getCurrentPersona().getDefaultPaymentMethodId()));
    }

    /** The rider's payment method with this id, or null. */
    @Nullable
    public static PaymentMethodDetails getPaymentMethodDetails(@Nullable Long methodId) {
        return findPaymentMethod(getRiderAccount(), methodId);
    }

    @Nullable
    private static PaymentMethodDetails findPaymentMethod(@Nullable RiderAccount account, @Nullable Long methodId) {
        if (methodId != null && account != null && account.getPaymentMethods() != null) {
            for (PaymentMethodDetails method : account.getPaymentMethods()) {
                if (methodId.equals(method.getId())) {
                    return method;
                }
            }
        }
        return null;
    }

    /** The name of the method's kind, e.g. "Cash". */
    public static String getPaymentLabel(PaymentMethodDetails details) {
        return ViaRiderApplication.getInstance().getString(details.getPaymentMethod().getPaymentMethodName());
    }

    /**
     * The method's icon, or the "no method" one. This build has one icon set (dark, one size), so
     * the two flags pick nothing.
     */
    public static int getPaymentPlaceholder(@Nullable PaymentMethodDetails details, boolean dark, boolean small) {
        return details != null && details.getPaymentMethod() != null
                ? details.getPaymentMethod().getPaymentMethodLogo() : R.drawable.ic_card_none;
    }

    /**
     * Opens the rider's payment methods (from the account screen: no ride is being booked); the
     * result comes back to the activity under code 14. The progress view, if any, is hidden.
     */
    public static void openPaymentMethods(ViaBaseActivity activity, AccessFromScreenEnum accessFrom, boolean fromRideFlow,
                                          @Nullable View progressView) {
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        activity.launchActivityForResult(new Intent(activity, EditPaymentMethodsActivity.class), REQUEST_PAYMENT_METHODS);
    }

    /** Stores the profile's mailing-list choice on the backend; the callback hears how it ended. */
    public static void updateMailingListSubscription(ViaBaseActivity activity, RiderProfile riderProfile,
                                                     MailingListCallback callback) {
        new UpdateProfileRequest(activity.getWhoAmI(), activity.getTenantId(), riderProfile, activity.getClientDetails(),
                callback::onSuccess, callback::onError).send();
    }

    /**
     * The payment summary beside the proposals: the current persona's payment method (a corporate
     * card by its name, else the method's name and the card's last digits), or "None".
     */
    public static void updateProfilePaymentView(Context context, ProposalProfilePaymentView view) {
        RiderAccount account = getRiderAccount();
        PaymentMethodDetails details = account != null ? getPaymentDetails(account) : null;
        ViewableCardDetails card = details != null ? details.getViewableCardDetails() : null;
        boolean corporate = card != null && card.isCorporateOnly();
        view.updateCardVisibility(corporate, true);
        view.setCorporateCCName(corporate ? card.getCCName() : null);
        view.setCreditCardName(details != null ? getPaymentLabel(details) : context.getString(R.string.none));
        view.setCreditCardInfo(card != null ? card.getLastFourDigits() : null);
    }
}
