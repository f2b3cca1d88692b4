package via.rider.util;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.mparticle.MParticle;

import java.util.HashMap;
import java.util.Map;

import via.rider.dialog.DefaultAnnouncementDialog;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.entity.announcement.Announcement;
import via.rider.infra.frontend.error.APIError;

/**
 * Shows the announcements the server sends with its answers.
 */
public final class AnnouncementDialogs {

    private AnnouncementDialogs() {
    }

    /**
     * Shows the error's announcement, if it has one; returns whether it was shown.
     */
    public static boolean handleAnnouncement(Activity activity, APIError error,
                                             @Nullable DefaultAnnouncementDialog.AnnouncementDialogListener listener) {
        return showAnnouncement(activity, error.getAnnouncement(), listener, null);
    }

    /**
     * Shows the announcement when it has a body, hiding the progress view if one is given;
     * returns whether it was shown.
     */
    public static boolean showAnnouncement(Activity activity, @Nullable Announcement announcement,
                                           @Nullable DefaultAnnouncementDialog.AnnouncementDialogListener listener,
                                           @Nullable View progressView) {
        if (announcement == null || TextUtils.isEmpty(announcement.getBody()) || activity.isFinishing()) {
            return false;
        }
        if (progressView != null) {
            progressView.setVisibility(View.GONE);
        }
        new DefaultAnnouncementDialog(activity, announcement, listener).show();
        return true;
    }

    /**
     * A payment method that needs the rider's CPF (a Brazilian tax number) that is missing: the
     * error's announcement, or else its message. The impression is logged with the screen and the
     * payment method's server name.
     */
    public static void showMissingCpfDialog(Activity activity, APIError error, String screen, String paymentMethod) {
        Map<String, String> properties = new HashMap<>();
        properties.put("screen", screen);
        properties.put("payment_method", paymentMethod);
        AnalyticsLogger.logCustomEvent("missing_cpf_dialog_impression", MParticle.EventType.Other, properties);
        if (!handleAnnouncement(activity, error, null)) {
            DialogUtils.showErrorMessage(activity, error.getMessage());
        }
    }
}
