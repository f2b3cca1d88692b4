package via.rider.model.viewModel;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.util.Consumer;
import androidx.lifecycle.ViewModel;

import via.rider.ViaRiderApplication;
import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.request.GetAccountRequest;
import via.rider.frontend.response.CreateAccountResponse;
import via.rider.frontend.response.GetAccountResponse;
import via.rider.infra.logging.ViaLogger;
import via.rider.model.AccountInfoParcel;
import via.rider.model.SerializableUserHelpInfo;
import via.rider.repository.CredentialsRepository;
import via.rider.repository.LoginEmailRepository;
import via.rider.repository.UserHelpInfoRepository;
import via.rider.repository.UserPhotoRepository;

/** The end of sign-up: the account the backend created becomes the signed-in rider's. */
public class SignupViewModel extends ViewModel {

    /**
     * Signs the new rider in with the created account's credentials and keeps what the sign-up
     * screens carried in the intent: the email (from the account info), whether the sign-up went
     * through an identity provider, and the chosen photo.
     */
    public void initializeAccount(Activity activity, CreateAccountResponse response,
                                  CredentialsRepository credentialsRepository,
                                  UserHelpInfoRepository userHelpInfoRepository,
                                  LoginEmailRepository loginEmailRepository,
                                  Intent intent, ViaLogger logger, UserPhotoRepository userPhotoRepository) {
        WhoAmI whoAmI = response.getWhoAmI();
        if (whoAmI != null) {
            credentialsRepository.saveCredentials(whoAmI.getId(), whoAmI.getAuthToken());
            if (userHelpInfoRepository.getUserHelpInfoById(whoAmI.getId()) == null) {
                SerializableUserHelpInfo userHelpInfo = new SerializableUserHelpInfo(whoAmI.getId());
                userHelpInfo.setWaiveSurchargeThresholdShown(false);
                userHelpInfoRepository.add(userHelpInfo);
            }
            logger.info("Sign up: account " + whoAmI.getId() + " created");
        } else {
            logger.error("Sign up: the created account came without credentials");
        }
        AccountInfoParcel accountInfo = intent.getParcelableExtra("via.rider.activities.CreditCardActivity.ACCOUNT_INFO");
        if (accountInfo != null && !TextUtils.isEmpty(accountInfo.getEmail())) {
            loginEmailRepository.save(accountInfo.getEmail());
        }
        loginEmailRepository.setIsIdmLogin(intent.getBooleanExtra("is_idm_login_extra", false));
        String photo = intent.getStringExtra("selected_image");
        if (!TextUtils.isEmpty(photo)) {
            userPhotoRepository.save(photo);
        }
    }

    /**
     * Loads the rider's account from the backend and keeps it for the session (the screens that
     * show the account, its personas and payment method read it there), then hands it to the
     * caller; the caller gets null when it could not be loaded.
     */
    public void loadAccount(WhoAmI whoAmI, String tenantId, ClientDetails clientDetails, ViaLogger logger,
                            Consumer<GetAccountResponse> onLoaded) {
        new GetAccountRequest(whoAmI, tenantId, clientDetails, response -> {
            logger.debug("Account of rider " + whoAmI.getId() + " loaded");
            ViaRiderApplication.getInstance().getSessionStore().setAccountResponse(response);
            onLoaded.accept(response);
        }, error -> {
            logger.warning("Account not loaded: " + error.getMessage());
            onLoaded.accept(null);
        }).send();
    }
}
