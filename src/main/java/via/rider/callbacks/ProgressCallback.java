package via.rider.callbacks;

/**
 * Told when a long-running action starts and when it ends, e.g. to show and hide a progress view.
 */
public interface ProgressCallback {

    void onStart();

    void onFinish();
}
