/*
 * Each setter stores one field and returns the same Event, so calls can be chained. The enum
 * setters lowercase the constant name, for example Category.UBER becomes "uber", while the Name
 * setters take any string. toString joins the fields as category/action/label=value, printing
 * "null" for any field never set.
 */
package in.dortarix.godel.analytics;

/**
 * One tracked payment-browser event: category, action, label and value.
 */
public class Event {

    public enum Category {GODEL, UBER, ACS, UI}

    public enum Action {INFO, CLICK, CHECK, FALLBACK}

    private String category;
    private String action;
    private String label;
    private String value;

    public Event setCategory(Category category) {
        this.category = category.name().toLowerCase();
        return this;
    }

    public Event setCategoryName(String category) {
        this.category = category;
        return this;
    }

    public Event setAction(Action action) {
        this.action = action.name().toLowerCase();
        return this;
    }

    public Event setActionName(String action) {
        this.action = action;
        return this;
    }

    public Event setLabel(String label) {
        this.label = label;
        return this;
    }

    public Event setValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public String toString() {
        return category + "/" + action + "/" + label + "=" + value;
    }
}
