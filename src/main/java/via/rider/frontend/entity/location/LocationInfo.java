package via.rider.frontend.entity.location;

/** What the location client knows of the rider's location when it connects. */
public class LocationInfo {
}
