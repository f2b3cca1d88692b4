/*
 * Shows the details of one past payment event. onCreate reads a serialized PaymentEvent and
 * RideHistoryDetails from the launching intent, stores the event in a shared field, and builds one
 * info card. That card gets its time, sub-service, addresses, driver and payment rows bound before
 * it is appended to the history root. A tap on the issue button either requests support actions to
 * fill a bottom sheet, or goes straight to the fallback support view and email; a no-connection
 * extra shows a dialog that finishes the screen instead. Results of executed support actions
 * return through onSupportActionExecuted, which toggles the no-show verified mark.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.Collections;

import smart.detroit.R;
import via.rider.activities.support.BaseSupportActivity;
import via.rider.components.CustomButton;
import via.rider.components.CustomTextView;
import via.rider.components.support.HistoryDetailsSupportBottomSheet;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.history.PaymentEvent;
import via.rider.frontend.entity.history.RideHistoryDetails;
import via.rider.frontend.entity.payment.PaymentMethodType;
import via.rider.frontend.entity.ride.RideSupplier;
import via.rider.frontend.entity.support.SupportAction;
import via.rider.frontend.response.GetSupportActionsListResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.infra.utils.ObjectUtils;
import java.util.Optional;
import via.rider.managers.FeatureToggles;
import via.rider.util.IdMasker;
import via.rider.util.DateFormatter;
import via.rider.util.DialogUtils;
import via.rider.util.formatters.AddressFormatter;

/**
 * Registers itself as the issue button's click listener in onCreate; onClick filters by view id,
 * so other views passed in are ignored.
 */
public class HistoryDetailsActivity extends BaseSupportActivity implements View.OnClickListener {

    private static final ViaLogger LOG = ViaLogger.getLogger(HistoryDetailsActivity.class);

    /**
     * Parent that receives the inflated info card and also supplies the inflater's context, so it
     * must be found before inflateLayout runs.
     */
    private LinearLayout historyRoot;
    private View progressBar;
    /**
     * Assigned from the intent in onCreate; stays null when either history extra is missing, in
     * which case no card is built, getRideId returns null and support loading falls back.
     */
    private PaymentEvent paymentEvent;
    private CustomTextView toolbarTitle;
    private View supportContainer;
    private CustomTextView issueHeader;
    private CustomButton issueButton;
    /**
     * The no-show logo and text replace the issue header and button once a support action verifies
     * the ride as a no-show; see showVerifiedMark.
     */
    private ImageView noShowLogo;
    private CustomTextView noShowText;
    /**
     * Holds the support actions returned by the server; back press and action clicks dismiss it
     * first when it is showing.
     */
    private HistoryDetailsSupportBottomSheet supportBottomSheet;

    /**
     * The driver row appears only when the flag is on. The driver name is passed as the only
     * substring to restyle, so it is drawn in the medium typeface while the rest of the sentence
     * stays light.
     */
    private void bindDriverInfo(@NonNull RideHistoryDetails historyDetails, @NonNull View driverInfoCard) {
        if (FeatureFlags.showDriverInfoInWaitForRide()) {
            CustomTextView driverNameTV = driverInfoCard.findViewById(R.id.tvHistoryDetailsDriverName);
            String message = getString(R.string.history_details_driver, historyDetails.getDriverName());
            driverNameTV.setText(IdMasker.styleSubstrings(this, message, Collections.singletonList(historyDetails.getDriverName()), R.string.typeface_light, R.string.typeface_medium));
            driverInfoCard.setVisibility(View.VISIBLE);
        } else {
            driverInfoCard.setVisibility(View.GONE);
        }
    }

