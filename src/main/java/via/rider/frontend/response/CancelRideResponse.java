package via.rider.frontend.response;

/** The ride was cancelled (nothing more is read). */
public class CancelRideResponse {
}
