/*
 * Carries an email, a password, client and city details and a location in a request answered with
 * LoginResponse; the fields are final and set only by the constructor.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.city.CityDetails;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.response.LoginResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

/** Signs in with email and password; a wrong password is answered with AuthError. */
public class ManualLoginRequest extends BaseRequest<LoginResponse> {

    private final String email;
    /**
     * Kept as a String for this object's lifetime; nothing in this class clears or changes it.
     */
    private final String password;
    private final ClientDetails clientDetails;
    private final CityDetails cityDetails;
    private final LatLng location;

    /**
     * email and password are adjacent String parameters, so passing them in each other's places
     * still compiles.
     */
    public ManualLoginRequest(String email, String password, ClientDetails clientDetails, CityDetails cityDetails,
                              LatLng location, ResponseListener<LoginResponse> responseListener, ErrorListener errorListener) {
        super(LoginResponse.class, responseListener, errorListener);
        this.email = email;
        this.password = password;
        this.clientDetails = clientDetails;
        this.cityDetails = cityDetails;
        this.location = location;
    }

    @Override
    protected String getPath() {
        return "auth/login";
    }
}