    /**
     * Builds the single ride card: it inflates the card without attaching it, binds each section,
     * and adds it to historyRoot last. The bind steps read the paymentEvent field, so that field
     * must be assigned before this is called.
     */
    private void addInfoCard(@NonNull RideHistoryDetails historyDetailsElement) {
        // inflateLayout does not attach the view, so the card only joins the view tree at the
        // final addView; without that call nothing would be shown.
        View ride_info_card_view = inflateLayout(R.layout.history_details_info_card);

        final View eventTimeView = ride_info_card_view.findViewById(R.id.rlHistoryDetailsEventTime);
        final View routeInfoView = ride_info_card_view.findViewById(R.id.rlHistoryDetailsAddresses);
        final View driverInfoView = ride_info_card_view.findViewById(R.id.llHistoryDetailsDriverInfo);
        final View paymentInfoView = ride_info_card_view.findViewById(R.id.llHistoryDetailsPaymentInfo);

        bindEventTime(historyDetailsElement, eventTimeView);
        bindSubService(ride_info_card_view);
        bindAddresses(historyDetailsElement, routeInfoView);
        bindDriverInfo(historyDetailsElement, driverInfoView);

        // Payment rows need a cost string, a payment event and the proposals toggle. If any of
        // these fails, the whole payment block is hidden rather than left partly bound.
        if (!TextUtils.isEmpty(historyDetailsElement.getRideCostStr()) && paymentEvent != null && FeatureToggles.ProposalsUiFlag.isEnabled()) {
            bindPaymentInfo(paymentEvent, historyDetailsElement, paymentInfoView);
        } else {
            paymentInfoView.setVisibility(View.GONE);
        }

        historyRoot.addView(ride_info_card_view);
    }

