/*
 * Runs the footer of the payment browser fragment. It wires the secure-info and help buttons,
 * shows card-brand and bank images, and sets the status text for each payment event. The help
 * dialog is built lazily once and reused. setHelpLayout picks its content, and its show and cancel
 * listeners hide and restore the help button. Status messages are stored per EventType through
 * setStateMessage and read back by showStatus. initViews must run before setHelpLayout or
 * showHelpDialog, since it assigns helpButton.
 */
package in.dortarix.godel.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import in.dortarix.godel.R;
import in.dortarix.godel.analytics.Event;
import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.EventType;
import in.dortarix.godel.ui.dialog.DortarixSafeDialogManager;
import in.dortarix.godel.util.DortarixLogger;
import in.dortarix.godel.util.SessionInfo;

/**
 * Footer of the payment browser: secure info and help buttons, card brand and bank images,
 * and the status messages shown for each payment state.
 */
public class DortarixSecureFooter {

    private final String TAG = DortarixSecureFooter.class.getName();
    private ImageButton helpButton;
    private Dialog helpDialog;
    /**
     * Only the waiting message starts with a value. The other state messages stay null until
     * setStateMessage fills them, and showStatus hides the text for null.
     */
    private String waitingMessage = "Waiting...";
    private String acsState;
    private String sendSmsState;
    private String otpState;
    private String receivedOtpState;
    private String manualOtpState;
    DortarixBrowserFragment browserFragment;


    public DortarixSecureFooter(DortarixBrowserFragment fragment) {
        browserFragment = fragment;
    }

