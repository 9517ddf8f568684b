/*
 * Collects a mobile number and an amount, posts them as JSON to the prepaid recharge endpoint and
 * reports the server's status message as a toast. On success it updates "approved_credits" in the
 * cached credit_data map and navigates back. The progress dialog is a field because the click
 * handler opens it and the success and error callbacks close it.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class RechargeMobileFragment extends VoonikFragment 
{
	  private static String TAG = RechargeMobileFragment.class.getSimpleName();
	  public ProgressDialog progressDialog;
	  
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		  Log.d(null, "onCreateView called");
		  View rechargeFragment = inflater.inflate(R.layout.fragment_recharge_mobile, container, false);
		  return rechargeFragment;
	  }
	  
	  @Override
	  public void onViewCreated(final View view, Bundle savedInstanceState) {
		  super.onViewCreated(view, savedInstanceState);
		  // Wraps the fragment root so the input fields and the button can be read through AQuery
		  // ids.
		  final AQuery aq = new AQuery(getView());
		  
		  aq.id(R.id.proceedRecharge).clicked(new View.OnClickListener() {
	        	@Override
	            public void onClick(View v) {
	        		Log.d(TAG, "Proceed clicked");
	        		// Hides the keyboard before the progress dialog covers the form.
	        		DisplayUtils.hideSoftKeyboard(getActivity(), R.id.rc_amount);
	        		Properties headers = new Properties();
		        	headers.setProperty("Content-Type", "application/json");
		        	Properties data = new Properties();
		        	// Both values are sent as strings, giving a body like
		        	// {"rc_mobile_number":"9876543210","rc_amount":"100"}.
		        	data.setProperty("rc_mobile_number", "" + (aq.id(R.id.rc_mobile_number).getText()));
		        	data.setProperty("rc_amount", "" + (aq.id(R.id.rc_amount).getText()));
		        	// Cancelable and indeterminate; it stays until a callback dismisses it.
		        	progressDialog = ProgressDialog.show(getActivity(), "", "Submitting recharge request", true, true);
		        	HttpClientHelper.getInstance().request(1, "mobile_app_users/recharge_prepaid_mobile.json", headers, new JSONObject(data).toString(), new CallbackWrapperStack.CallbackWrapper() {
			        	@Override
						public void callback(String url, String response, AjaxStatus status, Properties finalParams) {
			        		try {
								// Dismissed before parsing, so the spinner closes even if the
								// response is not valid JSON.
								if ( progressDialog != null ) {
									progressDialog.dismiss();
								}
								JSONObject respJson = new JSONObject(response);
								if( respJson != null ) {
									String status_msg = ""+ respJson.getString("status_msg");
									Log.d(TAG, "status_msg "+status_msg);
									// Only status "success" updates credits and leaves the screen;
									// any other status only shows the message.
									if (respJson.getString("status").equals("success")) {
										Toast.makeText(view.getContext(), status_msg, Toast.LENGTH_LONG).show();
										@SuppressWarnings("unchecked")
										HashMap<String, Integer> cd = (HashMap<String, Integer>) AppConfig.getInstance().getObject("credit_data");
										// Updates the shared config map in place, so other screens
										// reading credit_data see the new credit count.
										cd.put("approved_credits", Integer.parseInt(respJson.getString("new_approved_credit")));
										getActivity().onBackPressed();
									}
									else{
										Toast.makeText(view.getContext(), status_msg, Toast.LENGTH_LONG).show();	
									}
								}
			        		} catch (JSONException e) {
			        			e.printStackTrace();
			        			Toast.makeText(view.getContext(), "Recharge error. Please try after some time.", Toast.LENGTH_LONG).show();
							}
			        	}
			        	@Override
			        	  public void onError(String url, String response, AjaxStatus status) {
			        		  if ( progressDialog != null ) {
			        			  progressDialog.dismiss();
			        		  }
			        		  Toast.makeText(view.getContext(), "Recharge error. Please try after some time.", Toast.LENGTH_LONG).show();
			        	  }
		        	});
	        	}
		  });
	  }
	  
    @Override
    public void onStart() {
    	super.onStart();
    }
}
