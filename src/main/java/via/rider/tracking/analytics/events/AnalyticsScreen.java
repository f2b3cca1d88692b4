package via.rider.tracking.analytics.events;

/** Where a screen was opened from, as analytics names it. */
public final class AnalyticsScreen {

    private AnalyticsScreen() {
    }

    public enum ScreenSourceType {
        ANNOUNCEMENT("announcement");

        private final String value;

        ScreenSourceType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
