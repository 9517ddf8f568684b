package especial.core.model;

import java.io.Serializable;

public class MainMenu implements Serializable {
    public static class MainMenuEachItem implements Serializable {}
}
