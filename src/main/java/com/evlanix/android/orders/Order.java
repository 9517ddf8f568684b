/*
 * Holds order data as plain objects with no logic beyond field access, one constructor and one
 * copy method: an Order keeps five independent lists, and the order lists nest vendor orders, then
 * packages, then line items, tracking events, adjustments, product data and progress state.
 * Results and AllMyOrders each declare their own VendorOrders, and Results.VendorOrders declares
 * its own VendorPackages, so same-named classes under different parents are unrelated types that
 * cannot be mixed. Every setter stores the reference it is given and every getter returns the
 * stored reference, so lists and arrays are shared with whoever filled them, not copied. Unset
 * fields keep Java defaults: 0, false, or null for strings, lists and arrays, so a list that was
 * never set reads as null, not empty.
 */
package com.evlanix.android.orders;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's orders as ParseOrderData reads them: every order with its vendor orders, packages and
 * line items, and the cancel, return and exchange reasons to pick from.
 */
public class Order {
    /**
     * Holds Results entries, whose vendor orders are of type Results.VendorOrders, not
     * AllMyOrders.VendorOrders; this list and allMyOrderslist are set independently and nothing
     * here links an entry in one to an entry in the other.
     */
    private ArrayList<Results> resultslist;
    /**
     * The richer order list: each AllMyOrders entry carries its address fields inline and vendor
     * orders with refund options, adjustments, tracking events and line items.
     */
    private ArrayList<AllMyOrders> allMyOrderslist;
    /**
     * The three reason lists use separate types of identical shape (int id plus String code), so a
     * list of CancelReasons cannot be passed where a list of ReturnReasons is expected even though
     * the entries hold the same data.
     */
    private ArrayList<CancelReasons> cancelReasonslist;
    private ArrayList<ReturnReasons> returnReasonslist;
    private ArrayList<ExchangeReasons> exchangeReasonslist;

    public void setResultslist(ArrayList<Results> resultslist) { this.resultslist = resultslist; }
    public ArrayList<AllMyOrders> getAllMyOrderslist() { return allMyOrderslist; }
    public void setAllMyOrderslist(ArrayList<AllMyOrders> allMyOrderslist) { this.allMyOrderslist = allMyOrderslist; }
    public ArrayList<CancelReasons> getCancelReasonslist() { return cancelReasonslist; }
    public void setCancelReasonslist(ArrayList<CancelReasons> cancelReasonslist) { this.cancelReasonslist = cancelReasonslist; }
    public ArrayList<ReturnReasons> getReturnReasonslist() { return returnReasonslist; }
    public void setReturnReasonslist(ArrayList<ReturnReasons> returnReasonslist) { this.returnReasonslist = returnReasonslist; }
    public ArrayList<ExchangeReasons> getExchangeReasonslist() { return exchangeReasonslist; }
    public void setExchangeReasonslist(ArrayList<ExchangeReasons> exchangeReasonslist) { this.exchangeReasonslist = exchangeReasonslist; }

    /**
     * A flat order record with totals, an e-mail and an otp string; unlike AllMyOrders it has no
     * address fields, and its vendor orders carry only ids, order numbers, refund_through text and
     * packages.
     */
    public static class Results {
        /**
         * Money fields in this class and below are ints, so any fractional part has to be dropped
         * or scaled before a value is set; no unit is fixed here.
         */
        private int adjustment_total;
        private String completed_at;
        private String email;
        private int id;
        private int item_total;
        private String number;
        private String otp;
        private int payment_method_id;
        private int ship_address_id;
        private int total;
        /**
         * Resolves to Results.VendorOrders, the nested class just below, because the simple name
         * is looked up in the enclosing class first.
         */
        private ArrayList<VendorOrders> vendorOrdersList;

        public void setAdjustment_total(int adjustment_total) { this.adjustment_total = adjustment_total; }
        public void setCompleted_at(String completed_at) { this.completed_at = completed_at; }
        public void setEmail(String email) { this.email = email; }
        public void setId(int id) { this.id = id; }
        public void setItem_total(int item_total) { this.item_total = item_total; }
        public void setNumber(String number) { this.number = number; }
        public void setOtp(String otp) { this.otp = otp; }
        public void setPayment_method_id(int payment_method_id) { this.payment_method_id = payment_method_id; }
        public void setShip_address_id(int ship_address_id) { this.ship_address_id = ship_address_id; }
        public void setTotal(int total) { this.total = total; }
        public void setVendorOrdersList(ArrayList<VendorOrders> vendorOrdersList) { this.vendorOrdersList = vendorOrdersList; }

