/*
 * Holds the answer to a delivery check: an overall status flag and a DeliveryStatusDataSub with
 * cod and delivery flags, a minimum and a maximum delivery time, and the zipcode.
 * DeliveryStatusData has the same two fields as the outer class, so the same JSON shape can be
 * read into either type.
 */
package especial.core.model;

import java.io.Serializable;

public class DeliveryStatus implements Serializable {
    private boolean status;
    private DeliveryStatusDataSub delivery_status_data;

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public DeliveryStatusDataSub getDelivery_status_data() {
        return delivery_status_data;
    }

    public void setDelivery_status_data(DeliveryStatusDataSub delivery_status_data) {
        this.delivery_status_data = delivery_status_data;
    }

    /**
     * Fields stay false, 0 or null until set. The two times are plain ints, and no relation
     * between them or unit for them is enforced here.
     */
    public static class DeliveryStatusDataSub implements Serializable {
        private boolean cod;
        private boolean delivery;
        private int min_delivery_time;
        private int max_delivery_time;
        private String zipcode;

        public boolean isCod() {
            return cod;
        }

        public void setCod(boolean cod) {
            this.cod = cod;
        }

        public boolean isDelivery() {
            return delivery;
        }

        public void setDelivery(boolean delivery) {
            this.delivery = delivery;
        }

        public int getMin_delivery_time() {
            return min_delivery_time;
        }

        public void setMin_delivery_time(int min_delivery_time) {
            this.min_delivery_time = min_delivery_time;
        }

        public int getMax_delivery_time() {
            return max_delivery_time;
        }

        public void setMax_delivery_time(int max_delivery_time) {
            this.max_delivery_time = max_delivery_time;
        }

        public String getZipcode() {
            return zipcode;
        }

        public void setZipcode(String zipcode) {
            this.zipcode = zipcode;
        }
    }

    /**
     * Mirrors the outer class field for field and shares DeliveryStatusDataSub for the nested
     * data.
     */
    public static class DeliveryStatusData implements Serializable {
        private boolean status;
        private DeliveryStatusDataSub delivery_status_data;

        public boolean isStatus() {
            return status;
        }

        public void setStatus(boolean status) {
            this.status = status;
        }

        public DeliveryStatusDataSub getDelivery_status_data() {
            return delivery_status_data;
        }

        public void setDelivery_status_data(DeliveryStatusDataSub delivery_status_data) {
            this.delivery_status_data = delivery_status_data;
        }
    }
}
