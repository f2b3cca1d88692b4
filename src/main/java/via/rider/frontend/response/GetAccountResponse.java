package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.purchase.BuyRidesInfo;
import via.rider.frontend.entity.purchase.CreditPurchaseOption;
import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.GetAccountConcessionsSettings;
import via.rider.frontend.entity.rider.services.ActiveSubService;

/**
 * The signed-in rider's account, the WAV option or special settings it offers, its services, and
 * the ride credit and pass offers.
 */
public class GetAccountResponse {

    private RiderAccount riderAccount;
    private GetAccountConcessionsSettings concessionSettings;
    private WavInfo wavInfo;
    private List<ActiveSubService> activeSubServices;
    private List<CreditPurchaseOption> creditPurchaseOptions;
    /** The ride passes on offer (only whether there are any is read). */
    private List<Object> subscriptionPurchaseOptions;
    private BuyRidesInfo buyRidesInfo;

    public RiderAccount getRiderAccount() {
        return riderAccount;
    }

    public void setRiderAccount(RiderAccount riderAccount) {
        this.riderAccount = riderAccount;
    }

    public GetAccountConcessionsSettings getConcessionSettings() {
        return concessionSettings;
    }

    public WavInfo getWavInfo() {
        return wavInfo;
    }

    public List<ActiveSubService> getActiveSubServices() {
        return activeSubServices;
    }

    public List<CreditPurchaseOption> getCreditPurchaseOptions() {
        return creditPurchaseOptions;
    }

    public List<Object> getSubscriptionPurchaseOptions() {
        return subscriptionPurchaseOptions;
    }

    public BuyRidesInfo getBuyRidesInfo() {
        return buyRidesInfo;
    }
}