        /**
         * Minimal vendor order: it does not implement Cloneable and has no refund options,
         * adjustments or current line item, so code written for AllMyOrders.VendorOrders cannot
         * take it.
         */
        public static class VendorOrders {
            private String created_at;
            private int id;
            private int payment_method_id;
            private String raw_vendor_order_number;
            private String refund_through;
            private int seller_id;
            private String voonik_order_number;
            private ArrayList<VendorPackages> vendorPackagesList;

            public void setCreated_at(String created_at) { this.created_at = created_at; }
            public void setId(int id) { this.id = id; }
            public void setPayment_method_id(int payment_method_id) { this.payment_method_id = payment_method_id; }
            public void setRaw_vendor_order_number(String raw_vendor_order_number) { this.raw_vendor_order_number = raw_vendor_order_number; }
            public void setRefund_through(String refund_through) { this.refund_through = refund_through; }
            public void setSeller_id(int seller_id) { this.seller_id = seller_id; }
            public void setVoonik_order_number(String voonik_order_number) { this.voonik_order_number = voonik_order_number; }
            public void setVendorPackagesList(ArrayList<VendorPackages> vendorPackagesList) { this.vendorPackagesList = vendorPackagesList; }

            /**
             * Package record without tracking link, tracking events or line items; it is a
             * different class from AllMyOrders.VendorOrders.VendorPackages even though its five
             * fields match that class's first five.
             */
            public static class VendorPackages {
                private int fullfillment_type;
                private int id;
                private String shipment_provider_id;
                /**
                 * Package state as a bare int; no constants or mapping for its values are defined
                 * here, and 0 is what an unset state reads as.
                 */
                private int state;
                private String tracking_code;

                public void setFullfillment_type(int fullfillment_type) { this.fullfillment_type = fullfillment_type; }
                public void setId(int id) { this.id = id; }
                public void setShipment_provider_id(String shipment_provider_id) { this.shipment_provider_id = shipment_provider_id; }
                public void setState(int state) { this.state = state; }
                public void setTracking_code(String tracking_code) { this.tracking_code = tracking_code; }
            }
        }
    }

    /**
     * One order with its address held directly on the same object (names, phones, two address
     * lines, company, city, state, zipcode, country) next to the same totals and ids that Results
     * has.
     */
    public static class AllMyOrders {
        private int adjustment_total;
        private String completed_at;
        private String email;
        private int id;
        private int item_total;
        private String number;
        private int payment_method_id;
        private int ship_address_id;
        /**
         * Read through getTotal(); it returns 0 when never set, which cannot be told apart from a
         * real total of zero.
         */
        private int total;
        private String address1;
        private String address2;
        private String alternative_phone;
        private String city;
        private String company;
        private String country;
        private String created_at;
        private String firstname;
        private String lastname;
        private String phone;
        /**
         * A String here, unlike the int states on packages and tracking events further down; it
         * holds whatever text was set.
         */
        private String state;
        private String updated_at;
        private String zipcode;
        /**
         * Resolves to AllMyOrders.VendorOrders, the nested class further down, and stays null
         * until setVendorOrdersList is called.
         */
        private ArrayList<VendorOrders> vendorOrdersList;

