package via.rider.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.Nullable;

import smart.detroit.R;
import via.rider.callbacks.ProgressCallback;
import via.rider.frontend.error.PhoneVerificationGeneralError;
import via.rider.infra.logging.ViaLogger;
import via.rider.repository.RiderConfigurationRepository;

/**
 * The app's plain dialogs. A dialog with a listener can only be left through its buttons, so the
 * listener always runs; one without can also be cancelled. Nothing is shown over a finishing
 * activity.
 */
public final class DialogUtils {

    private static final ViaLogger LOGGER = ViaLogger.getLogger(DialogUtils.class);

    private DialogUtils() {
    }

    private static void show(Activity activity, AlertDialog.Builder builder, boolean cancelable) {
        if (!activity.isFinishing()) {
            builder.setCancelable(cancelable).show();
        }
    }

    /**
     * The message and an OK button that calls the listener.
     */
    public static void showMessageDialog(Activity activity, String message,
                                         @Nullable DialogInterface.OnClickListener listener) {
        show(activity, new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, listener), listener == null);
    }

    /**
     * The title, the body and one button with the given text, which calls the listener.
     */
    public static void showDialog(Activity activity, String title, String body, String buttonText,
                                  @Nullable DialogInterface.OnClickListener listener) {
        show(activity, new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(body)
                .setPositiveButton(buttonText, listener), listener == null);
    }

    public static void showErrorMessage(Activity activity, String message) {
        showMessageDialog(activity, message, null);
    }

    /**
     * Tells the rider there is no connection; OK calls the listener.
     */
    public static void showNoConnectionDialog(Activity activity, @Nullable DialogInterface.OnClickListener listener) {
        show(activity, new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_no_connection_title)
                .setMessage(R.string.dialog_no_connection_message)
                .setPositiveButton(android.R.string.ok, listener), listener == null);
    }

    /**
     * The title, the question, and two buttons that call their listeners.
     */
    public static void showConfirmationDialogWithTitle(Activity activity, String title, String message,
                                                       String positiveText, DialogInterface.OnClickListener positiveListener,
                                                       String negativeText, DialogInterface.OnClickListener negativeListener,
                                                       boolean cancelable) {
        show(activity, new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener), cancelable);
    }

    public static void showConfirmDialog(Activity activity, String message,
                                         String positiveText, DialogInterface.OnClickListener positiveListener,
                                         String negativeText, DialogInterface.OnClickListener negativeListener,
                                         boolean cancelable) {
        show(activity, new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(positiveText, positiveListener)
                .setNegativeButton(negativeText, negativeListener), cancelable);
    }

    /**
     * The message about agreements the rider has not accepted yet; OK calls the listener.
     */
    public static void showAgreementsDialog(Activity activity, String message,
                                            DialogInterface.OnClickListener listener) {
        showMessageDialog(activity, message, listener);
    }

    /**
     * The error's message, with "Contact support", which opens an e-mail to the configured support
     * address with the given text as its body (progress is started and finished around it), and
     * OK. Both buttons then call the listener.
     */
    public static void showPhoneVerificationErrorDialog(Activity activity, String supportMessage,
                                                        PhoneVerificationGeneralError error,
                                                        ProgressCallback progress,
                                                        DialogInterface.OnClickListener listener) {
        show(activity, new AlertDialog.Builder(activity)
                .setMessage(error.getMessage())
                .setPositiveButton(R.string.support_sheet_contact_support, (dialog, which) -> {
                    progress.onStart();
                    sendSupportEmail(activity, supportMessage);
                    progress.onFinish();
                    listener.onClick(dialog, which);
                })
                .setNegativeButton(android.R.string.ok, listener), false);
    }

    private static void sendSupportEmail(Activity activity, String body) {
        String address;
        try {
            address = RiderConfigurationRepository.getInstance(activity).getPhoneVerificationConfigurations().getSupportMail();
        } catch (RuntimeException e) {
            address = null;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (address == null ? "" : address)))
                .putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.dialog_phone_verification_subject))
                .putExtra(Intent.EXTRA_TEXT, body);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LOGGER.warning("No e-mail app for the support e-mail");
        }
    }
}
