/*
 * Read-only answer to account creation: the WhoAmI for the new session plus texts and links,
 * exposed through getters only, with no setters.
 */
package via.rider.frontend.response;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.entity.announcement.Announcement;

/** The new account's credentials and the messages the map shows after sign-up. */
public class CreateAccountResponse {

    private WhoAmI whoAmI;
    private String message;
    /**
     * messageForWav and wavMessage are separate fields with separate getters; neither is derived
     * from the other.
     */
    private String messageForWav;
    private String wavMessage;
    private String webLink;
    private String appLink;
    /**
     * May be null when there is nothing to announce about email verification.
     */
    private Announcement emailVerificationAnnouncement;

    public WhoAmI getWhoAmI() {
        return whoAmI;
    }

    public String getMessage() {
        return message;
    }

    public String getMessageForWav() {
        return messageForWav;
    }

    public String getWavMessage() {
        return wavMessage;
    }

    public String getWebLink() {
        return webLink;
    }

    public String getAppLink() {
        return appLink;
    }

    public Announcement getEmailVerificationAnnouncement() {
        return emailVerificationAnnouncement;
    }
}
