/*
 * Shows a dialog for entering a six-digit one-time code sent to an email address or a phone, as
 * chosen by setType. Creating the view sets the labels for that type, fills the code in from
 * incoming SMS in phone mode, and enables the proceed button only while the field holds exactly
 * six digits. Taps on proceed and resend hand the login, type and code to the Callback, which must
 * be set before those taps. The edit-contact tap only dismisses.
 */
package com.evlanix.android.fragment;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlanix.android.R;
import com.evlanix.android.loginV2.SmsListener;
import com.evlanix.android.loginV2.SmsReceiver;
import com.evlanix.android.orders.FragmentProgress;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Instrumented
public class OtpDialogFragment extends VoonikDialogFragment{

    private Callback callback = null;
    /**
     * Only "email" and "phone" change the labels; a null type leaves all three click actions
     * unwired.
     */
    private String type = null;
    private String OTP_REGEX = "^\\d{6}$";
    /**
     * Matches exactly six digits and nothing else: "123456" passes, while "12345" and "1234567"
     * fail.
     */
    private String REGEX = "^\\d{6}$";
    private String login = null;

    public void setLogin(String login) {
        this.login = login;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.otp_dialog_fragment,container,false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        init();
        allClicks();
    }


    public void init() {

        if(getView()!=null) {
            // Any other type keeps the layout's default texts.
            if ("email".equals(type)) {
                ((TextView)getView().findViewById(R.id.text_change_mobile)).setText("Edit email address");
              ((TextView) getView().findViewById(R.id.account_text)).setText("We have sent an otp to your Email Address. Kindly enter the otp to proceed");

            } else if ("phone".equals(type)) {
                ((TextView)getView().findViewById(R.id.text_change_mobile)).setText("edit mobile number");
                 ((TextView) getView().findViewById(R.id.account_text)).setText("We have sent an otp to your Mobile Number. Kindly enter the otp to proceed");
            }
        }

        if("phone".equals(type)) {
            // Registers with the SMS receiver only in phone mode; the listener touches views only
            // while the activity is alive and the view exists.
            SmsReceiver.bindListener(new SmsListener() {
                @Override
                public void messageReceived(String messageText) {
                    if (getActivity() != null && !getActivity().isFinishing()) {
                        // Unanchored, so the first run of six digits anywhere in the message is
                        // taken: "Code 482913 expires" yields 482913, and a seven-digit run yields
                        // its first six. Writing it into the field fires the watcher below.
                        final Pattern otpPattern = Pattern.compile("\\d{6}");
                        if (otpPattern != null) {
                            Matcher matcher = otpPattern.matcher(messageText);
                            if (matcher.find()) {
                                if (getView() != null)
                                    ((EditText) getView().findViewById(R.id.et_otp)).setText(matcher.group(0));
                            }
                        }
                    }
                }
            });
        }

        ((EditText)getView().findViewById(R.id.et_otp)).addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                    String userInput = s.toString();
                    if (userInput.matches(REGEX)) {
                        getView().findViewById(R.id.text_resend_otp).setVisibility(View.INVISIBLE);
                        submitButtonToggle(true, "PROCEED");
                    } else {
                        getView().findViewById(R.id.text_resend_otp).setVisibility(View.VISIBLE);
                        submitButtonToggle(false, "PROCEED");
                    }
            }
        });

    }

    public void allClicks() {
        if(getView()!=null && type!=null) {
            View textProcceed = getView().findViewById(R.id.text_button_proceed);
            textProcceed.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String otp = ((EditText) getView().findViewById(R.id.et_otp)).getText().toString();
                    // FragmentProgress.initiate().dismiss() runs before the code is checked,
                    // whatever the outcome.
                    FragmentProgress.initiate().dismiss();
                    if(otp.matches(REGEX)){
                        // The callback is called without a null check, so setCallback must run
                        // before the user can tap.
                        callback.submitOtp(login,type,otp);
                    }else{
                        Toast.makeText(getActivity(),"Please enter a valid otp.",Toast.LENGTH_SHORT).show();
                    }
                }
            });

            View textResendOtp = getView().findViewById(R.id.text_resend_otp);
            textResendOtp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.resendOtp(login,type);
                }
            });

            View textMobileChange = getView().findViewById(R.id.text_change_mobile);
            textMobileChange.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Editing the email or number only dismisses the dialog; no callback is told.
                    dismiss();
                }
            });
        }
    }

    /**
     * Keeps the enabled state, label and background in step. Both callers pass the same label, so
     * in practice only the state and background change.
     */
    private void submitButtonToggle(boolean enable, String buttonText) {
        if(getView()!=null) {
            getView().findViewById(R.id.text_button_proceed).setEnabled(enable);
            ((TextView) getView().findViewById(R.id.text_button_proceed)).setText(buttonText);
            if (enable)
                getView().findViewById(R.id.text_button_proceed).setBackground(ContextCompat.getDrawable(getContext(),R.drawable.enabled_button_for_login));
            else
                getView().findViewById(R.id.text_button_proceed).setBackground(ContextCompat.getDrawable(getContext(), R.drawable.grey_button_for_login));
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void submitOtp(String login,String type,String otp);
        void resendOtp(String login,String type);
    }

}
