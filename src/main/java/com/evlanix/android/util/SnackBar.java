/*
 * Builds Material Snackbars and gives them a shared look: the snackbar_bg background, white
 * message text in the Titillium typeface, and an action that forwards clicks to a
 * SnackBarButtonListener when one is given. The factory methods create a snackbar and then call
 * the styling helpers. Those helpers work on the snackbar's own view, found through the
 * snackbar_text and snackbar_action ids. Callers show the returned snackbar themselves; nothing
 * here calls show().
 */
package com.evlanix.android.util;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.evlanix.android.R;
import com.evlanix.android.listener.SnackBarButtonListener;

public class SnackBar {

    /**
     * This snackbar is indefinite and unstyled. With a null listener, tapping the action does
     * nothing beyond the Snackbar's own dismissal.
     */
    public static Snackbar getSnackBar (View view, String message, String buttonText, final SnackBarButtonListener buttonListener) {
        return Snackbar.make(view, message, Snackbar.LENGTH_INDEFINITE)
                .setAction(buttonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buttonListener != null) {
                            buttonListener.onActionButtonClick();
                        }
                    }
                });
    }

    /**
     * With a null buttonText, message and isRetry are ignored and the empty styled snackbar from
     * the three-argument overload is returned. Otherwise the indefinite snackbar is styled.
     * isRetry then swaps the action label for a refresh icon drawn to the right of an empty label.
     */
    public static Snackbar getCustomSnackBar(View coordinatorLayoutView, String message, String buttonText, Context context, final SnackBarButtonListener buttonListener, boolean isRetry) {
        Snackbar snackbar = null;
        if(buttonText == null)
        {
            snackbar = getCustomSnackBar(coordinatorLayoutView, context,  buttonListener);
        }
        else {


            snackbar = Snackbar.make(coordinatorLayoutView, message, Snackbar.LENGTH_INDEFINITE)
                    .setAction(buttonText, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (buttonListener != null) {
                                buttonListener.onActionButtonClick();
                            }
                        }
                    });
            snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.snackbar_bg));
            setMessageTextColor(snackbar, context);
            // The cast relies on the snackbar_action view being a Button.
            Button btn = (Button) snackbar.getView().findViewById(R.id.snackbar_action);
            if (isRetry) {
                btn.setText("");
                btn.setCompoundDrawablesWithIntrinsicBounds(null, null
                        , context.getResources().getDrawable(R.drawable.ic_refresh_white_24dp), null);

            } else
                btn.setText(buttonText);

        }
        return snackbar;
    }


    /**
     * Unlike getCustomSnackBar, the caller picks the duration and the action label is left as
     * given. The background is set through setSnackbarBackgroundColor.
     */
    public static Snackbar getCustomSnackBarText(View coordinatorLayoutView, String message, String buttonText, int duration, Context context, final SnackBarButtonListener buttonListener) {
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, message, duration)
                .setAction(buttonText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buttonListener != null) {
                            buttonListener.onActionButtonClick();
                        }
                    }
                });
        setSnackbarBackgroundColor(snackbar, context);
        setMessageTextColor(snackbar, context);
        return snackbar;
    }

    /**
     * The message and action label are both empty, but the action still forwards clicks to the
     * listener. getCustomSnackBar uses this overload when buttonText is null.
     */
    public static Snackbar getCustomSnackBar(View coordinatorLayoutView, Context context, final SnackBarButtonListener buttonListener) {
        Snackbar snackbar = Snackbar.make(coordinatorLayoutView, "", Snackbar.LENGTH_INDEFINITE)
                .setAction("", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (buttonListener != null) {
                            buttonListener.onActionButtonClick();
                        }
                    }
                });
        snackbar.getView().setBackgroundColor(context.getResources().getColor(R.color.snackbar_bg));
        setMessageTextColor(snackbar, context);

        return snackbar;
    }


    /**
     * Makes the action text white on the rounded white-bordered background. A null snackbar is
     * ignored.
     */
    public static void setActionTextColor(Snackbar snackbar, Context context) {
        if (snackbar != null) {
            snackbar.setActionTextColor(ActivityCompat.getColor(
                    context, R.color.white
            ));
            snackbar.getView().findViewById(R.id.snackbar_action)
                    .setBackground(
                            context.getResources().getDrawable(R.drawable.round_rect_white_border)
                    );
        }

    }


    /**
     * Resolves snackbar_bg and delegates to the int overload. That overload has no null check, so
     * snackBar must be non-null.
     */
    public static void setSnackbarBackgroundColor(Snackbar snackBar, Context context) {
        setSnackbarBackgroundColor(snackBar,
                context.getResources().getColor(R.color.snackbar_bg)
        );
    }

    public static void setSnackbarBackgroundColor(Snackbar snackBar, int color) {

        snackBar.getView().setBackgroundColor(color);
    }

    /**
     * Sets white message text and applies the Titillium.otf typeface obtained through FontChanger.
     * A null snackbar is ignored.
     */
    public static void setMessageTextColor(Snackbar snackbar, Context context) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextColor(ActivityCompat.getColor(
                    context, R.color.white
            ));
            textView.setTypeface(FontChanger.getTypeface("Titillium.otf", context));
        }
    }

    /**
     * size is passed to TextView.setTextSize(float), so it is read as scaled pixels (sp).
     */
    public static void setMessageTextSize(Snackbar snackbar, Context context,int size) {
        if (snackbar != null) {
            TextView textView = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
            textView.setTextSize(size);
        }
    }

}
