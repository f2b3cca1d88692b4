package via.rider.frontend.entity.ride;

/** An error the backend reports inside a successful answer. */
public class Error {

    private String message;

    public String getMessage() {
        return message;
    }
}
