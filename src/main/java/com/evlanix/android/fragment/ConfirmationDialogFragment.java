/*
 * Reusable two-button confirmation dialog. Before it is shown, the caller sets the header, the
 * body text, a response list holding the positive label at index 0 and the negative label at index
 * 1, and an optional Callback. onViewCreated first fills the texts and then wires the two buttons.
 * Either button notifies the matching Callback method, if one is set, and then dismisses the
 * dialog.
 */
package com.evlanix.android.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlanix.android.R;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;

@Instrumented
public class ConfirmationDialogFragment extends VoonikDialogFragment {
    private Callback callback = null;
    private String header = null;
    private String text = null;
    /**
     * Must hold at least two labels before the view is created, since init reads indexes 0 and 1.
     */
    private ArrayList<String> response = null;

    public void setHeader(String header) {
        this.header = header;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setResponse(ArrayList<String> response) {
        this.response = response;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates otp_dialog_fragment, which must contain the four confirmation_* views that init
        // and allClicks look up.
        return inflater.inflate(R.layout.otp_dialog_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        allClicks();
    }

    public void init() {
        // getView is non-null here because onViewCreated calls this after onCreateView returned
        // the layout.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.confirmation_header)).setText(header);
            ((TextView) getView().findViewById(R.id.confirmation_text)).setText(text);
            ((TextView) getView().findViewById(R.id.confirmation_positive)).setText(response.get(0));
            ((TextView) getView().findViewById(R.id.confirmation_negative)).setText(response.get(1));
        }
    }

    public void allClicks() {
        if (getView() != null) {
            getView().findViewById(R.id.confirmation_positive).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Without a callback the button only closes the dialog; the callback runs
                    // before dismiss.
                    if (callback != null) callback.positiveConfirm();
                    dismiss();
                }
            });
            getView().findViewById(R.id.confirmation_negative).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (callback != null) callback.negativeConfirm();
                    dismiss();
                }
            });
        }
    }


    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Receives exactly one of the two calls per dialog, whichever button was tapped; closing the
     * dialog any other way calls neither.
     */
    public interface Callback {
        void positiveConfirm();

        void negativeConfirm();
    }
}
