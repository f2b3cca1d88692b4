package via.rider.util;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.entity.location.LatLng;
import via.rider.frontend.request.BaseRequest;

public final class CityUtils {

    private CityUtils() {
    }

    /**
     * Tells the backend where the rider is, so it can move the rider from the current city to
     * newCityId, or (when that is null) to the city of the location. Fire and forget: the answer
     * and any error are not waited for.
     */
    public static void updateCity(Long currentCityId, Long newCityId, WhoAmI whoAmI, ClientDetails clientDetails, LatLng location) {
        new UpdateCityRequest(currentCityId, newCityId, whoAmI, clientDetails, location).send();
    }

    /** POST city/update; the answer is not read. */
    private static class UpdateCityRequest extends BaseRequest<Object> {

        private final Long currentCityId;
        private final Long newCityId;
        private final WhoAmI whoAmI;
        private final ClientDetails clientDetails;
        private final LatLng location;

        UpdateCityRequest(Long currentCityId, Long newCityId, WhoAmI whoAmI, ClientDetails clientDetails, LatLng location) {
            super(Object.class, null, null);
            this.currentCityId = currentCityId;
            this.newCityId = newCityId;
            this.whoAmI = whoAmI;
            this.clientDetails = clientDetails;
            this.location = location;
        }

        @Override
        protected String getPath() {
            return "city/update";
        }
    }
}
