// Stand-in for the rider app's backend, which can't be had here: a small HTTP server on the loopback address.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Every call is a POST of a JSON body to /&lt;path&gt;; the answer is 200 with the response JSON, or an
 * error status with {"error": "&lt;error class simple name&gt;", "message": ..., "announcement": ...}.
 * The web pages and the ride tickets that answers name are GETs. The answers are computed from the request and the in-memory {@link RiderState}.
 */
public final class RiderBackend {

    static final ObjectMapper JSON = new ObjectMapper();

    /** One call: reads the request body, returns the response body or throws {@link Failure}. */
    interface Call {
        JsonNode answer(JsonNode request) throws Failure;
    }

    /** An error reply: the status, the app's error class simple name and the message. */
    static final class Failure extends Exception {
        final int status;
        final ObjectNode body = JSON.createObjectNode();

        Failure(int status, String error, String message) {
            super(message);
            this.status = status;
            body.put("error", error).put("message", message);
        }

        Failure announce(String title, String text) {
            body.putObject("announcement").put("title", title).put("body", text);
            return this;
        }
    }

    private final HttpServer server;
    private final RiderState state = new RiderState();
    private final Map<String, Call> calls = new HashMap<>();
    private final RideCalls rides;

    private RiderBackend(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        state.baseUrl = getUrl();
        SignInCalls.register(calls, state);
        AccountCalls.register(calls, state);
        ScheduledRideCalls.register(calls, state);
        HistoryCalls.register(calls, state);
        ProfileCalls.register(calls, state);
        PersonaCalls.register(calls, state);
        CreditCalls.register(calls, state);
        ProposalCalls.register(calls, state);
        rides = RideCalls.register(calls, state);
    }

    /** Starts the server on the loopback port (0 = any free one). */
    public static RiderBackend start(int port) {
        try {
            RiderBackend backend = new RiderBackend(port);
            backend.server.start();
            return backend;
        } catch (IOException e) {
            throw new IllegalStateException("Can't start the backend on port " + port, e);
        }
    }

    public static void main(String[] args) {
        RiderBackend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8480);
        System.out.println("Rider backend listening on " + backend.getUrl() + " (port " + backend.getPort() + ")");
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code sent to the phone number (E.164, e.g. "+15551234567"), for tests; null if none. */
    public String lastCode(String e164) {
        synchronized (state) {
            return state.codes.get(e164);
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        if ("GET".equals(exchange.getRequestMethod()) && path.matches("(web|legal)/[a-z_]+")) {
            page(exchange, path);
            return;
        }
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("tickets/")) {
            rides.ticket(exchange, path);
            return;
        }
        int status = 200;
        JsonNode reply;
        try {
            Call call = calls.get(path);
            if (!"POST".equals(exchange.getRequestMethod()) || call == null) {
                throw new Failure(404, "APIError", "No such call: " + exchange.getRequestMethod() + " /" + path);
            }
            JsonNode request;
            try (InputStream in = exchange.getRequestBody()) {
                request = JSON.readTree(in);
            } catch (IOException e) {
                throw new Failure(400, "APIError", "The request is not JSON: " + e.getMessage());
            }
            synchronized (state) {
                reply = call.answer(request == null || request.isMissingNode() ? JSON.createObjectNode() : request);
            }
        } catch (Failure failure) {
            status = failure.status;
            reply = failure.body;
        } catch (RuntimeException e) {
            status = 500;
            reply = new Failure(500, "APIError", "Server error: " + e).body;
        }
        byte[] bytes = JSON.writeValueAsBytes(reply);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
        System.out.println(exchange.getRequestMethod() + " /" + path + " -> " + status);
    }

