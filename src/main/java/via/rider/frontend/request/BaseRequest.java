/*
 * Serialises a request subclass's own fields to JSON and POSTs them, on a shared background pool,
 * to the backend address plus the subclass's path. The reply becomes the response class or an
 * APIError subclass. A subclass supplies only its fields, its response class and getPath().
 * Callers build it and call send(); the outcome is posted to the main thread and reaches at most
 * one of the two listeners, skipped if that listener is null.
 */
package via.rider.frontend.request;

import android.os.Handler;
import android.os.Looper;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.model.RequestFailureInvestigation;

/**
 * The transport that every request class shares: the request's own fields go as a JSON body to
 * {@code <backend address>/<path>}; a 200 reply becomes the response class, any other reply names
 * the error class ({@code "error"}, a class in via.rider.frontend.error) with its message and
 * optional announcement. Listeners are called on the main thread.
 * The backend address is the string resource {@code backend_url}, or the system property
 * {@code rider.backend.url} where a run or a test sets one.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class BaseRequest<T> {

    public static final String BACKEND_URL_PROPERTY = "rider.backend.url";
    private static final String ERROR_PACKAGE = "via.rider.frontend.error.";
    /** Reads and writes fields only (entities are plain classes; their getters are not properties). */
    public static final ObjectMapper MAPPER = new ObjectMapper()
            .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
            .setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.NONE)
            .setVisibility(PropertyAccessor.FIELD, JsonAutoDetect.Visibility.ANY);
    /**
     * A cached pool makes threads as needed and reuses idle ones, so concurrent requests don't
     * queue behind a slow one.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    /**
     * Every listener call is posted through this main-looper handler, so listener code may touch
     * views.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final ViaLogger LOGGER = ViaLogger.getLogger(BaseRequest.class);

    @JsonIgnore
    private final transient Class<T> mResponseClass;
    @JsonIgnore
    private final transient ResponseListener<T> mResponseListener;
    @JsonIgnore
    private final transient ErrorListener mErrorListener;
    /**
     * Only used to annotate the failure log line; it is never sent.
     */
    @JsonIgnore
    private transient RequestFailureInvestigation mFailureInvestigation;

    protected BaseRequest(Class<T> responseClass, ResponseListener<T> responseListener, ErrorListener errorListener) {
        mResponseClass = responseClass;
        mResponseListener = responseListener;
        mErrorListener = errorListener;
    }

    /** The path below the backend address, e.g. "auth/login". */
    protected abstract String getPath();

    /**
     * Returns this so it can be chained before send().
     */
    public BaseRequest<T> setFailureInvestigation(RequestFailureInvestigation failureInvestigation) {
        mFailureInvestigation = failureInvestigation;
        return this;
    }

    /**
     * Read on every call, so a property set later applies to the next send.
     */
    public static String getBackendUrl() {
        String url = System.getProperty(BACKEND_URL_PROPERTY);
        return url != null ? url : ViaRiderApplication.getInstance().getString(R.string.backend_url);
    }

    public void send() {
        // The URL is built on the calling thread before the task is queued; e.g. path
        // "rides/cancel" gives "<backend>/rides/cancel".
        String url = getBackendUrl() + "/" + getPath();
        EXECUTOR.execute(() -> {
            T response = null;
            APIError error = null;
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Waits up to 10 s to connect and 30 s per read; a timeout is an IOException and
                // ends in the catch below.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(30000);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                // Writing and closing the body stream finishes the request before getResponseCode
                // reads the reply.
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(MAPPER.writeValueAsBytes(this));
                }
                int status = connection.getResponseCode();
                // Codes below 400 are read from the input stream and the rest from the error
                // stream, because getInputStream throws for error codes.
                String body = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
                // Only 200 counts as success; any other code, such as 201 or a 3xx, is parsed as
                // an error body.
                if (status == HttpURLConnection.HTTP_OK) {
                    response = MAPPER.readValue(body, mResponseClass);
                } else {
                    error = toError(body);
                }
            } catch (IOException e) {
                // A network, timeout or JSON parse failure (Jackson's exceptions are IOExceptions)
                // is logged with the investigation, if one is set, and becomes a plain APIError
                // carrying the exception's message.
                LOGGER.error("Request " + getPath() + " failed" + (mFailureInvestigation != null ? " (" + mFailureInvestigation + ")" : ""), e);
                error = new APIError(e.getMessage());
            }
            // Copied into effectively final locals so the posted lambda can capture them.
            T result = response;
            APIError failure = error;
            MAIN.post(() -> {
                if (failure != null) {
                    if (mErrorListener != null) {
                        mErrorListener.onErrorResponse(failure);
                    }
                } else if (mResponseListener != null) {
                    mResponseListener.onResponse(result);
                }
            });
        });
    }

    /**
     * Picks the error class from the body's "error" field, e.g. "AuthError" gives
     * via.rider.frontend.error.AuthError. A missing field, an unknown name or a class that is not
     * an APIError falls back to APIError itself. The whole body is then mapped onto the chosen
     * class's fields.
     */
    private static APIError toError(String body) throws IOException {
        JsonNode node = MAPPER.readTree(body);
        Class<? extends APIError> errorClass = APIError.class;
        try {
            errorClass = Class.forName(ERROR_PACKAGE + node.path("error").asText()).asSubclass(APIError.class);
        } catch (ClassNotFoundException | ClassCastException e) {
            LOGGER.warning("Unknown error class " + node.path("error").asText());
        }
        return MAPPER.treeToValue(node, errorClass);
    }

    /**
     * A null stream reads as "{}", so mapping still gets an empty object. Otherwise the stream is
     * copied, closed and decoded as UTF-8.
     */
    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "{}";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            stream.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }
}
