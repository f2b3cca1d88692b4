package via.rider.eventbus.event;

/** The searching-for-a-driver screen is up. */
public class SearchingForDriverScreenCreatedEvent {
}
