package via.rider.frontend.response;

import java.util.List;

import via.rider.frontend.entity.rider.RiderAccount;
import via.rider.frontend.entity.rider.WavInfo;
import via.rider.frontend.entity.rider.concessions.GetAccountConcessionsSettings;
import via.rider.frontend.entity.rider.services.ActiveSubService;

/** The signed-in rider's account, the WAV option or special settings it offers, and its services. */
public class GetAccountResponse {

    private RiderAccount riderAccount;
    private GetAccountConcessionsSettings concessionSettings;
    private WavInfo wavInfo;
    private List<ActiveSubService> activeSubServices;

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
}
