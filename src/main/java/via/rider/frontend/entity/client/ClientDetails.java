package via.rider.frontend.entity.client;

/** The app install that sends a request (what getClientDetails() / getRequestContext() return). */
public class ClientDetails {

    private String deviceId;
    private String appVersion;

    private ClientDetails() {
    }

    public ClientDetails(String deviceId, String appVersion) {
        this.deviceId = deviceId;
        this.appVersion = appVersion;
    }
}
