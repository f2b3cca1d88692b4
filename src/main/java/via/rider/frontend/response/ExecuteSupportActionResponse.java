package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.support.enums.icons.SupportActionResponseIcon;

/** What the backend did for a support action: a dialog (title, body, buttons) and a confirmation. */
public class ExecuteSupportActionResponse {

    /** A button of the dialog. */
    public static class Button {

        private String text;

        public String getText() {
            return text;
        }
    }

    private String title;
    private String body;
    private List<Button> buttons;
    private String confirmationText;
    private SupportActionResponseIcon supportActionResponseIcon;

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public List<Button> getButtons() {
        return buttons;
    }

    /** What the action's screen says from now on (null: it stays as it was). */
    public String getConfirmationText() {
        return confirmationText;
    }

    public SupportActionResponseIcon getSupportActionResponseIcon() {
        return supportActionResponseIcon;
    }
}
