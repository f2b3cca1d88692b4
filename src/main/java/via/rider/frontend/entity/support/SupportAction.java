package via.rider.frontend.entity.support;

import java.io.Serializable;

import via.rider.frontend.entity.support.enums.icons.SupportActionBigIcon;

/** A way to get help with a ride that the backend offers (call the driver, a web form ...). */
public class SupportAction implements Serializable {

    /** How the action's own screen presents it. */
    public static class ActionInfo implements Serializable {

        private ActionParameters actionParameters;

        public ActionParameters getActionParameters() {
            return actionParameters;
        }
    }

    /** The action screen's picture and title. */
    public static class ActionParameters implements Serializable {

        private SupportActionBigIcon supportActionBigIcon;
        private String actionViewTitle;

        public SupportActionBigIcon getSupportActionBigIcon() {
            return supportActionBigIcon;
        }

        public String getActionViewTitle() {
            return actionViewTitle;
        }
    }

    private String actionId;
    private String title;
    private ActionInfo actionInfo;

    public String getActionId() {
        return actionId;
    }

    /** What the list of actions offers it as. */
    public String getTitle() {
        return title;
    }

    public ActionInfo getActionInfo() {
        return actionInfo;
    }
}
