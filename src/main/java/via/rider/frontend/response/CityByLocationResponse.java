package via.rider.frontend.response;

import via.rider.frontend.entity.city.CityDetails;

/** The city that serves a location. */
public class CityByLocationResponse {

    private CityDetails city;

    public CityDetails getCity() {
        return city;
    }
}
