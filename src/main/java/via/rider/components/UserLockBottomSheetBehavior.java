package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

/** A bottom sheet that the rider can be kept from dragging; the code still moves it. */
public class UserLockBottomSheetBehavior<V extends View> extends BottomSheetBehavior<V> {

    public UserLockBottomSheetBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserLocked(boolean locked) {
        setDraggable(!locked);
    }

    public boolean isLocked() {
        return !isDraggable();
    }
}
