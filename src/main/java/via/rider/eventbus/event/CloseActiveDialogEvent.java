package via.rider.eventbus.event;

/** Asks the screens to close the dialogs they show. */
public class CloseActiveDialogEvent {
}
