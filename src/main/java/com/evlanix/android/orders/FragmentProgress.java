package com.evlanix.android.orders;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;

/**
 * The one progress dialog shown while a request runs. initiate() returns the same instance until
 * it is dismissed, so a later initiate().dismiss() closes the dialog an earlier call showed.
 */
public class FragmentProgress extends DialogFragment {

    private static final String TAG = "_fragment_progress_";
    private static FragmentProgress fragmentProgress = null;

    public static FragmentProgress initiate() {
        if (fragmentProgress == null) {
            fragmentProgress = new FragmentProgress();
            fragmentProgress.setCancelable(false);
        }
        return fragmentProgress;
    }

    /**
     * The activity must be an AppCompatActivity. A dialog already shown is not added again. It is
     * added at once, so a dismiss that follows straight away finds it added.
     */
    public void show(Activity activity) {
        FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        if (!isAdded() && fragmentManager.findFragmentByTag(TAG) == null) {
            showNow(fragmentManager, TAG);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog on screen is the one initiate() returns, also when the system re-created it.
        fragmentProgress = this;
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setMessage("Loading..");
        dialog.setIndeterminate(true);
        return dialog;
    }

    /**
     * Does nothing when the dialog is not shown.
     */
    @Override
    public void dismiss() {
        if (fragmentProgress == this) {
            fragmentProgress = null;
        }
        if (isAdded()) {
            dismissAllowingStateLoss();
        }
    }
}
