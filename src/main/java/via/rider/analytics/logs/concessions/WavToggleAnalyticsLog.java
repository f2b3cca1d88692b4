package via.rider.analytics.logs.concessions;

import via.rider.tracking.logs.AnalyticsLog;

/** The WAV switch was changed on the backend: its new state, and whether the change came from a ride booking. */
public class WavToggleAnalyticsLog extends AnalyticsLog {

    public WavToggleAnalyticsLog(boolean isWav, boolean fromBooking) {
        put("is_wav", isWav);
        put("from_booking", fromBooking);
    }

    @Override
    public String getName() {
        return "wav_toggle";
    }
}
