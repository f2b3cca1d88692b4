package via.rider.infra.frontend.error;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import via.rider.infra.entity.announcement.Announcement;

/**
 * An error the backend answered with. The reply names the error class (a subclass in
 * via.rider.frontend.error), 
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonAutoDetect(fieldVisibility = JsonAutoDetect.Visibility.NONE)
public class APIError extends Exception {

    @JsonProperty("message")
    private String mMessage;
    @JsonProperty("frontend_error")
    private String mFrontendError;
    @JsonProperty("announcement")
    private Announcement mAnnouncement;

    public APIError() {
    }

    public APIError(String message) {
        mMessage = message;
    }

    @Override
    public String getMessage() {
        return mMessage;
    }

    public String getFrontendError() {
        return mFrontendError;
    }

    public Announcement getAnnouncement() {
        return mAnnouncement;
    }
}
