package in.dortarix.godel.ui.dialog;

import android.content.DialogInterface;

/**
 * Once the info dialog shows, starts its picture download (DortarixSafeDialogManager$1$1).
 */
class DortarixSafeDialogManager$1 implements DialogInterface.OnShowListener {

    final DortarixSafeDialogManager this$0;

    DortarixSafeDialogManager$1(DortarixSafeDialogManager this$0) {
        this.this$0 = this$0;
    }

    @Override
    public void onShow(DialogInterface dialog) {
        this$0.browserFragment.getHostActivity().runOnUiThread(new DortarixSafeDialogManager$1$1(this));
    }
}
