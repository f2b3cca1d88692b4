// Stand-in for the rider app's backend, which can't be had here: the accounts, sessions, codes and configuration it holds in memory.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/** Everything the stand-in knows. Guarded by its own monitor (the server answers one call at a time). */
final class RiderState {

    /** A rider's account: what sign-up sent, updated by profile updates. */
    static final class Account {
        final long id;
        String password;
        ObjectNode name;
        ObjectNode contact;
        /** The sign-in provider and the rider's id there, when the account was made through one. */
        String externalService;
        String externalId;
        final ArrayNode paymentMethods = RiderBackend.JSON.createArrayNode();
        /** Whether the rider confirmed the email (through the link mailed to it). */
        boolean emailVerified;
        /** Whether the rider asks for wheelchair accessible vehicles. */
        boolean wav;
        /** The personas {personaId, email, defaultPaymentMethodId, personaType, autorenew, autorefill}, the personal one first; made on first use. */
        ArrayNode personas;
        long currentPersonaId;
        /** Ride credit, in cents. */
        long balanceCents;
        boolean autoRefill;

        Account(long id) {
            this.id = id;
        }

        String email() {
            return contact.path("email").asText("");
        }

        String phone() {
            return phoneOf(contact);
        }
    }

    private final SecureRandom random = new SecureRandom();
    final Map<Long, Account> accounts = new LinkedHashMap<>();
    final Map<String, Long> tokens = new HashMap<>();
    /** The last code sent to each phone number (E.164), for tests. */
    final Map<String, String> codes = new HashMap<>();
    /** Codes sent and not yet used, by phone number. */
    final Map<String, String> pendingCodes = new HashMap<>();
    final Set<String> verifiedPhones = new HashSet<>();

    /** The server's own address (for the web pages it names). */
    String baseUrl;
    // The rider configuration of this service.
    String signUpType = "otp";
    boolean enableLoginByUsername = true;
    int codeLength = 4;
    String billingType = "NONE";
    final ArrayNode agreements = RiderBackend.JSON.createArrayNode();
    /** The payment method types offered (PaymentMethodType codes: credit card, cash). */
    final int[] paymentMethodTypes = {0, 6};
    final ArrayNode commuterBenefitBins = RiderBackend.JSON.createArrayNode();
    /** The rides riders scheduled ahead. */
    final PrescheduledStore prescheduled = new PrescheduledStore();
    /** The last persona id given out. */
    long lastPersonaId;
    /** The menu title of the special settings (concessions) the service offers; null: none, the WAV switch instead. */
    String concessionsMenuTitle;
    /** The service's one city. */
    final long cityId = 1;
    /** Where riders write to support. */
    final String supportMail = "support@rider.invalid";
    /**
     * The ride proposals offered, by id, for their booking: each is the proposal as sent, with the
     * trip it was computed for (riderId, origin, destination, passengers, and rideSchedule when
     * scheduled: startTime and recurringEndDate in ms, recurringSeriesType). A rider's new search
     * replaces their earlier proposals.
     */
    final Map<Long, ObjectNode> proposals = new HashMap<>();
    /** Each account's finished rides (its ride history), oldest first. */
    final Map<Long, List<ObjectNode>> finishedRides = new HashMap<>();
    private long lastRideId = 1000;

    /** A phone number as "+" and digits ("" if none); the dial code goes in front unless the number has it already. */
    static String e164(String number, String countryPhoneCode) {
        String digits = number.replaceAll("[^0-9]", "");
        String code = countryPhoneCode.replaceAll("[^0-9]", "");
        if (digits.isEmpty()) {
            return "";
        }
        return "+" + (number.trim().startsWith("+") || digits.startsWith(code) ? "" : code) + digits;
    }

    /**
     * The phone number of contact details, as E.164: the phone details' number when it is in that
     * form already (a national phone may carry a trunk prefix, e.g. Israel's 0), else the phone,
     * else the details' number.
     */
    static String phoneOf(JsonNode contact) {
        JsonNode details = contact.path("phoneDetails");
        String phone = contact.path("phone").asText("");
        String number = details.path("phoneNumber").asText("");
        return e164(number.startsWith("+") || phone.isEmpty() ? number : phone, details.path("countryPhoneCode").asText(""));
    }

    /** Throwaway mail domains and addresses with no real domain are suspicious. */
    static boolean isSuspicious(String email) {
        String domain = email.substring(email.indexOf('@') + 1).toLowerCase(Locale.ROOT);
        return THROWAWAY_DOMAINS.contains(domain) || !domain.matches(".+\\.[a-z]{2,}");
    }

    private static final Set<String> THROWAWAY_DOMAINS = Set.of("mailinator.com", "guerrillamail.com", "10minutemail.com", "trashmail.com", "yopmail.com");

    Account accountByPhone(String e164) {
        for (Account account : accounts.values()) {
            if (!e164.isEmpty() && account.phone().equals(e164)) {
                return account;
            }
        }
        return null;
    }

    Account accountByExternalId(String service, String externalId) {
        for (Account account : accounts.values()) {
            if (service.equals(account.externalService) && externalId.equals(account.externalId)) {
                return account;
            }
        }
        return null;
    }

    Account accountByEmail(String email) {
        for (Account account : accounts.values()) {
            if (account.email().equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    Account newAccount(ObjectNode name, ObjectNode contact, String password) {
        Account account = new Account(accounts.size() + 1L);
        account.name = name;
        account.contact = contact;
        account.password = password;
        accounts.put(account.id, account);
        return account;
    }

    /** A new session for the account: its whoAmI {id, authToken, accountType}. */
    ObjectNode newSession(Account account) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, account.id);
        return RiderBackend.JSON.createObjectNode().put("id", account.id).put("authToken", token).put("accountType", "rider");
    }

    /** The account of a whoAmI {id, authToken}, or 401 AuthError. */
    Account session(JsonNode whoAmI) throws RiderBackend.Failure {
        Long id = tokens.get(whoAmI.path("authToken").asText(""));
        if (id == null || id != whoAmI.path("id").asLong()) {
            throw new RiderBackend.Failure(401, "AuthError", "Your session has expired. Please sign in again.");
        }
        return accounts.get(id);
    }

    /** Makes a new random code for the phone and "sends" it: prints it, as the SMS or call would bring it to the rider. */
    void sendCode(String e164, String how) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < codeLength; i++) {
            code.append(random.nextInt(10));
        }
        codes.put(e164, code.toString());
        pendingCodes.put(e164, code.toString());
        System.out.println(("CALL".equals(how) ? "Call to " : "SMS to ") + e164 + ": your verification code is " + code);
    }

    /**
     * Puts a finished ride into the account's history and returns its id (a booked ride keeps its
     * "rideId"). The ride's details: pickupTs (ms), passengers, origin and destination (texts),
     * driverName, driverPhone, priceCents, creditCents (the part paid with ride credit),
     * paymentMethodType (its code) with cardFourDigits, and outcome (RIDE, RIDE_NO_SHOW or RIDE_CANCEL).
     */
    long addFinishedRide(Account account, ObjectNode ride) {
        if (!ride.has("rideId")) {
            ride.put("rideId", ++lastRideId);
        }
        finishedRides.computeIfAbsent(account.id, id -> new ArrayList<>()).add(ride);
        return ride.path("rideId").asLong();
    }
}
