/*
 * Accessibility helpers. One reports whether a screen reader is active, using the application
 * instance's AccessibilityManager. The others install a delegate on a view so that the screen
 * reader speaks a custom label for its click action; one of them also presents the view as a
 * button.
 */
package via.rider.infra.utils;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.Button;

import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

import via.rider.ViaRiderApplication;

public final class AccessibilityUtils {

    private AccessibilityUtils() {
    }

    /** True while a screen reader (touch exploration, e.g. TalkBack) is on. */
    public static boolean isVoiceOverEnabled() {
        AccessibilityManager manager = (AccessibilityManager) ViaRiderApplication.getInstance()
                .getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Both the service and touch exploration must be on: an enabled service without touch
        // exploration gives false, and so does a missing manager.
        return manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    /** The screen reader names the view's click after the label. */
    public static void changeTalkBackActionClick(String label, View view) {
        // This replaces any delegate the view already had, so the two helpers here overwrite each
        // other and the last call wins.
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Super runs first so the default node info is filled in; the action is then added
                // with the existing ACTION_CLICK id, which gives the click its spoken label.
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, label));
            }
        });
    }

    /** The screen reader announces the view as a button whose click does what the label says. */
    public static void changeTalkBackActionClickAndClassNameToButton(String label, View view) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                // Only the class reported to the screen reader changes; the view itself stays
                // whatever widget it is.
                info.setClassName(Button.class.getName());
                info.addAction(new AccessibilityNodeInfoCompat.AccessibilityActionCompat(AccessibilityNodeInfoCompat.ACTION_CLICK, label));
            }
        });
    }
}
