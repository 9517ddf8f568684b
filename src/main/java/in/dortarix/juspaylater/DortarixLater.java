package in.dortarix.juspaylater;

import android.app.Dialog;

import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;

import org.json.JSONObject;

/**
 * The pay-later flow of a payment: its params, and the dialog the flow runs in.
 */
public class DortarixLater {

    private final Dialog dialog;
    private final DortarixLaterParams params;

    public DortarixLater(Dialog dialog, DortarixLaterParams params) {
        this.dialog = dialog;
        this.params = params;
    }

    /**
     * The pay-later page asks for one part of the params by name, e.g. "customerInfo".
     */
    public String getResponse(String step) {
        JSONObject json = params.getDortarixLaterParamsJSON();
        return json == null ? null : json.optString(step, null);
    }

    public boolean isEligible() {
        return params.getCustomer() != null && params.getOrderDetails() != null;
    }

    public void loadPaylaterFlow() {
        dialog.show();
    }

    public void onTimeout(String stage) {
        GodelTracker.getInstance().trackEvent(new Event().setCategory(Event.Category.GODEL)
                .setAction(Event.Action.INFO).setLabel("jpl_timeout").setValue(stage));
        hideDialog();
    }

    public boolean isShowingDialog() {
        return dialog.isShowing();
    }

    public void hideDialog() {
        dialog.dismiss();
    }
}
