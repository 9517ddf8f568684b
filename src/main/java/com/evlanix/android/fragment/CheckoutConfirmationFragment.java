/*
 * Runs an OTP confirmation dialog for one or more orders, in one of two modes chosen by source.
 * With "myorders" it parses the results array from jsonStr and walks it from the last entry down,
 * pausing at each order that still has a package in state 20 to ask for its OTP. With any other
 * source it asks straight away for the order passed in. Each prompt starts a timer that clicks the
 * cancel button if nothing is submitted within 30 seconds. A successful submit either opens the
 * thank-you screen (source "checkout") or moves to the next pending order three seconds later.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;

import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CheckoutConfirmationFragment extends VoonikDialogFragment implements View.OnClickListener{

	LinearLayout confirmLayout;
	
	private JSONArray orderArray;
	/**
	 * Cursor into orderArray that setOrderData decrements before each read, so it starts at the
	 * array length and the walk ends when it reaches -1.
	 */
	private int orderIndex = 0;
	TimerTask timerTask;
	String oTPFromUser = "";
	String source = "";
	private String jsonStr = "";
	private boolean orderConfirmed = false;
	
	/**
	 * Created with the fragment; the timer task posts through it so the cancel click runs on this
	 * handler's thread instead of the Timer thread.
	 */
	final Handler handler = new Handler();

	String order;
	
	public CheckoutConfirmationFragment(){
		
	}
	
	public CheckoutConfirmationFragment(String order, String jsonStr, String source) {
		super((ProductDetailsFragment) null, R.layout.checkout_confirm, null);
		this.jsonStr = jsonStr;
	    this.order = order; 
	    this.source = source;
	}
	
	@Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    
    	// Back presses and outside touches cannot close the dialog, so it closes only through the
    	// dismiss calls below.
    	setCancelable(false);

        confirmLayout = (LinearLayout) view.findViewById(R.id.checkout_confirm);
        
        // Any other value, including the "" left by the no-argument constructor, shows the prompt
        // for the given order at once.
        if(source.equals("myorders")){
        	
        	try {
        		
        		TextView checkoutConfirmText = (TextView) getView().findViewById(R.id.checkout_confirm_heading);
        		checkoutConfirmText.setText("Enter OTP for Order " + order);
        		
				// With no JSON the index stays 0, so the first setOrderData step drops it to -1
				// and confirmNextOrder dismisses the dialog.
				if(jsonStr == null){
					orderIndex = 0;	
				}else{
					orderArray = new JSONObject(jsonStr).getJSONArray("results");
					// Starting one past the last entry: for 3 results the walk checks indexes 2,
					// 1, then 0.
					orderIndex = orderArray.length();
				}
				
				Handler handler = new Handler();
				
				// Showing the layout and starting the walk are posted 50 ms later instead of
				// running inline in onViewCreated.
				handler.postDelayed(new Runnable() { 
				     public void run() { 
				    	confirmLayout.setVisibility(View.VISIBLE); 
				    	confirmNextOrder();
				     } 
				}, 50); 
				
			} catch (JSONException e) {
				e.printStackTrace();
			}

        }else{
        	confirmLayout.setVisibility(View.VISIBLE);
        	waitForSMS();
        }
    }

	/**
	 * Dismisses once no order needs an OTP (index below zero), otherwise starts the 30-second
	 * auto-cancel timer. dismiss is called only while getFragmentManager is non-null.
	 */
	private void confirmNextOrder() {
		
		setOrderData();
		
		if(orderIndex < 0){
			if (getFragmentManager() != null) dismiss();
		}else{
			waitForSMS();
		}
	}

	// Walks the orders backwards until one has a vendor package in state 20 (awaiting OTP) or none are left.
	private void setOrderData() {
		
		boolean isConfirmNeeded = false;
		
		while(!isConfirmNeeded){
			orderIndex--;
			try{
				if(orderIndex >= 0){
					// A JSONException here is caught below with isConfirmNeeded still false, so
					// the loop moves on to the next lower index.
					final JSONObject order = (JSONObject) orderArray.getJSONObject(orderIndex).get("customer_order");
					
					JSONArray vendorOrders = order.getJSONArray("vendor_orders");	
					for(int k = 0; k < vendorOrders.length(); k++){
						JSONObject vendorOrder = vendorOrders.getJSONObject(k);		
						JSONArray vendorPackages = vendorOrder.getJSONArray("vendor_packages");
						for(int l = 0; l < vendorPackages.length(); l++){
							
							if(vendorPackages.getJSONObject(l).optInt("state") == 20){
								// Overwrites the field used in the heading and request URLs;
								// further matches in the same order write the same value.
								this.order = order.optString("number");
								isConfirmNeeded = true;
							}
							
						}
					}
					
				}else{
					isConfirmNeeded = true;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
    public void onStart() {
		super.onStart();
	}
	
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        	case R.id.resend_otp:
        		
        		Properties headers1 = new Properties();
    			headers1.setProperty("Content-Type", "application/json");
            	
        		// Asks the server to resend the code without a callback, then restarts the
        		// 30-second countdown.
        		HttpClientHelper.getInstance().request(1, "orders/" + order + "/resend_otp.json", headers1, null, null);
        		
        		waitForSMS();
        		
        		break;
        		
        	case R.id.confirm_otp_cancel:
        		
        		timerTask.cancel();

        		// In checkout mode the dialog closes and the thank-you screen opens with its last
        		// flag true; otherwise the input is hidden and the walk moves to the next pending
        		// order.
        		if(source.equals("checkout")){
        			if (getFragmentManager() != null) {
        				try {
        					dismiss();
        				} catch (Exception e) {
        					e.printStackTrace();
        				}
        			}
            		((HomeActivity) getActivity()).showPurchaseThankYouScreen(order, jsonStr, false, true);
            	}else{
            		
            		confirmLayout.findViewById(R.id.buttons).setVisibility(View.GONE);
	        		confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.GONE);
	        		
            		confirmNextOrder();
            		
            	}
        		
        		break;
        	case R.id.confirm_otp_submit:
        		
        		EditText usersOTPView = (EditText) confirmLayout.findViewById(R.id.usersOTP);
        		oTPFromUser = usersOTPView.getText().toString();
        		
        		// Input and buttons stay hidden while the request is in flight, so no second
        		// submit can be tapped until the failure branch restores them.
        		confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.GONE);
        		confirmLayout.findViewById(R.id.buttons).setVisibility(View.GONE);
        		
        		confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
        		confirmLayout.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.GONE);
        		
        		TextView textView = (TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading);
        		textView.setText("Order " + order + " being placed");	
        		
        		timerTask.cancel();
        		
        		Properties headers = new Properties();
    			headers.setProperty("Content-Type", "application/json");
            	
    			// Uri.encode percent-encodes the OTP so characters such as & or spaces stay inside
    			// the otp parameter; "12 34" is sent as "12%2034".
    			HttpClientHelper.getInstance().request(1, "orders/" + order + "/update_otp_order_status.json?state=100&otp=" + Uri.encode(oTPFromUser), headers, null, new CallbackWrapperStack.CallbackWrapper() {
					
					@Override
					public void onError(String url, String message, AjaxStatus status) {
						
					}
					
					@Override
					public void callback(String url, String jsonString, AjaxStatus status, Properties extraProps) {
						
						try {
							final JSONObject orderSuccess = new JSONObject(jsonString);
								
							// optBoolean yields false when "order_success" is missing or not a
							// boolean.
							if(orderSuccess.optBoolean("order_success")){
								orderConfirmed = true;
							}
															
							if(orderConfirmed){
								
								TextView textView = (TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading);
						        textView.setText("Thank you for confirming.");
						        
								confirmLayout.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.VISIBLE);
								textView = (TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading1);
								textView.setText("Order " + order + " has been placed.");
								confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
								
				        		if(source.equals("checkout")){
				            		
				            		dismiss();
				            		((HomeActivity) getActivity()).showPurchaseThankYouScreen(order, jsonStr, false, false);
				            	}else{
					        		// After 3 seconds, with the success text still showing, the
					        		// next pending order is looked up.
					        		Handler handler = new Handler();
									handler.postDelayed(new Runnable() { 
									     public void run() { 
									    	confirmNextOrder();
									     } 
									}, 3000); 
				            	}
				        		
				        		
					        }else{
					        	
					        	// Restores the input, buttons and hint, and marks the field with
					        	// an error so the user can retry or resend.
					        	confirmLayout.findViewById(R.id.usersOTP).setVisibility(View.VISIBLE);
				        		confirmLayout.findViewById(R.id.buttons).setVisibility(View.VISIBLE);
				        		confirmLayout.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				        		confirmLayout.findViewById(R.id.checkout_confirm_heading1).setVisibility(View.VISIBLE);
				        
				        		TextView checkoutConfirmText = (TextView) getView().findViewById(R.id.checkout_confirm_heading);
				        		checkoutConfirmText.setText("Enter OTP for Order " + order);
				        		
				        		checkoutConfirmText = (TextView) confirmLayout.findViewById(R.id.checkout_confirm_heading1);
				        		checkoutConfirmText.setText("(Please enter correct One Time Password sent \\n by SMS to your mobile)");
				        		
				        		EditText otpView = (EditText) confirmLayout.findViewById(R.id.usersOTP);
				        		otpView.setError("Invalid OTP");							
								
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
        		
        		break;
        	default:
        		break;
        }
    }
    
    /**
     * Builds the timer task and schedules it from an AsyncTask background thread: first run after
     * 30 seconds, then every second until cancelled. The first run's cancel click calls
     * timerTask.cancel(), which ends the repeats while the field still holds that task.
     */
    public void waitForSMS() {
		
		AsyncTask<Void, Void, Void> task=new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				initializeTimerTask();
				
			    Timer timer = new Timer();
			    timer.schedule(timerTask, 30000, 1000);
				return null;
			}

		};
		
		task.execute(null, null, null);
    }
    
    public void initializeTimerTask() {
        // Each call overwrites the field, so cancel and submit act on the most recently created
        // task.
        timerTask = new TimerTask() {
            public void run() {
               handler.post(new Runnable() {
                    public void run() {
                    	confirmLayout.findViewById(R.id.confirm_otp_cancel).performClick();
                    }
                });
            }
        };
    }
}
