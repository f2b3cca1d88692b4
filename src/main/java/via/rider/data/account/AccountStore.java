package via.rider.data.account;

import via.rider.ViaRiderApplication;
import via.rider.managers.FeatureFlagManager;
import via.rider.repository.FavoritesAddressRepository;
import via.rider.repository.PassengersRepository;
import via.rider.repository.RideInfoRepository;
import via.rider.repository.RideProposalRepository;

/** The signed-in rider's account state for this run of the app (kept in memory). */
public final class AccountStore {

    private static final AccountStore INSTANCE = new AccountStore();

    private final AccountState mAccountState = new AccountState();
    private final FavoritesAddressRepository mFavoritesRepository = new FavoritesAddressRepository();
    private final RideInfoRepository mRideInfoRepository = new RideInfoRepository();
    private final PassengersRepository mPassengersRepository = new PassengersRepository();

    private AccountStore() {
    }

    public static AccountStore getInstance() {
        return INSTANCE;
    }

    public AccountState getAccountState() {
        return mAccountState;
    }

    /** The rider's favorite addresses (kept on the device). */
    public FavoritesAddressRepository getFavoritesRepository() {
        return mFavoritesRepository;
    }

    /** The ride the rider is booking or waiting on. */
    public RideProposalRepository getRideRequestRepository() {
        return new RideProposalRepository(ViaRiderApplication.getInstance());
    }

    public RideInfoRepository getRideInfoRepository() {
        return mRideInfoRepository;
    }

    public PassengersRepository getPassengersRepository() {
        return mPassengersRepository;
    }

    public FeatureFlagManager getFeatureFlags() {
        return FeatureFlagManager.getInstance(ViaRiderApplication.getInstance());
    }

    /** What has happened to the account during this run. */
    public static final class AccountState {

        private boolean mEmailResent;

        /** Whether the email verification message was sent again. */
        public void setEmailResent(boolean emailResent) {
            mEmailResent = emailResent;
        }

        public boolean isEmailResent() {
            return mEmailResent;
        }
    }
}
