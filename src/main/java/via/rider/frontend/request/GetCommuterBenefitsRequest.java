/*
 * Asks for a GetCommuterBenefitsResponse under the account commuter-benefits path, passing
 * identity, tenant id and client details; the constructor fills its three final fields and getPath
 * returns the path.
 */
package via.rider.frontend.request;

import via.rider.frontend.entity.auth.WhoAmI;
import via.rider.frontend.entity.client.ClientDetails;
import via.rider.frontend.response.GetCommuterBenefitsResponse;
import via.rider.infra.frontend.listeners.ErrorListener;
import via.rider.infra.frontend.listeners.ResponseListener;

public class GetCommuterBenefitsRequest extends BaseRequest<GetCommuterBenefitsResponse> {

    private final WhoAmI whoAmI;
    private final String tenantId;
    private final ClientDetails clientDetails;

    public GetCommuterBenefitsRequest(WhoAmI whoAmI, String tenantId, ClientDetails clientDetails,
                                      ResponseListener<GetCommuterBenefitsResponse> responseListener,
                                      ErrorListener errorListener) {
        super(GetCommuterBenefitsResponse.class, responseListener, errorListener);
        this.whoAmI = whoAmI;
        this.tenantId = tenantId;
        this.clientDetails = clientDetails;
    }

    /**
     * Returns the same constant on every call, so each instance targets one path whatever its
     * fields hold.
     */
    @Override
    protected String getPath() {
        return "account/commuter-benefits";
    }
}
