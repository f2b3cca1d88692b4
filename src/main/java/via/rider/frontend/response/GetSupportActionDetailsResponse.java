package via.rider.frontend.response;

import java.io.Serializable;

/**
 * A support action's screen: its texts, the ride it is about, and what its button does (call the
 * driver, run on the backend, open a web page or write an e-mail).
 */
public class GetSupportActionDetailsResponse implements Serializable {

    /** What the action's button does. */
    public enum ActionDetailsType {
        ActionDetailsCall,
        ActionDetailsServer,
        ActionDetailsWeb,
        ActionDetailsEmail
    }

    /** The ride the action is about. */
    public static class RideSummary implements Serializable {

        private Long rideId;
        private String amountChargedStr;
        private RideOccurrenceDescription rideOccurrenceDescription;
        private String origin;
        private String destination;

        public Long getRideId() {
            return rideId;
        }

        public String getAmountChargedStr() {
            return amountChargedStr;
        }

        public RideOccurrenceDescription getRideOccurrenceDescription() {
            return rideOccurrenceDescription;
        }

        public String getOrigin() {
            return origin;
        }

        public String getDestination() {
            return destination;
        }
    }

    /** When the ride was: a text, or else its time (ms). */
    public static class RideOccurrenceDescription implements Serializable {

        private String text;
        private long timestamp;

        public String getText() {
            return text;
        }

        public long getTimestamp() {
            return timestamp;
        }
    }

    /** The button's kind and what it needs. */
    public static class ExecuteAction implements Serializable {

        private ActionDetailsType actionDetailsType;
        private ExecuteActionParameters executeActionParameters;

        public ActionDetailsType getActionDetailsType() {
            return actionDetailsType;
        }

        public ExecuteActionParameters getExecuteActionParameters() {
            return executeActionParameters;
        }
    }

    /** The driver's phone number (call), the support address (e-mail) or the page (web). */
    public static class ExecuteActionParameters implements Serializable {

        private String driverPhoneNumber;
        private String supportEmail;
        private String url;

        public String getDriverPhoneNumber() {
            return driverPhoneNumber;
        }

        public String getSupportEmail() {
            return supportEmail;
        }

        public String getUrl() {
            return url;
        }
    }

    private String header;
    private String subHeader;
    private String actionButtonTitle;
    private String goToRideHistoryLinkText;
    private RideSummary rideSummary;
    private ExecuteAction executeAction;

    public String getHeader() {
        return header;
    }

    public String getSubHeader() {
        return subHeader;
    }

    public String getActionButtonTitle() {
        return actionButtonTitle;
    }

    public String getGoToRideHistoryLinkText() {
        return goToRideHistoryLinkText;
    }

    public RideSummary getRideSummary() {
        return rideSummary;
    }

    public ExecuteAction getExecuteAction() {
        return executeAction;
    }
}
