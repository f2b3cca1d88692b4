// Stand-in for the rider app's backend, which can't be had here: the account and profile calls.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Map;

import riderbackend.RiderBackend.Failure;
import riderbackend.RiderState.Account;

/** The account read, a new phone's check, password change, persona choice, email verification mail, logout. */
final class ProfileCalls {

    private final RiderState state;

    private ProfileCalls(RiderState state) {
        this.state = state;
    }

    static void register(Map<String, RiderBackend.Call> calls, RiderState state) {
        ProfileCalls profile = new ProfileCalls(state);
        calls.put("account/get", profile::account);
        calls.put("profile/phone/validate", profile::validatePhone);
        calls.put("profile/password/change", profile::changePassword);
        calls.put("profile/persona/choose", profile::choosePersona);
        calls.put("profile/email/resend", profile::resendEmail);
        calls.put("auth/logout", profile::logout);
    }

    /**
     * The rider's profile as the app reads it: name, contact (always with the phone and its
     * details), the mailing-list offer, WAV, and no disabled or hidden fields.
     */
    static ObjectNode profile(Account account) {
        ObjectNode profile = RiderBackend.JSON.createObjectNode();
        profile.set("personName", account.name);
        ObjectNode contact = profile.putObject("contact");
        contact.put("email", account.email()).put("phone", account.phone())
                .put("subscribedToMailingList", account.contact.path("subscribedToMailingList").asBoolean())
                .put("mailingListSubscriptionFeatureEnabled", true);
        contact.set("phoneDetails", phoneDetails(account.phone()));
        profile.put("riderId", account.id).put("wav", account.wav)
                .put("marketingToggleText", "Send me news and offers by email");
        profile.putArray("disabledAccountFields");
        profile.putArray("hiddenAccountFields");
        return profile;
    }

    /** {isoCountryCode, phoneNumber, countryPhoneCode} of an E.164 number (a US one when there is none). */
    private static ObjectNode phoneDetails(String e164) {
        PhoneNumberUtil util = PhoneNumberUtil.getInstance();
        int code = 1;
        try {
            Phonenumber.PhoneNumber number = util.parse(e164, null);
            code = number.getCountryCode();
        } catch (NumberParseException e) {
            // no phone: the US
        }
        return RiderBackend.JSON.createObjectNode().put("isoCountryCode", util.getRegionCodeForCountryCode(code))
                .put("phoneNumber", e164).put("countryPhoneCode", "+" + code);
    }

    /**
     * The account's personas, made on first use: the personal one, the current one, with the
     * account's email; it pays with the first method once there is one.
     */
    static ArrayNode personas(RiderState state, Account account) {
        if (account.personas == null) {
            account.personas = RiderBackend.JSON.createArrayNode();
            account.personas.addObject().put("personaId", ++state.lastPersonaId).put("personaType", "PERSONAL");
            account.currentPersonaId = state.lastPersonaId;
        }
        ObjectNode personal = ((ObjectNode) account.personas.get(0)).put("email", account.email());
        if (!personal.has("defaultPaymentMethodId") && account.paymentMethods.size() > 0) {
            personal.put("defaultPaymentMethodId", 1);
        }
        return account.personas;
    }

    /** "Mails" the link that verifies the email: prints it, as the mail would bring it to the rider. */
    static void mailVerificationLink(Account account) {
        System.out.println("Mail to " + account.email() + ": please open the link in this mail to verify your email address");
    }

    /** The rider account as the app reads it: profile, email state, personas, payment methods, ride credit. */
    static ObjectNode riderAccount(RiderState state, Account account) {
        ObjectNode rider = RiderBackend.JSON.createObjectNode();
        rider.set("riderProfile", profile(account));
        rider.putObject("emailVerificationState").put("state", account.emailVerified ? "VERIFIED" : "NOT_VERIFIED");
        rider.set("personas", personas(state, account));
        rider.put("currentPersonaId", account.currentPersonaId);
        ArrayNode methods = rider.putArray("paymentMethods");
        for (int i = 0; i < account.paymentMethods.size(); i++) {
            JsonNode method = account.paymentMethods.get(i);
            ObjectNode details = methods.addObject().put("id", i + 1).put("paymentMethod", method.path("paymentMethodType").asInt());
            if (method.path("creditCardDetails").has("viewableCardDetails")) {
                details.set("viewableCardDetails", method.path("creditCardDetails").path("viewableCardDetails"));
            }
        }
        rider.set("accountBalance", CreditCalls.balance(account));
        return rider;
    }

    private JsonNode account(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.set("riderAccount", riderAccount(state, account));
        CreditCalls.offers(reply);
        if (state.concessionsMenuTitle != null) {
            reply.putObject("concessionSettings").put("shouldShow", true).put("menuTitle", state.concessionsMenuTitle)
                    .putObject("concessionActivityTitles").put("pageTitle", state.concessionsMenuTitle);
        }
        reply.putObject("wavInfo").put("wavTitle", "Wheelchair accessible vehicle").put("wav", account.wav);
        ArrayNode services = reply.putArray("activeSubServices");
        services.addObject().put("name", "On-demand rides").put("type", "on_demand");
        services.addObject().put("name", "Scheduled rides").put("type", "prescheduled");
        return reply;
    }

    /** A new phone for the rider: valid and no other account's; it needs a code unless it was verified before. */
    private JsonNode validatePhone(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        ObjectNode contact = RiderBackend.JSON.createObjectNode().put("phone", request.path("phoneNumber").asText(""));
        contact.set("phoneDetails", request.path("phoneDetails").deepCopy());
        String phone = RiderState.phoneOf(contact);
        if (phone.length() < 8) {
            throw new Failure(400, "PhoneVerificationUserError", "This phone number is not valid.");
        }
        Account other = state.accountByPhone(phone);
        if (other != null && other != account) {
            throw new Failure(409, "AccountExistsError", "An account with this phone number already exists.");
        }
        return RiderBackend.JSON.createObjectNode()
                .put("shouldVerifyPhone", !phone.equals(account.phone()) && !state.verifiedPhones.contains(phone));
    }

    /** A right current password and a new one: the password changes and a new session replaces the one sent. */
    private JsonNode changePassword(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        if (!account.password.equals(request.path("currentPassword").asText())) {
            throw new Failure(400, "ContactDataInvalid", "Your current password is not right.");
        }
        account.password = RiderBackend.text(request, "newPassword");
        state.tokens.remove(request.path("whoAmI").path("authToken").asText());
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.set("newIdentity", state.newSession(account));
        reply.put("message", "Your password was changed.");
        return reply;
    }

    private JsonNode choosePersona(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        long personaId = request.path("personaId").asLong();
        boolean own = false;
        for (JsonNode persona : personas(state, account)) {
            own |= persona.path("personaId").asLong() == personaId;
        }
        if (!own) {
            throw new Failure(400, "APIError", "This profile is not yours.");
        }
        account.currentPersonaId = personaId;
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.set("personas", account.personas);
        reply.put("currentPersonaId", personaId);
        return reply;
    }

    private JsonNode resendEmail(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        if (!account.emailVerified) {
            mailVerificationLink(account);
        }
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.putObject("emailVerificationState").put("state", account.emailVerified ? "VERIFIED" : "NOT_VERIFIED");
        return reply;
    }

    /** Ends the session: its token is refused from now on. */
    private JsonNode logout(JsonNode request) throws Failure {
        state.session(request.path("whoAmI"));
        state.tokens.remove(request.path("whoAmI").path("authToken").asText());
        return RiderBackend.JSON.createObjectNode();
    }
}
