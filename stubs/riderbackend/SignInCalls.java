// Stand-in for the rider app's backend, which can't be had here: the sign-in calls (configuration, city, phone codes, login).
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import riderbackend.RiderBackend.Failure;
import riderbackend.RiderState.Account;

/** Rider configuration, city by location, SMS/call codes and their check, email and Google sign-in. */
final class SignInCalls {

    private final RiderState state;

    private SignInCalls(RiderState state) {
        this.state = state;
    }

    static void register(Map<String, RiderBackend.Call> calls, RiderState state) {
        SignInCalls sign = new SignInCalls(state);
        calls.put("configuration/rider", sign::configuration);
        calls.put("city/by-location", sign::city);
        calls.put("city/update", sign::updateCity);
        calls.put("verification/send", sign::sendCode);
        calls.put("verification/verify", sign::verifyCode);
        calls.put("auth/login", sign::login);
        calls.put("auth/external/validate", sign::validateExternal);
    }

    private JsonNode configuration(JsonNode request) {
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        ObjectNode signUp = reply.putObject("signUpConfigurations");
        signUp.put("signUpType", state.signUpType).put("enableLoginByUsername", state.enableLoginByUsername);
        signUp.putArray("hiddenAccountFields");
        signUp.set("agreements", state.agreements);
        reply.putObject("phoneVerificationConfigurations").put("codeLength", state.codeLength).put("numericCode", true)
                .put("supportMail", state.supportMail);
        ObjectNode google = reply.putObject("integrations").putObject("IDM_GOOGLE");
        google.putArray("disabledAccountFields");
        google.putArray("hiddenAccountFields");
        ObjectNode app = reply.putObject("appConfigurationMap").put("webPaymentProcessor", false);
        app.putArray("nextRidesVisibleTabs").add("RIDE_LIST").add("CALENDAR");
        app.putArray("bookingTypes").add("TODAY_NOW").add("PRESCHEDULED");
        ObjectNode statuses = app.putObject("displayStatusMap");
        statuses.putObject("RESERVED").put("type", "RESERVED").put("color", "#1E88E5");
        statuses.putObject("CONFIRMED").put("type", "CONFIRMED").put("color", "#43A047");
        reply.put("privacyPolicyLink", state.baseUrl + "/legal/privacy");
        reply.put("termsOfUseLink", state.baseUrl + "/legal/terms");
        return reply;
    }

    /** The city at the location: this service has one, and it serves every location. */
    private JsonNode city(JsonNode request) throws Failure {
        if (!request.path("location").has("lat")) {
            throw new Failure(400, "APIError", "Missing location");
        }
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.putObject("city").put("cityId", state.cityId);
        return reply;
    }

    /** The signed-in rider's city after a move: the one city, as for any location. */
    private JsonNode updateCity(JsonNode request) throws Failure {
        state.session(request.path("whoAmI"));
        return city(request);
    }

    private String phone(JsonNode request) throws Failure {
        String phone = RiderState.e164(request.path("phoneNumber").asText(""), request.path("countryPhoneCode").asText(""));
        if (phone.length() < 8) {
            Failure failure = new Failure(400, "PhoneVerificationUserError", "This phone number is not valid.");
            failure.body.put("illegal_phone", true);
            throw failure;
        }
        return phone;
    }

    private JsonNode sendCode(JsonNode request) throws Failure {
        if (request.hasNonNull("whoAmI")) {
            state.session(request.path("whoAmI"));
        }
        state.sendCode(phone(request), request.path("verificationType").asText("SMS"));
        return RiderBackend.JSON.createObjectNode().put("success", true);
    }

    /** A right code verifies the phone (once); a known phone signs its account in when no one is signed in. */
    private JsonNode verifyCode(JsonNode request) throws Failure {
        String phone = phone(request);
        if (request.hasNonNull("whoAmI")) {
            state.session(request.path("whoAmI"));
        }
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        String code = state.pendingCodes.get(phone);
        boolean right = code != null && code.equals(request.path("code").asText());
        reply.put("success", right);
        if (right) {
            state.pendingCodes.remove(phone);
            state.verifiedPhones.add(phone);
            Account account = state.accountByPhone(phone);
            if (account != null && !request.hasNonNull("whoAmI")) {
                reply.set("whoAmI", state.newSession(account));
            }
        }
        return reply;
    }

    private JsonNode login(JsonNode request) throws Failure {
        Account account = state.accountByEmail(request.path("email").asText("").trim());
        if (account == null || !account.password.equals(request.path("password").asText())) {
            throw new Failure(401, "AuthError", "Wrong email or password.");
        }
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.set("whoAmI", state.newSession(account));
        reply.put("message", "Welcome back, " + account.name.path("firstName").asText("") + "!");
        return reply;
    }

    /**
     * Google sign-in: the token stands for the rider's Google account (the sign-in stand-in's
     * token is the email). A linked account or one with that email signs in; else a new rider.
     */
    private JsonNode validateExternal(JsonNode request) {
        String service = request.path("accountServiceName").asText("");
        String token = request.path("token").asText("").trim();
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        if (token.isEmpty()) {
            reply.putObject("error").put("message", "The sign-in provider sent no token.");
            return reply;
        }
        Account account = state.accountByExternalId(service, token);
        if (account == null && token.contains("@")) {
            account = state.accountByEmail(token);
        }
        if (account != null) {
            reply.putObject("existingRiderAccount").set("whoAmI", state.newSession(account));
            return reply;
        }
        ObjectNode rider = reply.putObject("newRiderAccount");
        rider.putObject("externalLoginDetails").put("accountServiceName", service).put("externalId", token);
        rider.put("overrideBlockSignup", false);
        if (token.contains("@")) {
            rider.put("email", token);
            String[] names = token.substring(0, token.indexOf('@')).split("\\.");
            if (names.length == 2) {
                rider.put("firstName", capitalized(names[0])).put("lastName", capitalized(names[1]));
            }
        }
        if (!rider.has("firstName")) {
            rider.put("missingDetailsMessage", "Please fill in your name to finish signing up.");
        }
        return reply;
    }

    private static String capitalized(String word) {
        return word.isEmpty() ? word : Character.toUpperCase(word.charAt(0)) + word.substring(1);
    }
}