        public void setAdjustment_total(int adjustment_total) { this.adjustment_total = adjustment_total; }
        public String getCompleted_at() { return completed_at; }
        public void setCompleted_at(String completed_at) { this.completed_at = completed_at; }
        public void setEmail(String email) { this.email = email; }
        public void setId(int id) { this.id = id; }
        public void setItem_total(int item_total) { this.item_total = item_total; }
        public String getNumber() { return number; }
        public void setNumber(String number) { this.number = number; }
        public int getPayment_method_id() { return payment_method_id; }
        public void setPayment_method_id(int payment_method_id) { this.payment_method_id = payment_method_id; }
        public void setShip_address_id(int ship_address_id) { this.ship_address_id = ship_address_id; }
        public int getTotal() { return total; }
        public void setTotal(int total) { this.total = total; }
        public String getAddress1() { return address1; }
        public void setAddress1(String address1) { this.address1 = address1; }
        public void setAddress2(String address2) { this.address2 = address2; }
        public void setAlternative_phone(String alternative_phone) { this.alternative_phone = alternative_phone; }
        public String getCity() { return city; }
        public void setCity(String city) { this.city = city; }
        public void setCompany(String company) { this.company = company; }
        public void setCountry(String country) { this.country = country; }
        public void setCreated_at(String created_at) { this.created_at = created_at; }
        public String getFirstname() { return firstname; }
        public void setFirstname(String firstname) { this.firstname = firstname; }
        public String getLastname() { return lastname; }
        public void setLastname(String lastname) { this.lastname = lastname; }
        public void setPhone(String phone) { this.phone = phone; }
        public String getState() { return state; }
        public void setState(String state) { this.state = state; }
        public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }
        public String getZipcode() { return zipcode; }
        public void setZipcode(String zipcode) { this.zipcode = zipcode; }
        /**
         * Returns the stored list itself, so a caller that adds, removes or sorts entries changes
         * this order's data for every other holder of the list.
         */
        public ArrayList<VendorOrders> getVendorOrdersList() { return vendorOrdersList; }
        public void setVendorOrdersList(ArrayList<VendorOrders> vendorOrdersList) { this.vendorOrdersList = vendorOrdersList; }

        /**
         * One refund route offered for a cancel or return, e.g. "bank" with id 2.
         */
        public static class RefundOptions {
            /**
             * Set once in the constructor with no setters, so an option cannot change after it is
             * built; a different name, id or default flag needs a new instance.
             */
            private String name;
            private int id;
            /**
             * Nothing here stops several options in one list from all being marked default, and
             * this flag is not linked to the separate default_refund_option int on VendorOrders.
             */
            private boolean isDefault;

            public RefundOptions(String name, int id, boolean isDefault) {
                this.name = name;
                this.id = id;
                this.isDefault = isDefault;
            }

            public String getName() {
                return name;
            }

            public int getId() {
                return id;
            }

            public boolean isDefault() {
                return isDefault;
            }
        }

        /**
         * Vendor order that, beyond the Results version, carries cancel and return refund options,
         * a default refund option id, price adjustments with a flag to show them, and a
         * currentLineItem slot. Because currentLineItem is a plain field and the class is
         * Cloneable, a copy can point at a different line item than the original while sharing
         * everything else.
         */
        public static class VendorOrders implements Cloneable {
            private String created_at;
            private int id;
            private int payment_method_id;
            private String raw_vendor_order_number;
            private String refund_through;
            private int seller_id;
            private String voonik_order_number;
            private int default_refund_option;
            /**
             * Each refund flag is set apart from the list beside it: a true flag does not make the
             * list non-null or non-empty, and a false flag does not clear it, so readers should
             * check both.
             */
            private boolean cancel_refund_options;
            private List<RefundOptions> cancel_refund_options_list;
            private boolean return_refund_options;
            private List<RefundOptions> return_refund_options_list;
            private ArrayList<VendorPackages> vendorPackagesList;
            /**
             * Points at one OrderLineItem with no check that it belongs to any package in
             * vendorPackagesList; null until set.
             */
            private VendorPackages.OrderLineItem currentLineItem;
            private ArrayList<VendorAdjustment> vendorAdjustmentsList;
            /**
             * Kept apart from vendorAdjustmentsList: the flag can be true while the list is null
             * or empty, so both have to be checked before showing adjustments.
             */
            private boolean show_adjustments;