    /**
     * Reveals up to three parts: a direct-amount row chosen by sign, a ride-credit row chosen by
     * sign, and a total row that is always bound. Only amounts that are non-null and non-zero make
     * a row visible here; a zero amount leaves both sign variants untouched.
     */
    private void bindPaymentInfo(@NonNull PaymentEvent paymentEvent, @NonNull RideHistoryDetails rideHistoryDetails, @NonNull View paymentInfoView) {
        // direct payment amount (refund or charge), failed or successful
        if (paymentEvent.getDirectAmount() != null) {
            // Positive direct amounts use the refund wording. For example, 5 takes this branch, -5
            // takes the charge branch below, and 0 takes neither.
            if (paymentEvent.getDirectAmount() > 0) {
                // init views
                LinearLayout historyCcPositiveValueFailedTv = paymentInfoView.findViewById(R.id.history_cc_positive_value_failed_tv);
                CustomTextView failedPlaceholder = paymentInfoView.findViewById(R.id.history_cc_failed_positive_payment_placeholder);
                RelativeLayout histDetailsCcPositive = paymentInfoView.findViewById(R.id.hist_details_cc_positive);
                CustomTextView historyCcPositiveValueTv = paymentInfoView.findViewById(R.id.history_cc_positive_value_tv);
                CustomTextView historyCcPositiveInfoTv = paymentInfoView.findViewById(R.id.history_cc_positive_info_tv);

                //set relevant views visible
                historyCcPositiveValueFailedTv.setVisibility(paymentEvent.isFailed() ? View.VISIBLE : View.GONE);
                // On failure the placeholder becomes INVISIBLE rather than GONE, so it keeps its
                // space beside the failed marker; otherwise it is removed from the layout.
                failedPlaceholder.setVisibility(paymentEvent.isFailed() ? View.INVISIBLE : View.GONE);
                histDetailsCcPositive.setVisibility(View.VISIBLE);

                //bind price value
                historyCcPositiveValueTv.setText(paymentEvent.getDirectAmountStr());

                //bind paid amount method info
                historyCcPositiveValueTv.setTextColor(paymentEvent.isFailed() ?
                        ContextCompat.getColor(this, R.color.colorHistoryCardRed) :
                        ContextCompat.getColor(this,R.color.breakdown_text_color));
                if (paymentEvent.getPaymentMethodType() != null) {
                    switch (paymentEvent.getPaymentMethodType()) {
                        case CREDIT_CARD:
                        case GOOGLE_PAY:
                            // Empty last-four digits become an empty format argument. The same
                            // digits are the substring restyled to the medium typeface.
                            historyCcPositiveInfoTv.setText(IdMasker.styleSubstrings(this, getString(R.string.history_details_refunded_to_card, (!TextUtils.isEmpty(paymentEvent.getCardFourDigits()) ? paymentEvent.getCardFourDigits() : "")),
                                    Collections.singletonList(paymentEvent.getCardFourDigits()), R.string.typeface_light, R.string.typeface_medium));
                            break;
                        case PAYPAL:
                            historyCcPositiveInfoTv.setText(R.string.history_details_refunded_to_paypal);
                            break;
                        // Wallet and generic methods reuse the wallet last-four template, even on
                        // this refund path.
                        case WALLET:
                        case GENERIC_PAYMENT_METHOD:
                            historyCcPositiveInfoTv.setText(IdMasker.styleSubstrings(this, getString(R.string.history_details_charged_to_wallet_last_four_digits, (!TextUtils.isEmpty(paymentEvent.getCardFourDigits()) ? paymentEvent.getCardFourDigits() : "")),
                                    Collections.singletonList(paymentEvent.getCardFourDigits()), R.string.typeface_light, R.string.typeface_medium));
                            break;
                        default:
                            historyCcPositiveInfoTv.setText(R.string.history_details_refunded);
                    }
                } else {
                    historyCcPositiveInfoTv.setText(R.string.history_details_refunded);
                }
                // The content description reads the info and value texts, so it must run after
                // both are set above.
                setPaymentContentDescription(historyCcPositiveValueTv, historyCcPositiveInfoTv);
            } else if (paymentEvent.getDirectAmount() < 0) {
                // init views
                LinearLayout historyCcNegativeValueFailedTv = paymentInfoView.findViewById(R.id.history_cc_negative_value_failed_tv);
                CustomTextView failedPlaceholder = paymentInfoView.findViewById(R.id.history_cc_failed_payment_placeholder);
                RelativeLayout histDetailsCcNegative = paymentInfoView.findViewById(R.id.hist_details_cc_negative);
                CustomTextView historyCcNegativeValueTv = paymentInfoView.findViewById(R.id.history_cc_negative_value_tv);
                CustomTextView historyCcNegativeInfoTv = paymentInfoView.findViewById(R.id.history_cc_negative_info_tv);

                //set relevant views visible
                historyCcNegativeValueFailedTv.setVisibility(paymentEvent.isFailed() ? View.VISIBLE : View.GONE);
                failedPlaceholder.setVisibility(paymentEvent.isFailed() ? View.INVISIBLE : View.GONE);
                histDetailsCcNegative.setVisibility(View.VISIBLE);

                //bind price value
                historyCcNegativeValueTv.setText(paymentEvent.getDirectAmountStr());

                //bind paid amount method info
                historyCcNegativeValueTv.setTextColor(paymentEvent.isFailed() ?
                        ContextCompat.getColor(this, R.color.colorHistoryCardRed) :
                        ContextCompat.getColor(this,R.color.breakdown_text_color));
                // Charges prefer a payment method name when one is present. If the name is empty,
                // the text is chosen by method type; otherwise a name-based template is used.
                if (paymentEvent.getPaymentMethodType() != null) {
                    String pMethodName = paymentEvent.getPaymentMethodName();
                    if (TextUtils.isEmpty(pMethodName)) {
                        switch (paymentEvent.getPaymentMethodType()) {
                            case CREDIT_CARD:
                                historyCcNegativeInfoTv.setText(IdMasker.styleSubstrings(this, getString(R.string.history_details_charged_to_card, (!TextUtils.isEmpty(paymentEvent.getCardFourDigits()) ? paymentEvent.getCardFourDigits() : "")),
                                        Collections.singletonList(paymentEvent.getCardFourDigits()), R.string.typeface_light, R.string.typeface_bold));
                                break;
                            case PAYPAL:
                                historyCcNegativeInfoTv.setText(R.string.history_details_charged_to_paypal);
                                break;
                            case WALLET:
                            case GENERIC_PAYMENT_METHOD:
                                // Wallet or generic charges without last-four digits get the plain
                                // wallet text instead of the digits template.
                                if (TextUtils.isEmpty(paymentEvent.getCardFourDigits())) {
                                    historyCcNegativeInfoTv.setText(R.string.history_details_charged_to_wallet);
                                } else {
                                    historyCcNegativeInfoTv.setText(IdMasker.styleSubstrings(this, getString(R.string.history_details_charged_to_wallet_last_four_digits, (!TextUtils.isEmpty(paymentEvent.getCardFourDigits()) ? paymentEvent.getCardFourDigits() : "")),
                                            Collections.singletonList(paymentEvent.getCardFourDigits()), R.string.typeface_light, R.string.typeface_bold));
                                }
                                break;
                            case OPAL_PAY:
                                historyCcNegativeInfoTv.setText(R.string.history_details_charged_to_opalpay);
                                break;
                            case VOUCHER:
                                historyCcNegativeInfoTv.setText(R.string.history_details_charged_to_voucher);
                                break;
                            case SEPA:
                                historyCcNegativeInfoTv.setText(R.string.history_details_charged_to_sepa);
                                break;
                            case CASH:
                                historyCcNegativeInfoTv.setText(R.string.history_details_charged_to_cash);
                                break;
                            default:
                                // Types without their own case fall back to the card text with an
                                // empty digits argument.
                                historyCcNegativeInfoTv.setText(getString(R.string.history_details_charged_to_card, ""));
                        }
                    } else {
                        // When a name is present, card, wallet and generic types show the name
                        // plus the last four digits, with the digits bold. All other types show
                        // only the name.
                        if (paymentEvent.getPaymentMethodType().equals(PaymentMethodType.CREDIT_CARD)) {
                            historyCcNegativeInfoTv.setText(IdMasker.styleSubstrings(this, getString(R.string.history_details_charged_to_card_template, pMethodName, (!TextUtils.isEmpty(paymentEvent.getCardFourDigits()) ? paymentEvent.getCardFourDigits() : "")),
                                    Collections.singletonList(paymentEvent.getCardFourDigits()), R.string.typeface_light, R.string.typeface_bold));
                        } else if (paymentEvent.getPaymentMethodType().equals(PaymentMethodType.WALLET) ||
                                paymentEvent.getPaymentMethodType().equals(PaymentMethodType.GENERIC_PAYMENT_METHOD)) {
                            historyCcNegativeInfoTv.setText(IdMasker.styleSubstrings(this, getString(R.string.history_details_charged_to_card_template, pMethodName, (!TextUtils.isEmpty(paymentEvent.getCardFourDigits()) ? paymentEvent.getCardFourDigits() : "")),
                                    Collections.singletonList(paymentEvent.getCardFourDigits()), R.string.typeface_light, R.string.typeface_bold));
                        } else {
                            historyCcNegativeInfoTv.setText(getString(R.string.history_details_charged_to_template, pMethodName));
                        }
                    }
                } else {
                    historyCcNegativeInfoTv.setText(getString(R.string.history_details_charged_to_card, ""));
                }
                setPaymentContentDescription(historyCcNegativeValueTv, historyCcNegativeInfoTv);
            }
        }
        // ride credit amount
        if (paymentEvent.getCreditAmount() != null) {
            // Ride-credit rows only get their amount here; their info texts are not set, so the
            // content description uses whatever text the layout already holds.
            if (paymentEvent.getCreditAmount() > 0) {
                // init views
                RelativeLayout histDetailsRideCreditPositive = paymentInfoView.findViewById(R.id.hist_details_ride_credit_positive);
                CustomTextView historyRideCreditPositiveInfoTv = paymentInfoView.findViewById(R.id.history_ride_credit_positive_info_tv);
                CustomTextView historyRideCreditPositiveValueTv = paymentInfoView.findViewById(R.id.history_ride_credit_positive_value_tv);
                //set relevant views visible
                histDetailsRideCreditPositive.setVisibility(View.VISIBLE);

                //bind price value
                historyRideCreditPositiveValueTv.setText(paymentEvent.getCreditAmountStr());
                setPaymentContentDescription(historyRideCreditPositiveValueTv, historyRideCreditPositiveInfoTv);
            } else if (paymentEvent.getCreditAmount() < 0) {
                // init views
                RelativeLayout histDetailsRideCreditNegative = paymentInfoView.findViewById(R.id.hist_details_ride_credit_negative);
                CustomTextView historyRideCreditNegativeInfoTv = paymentInfoView.findViewById(R.id.history_ride_credit_negative_info_tv);
                CustomTextView historyRideCreditNegativeValueTv = paymentInfoView.findViewById(R.id.history_ride_credit_negative_value_tv);

                //set relevant views visible
                histDetailsRideCreditNegative.setVisibility(View.VISIBLE);

                //bind price value
                historyRideCreditNegativeValueTv.setText(paymentEvent.getCreditAmountStr());
                setPaymentContentDescription(historyRideCreditNegativeValueTv, historyRideCreditNegativeInfoTv);
            }
        }
        // total charged amount
        TextView tvHistoryDetailsTotalValue = paymentInfoView.findViewById(R.id.tvHistoryDetailsTotalValue);
        TextView tvHistoryDetailsTotal = paymentInfoView.findViewById(R.id.tvHistoryDetailsTotal);
        // The total label depends on whether the event is post-ride. The value comes from
        // getAmountText on the field; from addInfoCard this is the same non-null event as the
        // parameter, so the event's amount string is shown.
        tvHistoryDetailsTotal.setText(paymentEvent.isPostRide() ? R.string.history_details_total_post_ride : R.string.history_details_total_pre_ride);
        tvHistoryDetailsTotalValue.setText(getAmountText(this.paymentEvent, rideHistoryDetails));

        // The block is made visible only after every row above has been bound.
        paymentInfoView.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the event icon, then fills origin and destination only when both lists are non-null and
     * non-empty, using the first entry of each. Otherwise the text views keep their layout
     * contents.
     */
    private void bindAddresses(@NonNull RideHistoryDetails historyDetailsElement, @NonNull View addressesCard) {
        final ImageView iconLogo = addressesCard.findViewById(R.id.ivHistoryDetailsEventLogo);
        final TextView originTV = addressesCard.findViewById(R.id.tvHistoryDetailsOrigin);
        final TextView destinationTV = addressesCard.findViewById(R.id.tvHistoryDetailsDestination);

        iconLogo.setImageResource(getEventIconRes());

        if (historyDetailsElement.getDestinationAddress() != null && historyDetailsElement.getOriginAddress() != null &&
                !historyDetailsElement.getDestinationAddress().isEmpty() && !historyDetailsElement.getOriginAddress().isEmpty()) {
            // Display Pickup address and drop-off address.
            originTV.setText(AddressFormatter.formatAddress(historyDetailsElement.getOriginAddress().get(0)));
            destinationTV.setText(AddressFormatter.formatAddress(historyDetailsElement.getDestinationAddress().get(0)));
        }
    }

    /**
     * Date and time come from the pickup timestamp of the field's nested ride details when that
     * timestamp is positive, and from the event timestamp otherwise. The passenger text uses the
     * plural string only for counts above 1, so 0 and 1 both read as one passenger.
     */
    private void bindEventTime(@NonNull RideHistoryDetails historyDetailsElement, @NonNull View eventTimeCard) {
        TextView dateTV = eventTimeCard.findViewById(R.id.tvHistoryDetailsDate);
        TextView timeTV = eventTimeCard.findViewById(R.id.tvHistoryDetailsTime);
        TextView passengersAmountTV = eventTimeCard.findViewById(R.id.tvHistoryDetailsPassengersAmount);
        final ImageView passengersIconLogo = eventTimeCard.findViewById(R.id.ivHistoryDetailsPassengersIcon);

        passengersIconLogo.setImageResource(getPassengersIconRes(historyDetailsElement));

        // prefer the pickup time, fall back to the event time
        if ((paymentEvent.getRideHistoryDetails() != null) && (paymentEvent.getRideHistoryDetails().getPickupTs() > 0)) {
            dateTV.setText(DateFormatter.formatDate(paymentEvent.getRideHistoryDetails().getPickupTs()));
            timeTV.setText(getString(R.string.support_action_ride_time, DateFormatter.formatTime(paymentEvent.getRideHistoryDetails().getPickupTs())));
        } else {
            dateTV.setText(DateFormatter.formatDate(paymentEvent.getEventTs()));
            timeTV.setText(getString(R.string.support_action_ride_time, DateFormatter.formatTime(paymentEvent.getEventTs())));
        }

        passengersAmountTV.setText(historyDetailsElement.getPassengersCount() > 1 ?
                getString(R.string.history_details_multiple_passengers, historyDetailsElement.getPassengersCount()) :
                getString(R.string.history_details_one_passenger));
    }

    private void bindSubService(View rideInfoCardView) {
        TextView subService = rideInfoCardView.findViewById(R.id.history_event_subservice);
        // The lookup goes through ObjectUtils.resolveOrNull; a null or empty result hides the
        // label instead of showing a blank line.
        String subServiceName  = ObjectUtils.resolveOrNull(this::getSubServiceName);
        if (!TextUtils.isEmpty(subServiceName)) {
            subService.setText(subServiceName);
            subService.setVisibility(View.VISIBLE);
        } else {
            subService.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the icon by event type. For RIDE, a post-ride waived event wins, then a post-ride
     * event that did not fail gets the recharge icon, and anything else gets the plain ride icon;
     * for example, post-ride, not waived and failed gives the ride icon. A null event or an
     * unlisted type also gives the ride icon.
     */
    @DrawableRes
    private int getEventIconRes() {
        if (paymentEvent != null) {
            switch (paymentEvent.getPaymentEventType()) {
                case RIDE:
                    if(paymentEvent.isPostRide() && paymentEvent.isWaived()) {
                        return R.drawable.ic_history_waived_ride;
                    }
                    if (paymentEvent.isPostRide() && !paymentEvent.isFailed()){
                        return R.drawable.ic_history_recharge;
                    }
                    else {
                        return R.drawable.ic_history_ride;
                    }
                case RIDE_PASSENGER_COUNT_CHANGE:
                    return R.drawable.ic_history_plus_passengers;
                case RIDE_NO_SHOW:
                    return R.drawable.ic_history_no_show;
                case REFUND:
                    return R.drawable.ic_history_refund_credit;
                case RIDE_CANCEL:
                    // Cancellations settled after the ride share the recharge icon; the others get
                    // the cancelled icon.
                    return paymentEvent.isPostRide() ? R.drawable.ic_history_recharge : R.drawable.ic_history_ride_cancelled;
                default:
                    return R.drawable.ic_history_ride;
            }
        } else {
            return R.drawable.ic_history_ride;
        }
    }

    /**
     * Maps 1 to 4 passengers to matching icons. Any other count, including 5 or more and also 0,
     * uses the four-plus icon.
     */
    @DrawableRes
    private int getPassengersIconRes(@NonNull RideHistoryDetails rideHistoryDetailsElement) {
        int passengersCount = rideHistoryDetailsElement.getPassengersCount();
        switch (passengersCount) {
            case 1:
                return R.drawable.ic_passengers_one_black;
            case 2:
                return R.drawable.ic_passengers_two_black;
            case 3:
                return R.drawable.ic_passengers_three_black;
            case 4:
                return R.drawable.ic_passengers_four_black;
            default:
                return R.drawable.ic_passengers_four_plus_black;
        }
    }

    /**
     * Uses historyRoot for the context and layout params but does not attach the view, so callers
     * must add the result themselves.
     */
    private View inflateLayout(int layoutResId) {
        return LayoutInflater.from(historyRoot.getContext()).inflate(layoutResId, historyRoot, false);
    }

    /**
     * Null details or a null supplier give false, which selects the standard toolbar title in
     * onCreate.
     */
    private boolean isViaExpress(RideHistoryDetails rideHistoryDetails) {
        return rideHistoryDetails != null && rideHistoryDetails.getRideSupplier() != null &&
                rideHistoryDetails.getRideSupplier().equals(RideSupplier.VIA_EXPRESS);
    }

    /**
     * Reads the shared field and is reached through resolveOrNull in bindSubService.
     */
    private String getSubServiceName() {
        return paymentEvent.getSubService();
    }

    /**
     * Either dialog button closes the screen, since onCreate returned before binding any details.
     */
    private void onNoConnectionDialogClick(DialogInterface dialogInterface, int which) {
        finish();
    }

    /**
     * Hides the progress started in loadSupportActions. A non-empty list goes to the bottom sheet
     * with onSupportActionClick as its handler; a null or empty list falls back to the same
     * support route as a request error.
     */
    private void onSupportActionsLoaded(GetSupportActionsListResponse getSupportActionsListResponse) {
        progressBar.setVisibility(View.GONE);
        LOG.error("HistorySupport: response received");
        if ((getSupportActionsListResponse.getActions() != null) && !getSupportActionsListResponse.getActions().isEmpty()) {
            supportBottomSheet.setActions(
                    getSupportActionsListResponse.getActions(),
                    this::onSupportActionClick
            );
        } else {
            //show fall-back support
            showFallbackSupport(null, issueButton);
            openFallbackEmail("fallback_email");
        }
    }

    /**
     * On a failed request, progress is hidden and fallback support opens, matching the empty-list
     * path.
     */
    private void onSupportActionsError(APIError apiError) {
        LOG.error("HistorySupport: get support actions list error");
        progressBar.setVisibility(View.GONE);
        //show fall-back support
        showFallbackSupport(null, issueButton);
        openFallbackEmail("fallback_email");
    }

    /**
     * Being offline, having no event, or having no stored credentials each lead to fallback
     * support without a request. Otherwise progress is shown and the request is sent with the
     * current user and the ride id, which is null when the event has no nested ride details.
     */
    private void loadSupportActions(@Nullable PaymentEvent paymentEvent) {
        Optional<WhoAmI> me = credentialsRepository.getCredentials();
        if (!ConnectivityUtils.isConnected(this) ||
            (paymentEvent == null) ||
            !me.isPresent()
        ) {
            //show fall-back support
            showFallbackSupport(null, issueButton);
            openFallbackEmail("fallback_email");
            return;
        }

        progressBar.setVisibility(View.VISIBLE);
        requestSupportActions(
                me.get(),
                paymentEvent.getRideHistoryDetails() != null ? paymentEvent.getRideHistoryDetails().getRideId() : null,
                getSupportActionsListResponse -> onSupportActionsLoaded(getSupportActionsListResponse),
                apiError -> onSupportActionsError(apiError)
        );
    }

    /**
     * Sets the value view's talkback text from the info text followed by the value, so screen
     * readers hear both as one phrase.
     */
    private void setPaymentContentDescription(CustomTextView valueView, CustomTextView infoView) {
        valueView.setContentDescription(getString(R.string.talkback_history_payment, infoView.getText(), valueView.getText()));
    }

    //region Methods
    private void showVerifiedMark(boolean isRideVerifiedAsNoShow) {
        // A verified no-show swaps the issue header and button for the no-show logo and text;
        // false restores the issue controls and hides the mark.
        LOG.debug("HistorySupport: show the V mark. show == " + isRideVerifiedAsNoShow);
        noShowLogo.setVisibility(isRideVerifiedAsNoShow ? View.VISIBLE : View.GONE);
        noShowText.setVisibility(isRideVerifiedAsNoShow ? View.VISIBLE : View.GONE);
        issueHeader.setVisibility(isRideVerifiedAsNoShow ? View.GONE : View.VISIBLE);
        issueButton.setVisibility(isRideVerifiedAsNoShow ? View.GONE : View.VISIBLE);
    }

    /**
     * Callback from the base support flow after an action runs; its flag alone drives the verified
     * mark.
     */
    @Override
    protected void onSupportActionExecuted(final boolean isRideVerifiedAsNoShow) {
        LOG.debug("HistorySupport: onSupportActionExecuted, success == " + isRideVerifiedAsNoShow);
        showVerifiedMark(isRideVerifiedAsNoShow);
    }

    /**
     * Returns the event's amount string when an event exists, then the ride cost, and an empty
     * string when both are null.
     */
    protected String getAmountText(PaymentEvent paymentEvent, RideHistoryDetails rideHistoryDetails) {
        if(paymentEvent != null) {
            return paymentEvent.getAmountStr();
        }

        if (rideHistoryDetails != null) {
            return rideHistoryDetails.getRideCostStr();
        }

        return "";
    }
    //endregion

    //region Overrides
    @Override
    public void onSupportActionClick(@NonNull SupportAction supportAction) {
        // Dismisses an open sheet first, then lets the base class carry out the action.
        LOG.debug("HistorySupport: onSupportActionClick");
        if (supportBottomSheet.isShowing()) {
            supportBottomSheet.dismiss();
        }
        super.onSupportActionClick(supportAction);
    }

    @Override
    public void setProgressVisible(boolean progressVisible) {
        // Overridden so progress requests from the base class drive this screen's progress view.
        progressBar.setVisibility(progressVisible ?
                View.VISIBLE :
                View.GONE
        );
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open support sheet; only a press with the sheet closed leaves the
        // screen.
        if (supportBottomSheet.isShowing()) {
            supportBottomSheet.dismiss();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the issue button is handled. With the extra support flag off, fallback support
        // opens directly and no request is sent.
        if (v.getId() == R.id.tvHistoryDetailsIssueButton) {
            if (FeatureFlags.showAdditionalSupportOptions()) {
                loadSupportActions(paymentEvent);
            } else {
                //show fall-back support
                showFallbackSupport(null, issueButton);
                openFallbackEmail("fallback_email");
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        supportContainer = findViewById(R.id.llHistoryDetailsSupportContainer);
        // The support container is made visible before the no-connection check, so it shows on
        // that path too.
        supportContainer.setVisibility(View.VISIBLE);

        progressBar = findViewById(R.id.rlProgressBar);

        historyRoot = findViewById(R.id.history_details_root);

        supportBottomSheet = findViewById(R.id.hdbsSupportOptions);
        noShowLogo = findViewById(R.id.ivHistoryDetailsReviewingNoShowLogo);
        noShowText = findViewById(R.id.ivHistoryDetailsReviewingNoShowText);
        issueHeader = findViewById(R.id.tvHistoryDetailsIssueHeader);

        issueButton = findViewById(R.id.tvHistoryDetailsIssueButton);
        issueButton.setOnClickListener(this);

        // No-connection mode returns early, so no card, title or support texts are bound; the
        // dialog's click then finishes the activity.
        if (getIntent().hasExtra("extra_no_connection") && getIntent().getBooleanExtra("extra_no_connection", false)) {
            DialogUtils.showNoConnectionDialog(this, this::onNoConnectionDialogClick);
            return;
        }

        // Both extras are required to build the card. The event is assigned first because
        // addInfoCard and its bind methods read the field.
        if (getIntent().hasExtra("extra_history_element") && getIntent().hasExtra("extra_history_details_element")) {
            paymentEvent = (PaymentEvent) getIntent().getSerializableExtra("extra_history_element");
            addInfoCard((RideHistoryDetails) getIntent().getSerializableExtra("extra_history_details_element"));
        }

        // The title and live-support texts need only the details extra, so they are set even when
        // no card was built.
        if (getIntent().hasExtra("extra_history_details_element")) {
            RideHistoryDetails rideHistoryDetails = (RideHistoryDetails) getIntent().getSerializableExtra("extra_history_details_element");
            if (contentRoot != null) {
                toolbarTitle = contentRoot.findViewById(R.id.tvHistoryDetailsToolbarTitle);
                toolbarTitle.setText(isViaExpress(rideHistoryDetails) ? R.string.history_express_detail_toolbar_title : R.string.history_detail_toolbar_title);
            }
            // Live-support titles from the details replace the default header and button labels
            // only when the component is present.
            if (rideHistoryDetails.getLiveSupportComponent() != null) {
                issueHeader.setText(rideHistoryDetails.getLiveSupportComponent().getTitle());
                issueButton.setText(rideHistoryDetails.getLiveSupportComponent().getButtonTitle());
            }
        }

    }

    @Nullable
    @Override
    protected Long getRideId() {
        // Null when no event, or no nested ride details, was received.
        return ((paymentEvent != null) && (paymentEvent.getRideHistoryDetails() != null)) ? paymentEvent.getRideHistoryDetails().getRideId() : null;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.history_details_activity;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }
    //endregion
}
