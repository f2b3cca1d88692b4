/*
 * Holds one persona's edited details with the caller's identity, tenant and client details, all
 * fixed at construction, for the path "profile/persona/update". The constructor gives BaseRequest
 * UpdatePersonaResponse.class as the type of the answer, along with both listeners.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Stores a persona's changed email and payment method. */
public class UpdatePersonaRequest extends BaseRequest<UpdatePersonaResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    private final ClientDetails clientDetails;
    /**
     * The persona whose changed email and payment method are sent; kept exactly as passed in.
     */
    private final PersonaInfo personaInfo;
    /** The rider's city, when known. */
    private final Long cityId;

    /**
     * cityId is a boxed Long so it can be null when the city is not known; it is stored unchanged.
     */
    public UpdatePersonaRequest(WhoAmI whoAmI, String tenantId, ClientDetails clientDetails, PersonaInfo personaInfo,
                                Long cityId, ResponseListener<UpdatePersonaResponse> responseListener,
                                ErrorListener errorListener) {
        super(UpdatePersonaResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
        this.personaInfo = personaInfo;
        this.cityId = cityId;
    }

    @Override
    protected String getPath() {
        return "profile/persona/update";
    }
}
