/*
 * Shows a one-off alert dialog built from a custom layout, with an optional title, text, action
 * button and clickable image, and reports taps through callbacks. Callers create it with
 * initiate(), which also puts it in a static field, then configure it with the setters, then call
 * the static show(), which displays that stored instance. onCreateDialog reads the configured
 * fields only when the dialog is built, so the setters must run before show. Each click handler
 * runs its callback and then calls dismiss().
 */
package especial.core.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.tracing.Trace;
import com.squareup.picasso.Picasso;

import especial.core.R;

@Instrumented
public class FragmentDialog extends DialogFragment implements TraceFieldInterface {

    /**
     * Set through _nr_setTrace for the New Relic TraceFieldInterface; nothing in this class reads
     * it.
     */
    public Trace _nr_trace;

    private String title = null;
    private String content = null;
    private String buttonText = null;
    private String imageUrl = null;

    private TextView tvtitle;
    private TextView tvcontent;
    private TextView btndone;
    private Button btncancel;
    private ImageView btnclose;
    private ImageView imageView;

    private Context context;

    /**
     * Instance most recently made by initiate(); show() displays this one, so initiate() must have
     * run first or show() fails on null.
     */
    private static FragmentDialog fragmentDialog = null;

    private DialogCallback callback = null;
    private ImageOnClickCallback imageOnClickCallback;
    private View view;

    private static boolean showing = false;

    private boolean hideclose = false;

    public interface DialogCallback {
        void doneButtonClicked();

        void closeButtonClicked();
    }

    public interface ImageOnClickCallback {
        void clicked();
    }

    public void _nr_setTrace(Trace trace) {
        this._nr_trace = trace;
    }

    public static FragmentDialog initiate() {
        fragmentDialog = new FragmentDialog();
        // Keeps the fragment instance when the activity is recreated, so the fields set through
        // the setters are kept.
        fragmentDialog.setRetainInstance(true);
        return fragmentDialog;
    }

    public static void show(Activity activity) {
        // The activity must be an AppCompatActivity; any other kind throws ClassCastException
        // here, outside the try.
        AppCompatActivity appCompatActivity = (AppCompatActivity) activity;
        FragmentManager fm = appCompatActivity.getSupportFragmentManager();
        try {
            // When a dialog with this tag is already attached, nothing new is shown, but the flag
            // below is still set. Only an exception from show() returns early and leaves the flag
            // unchanged.
            if (fm
                .findFragmentByTag(
                        "_fragment_dialog_") == null) {
                fragmentDialog.show(fm, "_fragment_dialog_");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }


        // Static flag shared by all instances. This class's dismiss(), which the click handlers
        // call, clears it.
        showing = true;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setButtonText(String buttonText) {
        this.buttonText = buttonText;
    }

    /**
     * Takes effect only if it is called before onCreateDialog builds the view.
     */
    public void hideClose() {
        hideclose = true;
    }

    public void setImage(String url, ImageOnClickCallback imageOnClickCallback) {
        this.imageUrl = url;
        this.imageOnClickCallback = imageOnClickCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // Inflated with no parent because AlertDialog.Builder.setView attaches the view to the
        // dialog.
        view = inflater.inflate(R.layout.fragment_dialog, null);

        btndone = (TextView) view.findViewById(R.id.btnDone);
        btncancel = (Button) view.findViewById(R.id.btnCancel);
        btnclose = (ImageView) view.findViewById(R.id.btnClose);
        imageView = (ImageView) view.findViewById(R.id.image);

        if (hideclose) {
            btnclose.setVisibility(View.GONE);
        }

        // The title and content views are looked up and made visible only when their text was set;
        // otherwise they keep the visibility given in the layout.
        if (this.title != null) {
            tvtitle = (TextView) view.findViewById(R.id.title);
            tvtitle.setVisibility(View.VISIBLE);
            tvtitle.setText(this.title);
        }

        if (this.content != null) {
            tvcontent = (TextView) view.findViewById(R.id.content);
            tvcontent.setVisibility(View.VISIBLE);
            tvcontent.setText(this.content);
        }

        // With no button text, the done button keeps its layout visibility, but its click listener
        // is still attached below.
        if (this.buttonText != null) {
            btndone.setVisibility(View.VISIBLE);
            btndone.setText(this.buttonText);
        }

        // Picasso loads the image asynchronously into the view. A tap on the image runs the image
        // callback, if there is one, and then closes the dialog.
        if (this.imageUrl != null) {
            Picasso.with(getContext()).load(this.imageUrl).into(imageView);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (imageOnClickCallback != null) {
                        imageOnClickCallback.clicked();
                    }
                    dismiss();
                }
            });
        } else {
            imageView.setVisibility(View.GONE);
        }

        btndone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.doneButtonClicked();
                }
                dismiss();
            }
        });

        // The close icon and the cancel button both report closeButtonClicked, so a callback
        // cannot tell which one was pressed.
        btnclose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.closeButtonClicked();
                }
                dismiss();
            }
        });

        btncancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.closeButtonClicked();
                }
                dismiss();
            }
        });

        builder.setView(view);

        return builder.create();
    }

    @Override
    public void dismiss() {
        showing = false;
        super.dismiss();
    }

    /**
     * Returns the static flag, so it reflects the last show or dismiss across all instances, not
     * only this one.
     */
    public boolean isShowing() {
        return showing;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Reports the dialog's start and stop to New Relic's ApplicationStateMonitor as if an
        // activity had started or stopped.
        ApplicationStateMonitor.getInstance().activityStarted();
    }

    @Override
    public void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
