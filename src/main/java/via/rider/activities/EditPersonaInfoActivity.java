/*
 * Lets the user change the email of one persona and send the change to the server. onCreate reads
 * the persona and an optional card id from the launching intent, fills the email field and keeps
 * the action button disabled until the text is non-blank and differs from the original. A click
 * checks connectivity; submitUpdate then copies the persona with the edited email and sends an
 * UpdatePersonaRequest. Success stores the returned personas and hands the new email back with
 * RESULT_OK before finishing. Failure hides the progress overlay and shows an auth or generic
 * error.
 */
package via.rider.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;

import smart.detroit.R;

import via.rider.ViaRiderApplication;
import via.rider.components.CustomButton;
import via.rider.components.CustomEditText;
import via.rider.components.CustomTextView;
import via.rider.components.EditTextWatcher;
import via.rider.frontend.entity.person.PersonaInfo;
import via.rider.frontend.error.AuthError;
import via.rider.frontend.request.UpdatePersonaRequest;
import via.rider.frontend.response.UpdatePersonaResponse;
import via.rider.infra.frontend.error.APIError;
import via.rider.infra.logging.ViaLogger;
import via.rider.infra.utils.ConnectivityUtils;
import via.rider.util.DialogUtils;
import via.rider.util.ProfileUtils;

public class EditPersonaInfoActivity extends BaseToolbarActivity {
    static {
        ViaLogger.getLogger(EditPersonaInfoActivity.class);
    }

    protected CustomButton actionButton;
    private CustomEditText emailField;
    private View progressLayout;
    private PersonaInfo personaInfo;
    /**
     * -1 means the caller chose no card; submitUpdate then falls back to the persona's default
     * card.
     */
    private long selectedCardId = -1;
    private String originalEmail;
    private CustomTextView titleView;

    private EditTextWatcher emailTextWatcher = new EditTextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            boolean emailValid = emailField.getText().toString().trim().length() > 0
                    && !emailField.getText().toString().equals(originalEmail); // new email only
            actionButton.setEnabled(emailValid);
        }
    };


    /**
     * The signature matches a dialog click listener so it can be passed as a method reference; it
     * turns the button back on once the no-connection dialog is answered.
     */
    private void enableActionButton(DialogInterface dlg, int which) {
        actionButton.setEnabled(true);
    }

    /**
     * On action button clicked after the validation
     */

    private void onActionClicked(View view) {
        // When offline, no request is sent and no progress is shown; the dialog is the only
        // feedback.
        if (!ConnectivityUtils.isConnected(EditPersonaInfoActivity.this)) {
            DialogUtils.showNoConnectionDialog(EditPersonaInfoActivity.this,
                    this::enableActionButton);
            return;
        }
        submitUpdate();
    }

    private void onUpdateSuccess(UpdatePersonaResponse response) {
        // Replacing the cached personas lets EditProfileActivity reload this persona by id and see
        // the new email.
        ProfileUtils.setPersonas(response.getPersonas());
        progressLayout.setVisibility(View.GONE);
        Intent intent = new Intent();
        // EditProfileActivity.onActivityResult reads this key to update its email label.
        intent.putExtra("via.rider.activities.EditAccountActivity.EXTRA_EMAIL", emailField.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void onUpdateFailure(APIError e) {
        progressLayout.setVisibility(View.GONE);

        // Rethrowing dispatches on the error's type: the AuthError branch is tried first, and
        // every other APIError ends in the generic error dialog.
        try {
            throw e;
        } catch (AuthError error) {
            AuthErrorHandler.handle(this, error);
        } catch (APIError error) {
            showErrorDialog(error, null);
        }
    }

    @Override
    public int getToolbarId() {
        return R.id.toolbar_edit_account;
    }


    @Override
    protected int getNavigationIconRes() {
        return R.drawable.ic_back_arrow;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.edit_account_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO")) {
            // The extra keys match the ones EditProfileActivity.openEditPersona writes.
            personaInfo = (PersonaInfo) getIntent().getSerializableExtra("via.rider.activities.EditAccountActivity.EXTRA_PERSONA_INFO");
        }
        if (getIntent().hasExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID")) {
            selectedCardId = getIntent().getLongExtra("via.rider.activities.EditAccountActivity.EXTRA_SELECTED_CARD_ID", -1);
        }

        emailField = findViewById(R.id.etEmail);
        emailField.addTextChangedListener(emailTextWatcher);

        progressLayout = findViewById(R.id.progress_layout);
        actionButton = findViewById(R.id.btnAction);

        titleView = findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.profile_edit_email));

        if (actionButton != null) {
            actionButton.setOnClickListener(this::onActionClicked);
        }

        // setText fires the watcher with the unchanged email; the explicit disable also keeps the
        // button off until the user edits.
        if (personaInfo != null) {
            originalEmail = personaInfo.getEmail();
            emailField.setText(originalEmail);
            actionButton.setEnabled(false);
            findViewById(R.id.email).setVisibility(View.VISIBLE);
            // Puts the cursor after the prefilled email.
            emailField.setSelection(emailField.getText().length());
        }
    }


    public void submitUpdate() {
        // Without a persona nothing is sent and the progress overlay stays hidden.
        if (personaInfo != null) {
            progressLayout.setVisibility(View.VISIBLE);

            long cardId = selectedCardId;
            // For example, a caller that passed no card id leaves -1 here, so the persona's
            // default card is sent instead.
            if (cardId == -1) {
                cardId = ProfileUtils.getDefaultCardId(personaInfo.getPersonaId());
            }
            // Only the email comes from the field; id, type and the two renewal flags are copied
            // unchanged.
            PersonaInfo persona = new PersonaInfo(personaInfo.getPersonaId(), emailField.getText().toString(),cardId, personaInfo.getPersonaType(),
                    personaInfo.isAutorenew(), personaInfo.isAutorefill());

            new UpdatePersonaRequest(getWhoAmI(), getTenantId(), getClientDetails(), persona,
                    null, this::onUpdateSuccess, this::onUpdateFailure).send();
        }
    }

}
