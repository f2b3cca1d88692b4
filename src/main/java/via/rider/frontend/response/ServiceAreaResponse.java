package via.rider.frontend.response;

/**
 * The backend's service area, for drawing on the map. This build has no service-area call: the
 * city serves everywhere (see BaseAddressMapActivity.isInServiceArea).
 */
public class ServiceAreaResponse {
}
