/*
 * Switches the rider's current persona by posting credentials, tenant, client details and the
 * persona id to "profile/persona/choose". The reply maps to ChoosePersonaResponse, and a refusal
 * arrives as the error class the backend names, such as InvalidPersona.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.ChoosePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Makes one of the rider's personas the current one. */
public class ChangePersonaRequest extends BaseRequest<ChoosePersonaResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    private final ClientDetails clientDetails;
    /**
     * A boxed Long, so a null id is dropped from the body, not sent.
     */
    private final Long personaId;

    public ChangePersonaRequest(WhoAmI whoAmI, String tenantId, ClientDetails clientDetails, Long personaId,
                                ResponseListener<ChoosePersonaResponse> responseListener, ErrorListener errorListener) {
        super(ChoosePersonaResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
        this.personaId = personaId;
    }

    @Override
    protected String getPath() {
        return "profile/persona/choose";
    }
}
