/*
 * Holds a user's order data as a tree of plain Serializable holder objects whose only methods are
 * getters and setters, so nothing here validates, computes or links values. The outer Order
 * carries four reason lists, a key and two order lists. Each MyOrder, like the private
 * OrderResult, wraps one CustomerOrder. A CustomerOrder fans out to VendorOrder, then
 * VendorPackage, then VendorOrderLineItem, with tracking details, adjustments, refund options,
 * progress state and product recommendations attached at those levels. Every setter stores the
 * reference it is given and every getter hands that same reference back, so lists and child
 * objects are shared with the caller, not copied.
 */
package especial.core.model;

import java.io.Serializable;
import java.util.List;

/**
 * This class will contain the Order of a User.
 * <p>
 * a List of order containing products with state and dates for Ordering-history.
 */
public class Order implements Serializable {
    /**
     * cancel_reasons and the three lists after it all use ReasonData, so code that shows or picks
     * a reason can treat the four lists alike. Each stays null until its setter runs. No
     * serialVersionUID is declared here or in any nested class, so Java computes one from each
     * class's structure; adding, removing or retyping a field changes that value, and bytes
     * serialized before the change will no longer read back into the changed class.
     */
    private List<ReasonData> cancel_reasons;
    private List<ReasonData> return_reasons;
    private List<ReasonData> exchange_reasons;
    private List<ReasonData> escalation_reasons;
    /**
     * key is an opaque String here; nothing in this class reads, checks or derives it.
     */
    private String key;
    /**
     * The elements are of the private OrderResult type, which cannot be named outside Order. Code
     * elsewhere can therefore hold the list only through wider types, such as List<?> with Object
     * elements. Java serialization of this field also needs the List implementation that was set
     * to be Serializable itself.
     */
    private List<OrderResult> results;
    /**
     * Each MyOrder element wraps a single CustomerOrder. Nothing keeps this list's size or order
     * in step with results.
     */
    private List<MyOrder> allmyorders;

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing it changes this Order;
     * it is null until a list has been set.
     */
    public List<ReasonData> getCancel_reasons() {
        return cancel_reasons;
    }

    /**
     * Keeps the caller's list by reference; passing null clears the field, and later edits the
     * caller makes to that list show through getCancel_reasons.
     */
    public void setCancel_reasons(List<ReasonData> cancel_reasons) {
        this.cancel_reasons = cancel_reasons;
    }

    public List<ReasonData> getReturn_reasons() {
        return return_reasons;
    }

    /**
     * Same reference rule as setCancel_reasons: the list passed in becomes the field value
     * unchanged.
     */
    public void setReturn_reasons(List<ReasonData> return_reasons) {
        this.return_reasons = return_reasons;
    }

    public List<ReasonData> getExchange_reasons() {
        return exchange_reasons;
    }

    public void setExchange_reasons(List<ReasonData> exchange_reasons) {
        this.exchange_reasons = exchange_reasons;
    }

    public List<ReasonData> getEscalation_reasons() {
        return escalation_reasons;
    }

