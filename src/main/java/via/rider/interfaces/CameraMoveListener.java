package via.rider.interfaces;

/** The map's camera: a move started (with the map's reason), settled, or was cut short. */
public interface CameraMoveListener {

    void onCameraMoveStarted(int reason);

    void onCameraMoveFinished();

    void onCameraMoveCanceled();
}
