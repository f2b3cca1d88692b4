/*
 * Holds the search sheet's views and its two LiveData-wrapped view models for the concrete
 * binding. The subclass calls the constructor once with every view in layout order. The
 * constructor stores 25 of the 45 view arguments in public final fields that callers read
 * directly, and drops the rest. The subclass implements both setters, which take a LiveData holder
 * or null; until they run, the protected view model fields stay null.
 */
package via.rider.bottomsheet;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Space;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.map.OriginConfirmButtonView;
import via.rider.components.passengers.AddRemovePassengersView;
import via.rider.viewmodel.PassengersViewModel;
import via.rider.viewmodel.RideSearchViewModel;

/**
 * The search sheet's binding base (what the data binding compiler would generate from the
 * layout search_bottom_sheet): its views, in the order the subclass hands them over, and its two
 * variables. The views that only have an id in the layout are handed over too; those the screen
 * uses are kept.
 */
public abstract class BaseSearchBinding extends ViewDataBinding {

    /**
     * The view fields are final and set only in the constructor, so each refers to the same view
     * for the binding's life; a null argument stays null, as nothing here checks it.
     */
    public final AddRemovePassengersView passengersView;
    public final ImageView favoriteButton;
    public final ImageView changeButton;
    public final ImageView searchButton;
    public final ImageView indicatorImage;
    public final ImageView originButton;
    public final LinearLayout llCollapsedTop;
    public final LinearLayout llExpandedTop;
    public final LinearLayout contentLayout;
    public final LinearLayout pickupButton;
    /**
     * rideSearchView is the only field typed OriginConfirmButtonView, so it cannot be swapped with
     * another argument without a compile error.
     */
    public final OriginConfirmButtonView rideSearchView;
    public final RelativeLayout destinationContainer;
    public final RelativeLayout originContainer;
    public final RelativeLayout addressContainer;
    public final RelativeLayout dropoffButton;
    public final RecyclerView suggestionsList;
    /**
     * The two text inputs are both CustomEditText and sit far apart in the parameter list, so
     * passing them swapped still compiles.
     */
    public final CustomEditText destinationEditText;
    public final CustomTextView destinationLabel;
    public final CustomTextView headerTitle;
    public final CustomEditText originEditText;
    public final CustomTextView originLabel;
    public final CustomTextView placeholderLabel;
    public final CustomTextView collapsedHeaderTitle;
    public final CustomTextView summaryLabel;
    public final CustomTextView collapsedOriginLabel;

    /**
     * Nullable because Java starts it at null and the setter accepts null; protected so the
     * subclass can reach it.
     */
    @Nullable
    protected MutableLiveData<RideSearchViewModel> viewModel;
    /**
     * Holds the passengers view model's LiveData under the same rules as viewModel.
     */
    @Nullable
    protected MutableLiveData<PassengersViewModel> otherViewModel;

    /**
     * Arguments are positional and many share a type, such as ImageView or CustomTextView, so a
     * view passed in the wrong slot compiles but lands in the wrong field or is dropped.
     */
    protected BaseSearchBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                AddRemovePassengersView passengersView, CustomTextView favoriteSuggestionName,
                                ImageView favoriteButton, AppCompatImageView ivBottomSheetStateArrow,
                                FrameLayout ivBottomSheetStateArrowButton, ImageView changeButton, ImageView searchButton,
                                ImageView ivDestinationDescriptionIcon, ImageView ivOriginDescriptionIcon,
                                ImageView ivSearchDestinationInput, ImageView ivSearchOriginInput, ImageView indicatorImage,
                                ImageView originButton, LinearLayout llCollapsedTop, View llCollapsedTopSpace,
                                LinearLayout llExpandedTop, LinearLayout contentLayout, LinearLayout pickupButton,
                                OriginConfirmButtonView rideSearchView, Space originOOZSpace, FrameLayout pbProgressBarAddresses,
                                FrameLayout rlAddress, RelativeLayout destinationContainer, RelativeLayout originContainer,
                                RelativeLayout rlDestination, RelativeLayout rlOrigin, RelativeLayout addressContainer,
                                RelativeLayout dropoffButton, RelativeLayout rlTop, RecyclerView suggestionsList,
                                View tvBottomLineDivider, CustomEditText destinationEditText, CustomTextView destinationLabel,
                                CustomTextView headerTitle, CustomTextView tvHeaderOOZNote, CustomTextView tvHeaderTitle,
                                CustomTextView tvHeaderTitleName, CustomTextView tvHeaderTitleSuffix,
                                CustomTextView tvMapDestinationTitle, CustomEditText originEditText, CustomTextView originLabel,
                                CustomTextView placeholderLabel, CustomTextView collapsedHeaderTitle, CustomTextView summaryLabel,
                                CustomTextView collapsedOriginLabel) {
        // Java requires ViewDataBinding to be built first; it gets the root view and the count of
        // local fields to observe.
        super(bindingComponent, root, localFieldCount);
        this.passengersView = passengersView;
        this.favoriteButton = favoriteButton;
        this.changeButton = changeButton;
        this.searchButton = searchButton;
        this.indicatorImage = indicatorImage;
        this.originButton = originButton;
        this.llCollapsedTop = llCollapsedTop;
        this.llExpandedTop = llExpandedTop;
        this.contentLayout = contentLayout;
        this.pickupButton = pickupButton;
        this.rideSearchView = rideSearchView;
        this.destinationContainer = destinationContainer;
        this.originContainer = originContainer;
        this.addressContainer = addressContainer;
        this.dropoffButton = dropoffButton;
        this.suggestionsList = suggestionsList;
        this.destinationEditText = destinationEditText;
        this.destinationLabel = destinationLabel;
        this.headerTitle = headerTitle;
        this.originEditText = originEditText;
        this.originLabel = originLabel;
        this.placeholderLabel = placeholderLabel;
        this.collapsedHeaderTitle = collapsedHeaderTitle;
        this.summaryLabel = summaryLabel;
        this.collapsedOriginLabel = collapsedOriginLabel;
    }

    /**
     * Takes the search view model's LiveData, or null, for the layout's viewModel variable.
     */
    public abstract void setViewModel(@Nullable MutableLiveData<RideSearchViewModel> viewModel);

    /**
     * Takes the passengers view model's LiveData, or null, for the layout's other variable.
     */
    public abstract void setOtherViewModel(@Nullable MutableLiveData<PassengersViewModel> otherViewModel);
}
