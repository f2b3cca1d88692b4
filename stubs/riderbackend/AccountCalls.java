// Stand-in for the rider app's backend, which can't be had here: the sign-up and account calls.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import riderbackend.RiderBackend.Failure;
import riderbackend.RiderState.Account;

/** The new-account check, web verification, commuter benefits, account creation and profile update. */
final class AccountCalls {

    private final RiderState state;

    private AccountCalls(RiderState state) {
        this.state = state;
    }

    static void register(Map<String, RiderBackend.Call> calls, RiderState state) {
        AccountCalls account = new AccountCalls(state);
        calls.put("account/check", account::check);
        calls.put("verification/web", account::webVerification);
        calls.put("account/commuter-benefits", account::commuterBenefits);
        calls.put("account/create", account::create);
        calls.put("profile/update", account::updateProfile);
        calls.put("payment-methods/list", account::paymentMethods);
    }

    /** Refuses an email or phone that another account (not {@code self}) has, and a suspicious email unless overridden. */
    private void checkContact(JsonNode contact, Account self) throws Failure {
        String email = contact.path("email").asText("").trim();
        if (!email.matches("[^@\\s]+@[^@\\s]+")) {
            throw new Failure(400, "APIError", "Please enter a valid email address.");
        }
        Account byEmail = state.accountByEmail(email);
        Account byPhone = state.accountByPhone(RiderState.phoneOf(contact));
        if (byEmail != null && byEmail != self || byPhone != null && byPhone != self) {
            throw new Failure(409, "AccountExistsError", "An account with this " + (byEmail != null && byEmail != self ? "email" : "phone number")
                    + " already exists. Please sign in.");
        }
        boolean changed = self == null || !self.email().equalsIgnoreCase(email);
        if (changed && RiderState.isSuspicious(email) && !contact.path("overrideSuspiciousEmail").asBoolean()) {
            throw new Failure(400, "SuspiciousEmail", "Is " + email + " really your email address?");
        }
    }

    private static ObjectNode button(String label, String action) {
        return RiderBackend.JSON.createObjectNode().put("label", label).put("action", action);
    }

    private JsonNode check(JsonNode request) throws Failure {
        JsonNode contact = request.path("contactDetails");
        checkContact(contact, null);
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.put("billingType", state.billingType);
        reply.put("shouldVerifyPhone", !state.verifiedPhones.contains(RiderState.phoneOf(contact)));
        return reply;
    }

    private JsonNode webVerification(JsonNode request) throws Failure {
        String stage = RiderBackend.text(request, "stage");
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.put("url", state.baseUrl + "/web/" + stage);
        reply.put("successRedirectUrl", state.baseUrl + "/web/done");
        reply.put("title", "add_payment_method".equals(stage) ? "Add a payment method" : "Verification");
        reply.put("webViewType", stage);
        reply.putArray("javaScriptAllowedDomains").add("127.0.0.1");
        return reply;
    }

    private JsonNode commuterBenefits(JsonNode request) {
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.set("cbBins", state.commuterBenefitBins);
        return reply;
    }

    /** The payment method types this service takes (checks the session when one is sent). */
    private JsonNode paymentMethods(JsonNode request) throws Failure {
        if (request.hasNonNull("whoAmI")) {
            state.session(request.path("whoAmI"));
        }
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        ArrayNode methods = reply.putArray("paymentMethods");
        for (int type : state.paymentMethodTypes) {
            methods.addObject().put("paymentMethodType", type).put("serverPaymentMethodType", type).put("genericPaymentMethod", false);
        }
        return reply;
    }

    private boolean offered(int type) {
        for (int offered : state.paymentMethodTypes) {
            if (offered == type) {
                return true;
            }
        }
        return false;
    }

    private JsonNode create(JsonNode request) throws Failure {
        JsonNode rider = request.path("riderInfo");
        JsonNode contact = rider.path("contactDetails");
        checkContact(contact, null);
        String password = RiderBackend.text(rider, "password");
        if (!rider.path("personName").isObject()) {
            throw new Failure(400, "APIError", "Missing personName");
        }
        JsonNode payment = rider.path("paymentMethodForInit");
        if ("REQUIRED".equals(state.billingType) && !payment.isObject()) {
            throw new Failure(400, "APIError", "Please add a payment method.");
        }
        if (payment.isObject() && !offered(payment.path("paymentMethodType").asInt(-1))) {
            throw new Failure(400, "APIError", "This payment method is not accepted here.");
        }
        if (payment.path("paymentMethodType").asInt(-1) == 0 && payment.path("paymentToken").asText("").isEmpty()) {
            throw new Failure(400, "APIError", "The card was not accepted.");
        }
        for (JsonNode agreement : state.agreements) {
            String id = agreement.path("id").asText();
            boolean accepted = false;
            for (JsonNode acceptedId : rider.path("acceptedAgreements")) {
                accepted |= acceptedId.asText().equals(id);
            }
            if (agreement.path("required").asBoolean() && !accepted) {
                throw new Failure(400, "APIError", "Please accept " + agreement.path("agreementDetails").path("title").asText(id) + ".");
            }
        }
        Account account = state.newAccount(rider.path("personName").deepCopy(), contact.deepCopy(), password);
        if (payment.isObject()) {
            account.paymentMethods.add(payment.deepCopy());
        }
        JsonNode external = rider.path("externalLoginDetails");
        if (external.isObject()) {
            account.externalService = external.path("accountServiceName").asText();
            account.externalId = external.path("externalId").asText();
        }
        System.out.println("Created account " + account.id + " for " + account.email());
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.set("whoAmI", state.newSession(account));
        reply.put("message", "Welcome, " + account.name.path("firstName").asText("") + "!");
        return reply;
    }

    /**
     * Stores the non-null name and contact fields and the WAV choice sent for the signed-in rider.
     * A new phone must have been verified by a code; a new email is not verified yet.
     */
    private JsonNode updateProfile(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        JsonNode profile = request.path("riderProfile");
        boolean emailChanged = false;
        if (profile.path("contact").isObject()) {
            ObjectNode contact = account.contact.deepCopy();
            profile.path("contact").fields().forEachRemaining(field -> {
                if (!field.getValue().isNull()) {
                    contact.set(field.getKey(), field.getValue());
                }
            });
            checkContact(contact, account);
            String phone = RiderState.phoneOf(contact);
            if (!phone.equals(account.phone()) && !state.verifiedPhones.contains(phone)) {
                throw new Failure(400, "PhoneVerificationUserError", "Please verify " + phone + " with the code sent to it first.");
            }
            emailChanged = !account.email().equalsIgnoreCase(contact.path("email").asText(""));
            account.emailVerified &= !emailChanged;
            account.contact = contact;
        }
        if (profile.path("wav").isBoolean()) {
            account.wav = profile.path("wav").asBoolean();
        }
        profile.path("personName").fields().forEachRemaining(field -> {
            if (!field.getValue().isNull()) {
                account.name.set(field.getKey(), field.getValue());
            }
        });
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.set("riderProfile", ProfileCalls.profile(account));
        reply.put("message", "Your profile was updated.");
        if (emailChanged) {
            ObjectNode announcement = reply.putObject("announcement").put("title", "Verify your email")
                    .put("body", "We sent a link to " + account.email() + ". Please open it to verify your new email.");
            announcement.putArray("buttons").add(button("Open mail", "OPEN_MAIL")).add(button("Resend", "RESEND_EMAIL"))
                    .add(button("OK", "DISMISS"));
            ProfileCalls.mailVerificationLink(account);
        }
        return reply;
    }
}