            public void setCreated_at(String created_at) { this.created_at = created_at; }
            public int getId() { return id; }
            public void setId(int id) { this.id = id; }
            public int getPayment_method_id() { return payment_method_id; }
            public void setPayment_method_id(int payment_method_id) { this.payment_method_id = payment_method_id; }
            public void setRaw_vendor_order_number(String raw_vendor_order_number) { this.raw_vendor_order_number = raw_vendor_order_number; }
            public void setRefund_through(String refund_through) { this.refund_through = refund_through; }
            public void setSeller_id(int seller_id) { this.seller_id = seller_id; }
            public String getVoonik_order_number() { return voonik_order_number; }
            public void setVoonik_order_number(String voonik_order_number) { this.voonik_order_number = voonik_order_number; }
            public void setDefault_refund_option(int default_refund_option) { this.default_refund_option = default_refund_option; }
            public void setCancel_refund_options(boolean cancel_refund_options) { this.cancel_refund_options = cancel_refund_options; }
            public List<RefundOptions> getCancel_refund_options_list() { return cancel_refund_options_list; }
            public void setCancel_refund_options_list(List<RefundOptions> cancel_refund_options_list) { this.cancel_refund_options_list = cancel_refund_options_list; }
            public void setReturn_refund_options(boolean return_refund_options) { this.return_refund_options = return_refund_options; }
            public List<RefundOptions> getReturn_refund_options_list() { return return_refund_options_list; }
            public void setReturn_refund_options_list(List<RefundOptions> return_refund_options_list) { this.return_refund_options_list = return_refund_options_list; }
            public ArrayList<VendorPackages> getVendorPackagesList() { return vendorPackagesList; }
            public void setVendorPackagesList(ArrayList<VendorPackages> vendorPackagesList) { this.vendorPackagesList = vendorPackagesList; }
            public VendorPackages.OrderLineItem getCurrentLineItem() { return currentLineItem; }
            public void setCurrentLineItem(VendorPackages.OrderLineItem currentLineItem) { this.currentLineItem = currentLineItem; }
            public ArrayList<VendorAdjustment> getVendorAdjustmentsList() { return vendorAdjustmentsList; }
            public void setVendorAdjustmentsList(ArrayList<VendorAdjustment> vendorAdjustmentsList) { this.vendorAdjustmentsList = vendorAdjustmentsList; }
            public boolean isShow_adjustments() { return show_adjustments; }
            public void setShow_adjustments(boolean show_adjustments) { this.show_adjustments = show_adjustments; }

            /**
             * A shallow copy: the copy shares the package and adjustment lists with this one.
             */
            @Override
            public VendorOrders clone() {
                try {
                    // Object.clone copies every field value: ints and booleans are duplicated,
                    // String references are shared, and the refund option lists and
                    // currentLineItem are shared along with the package and adjustment lists. For
                    // example, after b = a.clone(), b.setCurrentLineItem(x) leaves a unchanged,
                    // but b.getVendorPackagesList().add(p) also adds p to a's list.
                    return (VendorOrders) super.clone();
                } catch (CloneNotSupportedException e) {
                    // super.clone throws CloneNotSupportedException only for a class without
                    // Cloneable, which this class implements, so this branch is not expected to
                    // run; wrapping it in the unchecked AssertionError lets clone() drop the
                    // throws clause and return VendorOrders directly.
                    throw new AssertionError(e);
                }
            }

            /**
             * One price adjustment on the vendor order; adjustable_id and adjustable_type are
             * stored as given and not resolved to any object here.
             */
            public static class VendorAdjustment {
                private int adjustable_id;
                private String adjustable_type;
                private int adjustment_type;
                /**
                 * Any int is accepted as given, negative included; whether an amount adds to or
                 * takes from a total is not decided in this class.
                 */
                private int amount;
                private String created_at;
                private boolean eligible;
                private int id;
                private String label;
                private String updated_at;

                public void setAdjustable_id(int adjustable_id) { this.adjustable_id = adjustable_id; }
                public void setAdjustable_type(String adjustable_type) { this.adjustable_type = adjustable_type; }
                public void setAdjustment_type(int adjustment_type) { this.adjustment_type = adjustment_type; }
                public int getAmount() { return amount; }
                public void setAmount(int amount) { this.amount = amount; }
                public void setCreated_at(String created_at) { this.created_at = created_at; }
                public void setEligible(boolean eligible) { this.eligible = eligible; }
                public void setId(int id) { this.id = id; }
                public String getLabel() { return label; }
                public void setLabel(String label) { this.label = label; }
                public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }
            }

