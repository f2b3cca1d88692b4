package binding.adapters;

import android.view.View;

import androidx.databinding.InverseBindingListener;

import via.rider.components.passengers.AddRemovePassengersView;

/**
 * The two-way binding adapter of the views that hold a view model LiveData: a view that changes
 * its view model itself (the passengers control) tells the binding through the listener, which
 * copies the view's value back into the bound variable.
 */
public class BaseViewBindings {

    public void setViewModelAttrChanged(View view, InverseBindingListener listener) {
        if (view instanceof AddRemovePassengersView) {
            ((AddRemovePassengersView) view).setViewModelChangedListener(listener);
        }
    }
}
