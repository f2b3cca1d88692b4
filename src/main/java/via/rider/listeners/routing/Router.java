package via.rider.listeners.routing;

/** Where a screen's flow goes next; handed to the ride's scan views. */
public interface Router {
}
