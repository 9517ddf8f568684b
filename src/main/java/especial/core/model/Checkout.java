/*
 * Carries the result of placing an order: a success flag and texts to show, OTP confirmation
 * details, the resulting cart and order number, products for a carousel, and online payment data.
 * Form fields are reachable two ways: directly through form_params, or through online_payment,
 * then pg_form_fields, then form_params. Each path ends in a list of name/value RequestFields. The
 * nested payment types and several top-level fields have getters only, so they are filled only by
 * field-level deserialization and otherwise stay null or false.
 */
package especial.core.model;

import java.io.Serializable;
import java.util.List;

public class Checkout implements Serializable {
    /**
     * An instance made with the no-arg constructor reports success, with an empty heading, OTP
     * heading and message, until these are set; otp_message and otp start as null.
     */
    private boolean order_success = true;
    private String heading = "";
    private String otp_heading = "";
    private String message = "";
    private String otp_message;
    private String otp;
    /**
     * Flags that an OTP step is needed; the related texts are otp_heading and otp_message.
     */
    private boolean otp_confirmation_needed;
    private List<ProductList.Product> carousel_product_data;
    private int adjustment_total;
    private ShoppingCart order_data;
    private String order_number;
    private FormParams form_params;
    private OnlinePayment online_payment;
    private String revise_payment_link;
    private boolean enable_prepaid_retry;

    public List<ProductList.Product> getCarousel_product_data() {
        return carousel_product_data;
    }

    public void setCarousel_product_data(List<ProductList.Product> carousel_product_data) {
        this.carousel_product_data = carousel_product_data;
    }

    public boolean isOrder_success() {
        return order_success;
    }

    public void setOrder_success(boolean order_success) {
        this.order_success = order_success;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getOtp_heading() {
        return otp_heading;
    }

    public void setOtp_heading(String otp_heading) {
        this.otp_heading = otp_heading;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getOtp_message() {
        return otp_message;
    }

    public void setOtp_message(String otp_message) {
        this.otp_message = otp_message;
    }

    public String getOtp() {
        return otp;
    }

    public void setOtp(String otp) {
        this.otp = otp;
    }

    public boolean isOtp_confirmation_needed() {
        return otp_confirmation_needed;
    }

    public void setOtp_confirmation_needed(boolean otp_confirmation_needed) {
        this.otp_confirmation_needed = otp_confirmation_needed;
    }

    public int getAdjustment_total() {
        return adjustment_total;
    }

    public void setAdjustment_total(int adjustment_total) {
        this.adjustment_total = adjustment_total;
    }

    public ShoppingCart getOrder_data() {
        return order_data;
    }

    public void setOrder_data(ShoppingCart shoppingCart) {
        this.order_data = shoppingCart;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public FormParams getForm_params() {
        return form_params;
    }

    public OnlinePayment getOnline_payment() {
        return online_payment;
    }

    public String getRevise_payment_link() {
        return revise_payment_link;
    }

    public boolean isEnable_prepaid_retry() {
        return enable_prepaid_retry;
    }

    /**
     * One name/value pair of the form fields held by FormParams; both parts can only be read.
     */
    public static class RequestFields implements Serializable {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }

    public static class FormParams implements Serializable {
        private List<RequestFields> request_fields;

        public List<RequestFields> getRequest_fields() {
            return request_fields;
        }
    }

    /**
     * Adds one more level of nesting around FormParams inside OnlinePayment. The full path is
     * getOnline_payment().getPg_form_fields().getForm_params().getRequest_fields(), and any step
     * may be null.
     */
    public static class PgFormFields implements Serializable {
        private FormParams form_params;

        public FormParams getForm_params() {
            return form_params;
        }
    }

    public static class OnlinePayment implements Serializable {
        private PgFormFields pg_form_fields;

        public PgFormFields getPg_form_fields() {
            return pg_form_fields;
        }
    }
}
