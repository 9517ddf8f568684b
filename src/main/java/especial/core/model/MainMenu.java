/*
 * Serializable menu model holding a list of MainMenuEachItem, which setItems replaces as a whole.
 */
package especial.core.model;

import java.io.Serializable;
import java.util.List;

public class MainMenu implements Serializable {
    private List<MainMenuEachItem> items;

    public void setItems(List<MainMenuEachItem> items) {
        this.items = items;
    }

    public static class MainMenuEachItem implements Serializable {
    }
}
