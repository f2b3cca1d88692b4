package via.rider.components;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An image that is checked or not (its drawable shows which, by state_checked). A click does not
 * toggle it: its owner sets the state; the check listener hears each change.
 */
public class CheckableImageView extends AppCompatImageView implements Checkable {

    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    /** Hears the new state. */
    public interface OnCheckListener {
        void onCheckedChanged(boolean checked);
    }

    private boolean checked;
    private OnCheckListener onCheckListener;

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        return checked ? mergeDrawableStates(state, CHECKED_STATE_SET) : state;
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (onCheckListener != null) {
                onCheckListener.onCheckedChanged(checked);
            }
        }
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    public void setOnCheckListener(OnCheckListener onCheckListener) {
        this.onCheckListener = onCheckListener;
    }
}
