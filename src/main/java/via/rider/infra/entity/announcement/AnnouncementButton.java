package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/** A button of an announcement: its label and what it does. */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AnnouncementButton implements Serializable {

    private String label;
    private AnnouncementButtonAction action;

    public String getLabel() {
        return label;
    }

    public AnnouncementButtonAction getAction() {
        return action;
    }
}
