package via.rider.eventbus.event;

/** Closes the searching-for-a-driver screen. */
public class CloseSearchingForDriverEvent {
}
