package via.rider.eventbus.event;

/** The accepted ride's scan popup opened (true) or closed (false). */
public class ScanViewVisibilityEvent {

    private final boolean visible;

    public ScanViewVisibilityEvent(boolean visible) {
        this.visible = visible;
    }
}