    /** The web pages the answers name: legal texts, and web verification steps that link to their end. */
    private void page(HttpExchange exchange, String path) throws IOException {
        String name = path.substring(path.indexOf('/') + 1).replace('_', ' ');
        String body = path.startsWith("legal/") ? "<p>The " + name + " of this service.</p>"
                : path.equals("web/done") ? "<p>Done.</p>" : "<p><a href=\"" + getUrl() + "/web/done\">Finish: " + name + "</a></p>";
        byte[] bytes = ("<!DOCTYPE html><html><body><h1>" + name + "</h1>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A required text field of the request, or a 400 naming it. */
    static String text(JsonNode node, String field) throws Failure {
        String value = node.path(field).asText("");
        if (value.isEmpty()) {
            throw new Failure(400, "APIError", "Missing " + field);
        }
        return value;
    }

    /** An amount of cents as the app shows it: "$12.50", "-$3.00". */
    static String money(long cents) {
        return String.format(Locale.US, "%s$%d.%02d", cents < 0 ? "-" : "", Math.abs(cents) / 100, Math.abs(cents) % 100);
    }

    // Test hooks

    /** A test's own call: an account with this email, phone (E.164, or null) and password, as if the rider had signed up before. */
    public void addAccountForTesting(String email, String e164, String password) {
        synchronized (state) {
            state.newAccount(JSON.createObjectNode().put("firstName", "Ann").put("lastName", "Rider"),
                    JSON.createObjectNode().put("email", email).put("phone", e164), password).emailVerified = true;
        }
    }

    /**
     * A test's own call: scheduled rides for the account with that email, as a booking would make
     * them, from 12 Main St to 400 Market St: the first in the slot opening at firstTs (seconds),
     * then ("D" daily, "W" weekly; "OT" none) more until endTs. Returns the series id.
     */
    public long addScheduledRidesForTesting(String email, long firstTs, String recurringType, long endTs) {
        synchronized (state) {
            return state.prescheduled.book(state.accountByEmail(email).id, firstTs, recurringType, endTs,
                    place("12 Main St", 42.3314, -83.0458), place("400 Market St", 42.3480, -83.0600), 1).id;
        }
    }

    private static JsonNode place(String description, double lat, double lng) {
        ObjectNode place = JSON.createObjectNode().put("description", description);
        place.putObject("latLng").put("lat", lat).put("lng", lng);
        return place;
    }

    /**
     * A test's own call: a finished ride of the rider with that email, as if they had ridden it
     * (the details RiderState.addFinishedRide names, e.g. "origin" -> "1 Main St"); returns its id.
     */
    public long addFinishedRideForTesting(String email, Map<String, ?> ride) {
        synchronized (state) {
            return state.addFinishedRide(state.accountByEmail(email), JSON.valueToTree(ride));
        }
    }

    /** The billing type the new-account check answers: "NONE", "OPTIONAL" or "REQUIRED". */
    public void setBillingType(String billingType) {
        synchronized (state) {
            state.billingType = billingType;
        }
    }

    /** Makes the configuration offer one required sign-up agreement with this title (null: none). */
    public void setRequiredAgreement(String title) {
        synchronized (state) {
            state.agreements.removeAll();
            if (title != null) {
                state.agreements.addObject().put("id", "terms").put("required", true)
                        .putObject("agreementDetails").put("title", title).put("url", getUrl() + "/legal/terms");
            }
        }
    }

    /** Sets the sign-up type the rider configuration gives ("email_password" or "otp"). */
    public void setSignUpType(String signUpType) {
        synchronized (state) {
            state.signUpType = signUpType;
        }
    }

    /** Sends a new code to the phone (E.164) as the SMS would, and returns it. */
    public String sendCode(String e164) {
        synchronized (state) {
            state.sendCode(e164, "SMS");
            return state.codes.get(e164);
        }
    }

    /** The account with that email as {name, contact, paymentMethods, wav, balanceCents, autoRefill, personas}, or null if there is none. */
    public JsonNode account(String email) {
        synchronized (state) {
            RiderState.Account account = state.accountByEmail(email);
            if (account == null) {
                return null;
            }
            ObjectNode node = JSON.createObjectNode();
            node.set("name", account.name);
            node.set("contact", account.contact);
            node.set("paymentMethods", account.paymentMethods);
            node.put("wav", account.wav);
            node.put("balanceCents", account.balanceCents).put("autoRefill", account.autoRefill);
            node.set("personas", ProfileCalls.personas(state, account));
            return node;
        }
    }

    /** A test's own call: gives the account with that email a business persona with this email; returns its id. */
    public long addBusinessPersonaForTesting(String email, String personaEmail) {
        synchronized (state) {
            ObjectNode persona = ProfileCalls.personas(state, state.accountByEmail(email)).addObject();
            return persona.put("personaId", ++state.lastPersonaId).put("email", personaEmail).put("personaType", "BUSINESS")
                    .path("personaId").asLong();
        }
    }

    /** A test's own call: gives the account with that email a payment method of that type (a PaymentMethodType code, e.g. 6 for cash). */
    public void addPaymentMethodForTesting(String email, int paymentMethodType) {
        synchronized (state) {
            state.accountByEmail(email).paymentMethods.addObject().put("paymentMethodType", paymentMethodType);
        }
    }

    /** The service has this many drivers of each kind of ride (at most three, as at the start). */
    public void setDriversForTesting(int drivers) {
        synchronized (state) {
            rides.setDriversPerKind(drivers);
        }
    }

    /** The driver of the rider's accepted ride drops it (the ride is searched for again, for another driver). */
    public void reassignForTesting(long rideId) {
        synchronized (state) {
            rides.reassign(rideId);
        }
    }

    /** The driver of the rider's accepted ride reports the rider absent at the pickup. */
    public void noShowForTesting(long rideId) {
        synchronized (state) {
            rides.noShow(rideId);
        }
    }

    /** Makes the service offer special settings (concessions) under this menu title; null: the WAV switch again. */
    public void setConcessionsForTesting(String menuTitle) {
        synchronized (state) {
            state.concessionsMenuTitle = menuTitle;
        }
    }
}
