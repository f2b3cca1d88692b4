package via.rider.frontend.entity.ride;

import java.util.List;

/** A proposal's price line by line, each amount as shown. */
public class PricingBreakdown {

    private List<Item> items;

    public List<Item> getItems() {
        return items;
    }

    public static class Item {

        private String title;
        private String price;

        public String getTitle() {
            return title;
        }

        public String getPrice() {
            return price;
        }
    }
}
