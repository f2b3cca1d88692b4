package via.rider;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import riderbackend.RiderBackend;
import via.rider.frontend.request.BaseRequest;
import via.rider.frontend.request.ManualLoginRequest;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.RiderConfigurationRepository;

/** Starts the backend stand-in once on a free loopback port and points the app at it, its rider configuration loaded. */
public final class RiderTestSupport {

    private static final AtomicInteger NEXT_NUMBER = new AtomicInteger();
    private static RiderBackend backend;

    private RiderTestSupport() {
    }

    public static synchronized RiderBackend backend() {
        if (backend == null) {
            backend = RiderBackend.start(0);
            System.setProperty(BaseRequest.BACKEND_URL_PROPERTY, backend.getUrl());
            // The configuration repository lives for the whole JVM: if a test without the stand-in
            // made it first, its load failed. Load it again from the stand-in and wait for it.
            loadConfiguration(configuration -> configuration.getConfigurationResponse() != null);
        }
        return backend;
    }

    /**
     * Makes the app hold a configuration from the stand-in for which the condition holds: reloads
     * only while it doesn't hold, and again every half second, as a reload the app started earlier
     * may answer after the test's own one with what the stand-in held before.
     */
    public static void loadConfiguration(Predicate<RiderConfigurationRepository> condition) {
        RiderConfigurationRepository configuration = ViaRiderApplication.getInstance().getConfigurationRepository();
        long[] lastReload = {0};
        idleUntil(() -> {
            if (condition.test(configuration)) {
                return true;
            }
            if (System.currentTimeMillis() - lastReload[0] > 500) {
                lastReload[0] = System.currentTimeMillis();
                configuration.setNBUIConfigurations();
            }
            return false;
        });
    }

    /**
     * The backend's rider configuration with that sign-up type, loaded by the app (as it is long
     * before sign-up). The stand-in starts with "otp"; a test that sets another type sets it back.
     */
    public static void useSignUpType(String type) {
        backend().setSignUpType(type);
        loadConfiguration(configuration -> type.equals(configuration.getSignUpConfigurations().getSignUpType()));
    }

    /** A new rider, signed in on the app as a login leaves them (credentials saved); returns the email. */
    public static String signInNewRider() {
        String email = "rider" + NEXT_NUMBER.incrementAndGet() + "." + System.nanoTime() + "@example.com";
        backend().addAccountForTesting(email, null, "secret-Pass1");
        AtomicBoolean signedIn = new AtomicBoolean();
        new ManualLoginRequest(email, "secret-Pass1", null, null, null, response -> {
            new CredentialsRepository(ViaRiderApplication.getInstance())
                    .saveCredentials(response.getWhoAmI().getId(), response.getWhoAmI().getAuthToken());
            signedIn.set(true);
        }, error -> fail(error.getMessage())).send();
        idleUntil(signedIn::get);
        return email;
    }

    /** A US number in national form (10 digits) that no other test of the run uses. */
    public static String newUsNumber() {
        return String.format("2025%06d", NEXT_NUMBER.incrementAndGet());
    }

    /** Runs the main looper until the condition holds (backend answers arrive on it), at most 10 s. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        fail("condition not reached in 10 s");
    }

    /** Clicks the text views below the root that show the text. */
    public static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            root.performClick();
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                clickText(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The texts of the shown text views, in tree order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            } else if (hint != null && hint.length() > 0) {
                texts.add("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
