package via.rider.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.activities.EditPaymentMethodsActivity;
import via.rider.activities.ProfileActivity;
import via.rider.activities.ViaBaseActivity;
import via.rider.activities.profile.MailingListCallback;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.ProposalProfilePaymentView;
import via.rider.frontend.entity.creditcard.ViewableCardDetails;
import via.rider.frontend.entity.payment.PaymentMethodDetails;
import via.rider.frontend.entity.person.PersonaInfo;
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

    private ProfileUtils() {
    }

    @Nullable
    private static RiderAccount getRiderAccount() {
        return ObjectUtils.resolveOrNull(() -> ViaRiderApplication.getInstance().getSessionStore().getAccountResponse().getRiderAccount());
    }

    /** The rider's personas as list rows, the current one marked; empty before the account loaded. */
    public static ArrayList<ProfileItem> getProfileItems(boolean markCurrent) {
        ArrayList<ProfileItem> items = new ArrayList<>();
        RiderAccount account = getRiderAccount();
        if (account != null && account.getPersonas() != null) {
            for (PersonaInfo persona : account.getPersonas()) {
                items.add(new ProfileItem(persona, markCurrent && persona.getPersonaId().equals(account.getCurrentPersonaId())));
            }
        }
        return items;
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

    /** A tapped persona that is not the current one becomes current (the account screen sends the change). */
    public static void openProfileItem(Activity activity, ProfileItem item, boolean changePersona) {
        if (changePersona && activity instanceof ProfileActivity
                && !item.getPersona().getPersonaId().equals(ObjectUtils.resolveOrNull(() -> getCurrentPersona().getPersonaId()))) {
            ((ProfileActivity) activity).changePersona(item.getPersona().getPersonaId());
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
        Long methodId = ObjectUtils.resolveOrNull(() -> getCurrentPersona().getDefaultPaymentMethodId());
        if (methodId != null && account.getPaymentMethods() != null) {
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
