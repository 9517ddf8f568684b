/*
 * Base fragment that adds a login check, a progress dialog kept in a field, and snackbar cleanup
 * on detach.
 */
package com.evlanix.android.fragment;

import android.app.ProgressDialog;
import android.util.Log;

import com.evlanix.android.HomeActivity;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.monit.TrackedFragment;

public abstract class VoonikFragment extends TrackedFragment {
    ProgressDialog progressDialog;

    /**
     * When the user is not logged in, pops the back stack and logs out through the host, then
     * returns false so the caller can stop; the cast requires the host to be a HomeActivity.
     */
    protected boolean verifyLoggedIn() {
        if (!SessionManager.getInstance().alreadyLoggedin()) {
            getActivity().getSupportFragmentManager().popBackStack();
            SessionManager.getInstance().logout((HomeActivity)getActivity());
            return false;
        } else {
            return true;
        }
    }

    protected void showProgress(String message) {
        // A null message becomes "Loading.."; the dialog is indeterminate and can be cancelled.
        message = message == null ? "Loading.." : message;
        // Each call overwrites the stored reference, so hideProgress dismisses only the most
        // recent dialog.
        progressDialog = ProgressDialog.show(this.getActivity(), "", message, true, true);
    }

    protected void hideProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }


    @Override
    public void onDetach(){
       Log.d("TAG", "VoonikFragment  - Detach called");
        // The snackbar is hidden only when the host is a HomeActivity, and this happens before the
        // superclass detach.
        if(getActivity() instanceof HomeActivity){
            ((HomeActivity)getActivity()).hideSnackBar();
        }
        super.onDetach();
    }
}
