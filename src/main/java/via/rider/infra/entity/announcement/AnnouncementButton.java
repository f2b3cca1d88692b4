package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A button of an announcement: its label, what it does and what that is done to. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnouncementButton implements Serializable {

    private String label;
    private AnnouncementButtonAction action;
    private AnnouncementButtonActionData actionData;

    public String getLabel() {
        return label;
    }

    public AnnouncementButtonAction getAction() {
        return action;
    }

    public AnnouncementButtonActionData getActionData() {
        return actionData;
    }
}
