/*
 * Maps the passenger-change bottom sheet's views into the fields of its base class from a fixed
 * table of view ids and keeps only a dirty-flag word, since no expressions in this layout are
 * evaluated. The public constructor collects 8 views into an array, the private one casts each
 * slot to the view type the base class expects, then tags the root and schedules a first bind.
 */
package via.rider.bottomsheet;

import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import smart.detroit.R;

public class ChangePassengersBinding extends BaseChangePassengersBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // Each entry gives a layout id the slot it fills in the array from mapBindings; slot 0 is
        // the root layout. Adding a view means changing this table, the array size 8 and the cast
        // list in the private constructor together.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.llChangePlusOneTypesCollapsedTop, 1);
        sViewsWithIds.put(R.id.flDraggingArrowButton, 2);
        sViewsWithIds.put(R.id.tvHeaderSubtitle, 3);
        sViewsWithIds.put(R.id.lavLottieLoadingProgress, 4);
        sViewsWithIds.put(R.id.svMain, 5);
        sViewsWithIds.put(R.id.llChangePassengersList, 6);
        sViewsWithIds.put(R.id.footer, 7);
    }

    private long mDirtyFlags = -1;

    public ChangePassengersBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ChangePassengersBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local field slots, matching the single case in
        // onFieldChange.
        super(bindingComponent, root, 1
                , (android.widget.RelativeLayout) bindings[0]
                , (android.widget.FrameLayout) bindings[2]
                , (android.view.View) bindings[7]
                , (com.airbnb.lottie.LottieAnimationView) bindings[4]
                , (android.widget.LinearLayout) bindings[6]
                , (android.widget.LinearLayout) bindings[1]
                , (androidx.core.widget.NestedScrollView) bindings[5]
                , (via.rider.components.SizeAdjustingTextView) bindings[3]
        );
        this.rootLayout.setTag(null);
        // setRootTag lets the binding be found from its root view; invalidateAll then marks the
        // word dirty so the first executeBindings runs.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Any nonzero value makes hasPendingBindings report true until executeBindings
                // clears it.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // Only variable id 1 is known here; any other id returns false so the caller can tell the
        // variable is not part of this layout.
        if (1 == variableId) {
            setViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RideSearchViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RideSearchViewModel> ViewModel) {
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RideSearchViewModel>) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModel(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RideSearchViewModel> ViewModel, int fieldId) {
        // Only fieldId 0, a change of the whole object, marks the binding dirty; other property
        // ids return false and schedule nothing.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    @Override
    protected void executeBindings() {
        // nothing in this layout is bound to expressions; only clear the dirty flags
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}
