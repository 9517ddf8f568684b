/*
 * Models the app's settings payload: fixed string and boolean fields with plain getters and
 * setters, plus app_preferences, a free-form list of key/value pairs. AppPreferenceAdapter builds
 * that list from a JSON object whose keys are not fixed, one EachPreference per key.
 * AppPreference.getPreference then looks a value up by key. Every value in that list is text, so
 * callers parse numbers or flags themselves.
 */
package especial.core.model;

import java.io.Serializable;
import java.util.List;

public class AppPreferences implements Serializable {
    private String app_tinder_tabs_json;
    private String disable_exit_promotion;
    private String enable_product_details_info_text;
    private String enable_packet_zoom;
    private String support_phone_number;
    private String support_email;
    private String office_address;
    private String test1;
    private String test2;
    /**
     * These booleans stay false until set.
     */
    private boolean force_upgrade;
    private boolean prompt_upgrade;
    private boolean device_already_registered_with_gcm;
    private boolean device_info_updated;
    private boolean is_stylist;
    /**
     * Not bound to fixed fields, so any set of keys fits: the adapter copies each entry of the
     * JSON object into this holder's list.
     */
    private AppPreference app_preferences;


    public boolean isPrompt_upgrade() {
        return prompt_upgrade;
    }

    public void setPrompt_upgrade(boolean prompt_upgrade) {
        this.prompt_upgrade = prompt_upgrade;
    }

    public boolean isForce_upgrade() {
        return force_upgrade;
    }

    public void setForce_upgrade(boolean force_upgrade) {
        this.force_upgrade = force_upgrade;
    }

    public String getSupport_phone_number() {
        return support_phone_number;
    }

    public void setSupport_phone_number(String support_phone_number) {
        this.support_phone_number = support_phone_number;
    }

    public String getSupport_email() {
        return support_email;
    }

    public void setSupport_email(String support_email) {
        this.support_email = support_email;
    }
    public String getOffice_address() {
        return office_address;
    }

    public void setOffice_address(String office_address) {
        this.office_address = office_address;
    }

    public String getTest1() {
        return test1;
    }

    public void setTest1(String test1) {
        this.test1 = test1;
    }

    public String getTest2() {
        return test2;
    }

    public void setTest2(String test2) {
        this.test2 = test2;
    }

    public String getApp_tinder_tabs_json() {
        return app_tinder_tabs_json;
    }

    public void setApp_tinder_tabs_json(String app_tinder_tabs_json) {
        this.app_tinder_tabs_json = app_tinder_tabs_json;
    }

    public String getDisable_exit_promotion() {
        return disable_exit_promotion;
    }

    public void setDisable_exit_promotion(String disable_exit_promotion) {
        this.disable_exit_promotion = disable_exit_promotion;
    }

    public String getEnable_product_details_info_text() {
        return enable_product_details_info_text;
    }

    public void setEnable_product_details_info_text(String enable_product_details_info_text) {
        this.enable_product_details_info_text = enable_product_details_info_text;
    }

    public String getEnable_packet_zoom() {
        return enable_packet_zoom;
    }

    public void setEnable_packet_zoom(String enable_packet_zoom) {
        this.enable_packet_zoom = enable_packet_zoom;
    }

    public boolean isDevice_already_registered_with_gcm() {
        return device_already_registered_with_gcm;
    }

    public void setDevice_already_registered_with_gcm(boolean device_already_registered_with_gcm) {
        this.device_already_registered_with_gcm = device_already_registered_with_gcm;
    }

    public boolean isDevice_info_updated() {
        return device_info_updated;
    }

    public void setDevice_info_updated(boolean device_info_updated) {
        this.device_info_updated = device_info_updated;
    }

    public boolean is_stylist() {
        return is_stylist;
    }

    public void setIs_stylist(boolean is_stylist) {
        this.is_stylist = is_stylist;
    }

    public AppPreference getApp_preferences() {
        return app_preferences;
    }

    public void setApp_preferences(AppPreference app_preferences) {
        this.app_preferences = app_preferences;
    }

    /**
     * One setting held as text. The adapter fills value with String.valueOf of the parsed JSON
     * value, so a JSON number 5 becomes "5.0" because Moshi reads untyped numbers as Double. A
     * JSON true becomes "true", and a JSON null becomes the text "null", never a Java null.
     */
    public static class EachPreference implements Serializable {
        private String key;
        private String value;

        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }
    }

    /**
     * Wraps the list so settings can be looked up by key instead of being stored as fixed fields.
     */
    public static class AppPreference implements Serializable {
        private List<EachPreference> eachPreference;

        public List<EachPreference> getEachPreference() {
            return eachPreference;
        }

        public void setEachPreference(List<EachPreference> eachPreference) {
            this.eachPreference = eachPreference;
        }

        /**
         * Scans the list from the start with equals and returns the first match's value, so with
         * duplicate keys the earliest wins; it returns null when no key matches. The list must
         * have been set first and no entry may have a null key, or a NullPointerException is
         * thrown. A null argument simply matches nothing.
         */
        public String getPreference(String key) {
            for (int i = 0; i < eachPreference.size(); i++) {
                if (eachPreference.get(i).getKey().equals(key)) {
                    return eachPreference.get(i).getValue();
                }

            }

            return null;
        }
    }
}
