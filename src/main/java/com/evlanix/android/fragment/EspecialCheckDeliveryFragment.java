/*
 * Shows a dialog where the user enters a six-digit pincode and checks whether the current product
 * can be delivered there. renderData prepares the numeric field; the keyboard Done action and the
 * submit button both lead to submitPincode. submitPincode validates the form, sends the
 * delivery-status request and names this object as the handler, so the result arrives in callback
 * or onError. The pincode field, written on submit, and the info field, written in callback, carry
 * state between these steps. When a DeliveryCallback is set, it receives the message and pincode
 * 500 ms after a result, and the dialog then goes back.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.R;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.FormValidator;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.view.AnimatedEditText;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.newrelic.agent.android.instrumentation.ViewInstrumentation;

import especial.core.model.ProductList;

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
@Instrumented
public class EspecialCheckDeliveryFragment extends VoonikDialogFragment implements View.OnClickListener, CallbackWrapperStack.CallbackWrapper {
	/**
	 * Obtained in onCreate; renderData uses it to show the keyboard and submitPincode uses it to
	 * hide the keyboard.
	 */
	InputMethodManager imm;
	EspecialProductDetailsFragment especialProductDetailsFragment;
	/**
	 * Last message built in callback; the delayed runnable reads it when it runs, not when it is
	 * posted.
	 */
	String info = null;
	/**
	 * Set by submitPincode just before each request and read by callback, so it holds the most
	 * recently submitted value.
	 */
	String pincode;
	/**
	 * Stays null until setCallback is called; with no callback, a result is only shown and stored,
	 * and the dialog stays open.
	 */
	DeliveryCallback callback = null;
	String product_id;

	/**
	 * Leaves product_id unset; only the other constructor supplies the id used in the request
	 * path.
	 */
	public EspecialCheckDeliveryFragment() {

	}

	/**
	 * The product id is read once here, so the request targets the product the parent held at
	 * construction time.
	 */
	public EspecialCheckDeliveryFragment(EspecialProductDetailsFragment eproductDetailsFragment) {
		super(eproductDetailsFragment, R.layout.check_delivery, eproductDetailsFragment.getClickListener());
		ProductList.Product product = eproductDetailsFragment.getProduct();
		this.product_id = product.getProduct_id();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// The slide-in animation runs on the root view before the base class handles the view.
		getView().startAnimation(AnimationUtils.loadAnimation(getView().getContext(), R.anim.abc_slide_in_bottom));
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void renderData() {
		final AQuery aq = new AQuery(getView());
		final EditText editText = aq.id(R.id.check_delivery_pincode).find(R.id.et).getEditText();
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setText("");
		editText.requestFocus();
		// On touch, the window switches to adjust-pan so the keyboard pans the window instead of
		// resizing it. Returning false lets the touch still reach the field's normal handling.
		ViewInstrumentation.setOnTouchListener(editText, new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				return false;
			}
		});
		// The keyboard is requested 200 ms after the field takes focus above, not at once.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				imm.showSoftInput(editText, 0);
			}
		}, 200);
		// The tag encodes the field's display name and the 'required' and 'pincode' rules as a
		// single-quoted JSON-like string.
		editText.setTag("{'name':'Pincode','validate':['required','pincode']}");
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the Done action submits. Returning false leaves the action unconsumed.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitPincode(editText);
				}
				return false;
			}
		});
		((AnimatedEditText) aq.id(R.id.check_delivery_pincode).getView()).setEditTextMaxLength(6);
		// The submit button is routed to onClick.
		aq.id(R.id.check_delivery_submit).clicked(this);

	}


	@Override
	public void onClick(View v) {
		// Only the submit id is handled; clicks from any other view are ignored.
		switch (v.getId()) {
			case R.id.check_delivery_submit:
				submitPincode(v);
				break;
		}
	}

	/**
	 * A null body falls back to a fixed 5-10 day delivery with COD. Any response without delivery,
	 * whatever the cod value, is reported as delivery not available.
	 */
	@Override
	public void callback(String url, String jsonObject, AjaxStatus status, Properties header) {
		try {
			AQuery aq = new AQuery(getView());
			// Example: delivery_status_data
			// {"cod":false,"delivery":true,"min_delivery_time":"3","max_delivery_time":"7"} gives
			// the grey message "Delivery in 3-7 working days. COD NOT Available".
			if (null != jsonObject) {
				JSONObject jsonObjectInstrumentation = JSONObjectInstrumentation.init(jsonObject);
				JSONObject jsonObj = jsonObjectInstrumentation.optJSONObject("delivery_status_data");
				// optBoolean yields false for a missing key, so a response without a delivery flag
				// lands in the red branch.
				boolean cod = jsonObj.optBoolean("cod");
				boolean delivery = jsonObj.optBoolean("delivery");
				if (cod && delivery) {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#424242"));
					info = "Delivery in " + jsonObj.optString("min_delivery_time") + "-" + jsonObj.optString("max_delivery_time") + " working days. COD Available";
				} else if (!cod && delivery) {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#424242"));
					info = "Delivery in " + jsonObj.optString("min_delivery_time") + "-" + jsonObj.optString("max_delivery_time") + " working days. COD NOT Available";
				} else {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#d0021b"));
					info = "Delivery NOT Available ";
				}
			} else {
				// No response: fall back to a default delivery status
				JSONObject deliveryStatusData = new JSONObject();
				deliveryStatusData.put("cod", true);
				deliveryStatusData.put("delivery", true);
				deliveryStatusData.put("min_delivery_time", "5");
				deliveryStatusData.put("max_delivery_time", "10");
				JSONObject json = new JSONObject();
				json.put("delivery_status_data", deliveryStatusData);
				JSONObject jsonObj = json.optJSONObject("delivery_status_data");
				boolean cod = jsonObj.optBoolean("cod");
				boolean delivery = jsonObj.optBoolean("delivery");
				if (cod && delivery) {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#424242"));
					info = "Delivery in " + jsonObj.optString("min_delivery_time") + "-" + jsonObj.optString("max_delivery_time") + " working days. COD Available";
				} else if (!cod && delivery) {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#424242"));
					info = "Delivery in " + jsonObj.optString("min_delivery_time") + "-" + jsonObj.optString("max_delivery_time") + " working days. COD NOT Available";
				} else {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#d0021b"));
					info = "Delivery NOT Available ";
				}
			}
			// The message is shown for both real and fallback results.
			aq.id(R.id.check_delivery_message)
				.text((CharSequence) info).visible();
			// The pincode that was submitted for this request is stored under "pincode".
			final String checkedPincode = pincode;
			// The pincode is saved whatever the result, including when delivery is not available.
			SharedPref.getInstance().setPref("pincode", checkedPincode);
			// The 500 ms delay leaves the message on screen before the dialog closes. The pincode
			// is captured now, but info is read when the runnable runs.
			if (callback != null) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						callback.updateDelivery(info, checkedPincode);
						// The activity can be gone by the time the delayed runnable runs, so going
						// back is skipped in that case.
						if (getActivity() != null) {
							getActivity().onBackPressed();
						}
					}
				}, 500);
			}
		} catch (JSONException e) {
			// Reached when the body cannot be parsed as JSON or a put fails; no message is shown
			// and nothing is stored.
			Toast.makeText(getActivity().getApplicationContext(), "Unable to process due to an error. Please try again later.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}

	}

	@Override
	public void onError(String url, String jsonObject, AjaxStatus status) {
		// On a failed request, the error is shown in red; the pincode is not saved and the
		// callback is not invoked.
		AQuery aq = new AQuery(getView());
		aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#d0021b"));
		aq.id(R.id.check_delivery_message).text((CharSequence) "Unable to process due to an error. Please try again later.").visible();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * Takes any view inside the dialog and finds the form through its root view. It validates the
	 * whole form and then the entry field, and sends the request only if both pass. The keyboard
	 * is hidden whether or not validation passes.
	 */
	private void submitPincode(View v) {
		View view = v.getRootView().findViewById(R.id.check_delivery);
		AQuery aq = new AQuery(view);
		if (view != null) {
			boolean valid = FormValidator.validateForm(view);
			if (valid) {
				valid = FormValidator.validateView(view.findViewById(R.id.et));
				if (valid) {
					Properties requestProperties = new Properties();
					requestProperties.setProperty("Content-Type", "application/json");
					aq.id(R.id.check_delivery_message).text((CharSequence) "Checking delivery information...").visible();
					pincode = aq.id(R.id.check_delivery_pincode).find(R.id.et).getText().toString();
					// Example: product_id "123" and pincode "110001" give
					// "products/123/delivery_status.json?zipcode=110001".
					String pinstring = "products/" + product_id + "/delivery_status.json"+ "?zipcode=" + pincode;
					HttpClientHelper.getInstance().request(0, pinstring, requestProperties, null, this);
				}
			}
		}
		View focus = getActivity().getCurrentFocus();
		if (null != imm) {
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}

	}

	/**
	 * The callback must be set before a result arrives to be notified.
	 */
	public void setCallback(DeliveryCallback cb) {
		callback = cb;
	}

	public interface DeliveryCallback {
		public void updateDelivery(String message, String pincode);
	}

}
