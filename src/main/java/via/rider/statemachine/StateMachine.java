package via.rider.statemachine;

import via.rider.ViaRiderApplication;

/**
 * Where the booking flow over the map stands: a screen reports a step (the event class names it)
 * with what it changed, and the map screen hears of it on the app's event bus.
 */
public final class StateMachine {

    private static final StateMachine INSTANCE = new StateMachine();

    private StateMachine() {
    }

    public static StateMachine getInstance() {
        return INSTANCE;
    }

    public void dispatch(Class<?> step, Object change) {
        ViaRiderApplication.getInstance().getEventBus().post(change);
    }
}
