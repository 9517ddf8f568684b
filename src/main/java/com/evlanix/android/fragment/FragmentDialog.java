/*
 * Builds a retained alert dialog in one of two layouts, picked by whether a title was set: an
 * image-only layout with a close icon, or a titled layout with text, an optional image and done,
 * cancel and close controls. Callers create the shared instance with initiate(), configure it
 * through the setters, then call the static show(), which shows that same static instance under a
 * fixed tag. Each click reports to DialogCallback or ImageOnClickCallback and then dismisses. The
 * static showing flag, shared by all instances, is raised by show() and cleared by dismiss().
 */
package com.evlanix.android.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.util.ImageUtil;
import com.newrelic.agent.android.instrumentation.Instrumented;

@Instrumented
public class FragmentDialog extends DialogFragment {

    private TextView tvtitle;
    private TextView tvcontent;
    private TextView btndone;
    private Button btncancel;
    private ImageView btnclose;
    private String title = null;
    private String content = null;
    private String buttonText = null;
    private String imageUrl = null;
    /**
     * Single shared instance, replaced on every initiate(); show() acts on whichever was created
     * last, so initiate() must run before show().
     */
    private static FragmentDialog fragmentDialog = null;
    private ImageView imageView;
    private DialogCallback callback = null;
    private boolean hideclose = false;
    /**
     * Static, so isShowing() on any instance reports this one shared value.
     */
    private static boolean showing = false;
    private View view;
    private Context context;
    private ImageOnClickCallback imageOnClickCallback;

    /**
     * Receives image taps and close-icon taps in both layouts; the cancel button reports through
     * DialogCallback instead.
     */
    public interface ImageOnClickCallback {
        void clicked();
        void closeButtonClicked();
    }

    public static FragmentDialog initiate(){
        fragmentDialog = new FragmentDialog();
        // Keeps this instance, and with it the values given to the setters, across activity
        // recreation instead of rebuilding it empty.
        fragmentDialog.setRetainInstance(true);
        return fragmentDialog;
    }

    /**
     * The activity must be an AppCompatActivity, since it is cast to reach the support fragment
     * manager.
     */
    public static void show(final Activity activity) {
        final FragmentManager fragmentManager = ((AppCompatActivity) activity).getSupportFragmentManager();
        try {
            // The tag lookup stops a second copy from being added while one is already attached.
            if (fragmentManager.findFragmentByTag("_fragment_dialog_") == null) {
                fragmentDialog.show(fragmentManager, "_fragment_dialog_");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }
        // Set whether the show call above ran or was skipped.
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
     * Only the titled layout reads this; the image-only layout always shows its close icon.
     */
    public void hideClose() {
        this.hideclose = true;
    }

    /**
     * The URL is read when the dialog is built, so this must be set before show(); with a null
     * callback, taps only dismiss.
     */
    public void setImage(String imageUrl, ImageOnClickCallback imageOnClickCallback) {
        this.imageUrl = imageUrl;
        this.imageOnClickCallback = imageOnClickCallback;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();

        // A null title selects the image-only layout; any non-null title, even an empty one,
        // selects the titled layout.
        if (title == null) {
            view = inflater.inflate(R.layout.fragment_dialog_image, null);
            btnclose = (ImageView) view.findViewById(R.id.btnClose);
            imageView = (ImageView) view.findViewById(R.id.image);

            if (imageUrl != null) {
                ImageUtil.loadImage(imageView, imageUrl);
                imageView.setVisibility(View.VISIBLE);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(imageOnClickCallback != null) {
                            imageOnClickCallback.clicked();
                        }
                        dismiss();
                    }
                });
            } else {
                // The catch logs and carries on, so the dialog is still built if hiding these
                // views throws.
                try {
                    imageView.setVisibility(View.GONE);
                    view.findViewById(R.id.image_container).setVisibility(View.GONE);
                } catch (Exception e) {
                    Log.e(getString(R.string.caught_exception), e.toString());
                }
            }


            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(imageOnClickCallback != null) {
                        imageOnClickCallback.closeButtonClicked();
                    }
                    dismiss();
                }
            });
        } else {
            view = inflater.inflate(R.layout.fragment_dialog, null);
            btndone = (TextView) view.findViewById(R.id.btnDone);
            btncancel = (Button) view.findViewById(R.id.btnCancel);
            btnclose= (ImageView) view.findViewById(R.id.btnClose);
            imageView = (ImageView) view.findViewById(R.id.image);

            if(hideclose)
                btnclose.setVisibility(View.GONE);

            if (title != null) {
                tvtitle = (TextView) view.findViewById(R.id.title);
                tvtitle.setVisibility(View.VISIBLE);
                tvtitle.setText(title);
            }

            if (content != null) {
                tvcontent = (TextView) view.findViewById(R.id.content);
                tvcontent.setVisibility(View.VISIBLE);
                tvcontent.setText(content);
            }

            // Without button text the done button keeps the visibility from the layout, but its
            // click listener is attached either way.
            if (buttonText != null) {
                btndone.setVisibility(View.VISIBLE);
                btndone.setText(buttonText);
            }

            if (imageUrl != null) {
                ImageUtil.loadImage(imageView, imageUrl);
                imageView.setVisibility(View.VISIBLE);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if(imageOnClickCallback != null) {
                            imageOnClickCallback.clicked();
                        }
                        dismiss();
                    }
                });
            } else {
                imageView.setVisibility(View.GONE);
                view.findViewById(R.id.image_container).setVisibility(View.GONE);
            }

            // Done and cancel notify DialogCallback while the close icon notifies
            // ImageOnClickCallback; each then dismisses.
            btndone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(callback != null)
                        callback.doneButtonClicked();
                    dismiss();
                }
            });

            btnclose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(imageOnClickCallback != null) {
                        imageOnClickCallback.closeButtonClicked();
                    }
                    dismiss();
                }
            });

            btncancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(callback != null)
                        callback.closeButtonClicked();
                    dismiss();
                }
            });
        }

        // The inflated view is the whole dialog content; the builder adds no title or buttons of
        // its own.
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void dismiss() {
        // Every button in both layouts ends in this override, so each of them clears the shared
        // flag before the normal dismissal.
        showing = false;
        super.dismiss();
    }

    public boolean isShowing() {
        return showing;
    }

    public void setCallback(DialogCallback callback) {
        this.callback = callback;
    }

    public interface DialogCallback {
        void closeButtonClicked();

        void doneButtonClicked();
    }
}
