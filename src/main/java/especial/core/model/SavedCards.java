package especial.core.model;

import java.io.Serializable;

public class SavedCards implements Serializable {
    public static class SavedCard implements Serializable {}
}
