/*
 * Keeps the sheet's confirm button in step with a RideSearchViewModel. setViewModel moves a
 * property-change callback from the old model to the new one and redraws, and every later property
 * change redraws again. Each redraw reads which point is being set and whether the pin has an
 * address, then shows the matching child button and dims it until it may be tapped.
 */
package via.rider.components.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.databinding.Observable;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import smart.detroit.R;
import via.rider.RiderConsts;
import via.rider.viewmodel.RideSearchViewModel;

/**
 * The search sheet's confirm button for the point being set: its child pickupButton ("Set
 * pickup") or dropoffButton ("Set drop-off"), on once the map's pin has an address, and hidden
 * once both points are set. The sheet's binding binds the buttons' clicks to the view model.
 */
public class OriginConfirmButtonView extends FrameLayout {

    /**
     * One shared callback instance, so the object that was added is the same one removed when the
     * model is replaced.
     */
    private final Observable.OnPropertyChangedCallback onChange = new Observable.OnPropertyChangedCallback() {
        @Override
        public void onPropertyChanged(Observable sender, int propertyId) {
            refresh();
        }
    };
    @Nullable
    private MutableLiveData<RideSearchViewModel> viewModel;

    public OriginConfirmButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewModel(@Nullable MutableLiveData<RideSearchViewModel> viewModel) {
        // Detaching from the old model first stops it from redrawing this view after the swap.
        if (this.viewModel != null && this.viewModel.getValue() != null) {
            this.viewModel.getValue().removeOnPropertyChangedCallback(onChange);
        }
        this.viewModel = viewModel;
        if (viewModel != null && viewModel.getValue() != null) {
            viewModel.getValue().addOnPropertyChangedCallback(onChange);
        }
        // Redraws at once rather than waiting for the next property change; with a null model the
        // whole view goes GONE.
        refresh();
    }

    @Nullable
    public LiveData<RideSearchViewModel> getViewModelLiveData() {
        return viewModel;
    }

    private void refresh() {
        RideSearchViewModel model = viewModel != null ? viewModel.getValue() : null;
        boolean pickup = model != null && model.isSettingPickup();
        boolean dropoff = model != null && model.isSettingDropoff();
        boolean enabled = model != null && model.hasPin();
        setVisibility(pickup || dropoff ? VISIBLE : GONE);
        show(findViewById(R.id.pickupButton), pickup, enabled);
        show(findViewById(R.id.dropoffButton), dropoff, enabled);
    }

    /**
     * Both child buttons must be in the layout, as the view given here is dereferenced; a disabled
     * button is also dimmed with the alpha constant.
     */
    private static void show(View button, boolean shown, boolean enabled) {
        button.setVisibility(shown ? VISIBLE : GONE);
        button.setEnabled(enabled);
        button.setAlpha(enabled ? RiderConsts.ALPHA_ENABLED : RiderConsts.ALPHA_DISABLED);
    }
}
