/*
 * Maps each card brand to two display-name string resources, a full one and a short one. Only AMEX
 * has a distinct short name; every other brand passes the same resource twice, so both getters
 * return the same id.
 */
package via.rider.frontend.entity.card;

import androidx.annotation.StringRes;

import smart.detroit.R;

public enum CreditCardType {
    VISA(R.string.cc_visa, R.string.cc_visa),
    MASTER_CARD(R.string.cc_master_card, R.string.cc_master_card),
    AMEX(R.string.cc_amex, R.string.cc_amex_short),
    DISCOVER(R.string.cc_discover, R.string.cc_discover),
    JCB(R.string.cc_jcb, R.string.cc_jcb),
    ELO(R.string.elo_card, R.string.elo_card);

    private int mCardNameId;
    private int mShortCardNameId;

    CreditCardType(@StringRes int cardName, @StringRes int shortCardName) {
        mCardNameId = cardName;
        mShortCardNameId = shortCardName;
    }

    public int getCardNameId() {
        return mCardNameId;
    }

    public int getShortCardNameId() {
        return mShortCardNameId;
    }
}
