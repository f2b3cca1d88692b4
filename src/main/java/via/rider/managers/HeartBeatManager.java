package via.rider.managers;

import android.app.Activity;
import android.location.Location;

import androidx.annotation.Nullable;

import java.util.UUID;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.request.HeartBeatRequest;
import via.rider.frontend.response.HeartBeatResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.model.RequestFailureInvestigation;
import via.rider.util.LocationUtils;

/** The app's heartbeat with the backend; its session id names this run of the app in analytics. */
public final class HeartBeatManager {

    private static final HeartBeatManager INSTANCE = new HeartBeatManager();

    private final String sessionId = UUID.randomUUID().toString();
    /** Heartbeats are counted as sent (on the main thread); those up to cancelledUpTo were cancelled. */
    private int heartbeatsSent;
    private int cancelledUpTo;

    private HeartBeatManager() {
    }

    public static HeartBeatManager getInstance() {
        return INSTANCE;
    }

    public String getSessionId() {
        return sessionId;
    }

    /**
     * One heartbeat for the screen (activity) that asks: the rider (and where, when known) is
     * here; the answer names the current ride, or none. The proposal is the one the rider waits
     * on, if any.
     */
    public void requestHeartbeat(Activity activity, WhoAmI whoAmI, boolean foreground, ClientDetails clientDetails,
                                 @Nullable Location location, @Nullable Long rideProposalId, boolean forceRefresh,
                                 RequestFailureInvestigation failureInvestigation,
                                 ResponseListener<HeartBeatResponse> responseListener, ErrorListener errorListener) {
        int sent = ++heartbeatsSent;
        new HeartBeatRequest(whoAmI, foreground, clientDetails, LocationUtils.toLatLng(location),
                rideProposalId, forceRefresh, response -> {
            if (sent > cancelledUpTo) {
                responseListener.onResponse(response);
            }
        }, error -> {
            if (sent > cancelledUpTo) {
                errorListener.onErrorResponse(error);
            }
        }).setFailureInvestigation(failureInvestigation).send();
    }

    /** The heartbeats sent so far are not waited on any more: their answers are dropped. */
    public void cancelHeartBeat() {
        cancelledUpTo = heartbeatsSent;
    }
}
