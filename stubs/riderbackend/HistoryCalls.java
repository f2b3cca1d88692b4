// Stand-in for the rider app's backend, which can't be had here: the ride history and support calls.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import riderbackend.RiderBackend.Failure;
import riderbackend.RiderState.Account;

/**
 * The rider's finished rides as history entries, and support with one of them: the actions offered
 * for the ride, an action's screen, and running the action that the server itself carries out
 * (a review of the charge, recorded on the ride).
 */
final class HistoryCalls {

    private static final String CALL_DRIVER = "call_driver";
    private static final String REVIEW_CHARGE = "review_charge";
    private static final String REPORT_ACCIDENT = "report_accident";
    private static final String EMAIL_SUPPORT = "email_support";

    private final RiderState state;

    private HistoryCalls(RiderState state) {
        this.state = state;
    }

    static void register(Map<String, RiderBackend.Call> calls, RiderState state) {
        HistoryCalls history = new HistoryCalls(state);
        calls.put("history/rides", history::rides);
        calls.put("support/actions", history::actions);
        calls.put("support/action-details", history::actionDetails);
        calls.put("support/execute", history::execute);
    }

    private static List<ObjectNode> ridesOf(RiderState state, Account account) {
        return state.finishedRides.getOrDefault(account.id, new ArrayList<>());
    }

    /** The history, newest first: what each ride charged to the payment method and to ride credit. */
    private JsonNode rides(JsonNode request) throws Failure {
        List<ObjectNode> rides = ridesOf(state, state.session(request.path("whoAmI")));
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        ArrayNode events = reply.putArray("paymentEvents");
        for (int i = rides.size() - 1; i >= 0; i--) {
            ObjectNode ride = rides.get(i);
            long price = ride.path("priceCents").asLong();
            long credit = Math.min(price, ride.path("creditCents").asLong());
            ObjectNode event = events.addObject();
            event.put("paymentEventType", ride.path("outcome").asText("RIDE"));
            event.put("eventTs", ride.path("pickupTs").asLong());
            if (price > credit) {
                event.put("directAmount", -(price - credit) / 100.0).put("directAmountStr", RiderBackend.money(-(price - credit)));
            }
            if (credit > 0) {
                event.put("creditAmount", -credit / 100.0).put("creditAmountStr", RiderBackend.money(-credit));
            }
            event.put("amountStr", RiderBackend.money(price));
            if (ride.has("paymentMethodType")) {
                event.set("paymentMethodType", ride.get("paymentMethodType"));
                event.put("cardFourDigits", ride.path("cardFourDigits").asText(null));
            }
            ObjectNode details = event.putObject("rideHistoryDetails");
            details.put("rideId", ride.path("rideId").asLong()).put("pickupTs", ride.path("pickupTs").asLong())
                    .put("passengersCount", ride.path("passengers").asInt(1))
                    .put("driverName", ride.path("driverName").asText(null)).put("rideCostStr", RiderBackend.money(price));
            details.putArray("originAddress").addObject().put("description", ride.path("origin").asText());
            details.putArray("destinationAddress").addObject().put("description", ride.path("destination").asText());
        }
        return reply;
    }

    /** The rider's ride that the request names, or 404. */
    private ObjectNode ride(JsonNode request) throws Failure {
        for (ObjectNode ride : ridesOf(state, state.session(request.path("whoAmI")))) {
            if (ride.path("rideId").asLong() == request.path("rideId").asLong(-1)) {
                return ride;
            }
        }
        throw new Failure(404, "APIError", "This ride is not in your ride history.");
    }

    /**
     * What support offers for the ride: calling its driver (when it had one), a review of the charge
     * (when something was charged, until it was asked for), the accident report page and an e-mail.
     */
    private static List<String> offered(ObjectNode ride) {
        List<String> actions = new ArrayList<>();
        if (!ride.path("driverPhone").asText("").isEmpty()) {
            actions.add(CALL_DRIVER);
        }
        if (ride.path("priceCents").asLong() > 0 && !ride.path("chargeReviewRequested").asBoolean()) {
            actions.add(REVIEW_CHARGE);
        }
        actions.add(REPORT_ACCIDENT);
        actions.add(EMAIL_SUPPORT);
        return actions;
    }