    /**
     * @param view        footer view holding the buttons and images
     * @param initDialogs whether the help dialog is prepared; otherwise the help button is hidden
     */
    public void initViews(View view, boolean initDialogs) {

        ((ImageButton) view.findViewById(R.id.dortarix_secure_info)).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The info button opens the manager's safe dialog for this fragment and does not
                // touch the help dialog.
                DortarixSafeDialogManager.getInstance(browserFragment)
                                       .show();
            }
        });

        helpButton = (ImageButton) view.findViewById(R.id.dortarix_help);

        // When initDialogs is false, attachDialogListeners never runs. If the help dialog is shown
        // later, it won't toggle the button, and setHelpLayout can still make the hidden button
        // visible.
        if (initDialogs) {
            prepareHelpDialog();
        } else {
            helpButton.setVisibility(View.GONE);
        }

        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelpDialog();
            }
        });

        showCardBrand(view);

        showBankImage(view);

    }

    /**
     * The dialog must be created first, because attachDialogListeners reads the helpDialog field
     * directly and would fail on null.
     */
    private void prepareHelpDialog() {
        getHelpDialog();
        attachDialogListeners();

    }

    public Dialog getHelpDialog() {

        // Created only on the first call, with the full-screen style. It has no content until
        // setHelpLayout sets a layout.
        if (helpDialog == null) {
            helpDialog = new Dialog(browserFragment.getFragmentContext(), R.style.FullScreenDialog);
        }

        return helpDialog;
    }

    /**
     * Only "acs" and "otp" (case ignored) replace the content. Any other name keeps the earlier
     * content but still reveals the help button, and a null name throws.
     */
    public void setHelpLayout(String pageName) {
        if (pageName.equalsIgnoreCase("acs")) {
            getHelpDialog().setContentView(R.layout.help_acs_fullscreen);
        } else if (pageName.equalsIgnoreCase("otp")) {
            getHelpDialog().setContentView(R.layout.help_otp_fullscreen);
        }
        helpButton.setVisibility(View.VISIBLE);
    }

    public void showHelpDialog() {

        try {
            Event event = new Event()
                    .setCategory(Event.Category.GODEL)
                    .setAction(Event.Action.CLICK)
                    .setLabel("help_dialog")
                    .setValue("shown");

            GodelTracker.getInstance()
                        .trackEvent(event);

            DortarixLogger.log(TAG, "Showing help dialog");
            getHelpDialog().setCanceledOnTouchOutside(true);

            getHelpDialog().getWindow()
                           .setWindowAnimations(R.style.HelpDialogAnimation);

            getHelpDialog().show();

            // The current window attributes are copied after show, so the dialog keeps its height
            // while the width is forced to match the parent.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            params.copyFrom(getHelpDialog().getWindow()
                                           .getAttributes());

            int height = params.height;

            getHelpDialog().getWindow()
                           .setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);

            View rootLayout = getHelpDialog().findViewById(R.id.help_fullscreen_rootlayout);

            // The root view exists only if the chosen layout has this id. Without it, only a touch
            // outside the dialog closes it.
            if (rootLayout != null) {
                rootLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dismissHelpDialog();
                    }
                });
            }
        } catch (Exception e) {
            // Any failure is logged here and not thrown, so callers of showHelpDialog never see
            // it.
            DortarixLogger.logError(TAG, "Exceptions while showing help dialog", e);
        }
    }

    @TargetApi(Build.VERSION_CODES.FROYO)
    private void attachDialogListeners() {
        // Hides the help button while the dialog is up. The cancel listener brings it back,
        // whether from a touch outside or from dismissHelpDialog.
        helpDialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                helpButton.setVisibility(View.GONE);
            }
        });
        helpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                helpButton.setVisibility(View.VISIBLE);
            }
        });
    }

    public void dismissHelpDialog() {
        if (helpDialog != null && helpDialog.isShowing()) {

            // Uses cancel rather than dismiss so the cancel listener runs and the help button
            // reappears. The "dismiss" event is tracked only when the dialog was actually showing.
            helpDialog.cancel();
            DortarixLogger.log(TAG, "Dismissing help dialog");
            Event event = new Event()
                    .setCategory(Event.Category.GODEL)
                    .setAction(Event.Action.CLICK)
                    .setLabel("help_dialog")
                    .setValue("dismiss");

            GodelTracker.getInstance()
                        .trackEvent(event);

        }
    }

    public void showStatus(View view, EventType eventType) {
        TextView statusText = (TextView) view.findViewById(R.id.status);
        String message = getStateMessage(eventType);
        // Null or empty hides the text with INVISIBLE, which keeps its space in the layout.
        // Otherwise the message is shown with two leading spaces.
        if (message != null && message.length() > 0) {
            statusText.setText("  " + message);
            statusText.setVisibility(View.VISIBLE);
        } else {
            statusText.setVisibility(View.INVISIBLE);
        }
    }

    public void showCardBrand(View view) {
        String cardBrand = browserFragment.getPaymentDetails()
                                          .getCardBrand();
        if (cardBrand != null) {
            ImageView cardBrandView = (ImageView) view.findViewById(R.id.card_brand);
            // The brand must match exactly in upper case. For example, "VISA" maps to the vbv
            // drawable, while "Visa" gives 0, so the view keeps its layout state and only a log
            // line is written.
            if (getCardBrandResource(cardBrand) != 0) {
                cardBrandView.setImageResource(getCardBrandResource(cardBrand));
                cardBrandView.setVisibility(View.VISIBLE);
            } else {
                DortarixLogger.log(TAG, "CardBrand image not found for " + cardBrand);
            }
        } else {
            DortarixLogger.log(TAG, "CardBrand is null");
        }
    }

    private int getCardBrandResource(String cardBrand) {
        int sourceId = 0;
        if (cardBrand.equals("VISA")) {
            sourceId = R.drawable.dortarix_vbv;
        } else if (cardBrand.equals("MASTERCARD")) {
            sourceId = R.drawable.dortarix_mastercard;
        } else if (cardBrand.equals("MAESTRO")) {
            sourceId = R.drawable.dortarix_maestro;
        } else if (cardBrand.equals("DINERSCLUB")) {
            sourceId = R.drawable.dortarix_diners_club;
        } else if (cardBrand.equals("DISCOVER")) {
            sourceId = R.drawable.dortarix_discover;
        } else if (cardBrand.equals("JCB")) {
            sourceId = R.drawable.dortarix_jcb;
        } else if (cardBrand.equals("AMEX")) {
            sourceId = R.drawable.dortarix_amex;
        }

        return sourceId;
    }

    public void showBankImage(View view) {
        String bankImage = browserFragment.getPaymentDetails()
                                          .getBank();
        // The drawable name comes from the session's "bankImage" value. The payment details' bank
        // only decides whether to look it up; for example, "ABC" looks up dortarix_abc.
        String activityInfoImage = SessionInfo.getInstance()
                                              .getString("bankImage");
        DortarixLogger.log(TAG, "Bank Image - " + activityInfoImage);
        if (bankImage != null) {
            ImageView bankImageView = (ImageView) view.findViewById(R.id.bank);
            // The bank value only decides whether to look up an image. An id of 0 leaves the bank
            // view as the layout set it.
            int sourceId = getDrawableId("dortarix_" + activityInfoImage);
            if (sourceId != 0) {
                bankImageView.setImageResource(sourceId);
                bankImageView.setVisibility(View.VISIBLE);
            }
        } else {
            DortarixLogger.log(TAG, "Bank is null");
        }
    }

    private int getDrawableId(String imageName) {
        Context activity = browserFragment.getFragmentContext();
        // The name is lowercased to fit Android resource naming. getIdentifier returns 0 when the
        // app package has no drawable of that name, and callers treat 0 as "no image".
        int uniqueDrawableId = activity.getResources()
                                       .getIdentifier(imageName.toLowerCase(), "drawable", activity.getPackageName());
        DortarixLogger.log(TAG, "Returning Image Source - " + uniqueDrawableId);
        return uniqueDrawableId;
    }

    public void setStateMessage(String eventType, String message) {
        // valueOf throws IllegalArgumentException unless the string is the exact name of a
        // constant. Valid types that aren't listed below are ignored.
        EventType type = EventType.valueOf(eventType);
        switch (type) {
            case REACHED_OTP_STATE:
                otpState = message;
                break;
            case REACHED_SEND_SMS_STATE:
                sendSmsState = message;
                break;
            case REACHED_ACS_STATE:
                acsState = message;
                break;
            case RECEIVED_OTP:
                receivedOtpState = message;
                break;
            case REACHED_MANUAL_OTP_STATE:
                manualOtpState = message;
                break;
            case WAITING_FRAGMENT:
                waitingMessage = message;
            default:
        }
    }

    public String getStateMessage(EventType type) {
        String message = "";
        // Returns the stored field, which may be null for a state never set. Types not listed
        // return "", and showStatus hides the text for both.
        switch (type) {
            case REACHED_OTP_STATE:
                message = otpState;
                break;
            case REACHED_SEND_SMS_STATE:
                message = sendSmsState;
                break;
            case REACHED_ACS_STATE:
                message = acsState;
                break;
            case RECEIVED_OTP:
                message = receivedOtpState;
                break;
            case REACHED_MANUAL_OTP_STATE:
                message = manualOtpState;
                break;
            case WAITING_FRAGMENT:
                message = waitingMessage;
                break;
            default:
        }
        return message;
    }
}
