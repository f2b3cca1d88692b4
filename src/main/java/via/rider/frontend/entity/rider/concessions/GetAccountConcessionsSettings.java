package via.rider.frontend.entity.rider.concessions;

import java.io.Serializable;

/** Whether the account offers the special settings (concessions) screen, its menu title and page titles. */
public class GetAccountConcessionsSettings implements Serializable {

    private boolean shouldShow;
    private String menuTitle;
    public ConcessionActivityTitles concessionActivityTitles;

    public boolean isShouldShow() {
        return shouldShow;
    }

    public String getMenuTitle() {
        return menuTitle;
    }

    /** The titles of the special settings screen. */
    public static class ConcessionActivityTitles implements Serializable {
        public String pageTitle;
    }
}
