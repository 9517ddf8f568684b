package especial.core.model;

import com.squareup.moshi.FromJson;
import com.squareup.moshi.ToJson;

import especial.core.util.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * This Adapter class converts dynamic JSON Object to POJO of Type {@link AppPreferences.AppPreference}.
 * Each {Key : value} pair of the JSON Object becomes one {@link AppPreferences.EachPreference}.
 */
public class AppPreferenceAdapter {

    /**
     * Every value is flattened to text, so callers must parse it back. Key order follows the
     * decoded map.
     */
    @FromJson
    AppPreferences.AppPreference fromJson(Map<String, Object> s) {
        String logTag = "APPPREF";
        Logger.d(logTag, s.keySet().toString());

        AppPreferences.AppPreference appPreference = new AppPreferences.AppPreference();
        List<AppPreferences.EachPreference> preferenceList = new ArrayList<>();
        AppPreferences.EachPreference eachPreference;
        for (String key : s.keySet()) {
            eachPreference = new AppPreferences.EachPreference();
            eachPreference.setKey(key);
            // Moshi reads JSON numbers as Double, so 5 becomes "5.0". A JSON null becomes the text
            // "null".
            eachPreference.setValue(String.valueOf(s.get(key)));
            preferenceList.add(eachPreference);
        }
        appPreference.setEachPreference(preferenceList);

        return appPreference;

    }

    @ToJson
    String toJson(AppPreferences.AppPreference s) {
        return null;
    }
}
