/*
 * Shows a dialog where the user picks a chat language from radio buttons and stores the choice in
 * shared preferences under "chat_language". Each radio button's tag is the stored value. On open,
 * the saved value is looked up by tag to pre-check its button; on save, the checked button's tag
 * is written back. The close icon dismisses without saving.
 */
package com.evlanix.android.chat;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.evlanix.android.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.util.SharedPref;

@Instrumented
public class ChatSettings extends DialogFragment {

    /**
     * Attached to the close icon; dismisses the dialog without touching the stored language.
     */
    private View.OnClickListener closeDialog = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            getDialog().dismiss();
        }
    };

    private RadioGroup radioGroup;
    private TextView saveLanguage;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(getActivity());
        final View dialog = getActivity().getLayoutInflater().inflate(R.layout.fragment_chat_settings, null);
        ImageView close = (ImageView) dialog.findViewById(R.id.close_dialog);
        if (!(close instanceof View)) {
            close.setOnClickListener(this.closeDialog);
        } else {
            ViewInstrumentation.setOnClickListener((View) close, this.closeDialog);
        }

        radioGroup = (RadioGroup) dialog.findViewById(R.id.languages);
        saveLanguage = (TextView) dialog.findViewById(R.id.btn_save_language);

        // A null value means no language has been saved yet, so no button is pre-checked.
        String selectedLang = SharedPref.getInstance().getPrefString("chat_language");
        if (selectedLang != null) {
            // The saved string must match a button tag in the layout for this lookup to find it.
            RadioButton langButton = (RadioButton) dialog.findViewWithTag(selectedLang);
            langButton.setChecked(true);
        }

        View.OnClickListener saveListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resolves the group's checked button id in the inflated view, saves that button's
                // tag as a string, then dismisses.
                SharedPref.getInstance().setPref("chat_language", ((RadioButton) dialog.findViewById(radioGroup.getCheckedRadioButtonId())).getTag().toString());
                getDialog().dismiss();
            }
        };
        if (!(saveLanguage instanceof View)) {
            saveLanguage.setOnClickListener(saveListener);
        } else {
            ViewInstrumentation.setOnClickListener((View) saveLanguage, saveListener);
        }

        builder.setView(dialog);
        return builder.create();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Dims the window behind the dialog, and only when this fragment has a dialog.
        if (null != getDialog())
            getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
    }
}
