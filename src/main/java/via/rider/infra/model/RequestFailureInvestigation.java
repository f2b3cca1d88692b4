package via.rider.infra.model;

/** Names the screen and the step that sent a request, for the log when the request fails. */
public class RequestFailureInvestigation {

    private final Class<?> mSource;
    private final String mStep;

    public RequestFailureInvestigation(Class<?> source, String step) {
        mSource = source;
        mStep = step;
    }

    @Override
    public String toString() {
        return mSource.getSimpleName() + ":" + mStep;
    }
}
