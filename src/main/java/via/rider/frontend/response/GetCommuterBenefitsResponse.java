package via.rider.frontend.response;

import java.util.ArrayList;
import java.util.List;

/** The card number prefixes (BINs) of commuter benefit cards. */
public class GetCommuterBenefitsResponse {

    private ArrayList<String> cbBins;

    public List<String> getCBBins() {
        return cbBins;
    }
}
