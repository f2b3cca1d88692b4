/*
 * Shows payment methods for one profile flow, adding a create-profile step and, for personal
 * profiles reached from a ride screen, ride credit and pass rows. onCreate reads the flow and the
 * profile email extra, then sets the title, description and new-profile button. The button sends a
 * create-persona request only when an email is present and setPersonaId has recorded a payment
 * method. Success stores the returned personas and finishes with RESULT_OK plus optional
 * announcement and persona id extras; failure logs analytics and shows an error. A card added, not
 * edited, during a new business-profile flow becomes the default.
 */
package via.rider.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.forter.mobile.fortersdk.models.TrackType;
import com.mparticle.MParticle;

import java.util.HashMap;

import smart.detroit.R;

import via.rider.ViaRiderApplication;
import via.rider.analytics.enums.AccessFromScreenEnum;
import via.rider.components.CustomTextView;
import via.rider.components.PaymentMethodItem;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.CreatePersonaRequest;
import via.rider.frontend.response.AddEditCreditCardResponse;
import via.rider.frontend.response.AddPersonaResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.SessionStore;
import via.rider.util.ProfileUtils;
import via.rider.util.ProfileUtils.ProfilesFlow;
import via.rider.util.DialogUtils;
import via.rider.util.PurchaseAnalytics;

public class ChangePaymentMethodActivity extends BasePaymentMethodsActivity {
	private CustomTextView titleView;
	private CustomTextView descriptionView;
	private View newProfileHeader;
	private PaymentMethodItem rideCreditItem;
	private PaymentMethodItem viaPassItem;

	private String profileEmail;

	/**
	 * True only for these five ride-flow screens; onCreate uses it to decide whether the credit
	 * and pass rows are filled or their section is hidden.
	 */
	private boolean isAccessedFromRideFlow() {
		if (accessFromScreen == AccessFromScreenEnum.SetPickup || accessFromScreen == AccessFromScreenEnum.SetDropoff
				|| accessFromScreen == AccessFromScreenEnum.WaitForRide || accessFromScreen == AccessFromScreenEnum.InRide || accessFromScreen == AccessFromScreenEnum.Proposal)
			return true;
		return false;
	}

    //region Async callbacks

    private void onAddPersonaSuccess(AddPersonaResponse response) {
		progressLayout.setVisibility(View.GONE);
		// The personas in the response are handed to ProfileUtils before the screen finishes.
		ProfileUtils.setPersonas(response.getPersonas());
        // analytics
		AnalyticsLogger.logCustomProperty("add_profile_success", MParticle.EventType.Other, new HashMap<String, String>() {
			{
				put("profile_type", "Business");
			}
		});
		// set the result intent to add the announcement and the new persona entity if available
		final Intent intent = new Intent();
		// Each extra is added only when present, so the caller gets RESULT_OK and must treat both
		// extras as optional.
		if (response.getAnnouncement() != null) {
			intent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_ANNOUNCEMENT_EXTRA", response.getAnnouncement());
		}
		if (response.getNewPersonaId() != null) {
			intent.putExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_NEW_PERSONA_ID_EXTRA", response.getNewPersonaId());
		}
		setResult(Activity.RESULT_OK, intent);
		finish();
	}

    private void onAddPersonaFailure(APIError error) {
		AnalyticsLogger.logCustomProperty("add_profile_failure", MParticle.EventType.Other, new HashMap<String, String>() {
			{
				put("profile_type", "Business");
			}
		});
		progressLayout.setVisibility(View.GONE);

		try {
			// Rethrowing dispatches on type: auth errors go to AuthErrorHandler, and any other
			// APIError shows a dialog with no OK handler.
			throw error;
		} catch (AuthError e) {
			AuthErrorHandler.handle(ChangePaymentMethodActivity.this, e);
		} catch (APIError e) {
			showErrorDialog(error, null);
		}
	}

	//endregion

	private void openRideCredit(View v) {
		startActivity(new Intent(this, RideCreditActivity.class));
	}

	private void openViaPass(View v) {
		startActivity(new Intent(this, ViaPassActivity.class));
	}


	private void populateAccountItems() {

		final SessionStore manager = ViaRiderApplication.getInstance().getSessionStore();
		// Relies on the session store already holding an account response with a rider account;
		// the balance shown excludes the pass.
		final GetAccountResponse response = manager.getAccountResponse();
		final RiderAccount account = response.getRiderAccount();

		rideCreditItem.setTitle(R.string.ride_credit_balance);
		rideCreditItem.setText(account.getAccountBalance().getBalanceWithoutPassAsString());

		// The pass row shows the subscription's short expiration term when one is active and is
		// hidden otherwise.
		if (account.getActiveSubscription() != null) {
			viaPassItem.setText(account.getActiveSubscription().getShortExpirationTerm());
		} else {
			viaPassItem.setVisibility(View.GONE); //currently, this page can be accessed only from ride-flow
		}

        rideCreditItem.setOnClickListener((v) -> openRideCredit(v));
        viaPassItem.setOnClickListener((v) -> openViaPass(v));
	}