    /** The action the request names, or 400 when the ride is not offered it (any more). */
    private static String offeredAction(ObjectNode ride, JsonNode request) throws Failure {
        String actionId = request.path("actionId").asText("");
        if (!offered(ride).contains(actionId)) {
            throw new Failure(400, "APIError", "This support option is not available for this ride any more.");
        }
        return actionId;
    }

    private JsonNode actions(JsonNode request) throws Failure {
        ObjectNode ride = ride(request);
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        ArrayNode actions = reply.putArray("actions");
        for (String actionId : offered(ride)) {
            String title = CALL_DRIVER.equals(actionId) ? "Call my driver"
                    : REVIEW_CHARGE.equals(actionId) ? "I was charged the wrong amount"
                    : REPORT_ACCIDENT.equals(actionId) ? "Report an accident or a safety issue" : "Something else";
            String icon = CALL_DRIVER.equals(actionId) ? "PHONE" : REVIEW_CHARGE.equals(actionId) ? "CHARGE"
                    : REPORT_ACCIDENT.equals(actionId) ? "ACCIDENT" : "EMAIL";
            ObjectNode action = actions.addObject().put("actionId", actionId).put("title", title);
            action.putObject("actionInfo").putObject("actionParameters").put("supportActionBigIcon", icon)
                    .put("actionViewTitle", title);
        }
        return reply;
    }

    /** The action's screen: its texts, the ride, and what its button does. */
    private JsonNode actionDetails(JsonNode request) throws Failure {
        ObjectNode ride = ride(request);
        String actionId = offeredAction(ride, request);
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        ObjectNode execute = reply.putObject("executeAction");
        ObjectNode parameters = execute.putObject("executeActionParameters");
        String driver = ride.path("driverName").asText("your driver");
        String price = RiderBackend.money(ride.path("priceCents").asLong());
        if (CALL_DRIVER.equals(actionId)) {
            reply.put("header", "Call " + driver).put("subHeader", "Left something behind? " + driver + " drove this ride.")
                    .put("actionButtonTitle", "Call " + driver);
            execute.put("actionDetailsType", "ActionDetailsCall");
            parameters.put("driverPhoneNumber", ride.path("driverPhone").asText());
        } else if (REVIEW_CHARGE.equals(actionId)) {
            reply.put("header", "Review the charge").put("subHeader", "We will check the " + price
                    + " charged for this ride and refund what was charged wrongly.").put("actionButtonTitle", "Ask for a review");
            execute.put("actionDetailsType", "ActionDetailsServer");
        } else if (REPORT_ACCIDENT.equals(actionId)) {
            reply.put("header", "Report an accident or a safety issue").put("subHeader", "Tell us what happened on this ride.")
                    .put("actionButtonTitle", "Open the report form");
            execute.put("actionDetailsType", "ActionDetailsWeb");
            parameters.put("url", state.baseUrl + "/web/report_accident");
        } else {
            reply.put("header", "Write to us").put("subHeader", "Our support team answers by e-mail.")
                    .put("actionButtonTitle", "E-mail support");
            execute.put("actionDetailsType", "ActionDetailsEmail");
            parameters.put("supportEmail", state.supportMail);
        }
        reply.put("goToRideHistoryLinkText", "See all your rides");
        ObjectNode summary = reply.putObject("rideSummary");
        summary.put("rideId", ride.path("rideId").asLong()).put("amountChargedStr", price)
                .put("origin", ride.path("origin").asText()).put("destination", ride.path("destination").asText());
        summary.putObject("rideOccurrenceDescription").put("timestamp", ride.path("pickupTs").asLong());
        return reply;
    }

    /** Runs the server's action, the charge review: recorded on the ride, so that it is offered no more. */
    private JsonNode execute(JsonNode request) throws Failure {
        ObjectNode ride = ride(request);
        if (!REVIEW_CHARGE.equals(offeredAction(ride, request))) {
            throw new Failure(400, "APIError", "This support option is not run by the server.");
        }
        ride.put("chargeReviewRequested", true);
        System.out.println("Charge review requested for ride " + ride.path("rideId").asLong());
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.put("title", "Review requested").put("body", "We will review the " + RiderBackend.money(ride.path("priceCents").asLong())
                + " charged for your ride from " + ride.path("origin").asText() + " and e-mail you the outcome.");
        reply.putArray("buttons").addObject().put("text", "Done");
        reply.put("confirmationText", "We are reviewing the charge for this ride.");
        reply.put("supportActionResponseIcon", "REVIEWING");
        return reply;
    }
}