    public void setEscalation_reasons(List<ReasonData> escalation_reasons) {
        this.escalation_reasons = escalation_reasons;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    /**
     * The declared return type names the private OrderResult, so only code inside Order can hold
     * the result as List<OrderResult>.
     */
    public List<OrderResult> getResults() {
        return results;
    }

    public void setResults(List<OrderResult> results) {
        this.results = results;
    }

    /**
     * Like the other list getters, returns the live field value, which may be null.
     */
    public List<MyOrder> getAllmyorders() {
        return allmyorders;
    }

    /**
     * Stores the given list as is; the MyOrder elements are not checked for null customer_order
     * values.
     */
    public void setAllmyorders(List<MyOrder> allmyorders) {
        this.allmyorders = allmyorders;
    }


    /**
     * Wraps one CustomerOrder under the field customer_order. Being private, it can be named only
     * inside Order, and no code in Order creates one.
     */
    private static class OrderResult implements Serializable {

        private CustomerOrder customer_order;

        public CustomerOrder getCustomer_order() {
            return customer_order;
        }

        public void setCustomer_order(CustomerOrder customer_order) {
            this.customer_order = customer_order;
        }
    }

    /**
     * This type is public, and the public MyOrder.getCustomer_order returns it, so outside code can
     * read its members.
     */
    public static class CustomerOrder implements Serializable {
        /**
         * Groups one order's totals, payment and shipping data, confirmation text and vendor
         * orders. total_without_cod, item_total, total and adjustment_total are int and read 0
         * until set, so an unset total looks the same as a real 0. Nothing here relates them to
         * each other; for example, total is not computed from item_total plus adjustment_total.
         */
        private int total_without_cod;
        private String id;
        private String number;
        private int item_total;
        private int total;
        private int adjustment_total;
        /**
         * payment_method_id is an int, so 0 is both its unset value and a possible id. VendorOrder
         * keeps its own payment_method_id, with no link to this one.
         */
        private int payment_method_id;
        /**
         * ship_address_id is a String id, while ship_address holds an object. The two are set
         * separately, and nothing here checks that they describe the same address.
         */
        private String ship_address_id;
        private String email;
        private boolean auto_confirmation_available;
        /**
         * May be null until set; when present it supplies two display strings through OrderText.
         */
        private OrderText order_confirmation_text;
        private String user_country_iso;
        /**
         * Each VendorOrder carries its own seller_id, totals and packages. No code here sums those
         * vendor totals back into this object's totals.
         */
        private List<VendorOrder> vendor_orders;
        /**
         * Java serialization of a CustomerOrder whose ship_address is non-null succeeds only if
         * ShoppingCart.Address is itself Serializable. ObjectOutputStream throws
         * NotSerializableException for any reachable object that is not.
         */
        private ShoppingCart.Address ship_address;
        /**
         * order_total_amount is a String kept beside the int total. The two are independent
         * fields, and nothing converts or compares them.
         */
        private String order_total_amount;
        /**
         * completed_at is kept as unparsed text; no date type or format is applied in this class.
         */
        private String completed_at;

        /**
         * The three editable_* flags start false, which is also the Java default for boolean, so a
         * new CustomerOrder reports nothing editable until a setter turns a flag on.
         */
        private boolean editable_address = false;
        private boolean editable_size = false;
        private boolean editable_vcash = false;

        public boolean isEditable_address() {
            return editable_address;
        }

        public void setEditable_address(boolean editable_address) {
            this.editable_address = editable_address;
        }

        public boolean isEditable_size() {
            return editable_size;
        }

        public void setEditable_size(boolean editable_size) {
            this.editable_size = editable_size;
        }

        public boolean isEditable_vcash() {
            return editable_vcash;
        }

        public void setEditable_vcash(boolean editable_vcash) {
            this.editable_vcash = editable_vcash;
        }

        public int getTotal_without_cod() {
            return total_without_cod;
        }

        public void setTotal_without_cod(int total_without_cod) {
            this.total_without_cod = total_without_cod;
        }

        public String getId() {

            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getNumber() {
            return number;
        }

        public void setNumber(String number) {
            this.number = number;
        }

        public int getItem_total() {
            return item_total;
        }

        public void setItem_total(int item_total) {
            this.item_total = item_total;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getAdjustment_total() {
            return adjustment_total;
        }

        public void setAdjustment_total(int adjustment_total) {
            this.adjustment_total = adjustment_total;
        }

        public int getPayment_method_id() {
            return payment_method_id;
        }

        public void setPayment_method_id(int payment_method_id) {
            this.payment_method_id = payment_method_id;
        }

        public String getShip_address_id() {
            return ship_address_id;
        }

        public void setShip_address_id(String ship_address_id) {
            this.ship_address_id = ship_address_id;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public boolean isAuto_confirmation_available() {
            return auto_confirmation_available;
        }

        public void setAuto_confirmation_available(boolean auto_confirmation_available) {
            this.auto_confirmation_available = auto_confirmation_available;
        }

        public OrderText getOrder_confirmation_text() {
            return order_confirmation_text;
        }

        public void setOrder_confirmation_text(OrderText order_confirmation_text) {
            this.order_confirmation_text = order_confirmation_text;
        }

        public String getUser_country_iso() {
            return user_country_iso;
        }

        public void setUser_country_iso(String user_country_iso) {
            this.user_country_iso = user_country_iso;
        }

        public List<VendorOrder> getVendor_orders() {
            return vendor_orders;
        }

        /**
         * Keeps the given list itself, so later changes the caller makes to it show through
         * getVendor_orders.
         */
        public void setVendor_orders(List<VendorOrder> vendor_orders) {
            this.vendor_orders = vendor_orders;
        }

        public ShoppingCart.Address getShip_address() {
            return ship_address;
        }

        /**
         * Stores the Address reference without copying, so later changes to that object are
         * visible here.
         */
        public void setShip_address(ShoppingCart.Address ship_address) {
            this.ship_address = ship_address;
        }

        public String getOrder_total_amount() {
            return order_total_amount;
        }

        public void setOrder_total_amount(String order_total_amount) {
            this.order_total_amount = order_total_amount;
        }

        public String getCompleted_at() {
            return completed_at;
        }

        public void setCompleted_at(String completed_at) {
            this.completed_at = completed_at;
        }
    }

    /**
     * Pairs a code with an id, both Strings. The same type fills all four reason lists on Order,
     * so the list a ReasonData sits in, not the object itself, tells which kind of reason it is.
     */
    public static class ReasonData implements Serializable {
        private String code;
        private String id;

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * Two independent Strings, popup_text and alternative_otp_text, each null until set; nothing
     * formats or combines them.
     */
    public static class OrderText implements Serializable {
        private String alternative_otp_text;
        private String popup_text;

        public String getPopup_text() {
            return popup_text;
        }

        public void setPopup_text(String popup_text) {
            this.popup_text = popup_text;
        }

        public String getAlternative_otp_text() {
            return alternative_otp_text;
        }

        public void setAlternative_otp_text(String alternative_otp_text) {
            this.alternative_otp_text = alternative_otp_text;
        }
    }

    /**
     * One slice of a CustomerOrder. It owns its packages, adjustments and refund data, and it has
     * its own payment_method_id and total_without_cod, which are kept apart from the same-named
     * CustomerOrder fields.
     */
    public static class VendorOrder implements Serializable {

        private String id;
        private String seller_id;
        /**
         * The explicit null here and on the other String fields that carry one matches the Java
         * default, so a new VendorOrder reads null for each of them either way.
         */
        private String raw_vendor_order_number = null;
        private String voonik_order_number;
        private String vendor_address_id = null;
        private String refund_through = null;
        /**
         * An int that reads 0 until set, so 0 cannot be told apart from an unset value.
         */
        private int payment_method_id;
        private List<VendorPackage> vendor_packages;
        /**
         * The field name already begins with get_, so its accessors read getGet_refund_data and
         * setGet_refund_data. Renaming the field means renaming both accessors to keep the pair
         * matched.
         */
        private RefundData get_refund_data;
        private String current_processed_voonik_order_number = null;
        private int total_without_cod;
        /**
         * This class never applies the VendorAdjustment amounts to total_without_cod or to any
         * other total.
         */
        private List<VendorAdjustment> vendor_adjustments;
        /**
         * refund_details is a plain String, separate from the structured RefundData in
         * get_refund_data; the two are not kept in step.
         */
        private String refund_details;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getSeller_id() {
            return seller_id;
        }

        public void setSeller_id(String seller_id) {
            this.seller_id = seller_id;
        }

        public String getRaw_vendor_order_number() {
            return raw_vendor_order_number;
        }

        public void setRaw_vendor_order_number(String raw_vendor_order_number) {
            this.raw_vendor_order_number = raw_vendor_order_number;
        }

        public String getVoonik_order_number() {
            return voonik_order_number;
        }

        public void setVoonik_order_number(String voonik_order_number) {
            this.voonik_order_number = voonik_order_number;
        }

        public String getVendor_address_id() {
            return vendor_address_id;
        }

        public void setVendor_address_id(String vendor_address_id) {
            this.vendor_address_id = vendor_address_id;
        }

        public String getRefund_through() {
            return refund_through;
        }

        public void setRefund_through(String refund_through) {
            this.refund_through = refund_through;
        }

        public int getPayment_method_id() {
            return payment_method_id;
        }

        public void setPayment_method_id(int payment_method_id) {
            this.payment_method_id = payment_method_id;
        }

        /**
         * Returns the live list; callers that add packages here change this VendorOrder directly.
         */
        public List<VendorPackage> getVendor_packages() {
            return vendor_packages;
        }

        public void setVendor_packages(List<VendorPackage> vendor_packages) {
            this.vendor_packages = vendor_packages;
        }

        public RefundData getGet_refund_data() {
            return get_refund_data;
        }

        public void setGet_refund_data(RefundData get_refund_data) {
            this.get_refund_data = get_refund_data;
        }

        public String getCurrent_processed_voonik_order_number() {
            return current_processed_voonik_order_number;
        }

        public void setCurrent_processed_voonik_order_number(String current_processed_voonik_order_number) {
            this.current_processed_voonik_order_number = current_processed_voonik_order_number;
        }

        public int getTotal_without_cod() {
            return total_without_cod;
        }

        public void setTotal_without_cod(int total_without_cod) {
            this.total_without_cod = total_without_cod;
        }

        public List<VendorAdjustment> getVendor_adjustments() {
            return vendor_adjustments;
        }

        public void setVendor_adjustments(List<VendorAdjustment> vendor_adjustments) {
            this.vendor_adjustments = vendor_adjustments;
        }

        public String getRefund_details() {
            return refund_details;
        }

        public void setRefund_details(String refund_details) {
            this.refund_details = refund_details;
        }
    }

    /**
     * Describes one adjustment with both an int amount and a String adjustment_amount. The two are
     * independent, and neither is derived from the other here.
     */
    public static class VendorAdjustment implements Serializable {

        private String id;
        /**
         * adjustable_id and adjustable_type are stored as given; this class does not resolve them
         * to any object.
         */
        private String adjustable_id;
        private String adjustable_type;
        private int amount;
        /**
         * eligible starts false, the boolean default, so a new adjustment reads as not eligible
         * until setEligible(true) is called.
         */
        private boolean eligible = false;
        /**
         * adjustment_type is an int code with no constants or checks here; 0 is both its default
         * and a possible value.
         */
        private int adjustment_type;
        private String label;
        private String adjustment_amount;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getAdjustable_id() {
            return adjustable_id;
        }

        public void setAdjustable_id(String adjustable_id) {
            this.adjustable_id = adjustable_id;
        }

        public String getAdjustable_type() {
            return adjustable_type;
        }

        public void setAdjustable_type(String adjustable_type) {
            this.adjustable_type = adjustable_type;
        }

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public boolean isEligible() {
            return eligible;
        }

        public void setEligible(boolean eligible) {
            this.eligible = eligible;
        }

        public int getAdjustment_type() {
            return adjustment_type;
        }

        public void setAdjustment_type(int adjustment_type) {
            this.adjustment_type = adjustment_type;
        }

        public String getLabel() {
            return label;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public String getAdjustment_amount() {
            return adjustment_amount;
        }

        public void setAdjustment_amount(String adjustment_amount) {
            this.adjustment_amount = adjustment_amount;
        }

    }

    /**
     * Holds a default_refund_option int plus the cancel and return option objects. The int is not
     * checked against those objects, and either object may be null.
     */
    public static class RefundData implements Serializable {
        private int default_refund_option;
        private CancelRefundData cancel_refund_options;
        private ReturnRefundData return_refund_options;

        public ReturnRefundData getReturn_refund_options() {
            return return_refund_options;
        }

        public void setReturn_refund_options(ReturnRefundData return_refund_options) {
            this.return_refund_options = return_refund_options;
        }

        public int getDefault_refund_option() {
            return default_refund_option;
        }

        public void setDefault_refund_option(int default_refund_option) {
            this.default_refund_option = default_refund_option;
        }

        public CancelRefundData getCancel_refund_options() {
            return cancel_refund_options;
        }

        public void setCancel_refund_options(CancelRefundData cancel_refund_options) {
            this.cancel_refund_options = cancel_refund_options;
        }
    }

    /**
     * Declares no fields, so an instance serializes as its class identity alone. Through
     * RefundData.cancel_refund_options it conveys only whether a reference is present.
     */
    public static class CancelRefundData implements Serializable {
    }

    /**
     * Like CancelRefundData, it has no fields. RefundData.return_refund_options therefore conveys
     * only whether an instance is present.
     */
    public static class ReturnRefundData implements Serializable {
    }

    /**
     * One shipment unit inside a VendorOrder, tying tracking details, a tracking code and link to
     * the line items it contains. state and fullfillment_type are int codes with no named values
     * here.
     */
    public static class VendorPackage implements Serializable {

        private String id;
        /**
         * Starts null, as the default would. Each tracking detail carries its own
         * shipment_provider_id, which is not synced with this one.
         */
        private String shipment_provider_id = null;
        private int fullfillment_type;
        private String tracking_code;
        /**
         * Reads 0 until set and is not updated from the tracking details below; it changes only
         * through setState.
         */
        private int state;
        /**
         * Stored in the order given. Nothing here sorts it by changed_at or limits it to one entry
         * per state.
         */
        private List<VendorPackageTrackingDetail> vendor_package_tracking_details;
        private String tracking_link = null;
        private List<VendorOrderLineItem> vendor_order_line_items;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getShipment_provider_id() {
            return shipment_provider_id;
        }

        public void setShipment_provider_id(String shipment_provider_id) {
            this.shipment_provider_id = shipment_provider_id;
        }

        public int getFullfillment_type() {
            return fullfillment_type;
        }

        public void setFullfillment_type(int fullfillment_type) {
            this.fullfillment_type = fullfillment_type;
        }

        public String getTracking_code() {
            return tracking_code;
        }

        public void setTracking_code(String tracking_code) {
            this.tracking_code = tracking_code;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        /**
         * Returns the stored list reference, which may be null or empty; callers reading the
         * latest event must choose it themselves.
         */
        public List<VendorPackageTrackingDetail> getVendor_package_tracking_details() {
            return vendor_package_tracking_details;
        }

        public void setVendor_package_tracking_details(List<VendorPackageTrackingDetail> vendor_package_tracking_details) {
            this.vendor_package_tracking_details = vendor_package_tracking_details;
        }

        public String getTracking_link() {
            return tracking_link;
        }

        public void setTracking_link(String tracking_link) {
            this.tracking_link = tracking_link;
        }

        public List<VendorOrderLineItem> getVendor_order_line_items() {
            return vendor_order_line_items;
        }

        public void setVendor_order_line_items(List<VendorOrderLineItem> vendor_order_line_items) {
            this.vendor_order_line_items = vendor_order_line_items;
        }

    }

    /**
     * One recorded tracking event for a package. vendor_package_id is a plain String
     * back-reference and is not checked against the owning VendorPackage id.
     */
    public static class VendorPackageTrackingDetail implements Serializable {

        private String id;
        private String vendor_package_id;
        /**
         * An int code like VendorPackage.state, but a separate field, so setting it leaves the
         * package's state unchanged.
         */
        private int state;
        private String state_description;
        private String tracking_reason_id;
        private String sla_to_be_breached_id;
        private String shipment_provider_id;
        /**
         * changed_at and change_expected_at hold raw text, while formated_changed_at and
         * formated_change_expected_at hold separate strings set by callers. Nothing derives the
         * formatted values from the raw ones, so updating one does not update the other.
         */
        private String changed_at;
        private String change_expected_at = null;
        private String formated_change_expected_at = null;
        private String formated_changed_at = null;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getVendor_package_id() {
            return vendor_package_id;
        }

        public void setVendor_package_id(String vendor_package_id) {
            this.vendor_package_id = vendor_package_id;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getState_description() {
            return state_description;
        }

        public void setState_description(String state_description) {
            this.state_description = state_description;
        }

        public String getTracking_reason_id() {
            return tracking_reason_id;
        }

        public void setTracking_reason_id(String tracking_reason_id) {
            this.tracking_reason_id = tracking_reason_id;
        }

        public String getSla_to_be_breached_id() {
            return sla_to_be_breached_id;
        }

        public void setSla_to_be_breached_id(String sla_to_be_breached_id) {
            this.sla_to_be_breached_id = sla_to_be_breached_id;
        }

        public String getShipment_provider_id() {
            return shipment_provider_id;
        }

        public void setShipment_provider_id(String shipment_provider_id) {
            this.shipment_provider_id = shipment_provider_id;
        }

        public String getChanged_at() {
            return changed_at;
        }

        public void setChanged_at(String changed_at) {
            this.changed_at = changed_at;
        }

        public String getChange_expected_at() {
            return change_expected_at;
        }

        public void setChange_expected_at(String change_expected_at) {
            this.change_expected_at = change_expected_at;
        }

        public String getFormated_change_expected_at() {
            return formated_change_expected_at;
        }

        public void setFormated_change_expected_at(String formated_change_expected_at) {
            this.formated_change_expected_at = formated_change_expected_at;
        }
        
        public String getFormated_changed_at() {
            return formated_changed_at;
        }

        public void setFormated_changed_at(String formated_changed_at) {
            this.formated_changed_at = formated_changed_at;
        }

    }

    /**
     * One product line in a package. Prices come in mixed types: price and total_product_price are
     * int, while sale_price and order_item_amt are Strings. None is computed from another, so, for
     * example, quantity 2 at price 500 does not make total_product_price 1000 unless a caller sets
     * it.
     */
    public static class VendorOrderLineItem implements Serializable {

        private String id;
        private int price;
        private String sale_price;
        private String sku;
        private String size_str;
        /**
         * quantity is an int with no bounds check; 0 is also its unset value.
         */
        private int quantity;
        private String product_id;
        /**
         * The explicit null matches the default; no currency is implied when it is unset.
         */
        private String currency = null;
        /**
         * Like get_refund_data, this field starts with get_, so its accessors are
         * getGet_progress_state and setGet_progress_state.
         */
        private ProgressState get_progress_state;
        private int total_product_price;
        /**
         * Kept as given; nothing checks it against this item's id.
         */
        private String current_processed_line_item_id;
        private String order_item_amt;
        private SizeChartStatus size_chart_status;
        /**
         * Each entry wraps one Product. The list may be null or empty, and nothing here limits its
         * size.
         */
        private List<ProductRecommendationData> get_product_recommendation_data;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getPrice() {
            return price;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public String getSale_price() {
            return sale_price;
        }

        public void setSale_price(String sale_price) {
            this.sale_price = sale_price;
        }

        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }

        public String getSize_str() {
            return size_str;
        }

        public void setSize_str(String size_str) {
            this.size_str = size_str;
        }

        public int getQuantity() {
            return quantity;
        }

        public void setQuantity(int quantity) {
            this.quantity = quantity;
        }

        public String getProduct_id() {
            return product_id;
        }

        public void setProduct_id(String product_id) {
            this.product_id = product_id;
        }

        public String getCurrency() {
            return currency;
        }

        public void setCurrency(String currency) {
            this.currency = currency;
        }

        public ProgressState getGet_progress_state() {
            return get_progress_state;
        }

        public void setGet_progress_state(ProgressState get_progress_state) {
            this.get_progress_state = get_progress_state;
        }

        public int getTotal_product_price() {
            return total_product_price;
        }

        public void setTotal_product_price(int total_product_price) {
            this.total_product_price = total_product_price;
        }

        public String getCurrent_processed_line_item_id() {
            return current_processed_line_item_id;
        }

        public void setCurrent_processed_line_item_id(String current_processed_line_item_id) {
            this.current_processed_line_item_id = current_processed_line_item_id;
        }

        public String getOrder_item_amt() {
            return order_item_amt;
        }

        public void setOrder_item_amt(String order_item_amt) {
            this.order_item_amt = order_item_amt;
        }

        public SizeChartStatus getSize_chart_status() {
            return size_chart_status;
        }

        public void setSize_chart_status(SizeChartStatus size_chart_status) {
            this.size_chart_status = size_chart_status;
        }

        public List<ProductRecommendationData> getGet_product_recommendation_data() {
            return get_product_recommendation_data;
        }

        public void setGet_product_recommendation_data(List<ProductRecommendationData> get_product_recommendation_data) {
            this.get_product_recommendation_data = get_product_recommendation_data;
        }
    }

    /**
     * Two independent flags, chart and formula, both false until set; nothing prevents both from
     * being true at once.
     */
    public static class SizeChartStatus implements Serializable {
        private boolean chart;
        private boolean formula;

        public boolean isChart() {
            return chart;
        }

        public void setChart(boolean chart) {
            this.chart = chart;
        }

        public boolean isFormula() {
            return formula;
        }

        public void setFormula(boolean formula) {
            this.formula = formula;
        }
    }

    /**
     * A single-field wrapper around a Product, so the recommendation list holds these wrappers
     * rather than Product objects directly.
     */
    public static class ProductRecommendationData implements Serializable {
        private Product product;

        public Product getProduct() {
            return product;
        }

        public void setProduct(Product product) {
            this.product = product;
        }
    }

    /**
     * Product details carried by a recommendation. Its id is an int, while
     * VendorOrderLineItem.product_id and most other ids in this model are Strings, so matching a
     * product to a line item needs a conversion that the code here does not provide.
     */
    public static class Product implements Serializable {
        private String brand_id;
        /**
         * count_on_hand, lead_ship_time and purchases_count are int and read 0 when unset;
         * returns_count, by contrast, is stored as a String.
         */
        private int count_on_hand;
        private String description;
        private int id;
        private int lead_ship_time;
        /**
         * These explicit nulls, like the ones on tax_category_id, catalog_type and
         * vendor_product_id, match the Java default.
         */
        private String meta_description = null;
        private String meta_keywords = null;
        private String name;
        private boolean on_demand;
        private String permalink;
        private boolean purchasable;
        private int purchases_count;
        private boolean quality_verified;
        private String recommendation_id;
        private String referral_url;
        private String res1;
        private String res2;
        private String returns_count;
        private String seller_id;
        private String seller_name;
        private String seller_policy;
        private String shipping_category_id;
        /**
         * An int code read as 0 until set, kept apart from the state fields of packages and
         * tracking details.
         */
        private int state;
        private String tax_category_id = null;
        private String catalog_type = null;
        private String vendor_product_id = null;
        /**
         * brand_str sits beside brand_id; the two are set separately and not cross-checked.
         */
        private String brand_str;
        private String small_image_url;
        /**
         * A list of Strings held by reference, separate from the single small_image_url value;
         * neither is filled from the other.
         */
        private List<String> small_images;

        public String getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(String brand_id) {
            this.brand_id = brand_id;
        }

        public String getBrand_str() {
            return brand_str;
        }

        public void setBrand_str(String brand_str) {
            this.brand_str = brand_str;
        }

        public String getCatalog_type() {
            return catalog_type;
        }

        public void setCatalog_type(String catalog_type) {
            this.catalog_type = catalog_type;
        }

        public int getCount_on_hand() {
            return count_on_hand;
        }

        public void setCount_on_hand(int count_on_hand) {
            this.count_on_hand = count_on_hand;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public int getLead_ship_time() {
            return lead_ship_time;
        }

        public void setLead_ship_time(int lead_ship_time) {
            this.lead_ship_time = lead_ship_time;
        }

        public String getMeta_description() {
            return meta_description;
        }

        public void setMeta_description(String meta_description) {
            this.meta_description = meta_description;
        }

        public String getMeta_keywords() {
            return meta_keywords;
        }

        public void setMeta_keywords(String meta_keywords) {
            this.meta_keywords = meta_keywords;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public boolean isOn_demand() {
            return on_demand;
        }

        public void setOn_demand(boolean on_demand) {
            this.on_demand = on_demand;
        }

        public String getPermalink() {
            return permalink;
        }

        public void setPermalink(String permalink) {
            this.permalink = permalink;
        }

        public boolean isPurchasable() {
            return purchasable;
        }

        public void setPurchasable(boolean purchasable) {
            this.purchasable = purchasable;
        }

        public int getPurchases_count() {
            return purchases_count;
        }

        public void setPurchases_count(int purchases_count) {
            this.purchases_count = purchases_count;
        }

        public boolean isQuality_verified() {
            return quality_verified;
        }

        public void setQuality_verified(boolean quality_verified) {
            this.quality_verified = quality_verified;
        }

        public String getRecommendation_id() {
            return recommendation_id;
        }

        public void setRecommendation_id(String recommendation_id) {
            this.recommendation_id = recommendation_id;
        }

        public String getReferral_url() {
            return referral_url;
        }

        public void setReferral_url(String referral_url) {
            this.referral_url = referral_url;
        }

        public String getRes1() {
            return res1;
        }

        public void setRes1(String res1) {
            this.res1 = res1;
        }

        public String getRes2() {
            return res2;
        }

        public void setRes2(String res2) {
            this.res2 = res2;
        }

        public String getReturns_count() {
            return returns_count;
        }

        public void setReturns_count(String returns_count) {
            this.returns_count = returns_count;
        }

        public String getSeller_id() {
            return seller_id;
        }

        public void setSeller_id(String seller_id) {
            this.seller_id = seller_id;
        }

        public String getSeller_name() {
            return seller_name;
        }

        public void setSeller_name(String seller_name) {
            this.seller_name = seller_name;
        }

        public String getSeller_policy() {
            return seller_policy;
        }

        public void setSeller_policy(String seller_policy) {
            this.seller_policy = seller_policy;
        }

        public String getShipping_category_id() {
            return shipping_category_id;
        }

        public void setShipping_category_id(String shipping_category_id) {
            this.shipping_category_id = shipping_category_id;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }

        public String getTax_category_id() {
            return tax_category_id;
        }

        public void setTax_category_id(String tax_category_id) {
            this.tax_category_id = tax_category_id;
        }

        public String getVendor_product_id() {
            return vendor_product_id;
        }

        public void setVendor_product_id(String vendor_product_id) {
            this.vendor_product_id = vendor_product_id;
        }

        public String getSmall_image_url() {
            return small_image_url;
        }

        public void setSmall_image_url(String small_image_url) {
            this.small_image_url = small_image_url;
        }

        public List<String> getSmall_images() {
            return small_images;
        }

        public void setSmall_images(List<String> small_images) {
            this.small_images = small_images;
        }
    }

    /**
     * Progress of a line item. stages holds text labels, and progress_position is an int that this
     * class never checks against stages, so any position is stored as given. The five availability
     * flags default to false, so a new ProgressState reports cancellation, return, exchange,
     * reconfirm-return and verify-return all unavailable until set.
     */
    public static class ProgressState implements Serializable {
        private List<String> stages;
        private String code;
        private int progress_position;
        private boolean cancellation_availability;
        private boolean return_availability;
        private boolean exchange_availability;
        /**
         * Starts null, and setting it does not clear or change any availability flag.
         */
        private String error = null;
        private boolean reconfirm_return_availability;
        private boolean verify_return_availability;
        /**
         * Name and id pairs, stored by reference and possibly null; they are not cross-checked
         * with exchange_availability.
         */
        private List<AvailableVariant> available_variants;

        public List<String> getStages() {
            return stages;
        }

        public void setStages(List<String> stages) {
            this.stages = stages;
        }

        public String getCode() {
            return code;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public int getProgress_position() {
            return progress_position;
        }

        public void setProgress_position(int progress_position) {
            this.progress_position = progress_position;
        }

        public boolean isCancellation_availability() {
            return cancellation_availability;
        }

        public void setCancellation_availability(boolean cancellation_availability) {
            this.cancellation_availability = cancellation_availability;
        }

        public boolean isReturn_availability() {
            return return_availability;
        }

        public void setReturn_availability(boolean return_availability) {
            this.return_availability = return_availability;
        }

        public boolean isExchange_availability() {
            return exchange_availability;
        }

        public void setExchange_availability(boolean exchange_availability) {
            this.exchange_availability = exchange_availability;
        }

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public boolean isReconfirm_return_availability() {
            return reconfirm_return_availability;
        }

        public void setReconfirm_return_availability(boolean reconfirm_return_availability) {
            this.reconfirm_return_availability = reconfirm_return_availability;
        }

        public boolean isVerify_return_availability() {
            return verify_return_availability;
        }

        public void setVerify_return_availability(boolean verify_return_availability) {
            this.verify_return_availability = verify_return_availability;
        }

        public List<AvailableVariant> getAvailable_variants() {
            return available_variants;
        }

        public void setAvailable_variants(List<AvailableVariant> available_variants) {
            this.available_variants = available_variants;
        }

    }

    /**
     * A name and id pair, both explicitly null at construction, the same as the Java default.
     */
    public static class AvailableVariant implements Serializable {
        private String name = null;
        private String id = null;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    /**
     * This public wrapper has the same single field as the private OrderResult, and its getter
     * returns the public CustomerOrder type.
     */
    public static class MyOrder implements Serializable {
        /**
         * Null until set, so code walking from Order.getAllmyorders down to vendor orders must
         * handle a null here as well as in each list below it.
         */
        private CustomerOrder customer_order;

        public CustomerOrder getCustomer_order() {
            return customer_order;
        }

        public void setCustomer_order(CustomerOrder customer_order) {
            this.customer_order = customer_order;
        }
    }

}
