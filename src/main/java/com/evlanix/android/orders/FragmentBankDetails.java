/*
 * Collects a bank account in an alert dialog and hands the result to a BankDetailsCallback as a
 * JSON object. The account covers bank name, branch, IFSC, the account number typed twice, and the
 * holder name. getInstance stores existing details as a JSON string argument, onCreate parses them
 * back, and onCreateDialog inflates the form, prefills it and wires the Done button. Focus
 * listeners on the IFSC and confirm-number fields validate as the user leaves them, and a valid
 * 11-character IFSC triggers a lookup whose response fills and locks bank name and branch. The
 * dialog never dismisses itself, so the callback owner must do so.
 */
package com.evlanix.android.orders;

import android.app.Dialog;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.evlanix.android.R;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import okhttp3.Request;

import especial.core.okhttp.HttpCon;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class FragmentBankDetails extends DialogFragment implements View.OnFocusChangeListener {

    /**
     * These fields are only assigned in onCreateDialog, so the focus listener and click handler
     * depend on it having run first.
     */
    private EditText aetBankName,aetAccNo,aetHolderName,aetBranch,aetIFSC,aetConfirmAccNo;
    private CardView btnDone;
    /**
     * Stays null when no arguments were given or the stored string failed to parse, which skips
     * prefilling.
     */
    private JSONObject editJson;
    /**
     * Set through setCallback; while it is null, a valid Done press builds the JSON and then
     * discards it.
     */
    private BankDetailsCallback callback = null;
    private View view;

    public static FragmentBankDetails getInstance(JSONObject jsonBank) {
        FragmentBankDetails fragmentBankDetails = new FragmentBankDetails();
        Bundle bundle = new Bundle();
        // String.valueOf turns a null jsonBank into "null", which fails to parse as an object in
        // onCreate and leaves editJson null.
        bundle.putString("json", String.valueOf(jsonBank));
        fragmentBankDetails.setArguments(bundle);
        return fragmentBankDetails;
    }

    public interface BankDetailsCallback {
        public void bankdetails(JSONObject jsonBank);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments()!=null){
            try {
                editJson = JSONObjectInstrumentation.init(getArguments().getString("json"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        view = inflater.inflate(R.layout.fragment_bankdetails, null);
        aetBankName = (EditText)view.findViewById(R.id.etbankname);
        aetAccNo = (EditText)view.findViewById(R.id.etaccountno);
        aetConfirmAccNo = (EditText)view.findViewById(R.id.etaccountno_confirm);
        aetBranch = (EditText)view.findViewById(R.id.etbankbranch);
        aetIFSC = (EditText)view.findViewById(R.id.etifsccode);
        aetConfirmAccNo.setOnFocusChangeListener(this);
        aetIFSC.setOnFocusChangeListener(this);
        aetHolderName = (EditText)view.findViewById(R.id.etholdername);

        // getString throws on the first missing key, so later fields stay empty; e.g. an object
        // without bank_branch fills name, holder and both account fields but leaves branch and
        // IFSC blank.
        if(editJson!=null){
            try {
                aetBankName.setText(editJson.getString("bank_name"));
                aetHolderName.setText(editJson.getString("bank_holder_name"));
                aetAccNo.setText(editJson.getString("bank_account_no"));
                aetConfirmAccNo.setText(editJson.getString("bank_account_no"));
                aetBranch.setText(editJson.getString("bank_branch"));
                aetIFSC.setText(editJson.getString("bank_ifsc"));
            } catch (JSONException e) {
                Log.e("Bank_details","error while parsing",e);
            }
        }
        if (editJson != null) {
            try {
                aetBankName.setText(editJson.getString("bank_name"));
                aetHolderName.setText(editJson.getString("bank_holder_name"));
                aetAccNo.setText(editJson.getString("bank_account_no"));
                aetConfirmAccNo.setText(editJson.getString("bank_account_no"));
                aetBranch.setText(editJson.getString("bank_branch"));
                aetIFSC.setText(editJson.getString("bank_ifsc"));
            } catch (JSONException e) {
                Log.e("Bank_details", "error while parsing", e);
            }
        }

        // The handler reads every field at click time, so text that a lookup put into a disabled
        // field is still submitted.
        btnDone = (CardView)view.findViewById(R.id.btnDone);
        ViewInstrumentation.setOnClickListener(btnDone, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strBankName = aetBankName.getText().toString();
                String strHolderName = aetHolderName.getText().toString();
                String strAccNo = aetAccNo.getText().toString();
                String strIFSC = aetIFSC.getText().toString().trim();
                String strBranch = aetBranch.getText().toString();

                // Checks run in order and only the first failure shows an error; e.g. a
                // 3-character IFSC passes here but fails later at the 11-character rule, after the
                // bank, branch, account and holder checks.
                if (strIFSC.length() < 3) {
                    aetIFSC.setError("Enter a valid IFSC code");
                } else if (strBankName.length() < 3) {
                    aetBankName.setError("Enter a valid bank name");
                } else if(strBranch.length()<3){
                    aetBranch.setError("Enter a valid branch details");

                } else if (strAccNo.length() < 3) {
                    aetAccNo.setError("Enter a valid account number");
                } else if (!strAccNo.equals(aetConfirmAccNo.getText().toString())) {
                    aetConfirmAccNo.setError("Account number isn't matching");
                } else  if(strHolderName.length()<3){
                    aetHolderName.setError("Enter a valid account holder name");
                }else if(strIFSC.trim().length()!=11)
                {
                    aetIFSC.setError("Enter a valid IFSC code");
                }
                else if(strBranch.length()<3){
                    aetBranch.setError("Enter a valid branch details");
                }
                 else  {
                    try {
                        // Only the IFSC is trimmed before it is stored; the other values go in
                        // exactly as typed.
                        JSONObject object = new JSONObject();
                        object.put("bank_name", strBankName);
                        object.put("bank_account_no", strAccNo);
                        object.put("bank_holder_name", strHolderName);
                        object.put("bank_ifsc", strIFSC);
                        object.put("bank_branch", strBranch);
                        if (callback != null) {
                            callback.bankdetails(object);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        builder.setView(view);
        return builder.create();
    }

    public void setCallback(BankDetailsCallback callback) {
        this.callback = callback;
    }
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Validation runs only when a field loses focus. The IFSC branch reports a blank code
        // separately from a wrong length.
        if (!hasFocus) {
            switch (v.getId()) {
                case R.id.etifsccode:
                    final String result = aetIFSC.getText().toString();
                    if (result.trim().isEmpty()) {
                        aetIFSC.setError("Enter a valid IFSC code");
                    }
                    else if(result.trim().length()!=11){
                        aetIFSC.setError("IFSC code is invalid,Please enter a valid IFSC code");
                    }
                    else {
                        // Only a non-blank 11-character IFSC reaches this lookup; error and
                        // failure responses are ignored, leaving the fields as they were.
                        HttpCon.getInstance().get(Uri.parse("orders/get_bank_name_branch.json?ifsc=" + Uri.encode(result.trim())), new HttpCon.HttpConCallback<String>() {
                            @Override
                            public void success(int statuscode, String result, Request response) {
                                Log.d("TAG", "IFSC Response :" + result);
                                try {
                                    JSONObject object = JSONObjectInstrumentation.init(result);
                                    // optString gives an empty string for a missing key, so a
                                    // field the server did not return is cleared and stays
                                    // editable, while a filled one is disabled.
                                    aetBankName.setText(object.optString("bank_name"));
                                    aetBranch.setText(object.optString("branch"));
                                    aetBankName.setEnabled(aetBankName.getText().length() == 0);
                                    aetBranch.setEnabled(aetBranch.getText().length() == 0);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void error(int statuscode) {

                            }

                            @Override
                            public void failed() {

                            }
                        }, String.class);
                    }
                    break;

                case R.id.etaccountno_confirm:
                    if (!aetAccNo.getText().toString().equals(aetConfirmAccNo.getText().toString())) {
                        aetConfirmAccNo.setError("Account number isn't matching");
                    }
                    break;
            }
        }
    }
}
