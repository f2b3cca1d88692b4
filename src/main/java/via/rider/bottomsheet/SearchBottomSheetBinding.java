/*
 * Connects the search bottom sheet layout to two LiveData-held view models: the ride-search model
 * supplies the texts, hints, visibility, focus, backgrounds, suggestion list and click and text
 * listeners, and the passengers model is only handed to the passenger view. Setters and change
 * callbacks OR bits into a shared dirty word under a lock and request a rebind. executeBindings
 * later takes and clears that word and tests it against masks, so each group of views is updated
 * only when one of its inputs changed. Listener stubs are made once and pointed at the current
 * model value on each bind, and two inverse listeners copy values from the custom views back into
 * the bound LiveData.
 */
package via.rider.bottomsheet;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.SparseIntArray;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;
import androidx.databinding.adapters.ViewBindingAdapter;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import java.util.List;

import binding.adapters.BaseViewBindings;
import via.rider.model.SerializableSuggestion;
import via.rider.ui.binding.BindingUtils;
import via.rider.viewmodel.RideSearchViewModel;
import via.rider.viewmodel.PassengersViewModel;

public class SearchBottomSheetBinding extends BaseSearchBinding {

    /**
     * There are no included layouts, so mapBindings receives null for them.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds;

    static {
        // These views carry no binding expressions and take slots 23 to 44, after the bound views
        // in slots 0 to 22. The highest slot is 44, which is why mapBindings is asked for 45
        // slots.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(smart.detroit.R.id.rlTop, 23);
        sViewsWithIds.put(smart.detroit.R.id.llCollapsedTop, 24);
        sViewsWithIds.put(smart.detroit.R.id.ivBottomSheetStateArrowButton, 25);
        sViewsWithIds.put(smart.detroit.R.id.ivBottomSheetStateArrow, 26);
        sViewsWithIds.put(smart.detroit.R.id.tvHeaderTitle, 27);
        sViewsWithIds.put(smart.detroit.R.id.tvHeaderTitleName, 28);
        sViewsWithIds.put(smart.detroit.R.id.tvHeaderTitleSuffix, 29);
        sViewsWithIds.put(smart.detroit.R.id.tvHeaderOOZNote, 30);
        sViewsWithIds.put(smart.detroit.R.id.llCollapsedTopSpace, 31);
        sViewsWithIds.put(smart.detroit.R.id.llExpandedTop, 32);
        sViewsWithIds.put(smart.detroit.R.id.rlOrigin, 33);
        sViewsWithIds.put(smart.detroit.R.id.ivSearchOriginInput, 34);
        sViewsWithIds.put(smart.detroit.R.id.ivSearchDestinationInput, 35);
        sViewsWithIds.put(smart.detroit.R.id.ivOriginDescriptionIcon, 36);
        sViewsWithIds.put(smart.detroit.R.id.rlDestination, 37);
        sViewsWithIds.put(smart.detroit.R.id.tvMapDestinationTitle, 38);
        sViewsWithIds.put(smart.detroit.R.id.ivDestinationDescriptionIcon, 39);
        sViewsWithIds.put(smart.detroit.R.id.favorite_suggestion_name, 40);
        sViewsWithIds.put(smart.detroit.R.id.rlAddress, 41);
        sViewsWithIds.put(smart.detroit.R.id.pbProgressBarAddresses, 42);
        sViewsWithIds.put(smart.detroit.R.id.originOOZSpace, 43);
        sViewsWithIds.put(smart.detroit.R.id.tvBottomLineDivider, 44);
    }

    // cached listener stubs, created on first bind
    private FavoriteClickHandler mFavoriteClickHandler;
    private ChangeClickHandler mChangeClickHandler;
    private SearchClickHandler mSearchClickHandler;
    private EditClickHandler mEditClickHandler;
    private DestinationTextHandler mDestinationTextHandler;
    private OriginTextHandler mOriginTextHandler;
    private DropoffClickHandler mDropoffClickHandler;
    private PickupClickHandler mPickupClickHandler;
    private DestinationClickHandler mDestinationClickHandler;
    private OriginClickHandler mOriginClickHandler;

    // dirty bits: 0x1 viewModel LiveData, 0x2 otherViewModel value, 0x4 otherViewModel LiveData,
    // 0x8 viewModel value, 0x10 full rebind
    private long mDirtyFlags = -1;

    public SearchBottomSheetBinding(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 45, sIncludes, sViewsWithIds));
    }

    private SearchBottomSheetBinding(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 4 is the number of observable local field slots, 0 to 3, which are the cases handled
        // in onFieldChange.
        super(bindingComponent, root, 4
                , (via.rider.components.passengers.AddRemovePassengersView) bindings[22]
                , (via.rider.components.CustomTextView) bindings[40]
                , (android.widget.ImageView) bindings[2]
                , (androidx.appcompat.widget.AppCompatImageView) bindings[26]
                , (android.widget.FrameLayout) bindings[25]
                , (android.widget.ImageView) bindings[17]
                , (android.widget.ImageView) bindings[13]
                , (android.widget.ImageView) bindings[39]
                , (android.widget.ImageView) bindings[36]
                , (android.widget.ImageView) bindings[35]
                , (android.widget.ImageView) bindings[34]
                , (android.widget.ImageView) bindings[20]
                , (android.widget.ImageView) bindings[4]
                , (android.widget.LinearLayout) bindings[24]
                , (android.view.View) bindings[31]
                , (android.widget.LinearLayout) bindings[32]
                , (android.widget.LinearLayout) bindings[0]
                , (android.widget.LinearLayout) bindings[19]
                , (via.rider.components.map.OriginConfirmButtonView) bindings[18]
                , (android.widget.Space) bindings[43]
                , (android.widget.FrameLayout) bindings[42]
                , (android.widget.FrameLayout) bindings[41]
                , (android.widget.RelativeLayout) bindings[14]
                , (android.widget.RelativeLayout) bindings[9]
                , (android.widget.RelativeLayout) bindings[37]
                , (android.widget.RelativeLayout) bindings[33]
                , (android.widget.RelativeLayout) bindings[7]
                , (android.widget.RelativeLayout) bindings[5]
                , (android.widget.RelativeLayout) bindings[23]
                , (androidx.recyclerview.widget.RecyclerView) bindings[21]
                , (android.view.View) bindings[44]
                , (via.rider.components.CustomEditText) bindings[16]
                , (via.rider.components.CustomTextView) bindings[15]
                , (via.rider.components.CustomTextView) bindings[3]
                , (via.rider.components.CustomTextView) bindings[30]
                , (via.rider.components.CustomTextView) bindings[27]
                , (via.rider.components.CustomTextView) bindings[28]
                , (via.rider.components.CustomTextView) bindings[29]
                , (via.rider.components.CustomTextView) bindings[38]
                , (via.rider.components.CustomEditText) bindings[12]
                , (via.rider.components.CustomTextView) bindings[11]
                , (via.rider.components.CustomTextView) bindings[10]
                , (via.rider.components.CustomTextView) bindings[1]
                , (via.rider.components.CustomTextView) bindings[8]
                , (via.rider.components.CustomTextView) bindings[6]
        );
        // Throws at construction if no binding component is supplied, because executeBindings
        // calls getBaseViewBindingInterface on it to attach the inverse listeners.
        ensureBindingComponentIsNotNull(BaseViewBindings.class);
        // mapBindings finds the bound views by the tags they carry in the layout; once they are
        // mapped, those tags are cleared.
        this.rideSearchView.setTag(null);
        this.favoriteButton.setTag(null);
        this.changeButton.setTag(null);
        this.searchButton.setTag(null);
        this.indicatorImage.setTag(null);
        this.originButton.setTag(null);
        this.contentLayout.setTag(null);
        this.pickupButton.setTag(null);
        this.passengersView.setTag(null);
        this.destinationContainer.setTag(null);
        this.originContainer.setTag(null);
        this.addressContainer.setTag(null);
        this.dropoffButton.setTag(null);
        this.suggestionsList.setTag(null);
        this.destinationEditText.setTag(null);
        this.destinationLabel.setTag(null);
        this.headerTitle.setTag(null);
        this.originEditText.setTag(null);
        this.originLabel.setTag(null);
        this.placeholderLabel.setTag(null);
        this.collapsedHeaderTitle.setTag(null);
        this.summaryLabel.setTag(null);
        this.collapsedOriginLabel.setTag(null);
        // setRootTag lets the binding be found from the root view, and invalidateAll schedules the
        // first full bind.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // The word is replaced rather than OR-ed: 0x10 alone passes every mask in
                // executeBindings (0x19, 0x16, 0x11, 0x10, 0x14), so every view group is set.
                mDirtyFlags = 0x10L;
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
        // Id 1 is the ride-search LiveData and id 5 the passengers LiveData; any other id returns
        // false.
        if (1 == variableId) {
            setViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RideSearchViewModel>) variable);
        }
        else if (5 == variableId) {
            setOtherViewModel((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PassengersViewModel>) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RideSearchViewModel> ViewModel) {
        // Observes the new LiveData in slot 0 in place of any previous one, so its later value
        // changes arrive through onFieldChange case 0.
        updateLiveDataRegistration(0, ViewModel);
        this.viewModel = ViewModel;
        synchronized(this) {
            // 0x1 passes masks 0x19 and 0x11, so all model-derived values are recomputed and
            // rideSearchView receives the new LiveData.
            mDirtyFlags |= 0x1L;
        }
        // Notifies observers of this binding that variable 1 changed, then schedules
        // executeBindings.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    public void setOtherViewModel(@Nullable androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PassengersViewModel> OtherViewModel) {
        // Slot 2 holds the passengers LiveData. Bit 0x4 passes masks 0x16 and 0x14, so the value
        // is registered again and passengersView gets the new LiveData.
        updateLiveDataRegistration(2, OtherViewModel);
        this.otherViewModel = OtherViewModel;
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        notifyPropertyChanged(5);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // The local ids are the registration slots: 0 and 2 for the two LiveData holders, 3 and 1
        // for their current values. A true return tells the framework a rebind is needed.
        switch (localFieldId) {
            case 0 :
                return onChangeViewModelLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RideSearchViewModel>) object, fieldId);
            case 1 :
                return onChangeOtherViewModel((via.rider.viewmodel.PassengersViewModel) object, fieldId);
            case 2 :
                return onChangeOtherLiveData((androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PassengersViewModel>) object, fieldId);
            case 3 :
                return onChangeViewModel((via.rider.viewmodel.RideSearchViewModel) object, fieldId);
        }
        return false;
    }
    private boolean onChangeViewModelLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.RideSearchViewModel> ViewModelLiveData, int fieldId) {
        // Only fieldId 0, meaning the whole object changed, sets a bit; other ids return false so
        // no rebind is scheduled.
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x1L;
        }
        return true;
    }
    private boolean onChangeViewModel(via.rider.viewmodel.RideSearchViewModel ViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        // 0x8 reruns only the 0x19 block; it does not give the LiveData to rideSearchView again,
        // since mask 0x11 excludes this bit.
        synchronized(this) {
            mDirtyFlags |= 0x8L;
        }
        return true;
    }
    private boolean onChangeOtherLiveData(androidx.lifecycle.MutableLiveData<via.rider.viewmodel.PassengersViewModel> OtherLiveData, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            mDirtyFlags |= 0x4L;
        }
        return true;
    }
    private boolean onChangeOtherViewModel(via.rider.viewmodel.PassengersViewModel OtherViewModel, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized(this) {
            // 0x2 passes only mask 0x16, so a new passengers value is read and registered again
            // but no view is updated from it in this class.
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    /**
     * Attached to rideSearchView on a full rebind. It reads the viewModel field at call time, so
     * it follows later setViewModel calls, and with no LiveData bound the change is dropped.
     * MutableLiveData.setValue must run on the main thread.
     */
    private InverseBindingListener mRideSearchViewInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // copy the view's LiveData value back into the bound viewModel
            LiveData callbackArg_0 = rideSearchView.getViewModelLiveData();
            MutableLiveData<RideSearchViewModel> ViewModel = viewModel;
            if (ViewModel != null) {
                ViewModel.setValue((RideSearchViewModel) callbackArg_0.getValue());
            }
        }
    };
    /**
     * Works like the ride-search listener; writing the value notifies this binding's own
     * registration in slot 2, which sets 0x4 and schedules passengersView to be set again.
     */
    private InverseBindingListener mPassengersViewInverseListener = new InverseBindingListener() {
        @Override
        public void onChange() {
            // copy the view's LiveData value back into the bound otherViewModel
            LiveData callbackArg_0 = passengersView.getViewModelLiveData();
            MutableLiveData<PassengersViewModel> OtherViewModel = otherViewModel;
            if (OtherViewModel != null) {
                OtherViewModel.setValue((PassengersViewModel) callbackArg_0.getValue());
            }
        }
    };
    @Override
    protected void executeBindings() {
        // The word is taken and cleared under the lock, so a change that arrives while views are
        // being set adds new bits and schedules another pass instead of being lost.
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        MutableLiveData<RideSearchViewModel> viewModelLiveData = viewModel;
        MutableLiveData<PassengersViewModel> otherViewModelLiveData = otherViewModel;
        // 0x19 is viewModel LiveData (0x1), viewModel value (0x8) and full rebind (0x10). Example:
        // after only onChangeViewModel the word is 0x8, 0x8 & 0x19 = 0x8, so the block runs; after
        // only setOtherViewModel it is 0x4, 0x4 & 0x19 = 0, so it is skipped.
        long viewModelDirtyFlags = dirtyFlags & 0x19L;
        // These defaults are what the views get when the model value is null: null handlers and
        // texts, false flags, and 0 for ints, which is View.VISIBLE for visibility and 0 for the
        // icon resource.
        int changeButtonVisibility = 0;
        Drawable originContainerBackground = null;
        Drawable addressContainerBackground = null;
        Drawable destinationContainerBackground = null;
        int originLabelVisibility = 0;
        EditClickHandler editClickHandler = null;
        DestinationTextHandler destinationTextHandler = null;
        String placeholderText = null;
        String originHint = null;
        int searchButtonVisibility = 0;
        List<SerializableSuggestion> suggestions = null;
        OriginTextHandler originTextHandler = null;
        boolean destinationClickable = false;
        boolean destinationFocused = false;
        String destinationHint = null;
        int originButtonVisibility = 0;
        String summaryText = null;
        SearchClickHandler searchClickHandler = null;
        int originInputVisibility = 0;
        int destinationInputVisibility = 0;
        ChangeClickHandler changeClickHandler = null;
        int indicatorIconResource = 0;
        int destinationLabelVisibility = 0;
        boolean originFocused = false;
        boolean originClickable = false;
        PickupClickHandler pickupClickHandler = null;
        FavoriteClickHandler favoriteClickHandler = null;
        OriginClickHandler originClickHandler = null;
        String destinationLabelText = null;
        DestinationClickHandler destinationClickHandler = null;
        DropoffClickHandler dropoffClickHandler = null;
        String headerTitleText = null;
        String originLabelText = null;

        if (viewModelDirtyFlags != 0) {
            RideSearchViewModel viewModelValue = null;
            boolean destinationHighlighted = false;
            boolean originHighlighted = false;
            boolean addressDropoff = false;
            if (viewModelLiveData != null) {
                viewModelValue = viewModelLiveData.getValue();
            }
            // Observes the current model value in slot 3, so its own change notifications set 0x8.
            // Passing the value read on each bind moves the registration off the previous object,
            // and a null value leaves nothing in that slot.
            updateRegistration(3, viewModelValue);

            if (viewModelValue != null) {
                originLabelVisibility = viewModelValue.getOriginLabelVisibility();
                originInputVisibility = viewModelValue.getOriginInputVisibility();
                destinationLabelText = viewModelValue.getDestinationLabelText();
                placeholderText = viewModelValue.getPlaceholderText();
                destinationLabelVisibility = viewModelValue.getDestinationLabelVisibility();
                originHint = viewModelValue.getOriginHint();
                destinationInputVisibility = viewModelValue.getDestinationInputVisibility();
                destinationHighlighted = viewModelValue.isDestinationHighlighted();
                searchButtonVisibility = viewModelValue.getSearchButtonVisibility();
                suggestions = viewModelValue.getSuggestions();
                originFocused = viewModelValue.isOriginFocused();
                // Each stub is created once and reused. setValue points it at the current value
                // and returns null for a null value, so views then get no listener.
                if (this.mFavoriteClickHandler == null) {
                    this.mFavoriteClickHandler = new FavoriteClickHandler();
                }
                favoriteClickHandler = this.mFavoriteClickHandler.setValue(viewModelValue);
                if (this.mChangeClickHandler == null) {
                    this.mChangeClickHandler = new ChangeClickHandler();
                }
                changeClickHandler = this.mChangeClickHandler.setValue(viewModelValue);
                if (this.mSearchClickHandler == null) {
                    this.mSearchClickHandler = new SearchClickHandler();
                }
                searchClickHandler = this.mSearchClickHandler.setValue(viewModelValue);
                originHighlighted = viewModelValue.isOriginHighlighted();
                if (this.mEditClickHandler == null) {
                    this.mEditClickHandler = new EditClickHandler();
                }
                editClickHandler = this.mEditClickHandler.setValue(viewModelValue);
                if (this.mDestinationTextHandler == null) {
                    this.mDestinationTextHandler = new DestinationTextHandler();
                }
                destinationTextHandler = this.mDestinationTextHandler.setValue(viewModelValue);
                addressDropoff = viewModelValue.isAddressDropoff();
                if (this.mOriginTextHandler == null) {
                    this.mOriginTextHandler = new OriginTextHandler();
                }
                originTextHandler = this.mOriginTextHandler.setValue(viewModelValue);
                if (this.mDropoffClickHandler == null) {
                    this.mDropoffClickHandler = new DropoffClickHandler();
                }
                dropoffClickHandler = this.mDropoffClickHandler.setValue(viewModelValue);
                if (this.mPickupClickHandler == null) {
                    this.mPickupClickHandler = new PickupClickHandler();
                }
                pickupClickHandler = this.mPickupClickHandler.setValue(viewModelValue);
                destinationClickable = viewModelValue.isDestinationClickable();
                headerTitleText = viewModelValue.getHeaderTitle();
                destinationFocused = viewModelValue.isDestinationFocused();
                indicatorIconResource = viewModelValue.getIndicatorIcon();
                destinationHint = viewModelValue.getDestinationHint();
                if (this.mDestinationClickHandler == null) {
                    this.mDestinationClickHandler = new DestinationClickHandler();
                }
                destinationClickHandler = this.mDestinationClickHandler.setValue(viewModelValue);
                changeButtonVisibility = viewModelValue.getChangeButtonVisibility();
                originButtonVisibility = viewModelValue.getOriginButtonVisibility();
                originLabelText = viewModelValue.getOriginLabelText();
                summaryText = viewModelValue.getSummaryText();
                if (this.mOriginClickHandler == null) {
                    this.mOriginClickHandler = new OriginClickHandler();
                }
                originClickHandler = this.mOriginClickHandler.setValue(viewModelValue);
                originClickable = viewModelValue.isOriginClickable();
            }
            if (viewModelDirtyFlags != 0) {
                dirtyFlags |= destinationHighlighted ? 0x100L : 0x80L;
            }
            if ((dirtyFlags & 0x19L) != 0) {
                dirtyFlags |= originHighlighted ? 0x400L : 0x200L;
            }
            if ((dirtyFlags & 0x19L) != 0) {
                dirtyFlags |= addressDropoff ? 0x40L : 0x20L;
            }

            // Example: destinationHighlighted true gives dropoff_colored_border; false, which
            // includes a null model, gives grey_background. Each drawable is loaded with the
            // context of the container it is set on.
            destinationContainerBackground = destinationHighlighted ?
                    AppCompatResources.getDrawable(this.destinationContainer.getContext(), smart.detroit.R.drawable.dropoff_colored_border) :
                    AppCompatResources.getDrawable(this.destinationContainer.getContext(), smart.detroit.R.drawable.grey_background);
            Context originContext = this.originContainer.getContext();
            // Same choice for the origin container, with pickup_colored_border when highlighted
            // and grey_background otherwise.
            originContainerBackground = originHighlighted ?
                    AppCompatResources.getDrawable(originContext, smart.detroit.R.drawable.pickup_colored_border) :
                    AppCompatResources.getDrawable(originContext, smart.detroit.R.drawable.grey_background);
            // The address container always gets a colored border: the dropoff one when
            // addressDropoff is true, otherwise the pickup one, which is also the result for a
            // null model.
            addressContainerBackground = AppCompatResources.getDrawable(this.addressContainer.getContext(),
                    addressDropoff ? smart.detroit.R.drawable.dropoff_colored_border
                    : smart.detroit.R.drawable.pickup_colored_border);
        }
        if ((dirtyFlags & 0x16L) != 0) {
            PassengersViewModel otherViewModelValue = null;
            if (otherViewModelLiveData != null) {
                otherViewModelValue = otherViewModelLiveData.getValue();
            }
            // Slot 1 now watches the current passengers value; a change to it comes back as bit
            // 0x2.
            updateRegistration(1, otherViewModelValue);
        }
        if ((dirtyFlags & 0x11L) != 0) {
            // rideSearchView receives the LiveData itself, not its value, and only when the
            // reference changes or on a full rebind (mask 0x11).
            this.rideSearchView.setViewModel(viewModelLiveData);
        }
        if ((dirtyFlags & 0x10L) != 0) {
            // The inverse listeners are attached only on a full rebind, since they read the fields
            // each time they run.
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.rideSearchView, mRideSearchViewInverseListener);
            this.mBindingComponent.getBaseViewBindingInterface().setViewModelAttrChanged(this.passengersView, mPassengersViewInverseListener);
        }
        // All values derived from the ride-search model are applied together here, so a change to
        // any one of its inputs resets every one of these views.
        if ((dirtyFlags & 0x19L) != 0) {
            this.favoriteButton.setOnClickListener(favoriteClickHandler);
            this.changeButton.setOnClickListener(changeClickHandler);
            this.changeButton.setVisibility(changeButtonVisibility);
            this.searchButton.setOnClickListener(searchClickHandler);
            this.searchButton.setVisibility(searchButtonVisibility);
            BindingUtils.setIconResource(this.indicatorImage, indicatorIconResource);
            this.originButton.setOnClickListener(originClickHandler);
            this.originButton.setVisibility(originButtonVisibility);
            this.pickupButton.setOnClickListener(pickupClickHandler);
            ViewBindingAdapter.setBackground(this.destinationContainer, destinationContainerBackground);
            // The handler is paired with the clickable flag; with a null model the handler is null
            // and the flag false.
            ViewBindingAdapter.setOnClick(this.destinationContainer, destinationClickHandler, destinationClickable);
            ViewBindingAdapter.setBackground(this.originContainer, originContainerBackground);
            // originClickHandler serves both originButton and the origin container, and the
            // container's click also depends on originClickable.
            ViewBindingAdapter.setOnClick(this.originContainer, originClickHandler, originClickable);
            ViewBindingAdapter.setBackground(this.addressContainer, addressContainerBackground);
            this.addressContainer.setOnClickListener(editClickHandler);
            this.dropoffButton.setOnClickListener(dropoffClickHandler);
            // Hint, focus, icon and suggestion list are applied through BindingUtils helpers, not
            // plain view setters.
            BindingUtils.setSuggestions(this.suggestionsList, suggestions);
            this.destinationEditText.setVisibility(destinationInputVisibility);
            BindingUtils.setHintText(this.destinationEditText, destinationHint);
            BindingUtils.setFocus(this.destinationEditText, destinationFocused);
            // Only the on-text-changed callback is set; the before and after callbacks and the
            // attr-changed listener are null.
            TextViewBindingAdapter.setTextWatcher(this.destinationEditText, null, destinationTextHandler, null, null);
            TextViewBindingAdapter.setText(this.destinationLabel, destinationLabelText);
            this.destinationLabel.setVisibility(destinationLabelVisibility);
            TextViewBindingAdapter.setText(this.headerTitle, headerTitleText);
            this.originEditText.setVisibility(originInputVisibility);
            BindingUtils.setHintText(this.originEditText, originHint);
            BindingUtils.setFocus(this.originEditText, originFocused);
            TextViewBindingAdapter.setTextWatcher(this.originEditText, null, originTextHandler, null, null);
            TextViewBindingAdapter.setText(this.originLabel, originLabelText);
            this.originLabel.setVisibility(originLabelVisibility);
            TextViewBindingAdapter.setText(this.placeholderLabel, placeholderText);
            // headerTitleText feeds both the expanded and the collapsed title, and originLabelText
            // feeds both the origin label and the collapsed origin label.
            TextViewBindingAdapter.setText(this.collapsedHeaderTitle, headerTitleText);
            TextViewBindingAdapter.setText(this.summaryLabel, summaryText);
            TextViewBindingAdapter.setText(this.collapsedOriginLabel, originLabelText);
        }
        if ((dirtyFlags & 0x14L) != 0) {
            // Mask 0x14 is passengers LiveData (0x4) or full rebind (0x10); a passengers value
            // change (0x2) alone does not reach this line.
            this.passengersView.setViewModel(otherViewModelLiveData);
        }
    }
    // Listener Stub Implementations
    public static class OriginClickHandler implements android.view.View.OnClickListener{
        /**
         * The model the click is forwarded to; it is replaced on each bind.
         */
        private via.rider.viewmodel.RideSearchViewModel value;
        public OriginClickHandler setValue(via.rider.viewmodel.RideSearchViewModel value) {
            this.value = value;
            // Returning null for a null model lets executeBindings clear the view's listener with
            // the same call that updates this stub.
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            // value is not null-checked here; a view holds this stub only after setValue returned
            // it, which happens only for a non-null value.
            this.value.onOriginClick(arg0);
        }
    }
    /**
     * Same pattern, forwarding to onDestinationClick; it is set on the destination container
     * together with the destinationClickable flag.
     */
    public static class DestinationClickHandler implements android.view.View.OnClickListener{
        private via.rider.viewmodel.RideSearchViewModel value;
        public DestinationClickHandler setValue(via.rider.viewmodel.RideSearchViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDestinationClick(arg0);
        }
    }
    /**
     * Same pattern for pickupButton, forwarding to onPickupClick.
     */
    public static class PickupClickHandler implements android.view.View.OnClickListener{
        private via.rider.viewmodel.RideSearchViewModel value;
        public PickupClickHandler setValue(via.rider.viewmodel.RideSearchViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onPickupClick(arg0);
        }
    }
    /**
     * Same pattern for dropoffButton, forwarding to onDropoffClick.
     */
    public static class DropoffClickHandler implements android.view.View.OnClickListener{
        private via.rider.viewmodel.RideSearchViewModel value;
        public DropoffClickHandler setValue(via.rider.viewmodel.RideSearchViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onDropoffClick(arg0);
        }
    }
    /**
     * Text watcher for originEditText; passes the text, start, before and count arguments through
     * unchanged to onOriginTextChanged.
     */
    public static class OriginTextHandler implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private via.rider.viewmodel.RideSearchViewModel value;
        public OriginTextHandler setValue(via.rider.viewmodel.RideSearchViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence arg0, int arg1, int arg2, int arg3) {
            this.value.onOriginTextChanged(arg0, arg1, arg2, arg3);
        }
    }
    /**
     * Text watcher for destinationEditText; passes its four arguments unchanged to
     * onDestinationTextChanged.
     */
    public static class DestinationTextHandler implements androidx.databinding.adapters.TextViewBindingAdapter.OnTextChanged{
        private via.rider.viewmodel.RideSearchViewModel value;
        public DestinationTextHandler setValue(via.rider.viewmodel.RideSearchViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onTextChanged(java.lang.CharSequence arg0, int arg1, int arg2, int arg3) {
            this.value.onDestinationTextChanged(arg0, arg1, arg2, arg3);
        }
    }
    /**
     * Click stub for the address container, forwarding to onEditClick.
     */
    public static class EditClickHandler implements android.view.View.OnClickListener{
        private via.rider.viewmodel.RideSearchViewModel value;
        public EditClickHandler setValue(via.rider.viewmodel.RideSearchViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onEditClick(arg0);
        }
    }
    /**
     * Click stub for searchButton, forwarding to onSearchClick.
     */
    public static class SearchClickHandler implements android.view.View.OnClickListener{
        private via.rider.viewmodel.RideSearchViewModel value;
        public SearchClickHandler setValue(via.rider.viewmodel.RideSearchViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onSearchClick(arg0);
        }
    }
    /**
     * Click stub for changeButton, forwarding to onChangeClick.
     */
    public static class ChangeClickHandler implements android.view.View.OnClickListener{
        private via.rider.viewmodel.RideSearchViewModel value;
        public ChangeClickHandler setValue(via.rider.viewmodel.RideSearchViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onChangeClick(arg0);
        }
    }
    /**
     * Click stub for favoriteButton, forwarding to onFavoriteClick.
     */
    public static class FavoriteClickHandler implements android.view.View.OnClickListener{
        private via.rider.viewmodel.RideSearchViewModel value;
        public FavoriteClickHandler setValue(via.rider.viewmodel.RideSearchViewModel value) {
            this.value = value;
            return value == null ? null : this;
        }
        @Override
        public void onClick(android.view.View arg0) {
            this.value.onFavoriteClick(arg0);
        }
    }
}
