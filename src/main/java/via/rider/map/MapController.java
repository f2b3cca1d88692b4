package via.rider.map;

import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import via.rider.frontend.response.ServiceAreaResponse;
import via.rider.interfaces.CameraMoveListener;

/**
 * Drives a screen's map once it is ready: its padding, and its camera moves, which go to the
 * screen first and then to the listener set by setCameraMoveListener.
 */
public class MapController {

    private final CameraMoveListener screenListener;
    @Nullable
    private GoogleMap map;
    @Nullable
    private CameraMoveListener cameraMoveListener;
    private int topPadding;
    private int bottomPadding;

    public MapController(CameraMoveListener screenListener) {
        this.screenListener = screenListener;
    }

    /** The map is ready: its camera moves are followed from now on. */
    public void setMap(GoogleMap map) {
        this.map = map;
        map.setOnCameraMoveStartedListener(reason -> {
            screenListener.onCameraMoveStarted(reason);
            if (cameraMoveListener != null) {
                cameraMoveListener.onCameraMoveStarted(reason);
            }
        });
        map.setOnCameraIdleListener(() -> {
            screenListener.onCameraMoveFinished();
            if (cameraMoveListener != null) {
                cameraMoveListener.onCameraMoveFinished();
            }
        });
        map.setOnCameraMoveCanceledListener(() -> {
            screenListener.onCameraMoveCanceled();
            if (cameraMoveListener != null) {
                cameraMoveListener.onCameraMoveCanceled();
            }
        });
    }

    @Nullable
    public GoogleMap getMap() {
        return map;
    }

    public boolean isMapReady() {
        return map != null;
    }

    public void setCameraMoveListener(CameraMoveListener listener) {
        cameraMoveListener = listener;
    }

    public LatLng getCameraTarget() {
        return map.getCameraPosition().target;
    }

    /** Keeps the camera target in the middle of what the cards above and below leave free. */
    public void setMapPadding(int top, int bottom) {
        topPadding = top;
        bottomPadding = bottom;
        refresh();
    }

    /** Applies the padding again (after the map's layout changed). */
    public void refresh() {
        if (map != null) {
            map.setPadding(0, topPadding, 0, bottomPadding);
        }
    }

    /** Where the service area would be drawn; this build has no service-area call (see ServiceAreaResponse). */
    public void updateServiceArea(ServiceAreaResponse serviceArea) {
    }
}
