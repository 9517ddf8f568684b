/*
 * Serializable cart snapshot with nested records for items, addresses, adjustments, delivery
 * messages, variant options and order data. Most fields have only getters and nothing here sets
 * them. The cart reuses SavedCards.SavedCard for stored cards, so a card's selected flag is the
 * one piece of cart state that can be changed. No method computes or checks totals; every value is
 * returned exactly as it was stored.
 */
package especial.core.model;

import java.io.Serializable;
import java.util.List;

public class ShoppingCart implements Serializable {
    private String order_number;
    private List<CartItem> cart_items;
    private List<Address> shipped_addresses;
    private List<SavedCards.SavedCard> stored_cards;
    private List<Adjustment> adjustments;
    /**
     * Money appears in two forms, a String such as total and an int such as total_amount. Nothing
     * in this class keeps the two forms in step.
     */
    private String total;
    private int total_amount;
    private int total_save;
    private String total_currency;
    private String grand_total;
    private int grand_total_amount;
    private String coupon_message;
    private String payment_method;
    private OrderData order_data;

    public String getOrder_number() {
        return order_number;
    }

    /**
     * Each list getter returns the field itself, not a copy. A caller that changes the returned
     * list changes the cart, and the list can be null if it was never filled.
     */
    public List<CartItem> getCart_items() {
        return cart_items;
    }

    public List<Address> getShipped_addresses() {
        return shipped_addresses;
    }

    public List<SavedCards.SavedCard> getStored_cards() {
        return stored_cards;
    }

    public List<Adjustment> getAdjustments() {
        return adjustments;
    }

    public String getTotal() {
        return total;
    }

    public int getTotal_amount() {
        return total_amount;
    }

    public int getTotal_save() {
        return total_save;
    }

    public String getTotal_currency() {
        return total_currency;
    }

    public String getGrand_total() {
        return grand_total;
    }

    public int getGrand_total_amount() {
        return grand_total_amount;
    }

    public String getCoupon_message() {
        return coupon_message;
    }

    public String getPayment_method() {
        return payment_method;
    }

    public OrderData getOrder_data() {
        return order_data;
    }

    /**
     * One line of the cart. Nothing here enforces that quantity stays within max_item_quantity or
     * relates price to original_amo; callers have to check those themselves.
     */
    public static class CartItem implements Serializable {
        private String product_id;
        private String sku;
        private String title;
        private String category;
        private String seller;
        private String image;
        private String variant;
        private String size;
        private int quantity;
        private int max_item_quantity;
        private int price;
        private int original_amo;
        private boolean cod_availability;
        private boolean prepaid_availability;
        private String cod_message;
        private String prepaid_message;
        private DeliveryTimeMessage delivery_time_message;
        /**
         * Per-variant stock entries. count_on_hand is stored as given, with no check against
         * quantity.
         */
        private List<VariantOptions> variant_options;

        public String getProduct_id() {
            return product_id;
        }

        public String getSku() {
            return sku;
        }

        public String getTitle() {
            return title;
        }

        public String getCategory() {
            return category;
        }

        public String getSeller() {
            return seller;
        }

        public String getImage() {
            return image;
        }

        public String getVariant() {
            return variant;
        }

        public String getSize() {
            return size;
        }

        public int getQuantity() {
            return quantity;
        }

        public int getMax_item_quantity() {
            return max_item_quantity;
        }

        public int getPrice() {
            return price;
        }

        public int getOriginal_amo() {
            return original_amo;
        }

        public boolean isCod_availability() {
            return cod_availability;
        }

        public boolean isPrepaid_availability() {
            return prepaid_availability;
        }

        public String getCod_message() {
            return cod_message;
        }

        public String getPrepaid_message() {
            return prepaid_message;
        }

        public DeliveryTimeMessage getDelivery_time_message() {
            return delivery_time_message;
        }

        public List<VariantOptions> getVariant_options() {
            return variant_options;
        }
    }
    public static class Address implements Serializable {
        private String firstname;
        private String lastname;
        private String address1;
        private String address2;
        private String city;
        private String state;
        private String zipcode;
        private String phone;
        private String alternative_phone;

        public String getFirstname() {
            return firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public String getAddress1() {
            return address1;
        }

        public String getAddress2() {
            return address2;
        }

        public String getCity() {
            return city;
        }

        public String getState() {
            return state;
        }

        public String getZipcode() {
            return zipcode;
        }

        public String getPhone() {
            return phone;
        }

        public String getAlternative_phone() {
            return alternative_phone;
        }
    }
    /**
     * The only nested type with setters, for label and value. value_amount has no setter, so after
     * setValue the two value fields can disagree.
     */
    public static class Adjustment implements Serializable {
        private String label;
        private String value;
        private double value_amount;

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public double getValue_amount() {
            return value_amount;
        }
    }
    public static class DeliveryTimeMessage implements Serializable {
        private String message;
        private boolean is_min_purchase;

        public String getMessage() {
            return message;
        }

        /**
         * This getter is named after the field itself rather than following the isX pattern used
         * elsewhere in the cart.
         */
        public boolean is_min_purchase() {
            return is_min_purchase;
        }
    }
    public static class VariantOptions implements Serializable {
        private String id;
        private String name;
        private int count_on_hand;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getCount_on_hand() {
            return count_on_hand;
        }
    }
    /**
     * Has its own order_number, separate from the cart's top-level field. This class does nothing
     * to keep the two equal.
     */
    public static class OrderData implements Serializable {
        private String order_number;
        private boolean new_user_check_for_nps;

        public String getOrder_number() {
            return order_number;
        }

        public boolean isNew_user_check_for_nps() {
            return new_user_check_for_nps;
        }
    }
}
