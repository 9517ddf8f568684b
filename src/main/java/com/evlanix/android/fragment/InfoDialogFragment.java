/*
 * Builds an alert whose message is the given text parsed as HTML, with an OK button that only
 * dismisses.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Html;

/**
 * Popup showing an information text (HTML allowed) with an OK button.
 */
@SuppressLint("ValidFragment")
public class InfoDialogFragment extends DialogFragment {

    /**
     * Null, as after re-creation through the empty constructor, shows an empty message instead of
     * being parsed.
     */
    private String info;

    public InfoDialogFragment() {
    }

    public InfoDialogFragment(String info) {
        this.info = info;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(info == null ? "" : Html.fromHtml(info))
                .setPositiveButton("OK", null)
                .create();
    }
}
