/*
 * Full-screen error dialog that shows a heading and two description lines, plus a refresh button
 * that starts SplashScreen. The five values come from the argument constructor. They are written
 * in onSaveInstanceState and read back in onCreate, because the framework recreates the fragment
 * through the empty constructor. onStart sizes the dialog window to width by height before the
 * dialog is shown.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlanix.android.R;
import com.evlanix.android.SplashScreen;
import com.evlanix.android.view.CustomFontTextView;
import com.newrelic.agent.android.instrumentation.Instrumented;

@SuppressLint("ValidFragment")
@Instrumented
public class ErrorDialogFragment extends DialogFragment {
    int width;
    int height;
    String er_heading;
    String er_desc1;
    String er_desc2;

    /**
     * Used by the framework on recreation; the fields are then filled from the saved state in
     * onCreate.
     */
    public ErrorDialogFragment() {

    }

    public ErrorDialogFragment(int width, int height, String er_heading, String er_desc1, String er_desc2) {
        this.width = width;
        this.height = height;
        this.er_heading = er_heading;
        this.er_desc1 = er_desc1;
        this.er_desc2 = er_desc2;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        /** Setting the style for the DialogFragment */
        int style = DialogFragment.STYLE_NORMAL, theme = android.R.style.Theme_Black_NoTitleBar_Fullscreen;
        // The no-title full-screen theme is applied before the dialog is created, which is the
        // point at which setStyle takes effect.
        setStyle(style, theme);

        // Null on first creation, so the values passed to the constructor stay as they are.
        if (savedInstanceState != null) {
            width = savedInstanceState.getInt("width");
            height = savedInstanceState.getInt("height");
            er_heading = savedInstanceState.getString("er_heading");
            er_desc1 = savedInstanceState.getString("er_desc1");
            er_desc2 = savedInstanceState.getString("er_desc2");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("width", width);
        outState.putInt("height", height);
        outState.putString("er_heading", er_heading);
        outState.putString("er_desc1", er_desc1);
        outState.putString("er_desc2", er_desc2);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_error_dialog, container);

        CustomFontTextView heading = (CustomFontTextView) v.findViewById(R.id.error_dialog_heading);
        heading.setText(er_heading);
        CustomFontTextView desc1 = (CustomFontTextView) v.findViewById(R.id.error_description1);
        desc1.setText(er_desc1);
        CustomFontTextView desc2 = (CustomFontTextView) v.findViewById(R.id.error_description2);
        desc2.setText(er_desc2);

        final View refresh = v.findViewById(R.id.refresh_button);

        refresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts SplashScreen on top of the current activity; neither this dialog nor its
                // activity is closed here.
                Intent intent = new Intent(getActivity(), SplashScreen.class);
                getActivity().startActivity(intent);
            }

        });

        return v;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return super.onCreateDialog(savedInstanceState);
    }


    @Override
    public void onActivityCreated(Bundle arg0) {
        super.onActivityCreated(arg0);
    }

    @Override
    public void onResume() {
        super.onResume();

    }


    @Override
    public void onStart() {
        // setLayout takes pixel sizes or the MATCH_PARENT and WRAP_CONTENT constants, and it is
        // applied before super.onStart shows the dialog.
        getDialog().getWindow().setLayout(width, height);
        super.onStart();
    }
}
