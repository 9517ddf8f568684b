/*
 * A text paired with the isLabel flag, both fixed by the constructor with no setters. It is
 * Serializable so that a SuggestionList holding Terms can be serialized.
 */
package especial.core.model;

import java.io.Serializable;

public class Term implements Serializable {
    private String label;
    private boolean isLabel;

    public Term(String label, boolean isLabel) {
        this.label = label;
        this.isLabel = isLabel;
    }

    public String getLabel() {
        return label;
    }

    public boolean isLabel() {
        return isLabel;
    }
}
