package via.rider.frontend.entity.city;

/** The rider's current city, as the city lookup answered it (what getCityDetails() returns). */
public class CityDetails {

    private Long cityId;

    private CityDetails() {
    }

    public CityDetails(Long cityId) {
        this.cityId = cityId;
    }

    public Long getCityId() {
        return cityId;
    }
}
