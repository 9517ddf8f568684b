/*
 * Loads the user's notification settings, shows each as a row with a toggle, and saves changes
 * when the screen is paused. onViewCreated starts a request with code 0, and this fragment's own
 * callback fills the list. Taps on a row flip its toggle and record question_name → state in
 * stateValue. If anything was changed, onPause posts the whole stateValue map with code 1.
 */
package com.evlanix.android.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationSettingFragment extends VoonikFragment implements CallbackWrapperStack.CallbackWrapper {
    public static final String SCREEN_NAME = "Notification Settings Page";
    NotificationSettingsAdapter adapter;
    /**
     * Holds only the user's changes, keyed by question_name. It is recreated in onCreateView, so
     * changes from an earlier view are dropped.
     */
    HashMap<String, Boolean> stateValue;
    /**
     * Set by any toggle tap and never cleared, so after the first change every later pause sends
     * the map again.
     */
    boolean modified = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        stateValue = new HashMap<String, Boolean> ();
        View notificationsSettingFragment = inflater.inflate(R.layout.fragment_notification_settings, container, false);
        return notificationsSettingFragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        showProgress("Loading notification settings");
        // No headers or body; the response comes back to callback or onError on this fragment.
        HttpClientHelper.getInstance().request(0, "user_notification_setting.json", null, null, this);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (modified) {
            saveNotificationSettingState();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
    }

    @Override
    public void callback(String url, String json, AjaxStatus status, Properties extraProps) {
        try {
            hideProgress();
            JSONObject data = JSONObjectInstrumentation.init(json);
            // The response must hold a "notifications_settings" array; a missing key throws and
            // ends in the catch's network error toast.
            JSONArray notifications = data.getJSONArray("notifications_settings");
            // An empty array leaves the list without an adapter and shows nothing.
            if (notifications.length() > 0) {
                JSONObject[] notificationsArray = new JSONObject[notifications.length()];
                JSONObject notification;

                for ( int i=0; i < notifications.length(); i++) {
                    notification = notifications.getJSONObject(i);
                    Log.d("JSON values", " Notify :  " + notification);
                    notificationsArray[i] = notification;

                }

                // The request may finish after the fragment has lost its view or activity, so both
                // are checked before touching the UI.
                if (getView() == null || getActivity() == null) {
                    return;
                }
                ListView notificatonsListView = (ListView) getView().findViewById(R.id.notifications_setting_list);
                Context applicationContext = getActivity().getApplicationContext();
                // The adapter overrides getView and inflates its own row layout, so the id passed
                // here is not used to build rows.
                adapter = new NotificationSettingsAdapter(applicationContext, R.id.notification_item_image, notificationsArray);
                notificatonsListView.setAdapter(adapter);
                notificatonsListView.setSelectionAfterHeaderView();
            }
        } catch (Exception ex) {
            // Any failure, including malformed JSON, is logged and reported to the user as a
            // network error.
            GoogleAPIUtil.getInstance().logCaughtException(ex);
            if (getActivity() != null) {
                Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onError(String url, String message, AjaxStatus status) {
        hideProgress();
        if (getActivity() != null) {
            Toast.makeText(getActivity().getApplicationContext(), "Network error: Please try again later.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends only the toggles the user touched, as an object of question_name to boolean under
     * "user_notification_setting".
     */
    public void saveNotificationSettingState() {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("user_notification_setting", new JSONObject(stateValue));
            final Properties headers = new Properties();
            headers.setProperty("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, "user_notification_setting.json", headers, jsonData.toString(), new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String url, String json, AjaxStatus status, Properties extraProps) {
                    try {
                        JSONObject statusData = JSONObjectInstrumentation.init(json);
                        // The status must equal "Success" exactly. The callback uses getActivity()
                        // without a null check, and any exception is dropped by the empty catch.
                        if (statusData.getString("status").equals("Success")) {
                            Toast.makeText(getActivity().getApplicationContext(), "Notification settings has been updated", Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getActivity().getApplicationContext(), "Notification settings not updated", Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception ex) {
                    }
                }

                // Save failures are silent.
                @Override
                public void onError(String url, String message, AjaxStatus status) {

                }
            });
        } catch (JSONException je) {
            je.printStackTrace();
        }
    }

    @Override
    public String getScreenName() {
        return SCREEN_NAME;
    }

    class NotificationSettingsAdapter extends ArrayAdapter<JSONObject> {
        public NotificationSettingsAdapter(Context mContext, int layoutResourceId, JSONObject[] data) {

            super(mContext, layoutResourceId, data);

        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            JSONObject notification = getItem(position);
            Log.d("Notifcation Length", notification.length() + " ");
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.notification_setting_item, parent, false);
            AQuery aq = new AQuery(view);
            aq.id(R.id.textView1).text(notification.optString("question"));
            LinearLayout togglelayout = (LinearLayout) aq.id(R.id.toggleButtonLayout).getView();
            final ToggleButton settingSwitch = (ToggleButton) aq.id(R.id.toggleButton).getView();

            // The tag carries question_name to the click listener, which has only the clicked
            // view.
            togglelayout.setTag(notification.optString("question_name"));
            boolean state = notification.optBoolean("state");
            Log.d("question1", notification.optString("question_name"));

            // A change the user made wins over the server's "state"; a missing "state" reads as
            // false.
            if (stateValue.get(notification.optString("question_name")) != null) {
                state = stateValue.get(notification.optString("question_name"));
            }

            settingSwitch.setChecked(state);


            // The click goes to the surrounding layout, which finds its own ToggleButton child and
            // flips it by hand.
            togglelayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Object tag = v.getTag();
                    ToggleButton button = (ToggleButton) v.findViewById(R.id.toggleButton);
                    button.setChecked(!button.isChecked());

                    // The new checked value is stored, so the next getView for this question shows
                    // it and onPause sends it.
                    stateValue.put(tag.toString(), button.isChecked());
                    modified = true;
                }
            });
            return view;
        }


    }
}
