/*
 * Serializable holder for a nested card record. The card's token, number, brand and issuer can
 * only be read here, and the outer class declares no members of its own.
 */
package especial.core.model;

import java.io.Serializable;

public class SavedCards implements Serializable {

    public static class SavedCard implements Serializable {
        private String card_token;
        private String card_number;
        private String card_brand;
        private String card_issuer;
        /**
         * The only field that can be changed from outside, through setSelected. It starts as false
         * until someone sets it.
         */
        private boolean selected;

        public String getCard_token() {
            return card_token;
        }

        public String getCard_number() {
            return card_number;
        }

        public String getCard_brand() {
            return card_brand;
        }

        public String getCard_issuer() {
            return card_issuer;
        }

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }
    }
}