            /**
             * Package within a vendor order, holding its tracking link, a list of tracking events
             * and the line items it ships.
             */
            public static class VendorPackages {
                private int fullfillment_type;
                private int id;
                private String shipment_provider_id;
                private int state;
                private String tracking_code;
                private String tracking_link;
                /**
                 * Kept in whatever order the caller supplied; nothing here sorts the events by
                 * time or removes duplicates.
                 */
                private ArrayList<TrackingDetails> trackingDetailsList;
                private ArrayList<OrderLineItem> orderLineItemList;

                public void setFullfillment_type(int fullfillment_type) { this.fullfillment_type = fullfillment_type; }
                public void setId(int id) { this.id = id; }
                public void setShipment_provider_id(String shipment_provider_id) { this.shipment_provider_id = shipment_provider_id; }
                public int getState() { return state; }
                public void setState(int state) { this.state = state; }
                public void setTracking_code(String tracking_code) { this.tracking_code = tracking_code; }
                public String getTracking_link() { return tracking_link; }
                public void setTracking_link(String tracking_link) { this.tracking_link = tracking_link; }
                public ArrayList<TrackingDetails> getTrackingDetailsList() { return trackingDetailsList; }
                public void setTrackingDetailsList(ArrayList<TrackingDetails> trackingDetailsList) { this.trackingDetailsList = trackingDetailsList; }
                public ArrayList<OrderLineItem> getOrderLineItemList() { return orderLineItemList; }
                public void setOrderLineItemList(ArrayList<OrderLineItem> orderLineItemList) { this.orderLineItemList = orderLineItemList; }

                /**
                 * One tracking event. change_expected_at and changed_at each have a raw field with
                 * only a setter and a formated_ counterpart with a getter; the pairs are set
                 * independently, so updating changed_at does not change formated_changed_at.
                 */
                public static class TrackingDetails {
                    private String change_expected_at;
                    private String changed_at;
                    private String created_at;
                    private int id;
                    private String sla_to_be_breached_id;
                    private int state;
                    private String state_description;
                    private String tracking_reason_id;
                    private String updated_at;
                    /**
                     * Stored as given and not checked against the id of the package whose list
                     * holds this event.
                     */
                    private int vendor_package_id;
                    private String formated_change_expected_at;
                    private String formated_changed_at;

                    public void setChange_expected_at(String change_expected_at) { this.change_expected_at = change_expected_at; }
                    public void setChanged_at(String changed_at) { this.changed_at = changed_at; }
                    public void setCreated_at(String created_at) { this.created_at = created_at; }
                    public void setId(int id) { this.id = id; }
                    public void setSla_to_be_breached_id(String sla_to_be_breached_id) { this.sla_to_be_breached_id = sla_to_be_breached_id; }
                    public int getState() { return state; }
                    public void setState(int state) { this.state = state; }
                    public void setState_description(String state_description) { this.state_description = state_description; }
                    public void setTracking_reason_id(String tracking_reason_id) { this.tracking_reason_id = tracking_reason_id; }
                    public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }
                    public void setVendor_package_id(int vendor_package_id) { this.vendor_package_id = vendor_package_id; }
                    public String getFormated_change_expected_at() { return formated_change_expected_at; }
                    public void setFormated_change_expected_at(String formated_change_expected_at) { this.formated_change_expected_at = formated_change_expected_at; }
                    public String getFormated_changed_at() { return formated_changed_at; }
                    public void setFormated_changed_at(String formated_changed_at) { this.formated_changed_at = formated_changed_at; }
                }

                /**
                 * One item in a package, with its product data and a progress state whose flags
                 * say which of cancel, return and exchange apply to it.
                 */
                public static class OrderLineItem {
                    private String currency;
                    private int id;
                    /**
                     * price is an int while sale_price is kept as text, so comparing or
                     * subtracting them needs the string parsed first; currency is free text beside
                     * them.
                     */
                    private int price;
                    private int product_id;
                    /**
                     * Read through getQuantity(); nothing here multiplies it by price, and 0 is
                     * returned when unset.
                     */
                    private int quantity;
                    private String sale_price;
                    private String size_str;
                    private String sku;
                    private List<String> combo_items;
                    /**
                     * A list even though the item has a single product_id; nothing here checks
                     * that the entries match that id.
                     */
                    private ArrayList<ProductData> productDataList;
                    /**
                     * Null until set, so reading any availability flag needs a null check on this
                     * object first.
                     */
                    private ProgressState progressState;

