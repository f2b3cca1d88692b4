package via.rider.components.support;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.util.Consumer;

import java.util.List;

import smart.detroit.R;
import via.rider.frontend.entity.support.SupportAction;

/** The sheet of support actions on a past ride's screen: one row per action. It starts hidden. */
public class HistoryDetailsSupportBottomSheet extends LinearLayout {

    public HistoryDetailsSupportBottomSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setVisibility(GONE);
    }

    /** Lists the actions (a row's tap gives its action to the listener) and shows the sheet. */
    public void setActions(List<SupportAction> actions, Consumer<SupportAction> listener) {
        removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (SupportAction action : actions) {
            TextView row = (TextView) inflater.inflate(R.layout.history_support_action_row, this, false);
            row.setText(action.getTitle());
            row.setOnClickListener(v -> listener.accept(action));
            addView(row);
        }
        setVisibility(VISIBLE);
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void dismiss() {
        setVisibility(GONE);
    }
}
