package via.rider.infra.utils;

import android.content.Context;
import android.view.accessibility.AccessibilityManager;

import via.rider.ViaRiderApplication;

public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /** True while a screen reader (touch exploration, e.g. TalkBack) is on. */
    public static boolean isVoiceOverEnabled() {
        AccessibilityManager manager = (AccessibilityManager) ViaRiderApplication.getInstance()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }
}
