package via.rider.frontend.response;

import via.rider.infra.entity.announcement.Announcement;

/** The rider's personas after a business persona was created, the new one's id and what to tell the rider. */
public class AddPersonaResponse extends ChoosePersonaResponse {

    private Long newPersonaId;
    private Announcement announcement;

    public Long getNewPersonaId() {
        return newPersonaId;
    }

    public Announcement getAnnouncement() {
        return announcement;
    }
}
