package in.dortarix.godel.core;

import java.io.Serializable;

/**
 * PaymentResponse class holds the status of during the trasction processing.
 */
public class PaymentResponse implements Serializable{

    /**
     * Plain serializable holder. All fields start null and change only through the setters.
     */
    private String orderId;
    private String merchantId;
    private String status;

    /**
     *
     *
     * @return Merchant ID's of the transaction.
     */

    public String getMerchantId() {
        return merchantId;
    }

    /**
     *
     *
     * @param merchantId   setting the Id for the Merchant.
     */
    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    /**
     *
     *
     * @return Order ID of the transaction.
     */

    public String getOrderId() {
        return orderId;
    }

    /**
     *
     *
     * @param orderId     setting the Id for the Order.
     */

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     *
     *
     * @return Status of the transaction.
     */

    public String getStatus() {
        return status;
    }

    /**
     *
     *
     * @param status      setting the status for the transaction..
     */

    public void setStatus(String status) {
        this.status = status;
    }
}
