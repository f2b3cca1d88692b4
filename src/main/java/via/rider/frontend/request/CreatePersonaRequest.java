/*
 * Packs the caller's identity, persona details, a city id and a location into a request answered
 * with AddPersonaResponse; the constructor is the only place its final fields get values, and
 * getPath returns a constant path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Creates a business persona (its email, payment method and type) for the signed-in rider. */
public class CreatePersonaRequest extends BaseRequest<AddPersonaResponse> {

    private final WhoAmI whoAmI;
    private final PersonaInfo personaInfo;
    /**
     * A boxed Long, so a null city id is accepted and stored as is.
     */
    private final Long cityId;
    private final LatLng location;

    public CreatePersonaRequest(WhoAmI whoAmI, PersonaInfo personaInfo, Long cityId, LatLng location,
                                ResponseListener<AddPersonaResponse> responseListener, ErrorListener errorListener) {
        // AddPersonaResponse.class must match the generic argument given to BaseRequest, since it
        // carries that erased type at runtime.
        super(AddPersonaResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.personaInfo = personaInfo;
        this.cityId = cityId;
        this.location = location;
    }

    @Override
    protected String getPath() {
        return "profile/persona/create";
    }
}
