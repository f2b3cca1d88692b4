package via.rider.eventbus.event;

/** The inbox's messages or their unread count changed. */
public class InboxCountChangedEvent {
}
