// Stand-in for the rider app's backend, which can't be had here: the business persona calls.
package riderbackend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.Map;

import riderbackend.RiderBackend.Failure;
import riderbackend.RiderState.Account;

/** Creating, changing and removing a rider's business personas (each with its own email and payment method). */
final class PersonaCalls {

    private final RiderState state;

    private PersonaCalls(RiderState state) {
        this.state = state;
    }

    static void register(Map<String, RiderBackend.Call> calls, RiderState state) {
        PersonaCalls personas = new PersonaCalls(state);
        calls.put("profile/persona/create", personas::create);
        calls.put("profile/persona/update", personas::update);
        calls.put("profile/persona/delete", personas::delete);
    }

    /** A valid email and one of the rider's payment methods (ids count from 1), or a 400. */
    private static void check(Account account, JsonNode persona) throws Failure {
        if (!persona.path("email").asText("").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
            throw new Failure(400, "APIError", "Please enter a valid email address.");
        }
        long method = persona.path("defaultPaymentMethodId").asLong(-1);
        if (method < 1 || method > account.paymentMethods.size()) {
            throw new Failure(400, "APIError", "Please choose one of your payment methods.");
        }
    }

    /** The rider's business persona with that id, or 400 InvalidPersona (the personal one is the account's own). */
    private ObjectNode persona(Account account, long personaId) throws Failure {
        for (JsonNode persona : ProfileCalls.personas(state, account)) {
            if (persona.path("personaId").asLong() == personaId && !"PERSONAL".equals(persona.path("personaType").asText())) {
                return (ObjectNode) persona;
            }
        }
        throw new Failure(400, "InvalidPersona", "This profile can't be changed here.");
    }

    private ObjectNode personasReply(Account account) {
        ObjectNode reply = RiderBackend.JSON.createObjectNode();
        reply.set("personas", ProfileCalls.personas(state, account));
        return reply.put("currentPersonaId", account.currentPersonaId);
    }

    private JsonNode create(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        JsonNode persona = request.path("personaInfo");
        check(account, persona);
        String type = persona.path("personaType").asText();
        if (!"BUSINESS".equals(type) && !"CORPORATE".equals(type)) {
            throw new Failure(400, "APIError", "Only a business profile can be added.");
        }
        ArrayNode personas = ProfileCalls.personas(state, account);
        long id = ++state.lastPersonaId;
        personas.addObject().put("personaId", id).put("email", persona.path("email").asText())
                .put("defaultPaymentMethodId", persona.path("defaultPaymentMethodId").asLong()).put("personaType", type)
                .put("autorenew", false).put("autorefill", false);
        ObjectNode reply = personasReply(account).put("newPersonaId", id);
        reply.putObject("announcement").put("title", "Your business profile is ready")
                .put("body", "Receipts of rides on this profile go to " + persona.path("email").asText() + ".");
        return reply;
    }

    private JsonNode update(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        JsonNode changed = request.path("personaInfo");
        ObjectNode persona = persona(account, changed.path("personaId").asLong());
        check(account, changed);
        persona.put("email", changed.path("email").asText()).put("defaultPaymentMethodId", changed.path("defaultPaymentMethodId").asLong());
        return personasReply(account);
    }

    /** Removes a business persona; when it was the current one, the personal one becomes current. */
    private JsonNode delete(JsonNode request) throws Failure {
        Account account = state.session(request.path("whoAmI"));
        long personaId = request.path("personaId").asLong();
        ArrayNode personas = ProfileCalls.personas(state, account);
        personas.remove(indexOf(personas, persona(account, personaId)));
        if (account.currentPersonaId == personaId) {
            account.currentPersonaId = personas.get(0).path("personaId").asLong();
        }
        return personasReply(account);
    }

    private static int indexOf(ArrayNode personas, JsonNode persona) {
        int index = 0;
        while (personas.get(index) != persona) {
            index++;
        }
        return index;
    }
}
