package via.rider.managers;

import java.util.UUID;

/** The app's heartbeat with the backend; its session id names this run of the app in analytics. */
public final class HeartBeatManager {

    private static final HeartBeatManager INSTANCE = new HeartBeatManager();

    private final String sessionId = UUID.randomUUID().toString();

    private HeartBeatManager() {
    }

    public static HeartBeatManager getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }
}