	@Override
	public void onAccountRefreshDone() {

	}

	private void onNewProfileClicked(View view){
		// -1 means no payment method has been chosen yet; if either condition fails, the click is
		// ignored without feedback.
		if (!TextUtils.isEmpty(profileEmail) && selectedPaymentMethodId != -1) {
			createNewProfile();
		}
	}

	@Override
	public void setPersonaId(long personaId) {
		selectedPaymentMethodId = personaId;
		// The button is enabled for any real id, and this method never disables it again, even if
		// -1 is passed later.
		if (personaId != -1 && newProfileButton != null) {
			newProfileButton.setEnabled(true);
		}
	}

	@Override
	protected void handlePaymentMethodResult(Intent data, AddEditCreditCardResponse response) {
		super.handlePaymentMethodResult(data, response);
		// Editing a payment method should not set it as the default

		boolean isEdit = data.getBooleanExtra("via.rider.activities.EditPaymentMethodsActivity.RESULT_EXTRA_IS_EDIT", false);

		// For example, adding a new card during NEW_SELF_BUSINESS_PROFILE sends a set-default
		// request; editing a card, or adding one in any other flow, does not.
		if (!isEdit && response.getPaymentMethodDetails() != null &&
				(ProfilesFlow.NEW_SELF_BUSINESS_PROFILE.equals(profilesFlow) ||
				ProfilesFlow.NEW_CORPORATE_BUSINESS_PROFILE.equals(profilesFlow))) {
			// set default payment method request
			setDefaultPaymentMethod(response.getPaymentMethodDetails());
		}
	}

	@Override
	protected void onAccountLoaded(GetAccountResponse response) {
		super.onAccountLoaded(response);

		if (response != null) {
			// The header is visible only in a new-profile flow and is left unchanged when no
			// account response arrives.
			newProfileHeader.setVisibility(ProfileUtils.isNewProfileFlow(profilesFlow) ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public boolean isNewProfileAllowed() {
		return true;
	}

	public void createNewProfile() {

		if (!ConnectivityUtils.isConnected(this)) {
			// Offline, the dialog has no OK handler and the method returns before the spinner is
			// shown.
			DialogUtils.showNoConnectionDialog(this, null);
			return;
		}

		// With no flow set, nothing is tracked or sent.
		if (profilesFlow != null) {
			PurchaseAnalytics.trackEvent(TrackType.TAP, "NEW_PROFILE_IN_ACCOUNT");

			//add progress spinner
			progressLayout.setVisibility(View.VISIBLE);

			// The persona is built from the email, the chosen payment method id and the flow's
			// persona type; the remaining fields are null.
			PersonaInfo personaInfo = new PersonaInfo(null, profileEmail, selectedPaymentMethodId, profilesFlow.getPersonalType(), null, null);
			new CreatePersonaRequest(getWhoAmI(), personaInfo, getCityId(), getRequestLocation(),
					(r) -> onAddPersonaSuccess(r), (e) -> onAddPersonaFailure(e)).send();
		}
	}


	@Override
	public int getLayoutResId() {
		return R.layout.edit_payment_method_activity;
	}

	@Override
	public void openPromoCodes() {
		navigateTo(new Intent(this, PromoCodesActivity.class));
	}

	@Override
	public ProfilesFlow getProfilesFlow() {
		return profilesFlow;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SessionStore manager = ViaRiderApplication.getInstance().getSessionStore();

		titleView = findViewById(R.id.edit_cc_toolbar_title);
		descriptionView = findViewById(R.id.tvPaymentMethodsDescription);
		newProfileHeader = findViewById(R.id.llNewProfileHeader);

		rideCreditItem = findViewById(R.id.ride_credit_button);
		viaPassItem = findViewById(R.id.via_pass_button);

		viaPassItem.setTitle(getString(R.string.viapass_title, manager.getDisplayName()));

		if (profilesFlow != null) {
			// In a new-profile flow the title is the generic new-profile text; otherwise it is the
			// text for the flow's persona type.
			titleView.setText(getString(ProfileUtils.isNewProfileFlow(profilesFlow) ? R.string.profile_new_title : profilesFlow.getPersonalType().getTextId()));
			if (ProfileUtils.isNewProfileFlow(profilesFlow) && newProfileButton != null) {
				newProfileButton.setVisibility(View.VISIBLE);
				newProfileButton.setOnClickListener((v) -> onNewProfileClicked(v));
			}
			descriptionView.setText(getString(profilesFlow.getDescriptionId()));
		}

		if (getIntent().hasExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA")) {
			profileEmail = getIntent().getStringExtra("via.rider.activities.ChangePaymentMethodActivity.PROFILE_EMAIL_EXTRA");
		}

		// The credit and pass rows are filled only for a personal flow opened from a ride screen;
		// in every other case their section is hidden.
		if (profilesFlow != null && profilesFlow.getPersonalType().equals(PersonaType.PERSONAL) && isAccessedFromRideFlow()) {
			populateAccountItems();
		} else {
			findViewById(R.id.viaPaymentMethods).setVisibility(View.GONE);
		}
	}
}
