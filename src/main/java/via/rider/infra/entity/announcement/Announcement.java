/*
 * An announcement's title, body and buttons, read from JSON by Jackson; unknown keys are skipped
 * rather than failing the parse.
 */
package via.rider.infra.entity.announcement;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class Announcement implements Serializable {

    private String title;
    private String body;
    private List<AnnouncementButton> buttons;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    /**
     * Null when the reply carries no buttons; no empty list is substituted.
     */
    public List<AnnouncementButton> getButtons() {
        return buttons;
    }
}
