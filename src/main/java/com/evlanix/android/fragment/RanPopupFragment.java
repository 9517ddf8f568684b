/*
 * Popup that asks for an order's Return Authorisation Number (RAN) and checks it with the server
 * before opening the cancel/return/exchange screen. The constructors store the order data, and the
 * submit handler passes it unchanged to MyOrderCancelReturnExchangeFragment once the server
 * reports success. The RAN and the order number are posted as JSON to orders/verify_return.json.
 * The reply either shows an inline error under the field or opens the next fragment, and parse or
 * transport failures show a network-error toast. onCreate and onStart change the host activity's
 * window: keyboard panning and a dimmed background.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.view.AnimatedEditText;

import java.util.HashMap;
import java.util.Properties;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class RanPopupFragment extends DialogFragment {
	/**
	 * These fields and the ones below are only carried through to the next fragment after
	 * verification; the no-arg constructor leaves them null and the line item id 0.
	 */
	String orderNumber,cancelReturnFlag,permalink;
	JSONObject customerOrder;
	HashMap<String,String> reasonsData;
	int vendorOrderLineItemId;

	/**
	 * Null when the six-argument constructor is used; it is still forwarded as is on success.
	 */
	private HashMap<String, String> sizeReasons;

	public RanPopupFragment(){
	}
	public RanPopupFragment(String orderNum, JSONObject customerorder, String link, String item, HashMap<String,String>reasonslist, int vendorLineItemId){
		orderNumber = orderNum;
		cancelReturnFlag = item;
		customerOrder = customerorder;
		permalink = link;
		reasonsData = reasonslist;
		vendorOrderLineItemId = vendorLineItemId;
		sizeReasons = null;
	}
	
	/**
	 * Same as the constructor above, plus size reasons that are forwarded to the next fragment.
	 */
	public RanPopupFragment(String orderNum, JSONObject customerorder, String link, String item, HashMap<String,String>reasonslist, HashMap sizeReasons, int vendorLineItemId){
		orderNumber = orderNum;
		cancelReturnFlag = item;
		customerOrder = customerorder;
		permalink = link;
		reasonsData = reasonslist;
		this.sizeReasons = sizeReasons;
		vendorOrderLineItemId = vendorLineItemId;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// The dim amount is written into the activity window's attributes object; the addFlags
		// call below pushes those attributes to the window, so the 0.75 dim takes effect with it.
		getActivity().getWindow().getAttributes().dimAmount = 0.75f;
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode moves the window instead of resizing it, so the keyboard does not squeeze the
		// popup layout.
		getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	   
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		final View view = inflater.inflate(R.layout.fragment_ran_popup, container, false);
		((TextView)view.findViewById(R.id.ran_description)).setText("Delivery status of your order is not updated in our records .Please enter the 5 digit case-sensitive Return Authorisation Number (RAN) present on your invoice");
		// The field is a wrapper view, so its text is read through getEditText() when the form is
		// submitted.
		final AnimatedEditText edtRan = (AnimatedEditText)view.findViewById(R.id.ran_edit_text);
		final TextView tError = (TextView) view.findViewById(R.id.error_msg);
		ImageView imgClose = (ImageView) view.findViewById(R.id.close_popup);
		imgClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			getActivity().onBackPressed();
			}
		});
		Button btnSubmit = (Button)view.findViewById(R.id.ran_submit);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String RanNumber = edtRan.getEditText().getText().toString();
				// Only emptiness is checked here; any non-empty text, whatever its length or case,
				// goes to the server, which decides validity.
				if(RanNumber.length()<1)
				{
					tError.setText("*Return Authorisation Number cannot be empty");
					tError.setVisibility(View.VISIBLE);
				}
				else
				{
					try
					{
						// Request body, e.g.
						// {"voonik_order_number":"<order>","return_authorization":"Ab12C"}.
						JSONObject storage= new JSONObject();
						storage.put("voonik_order_number", orderNumber);
						storage.put("return_authorization",RanNumber);

						Properties props=new Properties();
						props.setProperty("Content-Type","application/json");
								// method 1 is a POST request
								HttpClientHelper.getInstance().request(1, "orders/verify_return.json", props, storage.toString(),
										new CallbackWrapperStack.CallbackWrapper() {
									@Override
									public void callback(String url, String json,
														 AjaxStatus status, Properties responseHeaders) {
										// The reply can arrive after the fragment has been
										// detached; returning early avoids touching a null
										// activity.
										if (RanPopupFragment.this.getActivity() == null) {
											return;
										}
										try {
											JSONObject verifyStatus = new JSONObject(json);
											// optBoolean yields false when "success" is missing or
											// not a boolean, so such replies take the error
											// branch; a missing "message" then shows just "*".
											Boolean success= verifyStatus.optBoolean("success");
											if(success)
											{
												tError.setVisibility(View.GONE);
												// Only a success reply opens the next screen, tagged
												// "myOrderCancel2", with the data this popup was
												// built with.
												MyOrderCancelReturnExchangeFragment returnExchange = new MyOrderCancelReturnExchangeFragment(customerOrder, permalink, cancelReturnFlag,reasonsData,sizeReasons, vendorOrderLineItemId);
												DisplayUtils.showFragment(RanPopupFragment.this.getActivity(), returnExchange, "myOrderCancel2");
											}
											else
											{
												tError.setText("*" + verifyStatus.optString("message"));
												tError.setVisibility(View.VISIBLE);
											}
										} catch (Exception e) {
											e.printStackTrace();
											Toast.makeText(RanPopupFragment.this.getActivity().getApplicationContext(),
													"Network error: Please try again later.",	Toast.LENGTH_LONG).show();
										}
									}

									// Transport failures land here, so the popup stays as it is
									// and shows the network-error toast.
									@Override
									public void onError(String url, String errorMessage,
														AjaxStatus status) {
										if (RanPopupFragment.this.getActivity() == null) {
											return;
										}
										Toast.makeText(RanPopupFragment.this.getActivity().getApplicationContext(),
												"Network error: Please try again later.",	Toast.LENGTH_LONG).show();
									}
								});
					}
					catch (Exception e) {
						// Failures while building the JSON body or starting the request are logged
						// and shown as the same network-error toast.
						Log.e("Error", "Error in json data /callback "+e);
						Toast.makeText(RanPopupFragment.this.getActivity().getApplicationContext(),
								"Network error: Please try again later.",	Toast.LENGTH_LONG).show();
					}
				}
			}
		});
		return view;
	}
}
