/*
 * Dialog that lets the user choose the app language from a radio group, with the button whose tag
 * matches the stored current_locale preselected. On save, the checked button's tag is stored as
 * current_locale and its hint as Language_selected. The hint is then posted to the server and set
 * as the analytics user property app-language. A dismiss is scheduled after 300 ms, and the app is
 * relaunched from its launch activity while the current activity finishes. onStart and onStop
 * report the fragment's lifecycle to the gesture observer.
 */
package com.evlanix.android.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.amplitude.api.Amplitude;
import com.amplitude.api.Identify;
import com.evlanix.android.R;
import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.gestures.GestureObserver;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;

import especial.core.okhttp.HttpCon;
import especial.core.util.SharedPref;
import especial.core.util.URLs;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class ChangeLanguageFragment extends DialogFragment implements TraceFieldInterface {
    private static final String TAG = "ChangeLanguageFragment";
    private RadioGroup radioGroup;
    private TextView saveLanguage;
    Properties prop = new Properties();
    private String language_iso = null;
    private String language_name = null;

    private View.OnClickListener closeDialog = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            getDialog().dismiss();
        }
    };

    /**
     * Kept only in these fields, not in the arguments bundle, so the values do not survive
     * recreation of the fragment.
     */
    public void setArgs(String language_iso, String language_name) {
        this.language_iso = language_iso;
        this.language_name = language_name;
    }


    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Get the layout inflater
        final View view = getActivity().getLayoutInflater().inflate(R.layout.fragment_change_language, null);

        // Same key that the save handler writes, so reopening the dialog shows the last saved
        // choice.
        String locale_code = SharedPref.getInstance().getPrefString("current_locale");

        final ImageView closeDialog = (ImageView) view.findViewById(R.id.close_dialog);

        closeDialog.setOnClickListener(this.closeDialog);

        radioGroup = (RadioGroup) view.findViewById(R.id.language);
        saveLanguage = (TextView) view.findViewById(R.id.btn_save_language);

        // Radio buttons are found by view tag, so each button's tag in the layout must equal the
        // locale code stored for it.
        if (locale_code != null) {
            ((RadioButton) view.findViewWithTag(locale_code)).setChecked(true);
        }

        saveLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // getCheckedRadioButtonId returns the id of the button currently selected in the
                // group, which is looked up in the inflated dialog view.
                RadioButton radioButton = (RadioButton) view.findViewById(radioGroup.getCheckedRadioButtonId());

                // The tag carries the locale code and the hint carries the language name; only the
                // name is sent to the server and to analytics.
                String selectedGroupKey = radioButton.getTag().toString();
                String selectedGroupName = radioButton.getHint().toString();
                SharedPref.getInstance().setPref("Language_selected", selectedGroupName);
                SharedPref.getInstance().setPref("current_locale", selectedGroupKey);

                try {
                    JSONObject params = new JSONObject();
                    params.put("lang", selectedGroupName);
                    // Fire-and-forget post; the result is not read here, and a failure does not
                    // undo the preferences already written.
                    HttpCon
                            .getInstance()
                            .post(
                                    Uri.parse(URLs.HOST + "user/language_update.json"),
                                    params,
                                    null,
                                    String.class);
                } catch (JSONException e) {
                    Log.e(TAG, "onClick: ", e);
                }

                Identify identify = new Identify();
                identify.set("app-language", selectedGroupName);
                Amplitude.getInstance().identify(identify);

                // Delayed and guarded because restartApp finishes the activity right away, so by
                // the time this runs the dialog may already be gone.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getDialog() != null && getDialog().isShowing())
                            getDialog().dismiss();
                    }
                }, 300);

                restartApp();


            }
        });

        // Set the layout for the dialog
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getDialog() != null) {
            // Dims the content behind the dialog window; skipped when the fragment has no dialog.
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        }
    }

    /**
     * Relaunches the app's own launch intent with FLAG_ACTIVITY_CLEAR_TOP and finishes the current
     * activity, so the app starts again from its entry screen after the language change.
     */
    private void restartApp() {
        Intent i = getActivity().getBaseContext().getPackageManager()
                .getLaunchIntentForPackage(getActivity().getBaseContext().getPackageName());
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
        getActivity().finish();
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registers this fragment with the gesture observer while it is visible; onStop removes it
        // again.
        GestureObserver.getInstance().onActivityOrFragmentStarted(this);
    }

    @Override
    public void onStop() {
        super.onStop();

        GestureObserver.getInstance().onActivityOrFragmentStopped(this);
    }

    public Trace _nr_trace;

    @Override
    public void _nr_setTrace(Trace trace) {
        // Stores the trace handed in by the instrumentation agent.
        try {
            _nr_trace = trace;
        } catch (Exception e) {}
    }
}
