/*
 * Moshi adapter that reads a top-level JSON array of menu items into a MainMenu holding that list
 * unchanged.
 */
package especial.core.model;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import java.util.List;

public class MainMenuAdapter {
    @FromJson
    MainMenu fromJson(List<MainMenu.MainMenuEachItem> mainMenuEachItems) {
        MainMenu mainMenu = new MainMenu();
        mainMenu.setItems(mainMenuEachItems);
        return mainMenu;
    }

    @ToJson
    String toJson(MainMenu mainMenu) {
        return null;

    }
}
