package via.rider.util;

import com.leanplum.Leanplum;

import me.leolin.shortcutbadger.ShortcutBadger;
import via.rider.ViaRiderApplication;

/** The inbox's unread count, and the badge of the app's launcher icon. */
public final class InboxBadgeUtils {

    private InboxBadgeUtils() {
    }

    public static int getUnreadCount() {
        return Leanplum.getInbox().unreadCount();
    }

    /** Takes the count off the launcher icon (where the launcher shows one). */
    public static void resetBadge() {
        ShortcutBadger.removeCount(ViaRiderApplication.getInstance());
    }
}
