/*
 * Binds a passengers count, and its minus and plus buttons where the layout has them, to a
 * PassengersViewModel. setViewModel moves a property-change callback to the new model, wires the
 * buttons and redraws; every property change then redraws the count text and the buttons' enabled
 * states. A tap calls the model's add or remove and then the two-way binding listener, so the
 * binding reads the changed model back.
 */
package via.rider.components.passengers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.Observable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import smart.detroit.R;
import via.rider.viewmodel.PassengersViewModel;

/**
 * The trip's passengers count (its child tvPassengersCount), with the minus and plus buttons
 * (btnRemovePassenger, btnAddPassenger) where the layout gives them: the passengers sheet. Where
 * it gives only the count (the search sheet), the screen opens the sheet from it.
 */
public class AddRemovePassengersView extends LinearLayout {

    /**
     * Kept as one instance so the removal in setViewModel finds the one that was added.
     */
    private final Observable.OnPropertyChangedCallback onChange = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            refresh();
        }
    };
    @Nullable
    private MutableLiveData<PassengersViewModel> viewModel;
    @Nullable
    private InverseBindingListener viewModelChangedListener;

    public AddRemovePassengersView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(@Nullable MutableLiveData<PassengersViewModel> viewModel) {
        if (this.viewModel != null && this.viewModel.getValue() != null) {
            this.viewModel.getValue().removeOnPropertyChangedCallback(onChange);
        }
        this.viewModel = viewModel;
        if (viewModel != null && viewModel.getValue() != null) {
            viewModel.getValue().addOnPropertyChangedCallback(onChange);
        }
        View remove = findViewById(R.id.btnRemovePassenger);
        View add = findViewById(R.id.btnAddPassenger);
        // Buttons are wired only when both exist; with only the count in the layout, taps are left
        // to the screen. Calling setViewModel again replaces these click listeners rather than
        // stacking them.
        if (remove != null && add != null) {
            remove.setOnClickListener(v -> change(false));
            add.setOnClickListener(v -> change(true));
        }
        refresh();
    }

    @Nullable
    public LiveData<PassengersViewModel> getViewModelLiveData() {
        return viewModel;
    }

    /** Told when the rider changed the count here (two-way binding). */
    public void setViewModelChangedListener(@Nullable InverseBindingListener listener) {
        viewModelChangedListener = listener;
    }

    /**
     * With no model the tap does nothing and the binding listener is not told.
     */
    private void change(boolean add) {
        PassengersViewModel model = viewModel != null ? viewModel.getValue() : null;
        if (model != null) {
            if (add) {
                model.add();
            } else {
                model.remove();
            }
            // Called after the model changed, so a binding that reads the model back gets the new
            // count.
            if (viewModelChangedListener != null) {
                viewModelChangedListener.onChange();
            }
        }
    }

    private void refresh() {
        PassengersViewModel model = viewModel != null ? viewModel.getValue() : null;
        // With no model the view keeps whatever count and button states it last showed.
        if (model == null) {
            return;
        }
        ((TextView) findViewById(R.id.tvPassengersCount)).setText(model.getCountText());
        View remove = findViewById(R.id.btnRemovePassenger);
        View add = findViewById(R.id.btnAddPassenger);
        if (remove != null && add != null) {
            remove.setEnabled(model.canRemove());
            add.setEnabled(model.canAdd());
        }
    }
}
