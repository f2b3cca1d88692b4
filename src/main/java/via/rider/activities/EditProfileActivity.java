/*
 * Shows one persona for editing: its type icon and name, its email, the payment methods handled by
 * the base class, and a remove button for non-personal profiles that ProfileUtils allows removing.
 * Tapping the email row opens EditPersonaInfoActivity with request code 26; a returned email
 * updates the label and reloads the persona from ProfileUtils. Removal passes through a
 * non-cancelable confirm dialog and then a DeletePersonaRequest. Success stores the returned
 * personas and finishes with RESULT_OK; failure logs an analytics event and shows an error by
 * type. personaInfo, selectedCardId, profilesFlow, progressLayout and nestedScrollView come from
 * the base class.
 */
package via.rider.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.mparticle.MParticle;

import java.util.HashMap;

import smart.detroit.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomTextView;
import via.rider.dialog.ConfirmDialog;
import via.rider.frontend.entity.person.PersonaType;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.error.InvalidPersona;
import via.rider.frontend.request.DeletePersonaRequest;
import via.rider.frontend.response.DeletePersonaResponse;
import via.rider.infra.analytics.AnalyticsLogger;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.utils.ActivityUtil;
import via.rider.util.DialogUtils;
import via.rider.util.KeyboardVisibilityObserver;
import via.rider.util.ProfileUtils;

public class EditProfileActivity extends BasePaymentMethodsActivity {
    private CustomTextView profileNameView, paymentMethodsDescription;
    private View removeProfileButton;
    /**
     * Two remove buttons share one spot; updateRemoveButtonVisibility decides which one is shown.
     */
    private View removeProfileFakeButton;
    private CustomTextView emailText;
    private ImageView profileLogo;

    private ConfirmDialog removeProfileDialog;

    private void onDeleteSuccess(DeletePersonaResponse response) {
        ProfileUtils.setPersonas(response.getPersonas());

        // The profile_type property is always the constant "Business", whatever the actual persona
        // type.
        AnalyticsLogger.logCustomProperty("delete_profile_success",
                MParticle.EventType.Other,
                new HashMap<String, String>() {
                    {
                        put("profile_type", "Business");
                    }
                });

        progressLayout.setVisibility(View.GONE);
        setResult(RESULT_OK);
        finish();
    }

    private void onDeleteFailure(APIError e) {
        progressLayout.setVisibility(View.GONE);

        AnalyticsLogger.logCustomProperty("delete_profile_failure",
                MParticle.EventType.Other,
                new HashMap<String, String>() {
                    {
                        put("profile_type", "Business");

                        if (e != null) {
                            // The message is chosen in order: frontend error, then exception
                            // message, then the literal "null". For example, an empty frontend
                            // error with message "timeout" logs "timeout". A null e logs no
                            // error_message at all.
                            String error_message = "null";
                            if (TextUtils.isEmpty(e.getFrontendError())) {
                                if (!TextUtils.isEmpty(e.getMessage())) {
                                    error_message = e.getMessage();
                                }
                            } else {
                                error_message = e.getFrontendError();
                            }
                            put("error_message", error_message);
                        }
                    }
                });


        // Rethrowing dispatches on the error's type. InvalidPersona shows the exception message,
        // or the generic server error text if it is empty, with a single got-it button. Other API
        // errors use the base error dialog.
        try {
            throw e;
        } catch (AuthError error) {
            AuthErrorHandler.handle(this, error);
        } catch (InvalidPersona error) {
            DialogUtils.showDialog(this, null, TextUtils.isEmpty(e.getMessage()) ? getString(R.string.error_server) : e.getMessage(), getString(R.string.got_it), null);
        } catch (APIError error) {
            showErrorDialog(e, null);
        }
    }

