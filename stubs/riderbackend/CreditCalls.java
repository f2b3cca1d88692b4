// Stand-in for the rider app's backend, which can't be had here: the ride credit calls.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import riderbackend.RiderBackend.Failure;
import riderbackend.RiderState.Account;

/**
 * Ride credit: the rider's balance and the service's offers, a purchase, auto-refill. A payment
 * goes to the personal persona's payment method; the stand-in charges nothing, it prints the
 * charge.
 */
final class CreditCalls {

    /** The offers {id, cents paid, cents of credit granted}; auto-refill buys the first. */
    private static final long[][] OFFERS = {{1, 2000, 2200}, {2, 5000, 6000}};
    /** Auto-refill buys when the balance falls below this (cents). */
    private static final long REFILL_BELOW = 1000;
    /** Payment method types that need the provider's nonce for each payment (Google Pay, NRCC). */
    private static final int[] NONCE_TYPES = {1, 12};

    private final RiderState state;

    private CreditCalls(RiderState state) {
        this.state = state;
    }

    static void register(Map<String, RiderBackend.Call> calls, RiderState state) {
        CreditCalls credit = new CreditCalls(state);
        calls.put("credit/purchase", credit::purchase);
        calls.put("credit/auto-refill", credit::autoRefill);
    }

    /** The account's balance as the app reads it. */
    static ObjectNode balance(Account account) {
        return RiderBackend.JSON.createObjectNode().put("balanceAsString", RiderBackend.money(account.balanceCents))
                .put("balanceWithoutPassAsString", RiderBackend.money(account.balanceCents))
                .put("balanceRideCredit", account.balanceCents).put("doAutoRefill", account.autoRefill);
    }

    /** Puts the offers, the (empty) ride passes and the auto-refill texts into an account reply. */
    static void offers(ObjectNode reply) {
        ArrayNode options = reply.putArray("creditPurchaseOptions");
        for (long[] offer : OFFERS) {
            options.addObject().put("id", offer[0]).put("amountToPayInCents", offer[1]).put("amountGrantedInCents", offer[2])
                    .put("currency", "USD").put("optionConfirmation", "Pay " + RiderBackend.money(offer[1]) + " for " + RiderBackend.money(offer[2]) + " of ride credit?");
        }
        reply.putArray("subscriptionPurchaseOptions");
        String refill = RiderBackend.money(OFFERS[0][2]) + " for " + RiderBackend.money(OFFERS[0][1]);
        reply.putObject("buyRidesInfo").put("autorefillHeader", "Auto-refill")
                .put("autorefillSubHeader", "When your credit falls below " + RiderBackend.money(REFILL_BELOW) + ", we add " + refill + ".")
                .put("autorefillConfirmationText", "Your credit is below " + RiderBackend.money(REFILL_BELOW) + ": auto-refill adds " + refill + " now.");
    }

    /**
     * The payment method that pays (the request's, else the personal persona's): none, or one that
     * needs a nonce sent without one, is a 400 PaymentError.
     */
    private long paymentMethod(Account account, JsonNode request) throws Failure {
        long method = request.path("paymentMethodId").asLong(ProfileCalls.personas(state, account).get(0).path("defaultPaymentMethodId").asLong());
        if (method < 1 || method > account.paymentMethods.size()) {
            throw new Failure(400, "PaymentError", "Please add a payment method first.");
        }
        int type = account.paymentMethods.get((int) method - 1).path("paymentMethodType").asInt();
        for (int nonceType : NONCE_TYPES) {
            if (type == nonceType && request.path("paymentMethodNonce").path("nonce").asText("").isEmpty()) {
                throw new Failure(400, "PaymentError", "This payment was not approved.");
            }
        }
        return method;
    }

    /** Adds the offer's credit; prints the charge it stands for, as a payment provider would make it. */
    private static void buy(Account account, long method, long[] offer) {
        System.out.println("Charge of " + RiderBackend.money(offer[1]) + " to payment method " + method + " of account " + account.id + " for ride credit");
        account.balanceCents += offer[2];
    }

    private JsonNode purchase(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        for (long[] offer : OFFERS) {
            if (offer[0] == request.path("purchaseOptionId").asLong()) {
                buy(account, paymentMethod(account, request), offer);
                ObjectNode reply = RiderBackend.JSON.createObjectNode();
                reply.set("account", ProfileCalls.riderAccount(state, account));
                return reply.put("message", "You bought " + RiderBackend.money(offer[2]) + " of ride credit. Your balance is "
                        + RiderBackend.money(account.balanceCents) + ".");
            }
        }
        throw new Failure(400, "APIError", "This offer is no longer available.");
    }

    /** Turning auto-refill on takes a payment method, and buys the first offer at once below the threshold. */
    private JsonNode autoRefill(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        boolean on = request.path("autoRefill").asBoolean();
        String message = "Auto-refill is off.";
        if (on) {
            long method = paymentMethod(account, request);
            message = "Auto-refill is on.";
            if (account.balanceCents < REFILL_BELOW) {
                buy(account, method, OFFERS[0]);
                message += " We added " + RiderBackend.money(OFFERS[0][2]) + " to your ride credit.";
            }
        }
        account.autoRefill = on;
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.set("riderAccount", ProfileCalls.riderAccount(state, account));
        return reply.put("message", message);
    }
}
