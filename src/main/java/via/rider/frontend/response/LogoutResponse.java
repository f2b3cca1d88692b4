package via.rider.frontend.response;

/** The backend ended the session; the answer carries nothing the app reads. */
public class LogoutResponse {
}