    private void onDeleteConfirmed() {
        sendDeleteRequest();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 26 is the request code openEditPersona uses.
        if (requestCode == 26 && resultCode == RESULT_OK) {
            // EditPersonaInfoActivity always returns an intent with RESULT_OK. The persona is
            // reloaded through ProfileUtils, whose personas that activity updated.
            if (data.hasExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL")) {
                emailText.setText(data.getStringExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL"));
                if (personaInfo != null) {
                    // Reloading keeps later edits and deletes working on the persona as updated by
                    // the server.
                    personaInfo = ProfileUtils.getPersonaById(personaInfo.getPersonaId());
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void showRemoveProfileButton() {
        findViewById(R.id.btnRemoveProfileFake).setVisibility(View.VISIBLE);
        findViewById(R.id.btnRemoveProfile).setVisibility(View.INVISIBLE);
    }

    private boolean updateRemoveButtonVisibility(boolean visible, int offset) {
        // Personal profiles and non-removable ones never change the remove buttons here.
        if (profilesFlow.getPersonalType() != PersonaType.PERSONAL) {
            if (ProfileUtils.isProfileRemovable()) {
                // When the observer reports visible, the real button is shown at once. Otherwise,
                // after 100 ms on the main thread, the fake button is shown and the real one is
                // left invisible but still taking up space.
                if (visible) {
                    findViewById(R.id.btnRemoveProfileFake).setVisibility(View.GONE);
                    findViewById(R.id.btnRemoveProfile).setVisibility(View.VISIBLE);
                } else {
                    ActivityUtil.scheduleOnMainThread(this::showRemoveProfileButton, 100);
                }
            }
        }
        // Always returns false, whichever branch ran.
        return false;
    }

    @Override
    public boolean supportsPaymentMethods() {
        return true;
    }

    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.profile_edit_layout;
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar;
    }

    private void openEditPersona(View view) {
        Intent intent = new Intent(this, EditPersonaInfoActivity.class);
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO", personaInfo);
        // selectedCardId follows onSelectedCardChanged, so the email update sends the card picked
        // on this screen.
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", selectedCardId);
        launchActivityForResult(intent, 26);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        profileLogo = findViewById(R.id.ivProfileLogo);
        profileNameView = findViewById(R.id.tvProfileName);
        emailText = findViewById(R.id.tvEmail);
        paymentMethodsDescription = findViewById(R.id.tvPaymentMethodsDescription);
        paymentMethodsDescription.setText(getString(R.string.edit_cards_select_card));
        removeProfileButton = findViewById(R.id.btnRemoveProfile);
        removeProfileFakeButton = findViewById(R.id.btnRemoveProfileFake);
        nestedScrollView.setNestedScrollingEnabled(false);
        if (profilesFlow != null) {
            profileLogo.setImageResource(profilesFlow.getPersonalType().getPrimaryStatesIconId());
            profileNameView.setText(profilesFlow.getPersonalType().getTextId());

            ProfileUtils.applyProfileNameStyle(profileNameView);

            // Starts in the same state as the not-visible branch of updateRemoveButtonVisibility.
            if (profilesFlow.getPersonalType() != PersonaType.PERSONAL && ProfileUtils.isProfileRemovable()) {
                removeProfileFakeButton.setVisibility(View.VISIBLE);
                removeProfileButton.setVisibility(View.INVISIBLE);
            } else {
                removeProfileFakeButton.setVisibility(View.GONE);
                removeProfileButton.setVisibility(View.GONE);
            }
        }

        if (personaInfo != null) {
            emailText.setText(personaInfo.getEmail());
        }

        // Because the dialog is not cancelable, the user must confirm or dismiss it explicitly;
        // confirming sends the delete request.
        removeProfileDialog = new ConfirmDialog(this, this::onDeleteConfirmed);
        removeProfileDialog.setCancelable(false);

        KeyboardVisibilityObserver.observe(this, this::updateRemoveButtonVisibility);
        findViewById(R.id.llEmail).setOnClickListener(this::openEditPersona);
    }

    /**
     * Takes a View so it can serve as a click handler. The click is logged before any checks, even
     * if the dialog is not shown.
     */
    public void removeProfile(View view) {

        AnalyticsLogger.logCustomProperty("delete_profile_click",
                MParticle.EventType.Other,
                new HashMap<String, String>() {
                    {
                        put("profile_type", "Business");
                    }
                });

        // Keeps the dialog from opening twice or while the activity is finishing.
        if (!isFinishing() && removeProfileDialog != null && !removeProfileDialog.isShowing()) {
            removeProfileDialog.show();
        }
    }

    public void sendDeleteRequest() {
        // Without a persona no request is sent and progress stays hidden.
        if (personaInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);
            new DeletePersonaRequest(getWhoAmI(), getTenantId(), getClientDetails(),
                    personaInfo.getPersonaId(), this::onDeleteSuccess, this::onDeleteFailure).send();
        }
    }
    @Override
    public ProfileUtils.ProfilesFlow getProfilesFlow() {
        return profilesFlow;
    }
    @Override
    public void onPaymentMethodsUpdated() {
        //nop
    }
    @Override
    public void onSelectedCardChanged(long cardId) {
        // Only remembered here; it is read when opening the email editor.
        selectedCardId = cardId;
    }

}