                    public void setCurrency(String currency) { this.currency = currency; }
                    public int getId() { return id; }
                    public void setId(int id) { this.id = id; }
                    public int getPrice() { return price; }
                    public void setPrice(int price) { this.price = price; }
                    public int getProduct_id() { return product_id; }
                    public void setProduct_id(int product_id) { this.product_id = product_id; }
                    public int getQuantity() { return quantity; }
                    public void setQuantity(int quantity) { this.quantity = quantity; }
                    public void setSale_price(String sale_price) { this.sale_price = sale_price; }
                    public String getSize_str() { return size_str; }
                    public void setSize_str(String size_str) { this.size_str = size_str; }
                    public void setSku(String sku) { this.sku = sku; }
                    public List<String> getCombo_items() { return combo_items; }
                    public void setCombo_items(List<String> combo_items) { this.combo_items = combo_items; }
                    public ArrayList<ProductData> getProductDataList() { return productDataList; }
                    public void setProductDataList(ArrayList<ProductData> productDataList) { this.productDataList = productDataList; }
                    public ProgressState getProgressState() { return progressState; }
                    public void setProgressState(ProgressState progressState) { this.progressState = progressState; }

                    /**
                     * Product record stored as given; most fields are strings, including dates and
                     * values such as purchasable and on_demand, which are text here rather than
                     * booleans.
                     */
                    public static class ProductData {
                        private String available_on;
                        private int brand_id;
                        private String brand_str;
                        private String catalog_type;
                        private int count_on_hand;
                        private String created_at;
                        private String deleted_at;
                        private String description;
                        private int id;
                        private String last_checked_at;
                        private String meta_description;
                        private String meta_keywords;
                        private String name;
                        private String on_demand;
                        private String permalink;
                        private String purchasable;
                        private int purchases_count;
                        private String referral_url;
                        private int returns_count;
                        private int seller_id;
                        private String seller_name;
                        private String seller_policy;
                        private String shipping_category_id;
                        private String small_image_url;
                        private String soldout_at;
                        private String tax_category_id;
                        private String updated_at;
                        private String vendor_product_id;

                        public void setAvailable_on(String available_on) { this.available_on = available_on; }
                        public void setBrand_id(int brand_id) { this.brand_id = brand_id; }
                        public String getBrand_str() { return brand_str; }
                        public void setBrand_str(String brand_str) { this.brand_str = brand_str; }
                        public void setCatalog_type(String catalog_type) { this.catalog_type = catalog_type; }
                        public void setCount_on_hand(int count_on_hand) { this.count_on_hand = count_on_hand; }
                        public void setCreated_at(String created_at) { this.created_at = created_at; }
                        public void setDeleted_at(String deleted_at) { this.deleted_at = deleted_at; }
                        public void setDescription(String description) { this.description = description; }
                        public void setId(int id) { this.id = id; }
                        public void setLast_checked_at(String last_checked_at) { this.last_checked_at = last_checked_at; }
                        public void setMeta_description(String meta_description) { this.meta_description = meta_description; }
                        public void setMeta_keywords(String meta_keywords) { this.meta_keywords = meta_keywords; }
                        public String getName() { return name; }
                        public void setName(String name) { this.name = name; }
                        public void setOn_demand(String on_demand) { this.on_demand = on_demand; }
                        public String getPermalink() { return permalink; }
                        public void setPermalink(String permalink) { this.permalink = permalink; }
                        public void setPurchasable(String purchasable) { this.purchasable = purchasable; }
                        public void setPurchases_count(int purchases_count) { this.purchases_count = purchases_count; }
                        public void setReferral_url(String referral_url) { this.referral_url = referral_url; }
                        public void setReturns_count(int returns_count) { this.returns_count = returns_count; }
                        public void setSeller_id(int seller_id) { this.seller_id = seller_id; }
                        public void setSeller_name(String seller_name) { this.seller_name = seller_name; }
                        public void setSeller_policy(String seller_policy) { this.seller_policy = seller_policy; }
                        public void setShipping_category_id(String shipping_category_id) { this.shipping_category_id = shipping_category_id; }
                        public String getSmall_image_url() { return small_image_url; }
                        public void setSmall_image_url(String small_image_url) { this.small_image_url = small_image_url; }
                        public void setSoldout_at(String soldout_at) { this.soldout_at = soldout_at; }
                        public void setTax_category_id(String tax_category_id) { this.tax_category_id = tax_category_id; }
                        public void setUpdated_at(String updated_at) { this.updated_at = updated_at; }
                        public void setVendor_product_id(String vendor_product_id) { this.vendor_product_id = vendor_product_id; }
                    }

