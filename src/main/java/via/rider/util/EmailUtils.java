/*
 * Support and e-mail helpers. It generates random passwords from one shared SecureRandom, builds a
 * support e-mail intent carrying the rider's masked id, and opens the device's mail app. The
 * support intent is handed back through a callback rather than started here.
 */
package via.rider.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import androidx.core.util.Consumer;

import java.security.SecureRandom;
import java.util.Optional;

import smart.detroit.R;
import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.SerializableUserHelpInfo;

public final class EmailUtils {

    /**
     * The pools omit l, I, O, 0 and 1, and randomChar draws from them uniformly.
     */
    private static final String LOWER = "abcdefghijkmnopqrstuvwxyz";
    private static final String UPPER = "ABCDEFGHJKLMNPQRSTUVWXYZ";
    private static final String DIGITS = "23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private EmailUtils() {
    }

    /** A random 12-character password with lower- and upper-case letters and digits. */
    public static String generateRandomPassword() {
        StringBuilder password = new StringBuilder();
        // Four rounds of one lowercase letter, one uppercase letter and one digit give 12
        // characters with exactly four of each kind, so every class is present.
        for (int i = 0; i < 4; i++) {
            password.append(randomChar(LOWER)).append(randomChar(UPPER)).append(randomChar(DIGITS));
        }
        // A Fisher–Yates shuffle: i runs from 11 down to 1 and is swapped with a random j in 0..i.
        // This breaks up the fixed lower-upper-digit pattern and makes each arrangement equally
        // likely.
        for (int i = password.length() - 1; i > 0; i--) {
            int j = RANDOM.nextInt(i + 1);
            char c = password.charAt(i);
            password.setCharAt(i, password.charAt(j));
            password.setCharAt(j, c);
        }
        return password.toString();
    }

    /**
     * Builds an e-mail to support, naming the rider (from the credentials, else from the help
     * info), and hands it to onEmailReady to be sent.
     */
    public static void sendSupportEmail(Optional<WhoAmI> credentials, String supportMail,
            SerializableUserHelpInfo userHelpInfo, Consumer<Intent> onEmailReady) {
        // The credentials' id wins when present. Otherwise the help info's rider id is used, or
        // null when there is no help info.
        Long riderId = credentials.map(WhoAmI::getId)
                .orElse(userHelpInfo != null ? userHelpInfo.getRiderId() : null);
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        // ACTION_SENDTO with a bare "mailto:" limits handlers to mail apps. The recipient goes in
        // EXTRA_EMAIL, which must be an array.
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{supportMail});
        // With no id from either source the body is left empty.
        if (riderId != null) {
            // Only the id's last four characters stay visible, for example 12345678 becomes
            // "****5678".
            email.putExtra(Intent.EXTRA_TEXT,
                    ViaRiderApplication.getInstance().getString(R.string.support_email_rider_id, IdMasker.mask(riderId)));
        }
        // The caller starts the intent, so catching ActivityNotFoundException is the caller's job.
        onEmailReady.accept(email);
    }

    /** Opens the device's mail app (to find the verification email), if it has one. */
    public static void openMailApp(Activity activity) {
        try {
            // This opens the mail app's main screen, not a compose screen, in its own task.
            // Without a mail app the failure is only logged.
            activity.startActivity(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            ViaLogger.getLogger(EmailUtils.class).warning("No mail app");
        }
    }

    private static char randomChar(String chars) {
        // nextInt(length) returns 0..length-1, so each character in the pool is equally likely.
        return chars.charAt(RANDOM.nextInt(chars.length()));
    }
}
