package via.rider.bottomsheet;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.MutableLiveData;

import com.airbnb.lottie.LottieAnimationView;

import via.rider.components.SizeAdjustingTextView;
import via.rider.viewmodel.RideSearchViewModel;

/**
 * The passengers sheet's binding base (what the data binding compiler would generate from the
 * layout change_passengers): its views, in the order the subclass hands them over; those the
 * screen uses are kept.
 */
public abstract class BaseChangePassengersBinding extends ViewDataBinding {

    public final RelativeLayout rootLayout;
    public final FrameLayout flDraggingArrowButton;

    protected BaseChangePassengersBinding(DataBindingComponent bindingComponent, View root, int localFieldCount,
                                          RelativeLayout rootLayout, FrameLayout flDraggingArrowButton, View footer,
                                          LottieAnimationView lavLottieLoadingProgress, LinearLayout llChangePassengersList,
                                          LinearLayout llChangePlusOneTypesCollapsedTop, NestedScrollView svMain,
                                          SizeAdjustingTextView tvHeaderSubtitle) {
        super(bindingComponent, root, localFieldCount);
        this.rootLayout = rootLayout;
        this.flDraggingArrowButton = flDraggingArrowButton;
    }

    public abstract void setViewModel(@Nullable MutableLiveData<RideSearchViewModel> viewModel);
}
