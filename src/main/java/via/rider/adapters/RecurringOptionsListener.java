package via.rider.adapters;

import android.content.DialogInterface;

import java.util.List;

import via.rider.frontend.entity.ride.recurring.RecurringOption;

/** Hands the repeat option tapped in a list of options to the screen that offered them. */
public class RecurringOptionsListener implements DialogInterface.OnClickListener {

    public interface OptionSelectedListener {
        void onOptionSelected(RecurringOption option);
    }

    private final List<RecurringOption> options;
    private final OptionSelectedListener listener;

    public RecurringOptionsListener(List<RecurringOption> options, OptionSelectedListener listener) {
        this.options = options;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        listener.onOptionSelected(options.get(which));
    }
}