                    /**
                     * Per-item state: availability flags for cancel, exchange and return, a
                     * separate verify_return_availability flag, a code and error text, a negative
                     * marker, stage names with a position, and variants. The flags are independent
                     * booleans that default to false, so a state with nothing set reads as nothing
                     * available.
                     */
                    public static class ProgressState {
                        private boolean cancellation_availability;
                        private String code;
                        private String error;
                        private boolean exchange_availability;
                        private boolean is_negative;
                        /**
                         * A plain int with no bound check against stages; a caller indexing stages
                         * with it has to check the range first, since for example position 3 with
                         * two stages would run past the end.
                         */
                        private int progress_position;
                        private boolean return_availability;
                        /**
                         * getStages returns the array itself, so writing into it changes this
                         * state; null when unset.
                         */
                        private String[] stages;
                        private ArrayList<Variant> variantses;
                        private boolean verify_return_availability;

                        public boolean isCancellation_availability() { return cancellation_availability; }
                        public void setCancellation_availability(boolean cancellation_availability) { this.cancellation_availability = cancellation_availability; }
                        public String getCode() { return code; }
                        public void setCode(String code) { this.code = code; }
                        public void setError(String error) { this.error = error; }
                        public boolean isExchange_availability() { return exchange_availability; }
                        public void setExchange_availability(boolean exchange_availability) { this.exchange_availability = exchange_availability; }
                        public void setIs_negative(boolean is_negative) { this.is_negative = is_negative; }
                        /**
                         * The accessor keeps the field's own name instead of an isIs_negative
                         * form, so callers read the flag through is_negative().
                         */
                        public boolean is_negative() { return is_negative; }
                        public int getProgress_position() { return progress_position; }
                        public void setProgress_position(int progress_position) { this.progress_position = progress_position; }
                        public boolean isReturn_availability() { return return_availability; }
                        public void setReturn_availability(boolean return_availability) { this.return_availability = return_availability; }
                        public String[] getStages() { return stages; }
                        public void setStages(String[] stages) { this.stages = stages; }
                        public ArrayList<Variant> getVariantses() { return variantses; }
                        public void setVariantses(ArrayList<Variant> variantses) { this.variantses = variantses; }
                        public boolean isVerify_return_availability() { return verify_return_availability; }
                        public void setVerify_return_availability(boolean verify_return_availability) { this.verify_return_availability = verify_return_availability; }

                        /**
                         * The id is a String, unlike the int ids elsewhere in this file, so two
                         * ids are compared with equals rather than ==.
                         */
                        public static class Variant {
                            private String id;
                            private String name;

                            public String getId() { return id; }
                            public void setId(String id) { this.id = id; }
                            public String getName() { return name; }
                            public void setName(String name) { this.name = name; }
                        }
                    }
                }
            }
        }
    }

    /**
     * One reason to pick from, an int id with a String code; no display text or mapping for the
     * code is kept here.
     */
    public static class CancelReasons {
        private int id;
        private String code;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
    }

    /**
     * Same fields and accessors as CancelReasons, but a separate type, so the two are not
     * interchangeable in typed lists.
     */
    public static class ReturnReasons {
        private int id;
        private String code;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
    }

    public static class ExchangeReasons {
        private int id;
        private String code;

        public int getId() { return id; }
        public void setId(int id) { this.id = id; }
        public String getCode() { return code; }
        public void setCode(String code) { this.code = code; }
    }
}
