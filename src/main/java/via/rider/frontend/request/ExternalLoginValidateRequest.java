/*
 * Carries a token from an outside sign-in, the service name, identity, client details and city
 * details to a request answered with ExternalLoginValidateResponse; every field is set once in the
 * constructor.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.city.CityDetails;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.ExternalLoginValidateResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Hands an outside sign-in's token (e.g. Google's id token) to the backend: existing account or new one. */
public class ExternalLoginValidateRequest extends BaseRequest<ExternalLoginValidateResponse> {

    private final WhoAmI whoAmI;
    private final ClientDetails clientDetails;
    private final CityDetails cityDetails;
    /**
     * Names the outside sign-in service the token came from; it is a plain String, and this class
     * fixes no set of accepted values.
     */
    private final String accountServiceName;
    private final String token;

    /**
     * accountServiceName and token are adjacent String parameters, so passing them in the wrong
     * order still compiles.
     */
    public ExternalLoginValidateRequest(WhoAmI whoAmI, ClientDetails clientDetails, CityDetails cityDetails,
                                        String accountServiceName, String token,
                                        ResponseListener<ExternalLoginValidateResponse> responseListener,
                                        ErrorListener errorListener) {
        super(ExternalLoginValidateResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.clientDetails = clientDetails;
        this.cityDetails = cityDetails;
        this.accountServiceName = accountServiceName;
        this.token = token;
    }

    @Override
    protected String getPath() {
        return "auth/external/validate";
    }
}
