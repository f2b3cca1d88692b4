/*
 * Names one persona by id together with the caller's identity, tenant id and client details, for a
 * request answered with DeletePersonaResponse; the fields are final and set only in the
 * constructor.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Removes one of the rider's business personas. */
public class DeletePersonaRequest extends BaseRequest<DeletePersonaResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    private final ClientDetails clientDetails;
    /**
     * A boxed Long stored as given; this class does no check that an id is present.
     */
    private final Long personaId;

    public DeletePersonaRequest(WhoAmI whoAmI, String tenantId, ClientDetails clientDetails, Long personaId,
                                ResponseListener<DeletePersonaResponse> responseListener, ErrorListener errorListener) {
        super(DeletePersonaResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
        this.personaId = personaId;
    }

    @Override
    protected String getPath() {
        return "profile/persona/delete";
    }
}
