package especial.core.analytics;

import android.util.Log;

import java.util.HashMap;

/**
 * Used as a util to track events in branch sdk
 */
public class BranchTrackerUtil {

    /* *
     * Builds a single-entry map for a simple branch event
     *
     * @param eventAction The action user performed in the event, used as key
     * @param keyValue The value stored for the action
     * @return The map holding the action and its value.
     */
    public HashMap simpleEvent(String eventAction, String keyValue)
    {
        // Returns a map with the single entry eventAction to keyValue. HashMap accepts null keys
        // and values, so null arguments still give one entry.
        HashMap<String, String> infoItem = new HashMap<String, String>();
        try
        {
          infoItem.put(eventAction,keyValue);
        }
        catch (Exception e)
        {
            Log.e("Branch Tracker Util", "simpleEvent");
        }

        return infoItem;
    }
}
