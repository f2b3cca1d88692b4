package via.rider.analytics.logs.concessions;

/** How a concession switch change ended on the backend ("success" or "fail"). */
public class ConcessionToggleChangeResultAnalyticsLog extends ConcessionToggleChangeAnalyticsLog {

    public ConcessionToggleChangeResultAnalyticsLog(String title, String value, String result,
                                                    String concessionType, String concessionId) {
        super(title, value, result, concessionType, concessionId);
    }

    @Override
    public String getName() {
        return "concession_toggle_change_result";
    }
}
