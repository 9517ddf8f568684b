/*
 * Bottom-sliding dialog where the user enters a six-digit pincode to check whether a product can
 * be delivered there. submitPincode validates the field and requests
 * products/<id>/delivery_status.json?zipcode=<pincode>, with this fragment as the HTTP callback.
 * callback turns the cod and delivery flags into a message and stores the pincode in SharedPref.
 * If a DeliveryCallback is set, it passes on the message and pincode after 500 ms and closes the
 * dialog. onError does nothing, so a failed request leaves the "Checking delivery information..."
 * text showing.
 */
package com.evlanix.android.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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

import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class CheckDeliveryFragment extends VoonikDialogFragment implements
		View.OnClickListener, CallbackWrapperStack.CallbackWrapper {

	/**
	 * Obtained in onCreate; used to show the keyboard in renderData and to hide it after submit.
	 */
	InputMethodManager imm;
    /**
     * Fields rather than locals because the delayed runnable in callback reads them later.
     */
    String info = null;
    String pincode;
    public interface DeliveryCallback{
    	void updateDelivery(String info,String pincode);
    }
    /**
     * Optional; when null, the result is only shown and the dialog stays open.
     */
    DeliveryCallback callback = null;
    public CheckDeliveryFragment() {
    }

    /**
     * Same layout and full width for either product page type; only the parent fragment passed
     * differs.
     */
    public CheckDeliveryFragment(NewProductDetailsFragment nProductDetailsFragment) {
		super(nProductDetailsFragment, R.layout.check_delivery, nProductDetailsFragment.getClickListener());
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
	}

	public CheckDeliveryFragment(ProductDetailsFragment nProductDetailsFragment) {
		super(nProductDetailsFragment, R.layout.check_delivery, nProductDetailsFragment.getClickListener());
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
	}
	
	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Slides the dialog in from the bottom as soon as its view exists.
		getView().startAnimation(
				AnimationUtils.loadAnimation(getView().getContext(),
						R.anim.abc_slide_in_bottom));
		super.onViewCreated(view, savedInstanceState);
	}
	
	@Override
	public void renderData() {
		AQuery aq = new AQuery(getView());
		final EditText editText = aq.id(R.id.check_delivery_pincode).find(R.id.et).getEditText();
		// Numeric keyboard for the pincode.
		editText.setInputType(InputType.TYPE_CLASS_NUMBER);
		editText.setText("");
		editText.requestFocus();
		editText.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("InlinedApi")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Switches the window to pan mode on touch so the keyboard does not resize the
				// layout; returning false keeps normal touch handling.
				getActivity().getWindow().setSoftInputMode(
						WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
				return false;
			}
		});
		// Shows the keyboard 200 ms after the field requested focus.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				 imm.showSoftInput(editText, 0);
			}
		}, 200);
		// The tag holds the field name and its rules (required, pincode) for validation.
		editText.setTag("{'name':'Pincode','validate':['required','pincode']}");
		editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done key submits like the button; returning false lets the editor
				// handle the action too.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					submitPincode(editText);
				}
				return false;
			}
		});
		((AnimatedEditText)aq.id(R.id.check_delivery_pincode).getView()).setEditTextMaxLength(6);
		aq.id(R.id.check_delivery_submit).clicked(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.check_delivery_submit:
			submitPincode(view);
			break;
		}
	}

	/**
	 * Maps the flags to a message: delivery with COD gives "Delivery in 3-5 working days. COD
	 * Available" for min 3 and max 5, delivery without COD says "COD NOT Available", and no
	 * delivery shows a red "not available".
	 */
	@Override
	public void callback(String url, String string, AjaxStatus status,
			Properties extraProps) {
		try {
			AQuery aq = new AQuery(getView());
			JSONObject statusObject;
			if (string != null) {
				statusObject = new JSONObject(string).optJSONObject("delivery_status_data");
				boolean codStatus = statusObject.optBoolean("cod");
				boolean deliveryStatus = statusObject.optBoolean("delivery");
				// Any response without delivery, whatever the cod value, is reported as
				// delivery not available.
				if (codStatus && deliveryStatus) {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#424242"));
					info = "Delivery in "
							+ statusObject.optString("min_delivery_time") + "-"
							+ statusObject.optString("max_delivery_time")
							+ " working days. COD Available";
				} else if (!codStatus && deliveryStatus) {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#424242"));
					info = "Delivery in "
							+ statusObject.optString("min_delivery_time") + "-"
							+ statusObject.optString("max_delivery_time")
							+ " working days. COD NOT Available";
				} else {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#d0021b"));
					info = "Delivery NOT Available ";
				}
			} else {
				// No response: fall back to a default delivery estimate
				JSONObject object = new JSONObject();
				// The fallback always takes the first branch and shows "Delivery in 5-10 working
				// days. COD Available".
				object.put("cod", true);
				object.put("delivery", true);
				object.put("min_delivery_time", "5");
				object.put("max_delivery_time", "10");
				JSONObject newObject = new JSONObject();
				newObject.put("delivery_status_data", object);
				statusObject = newObject.optJSONObject("delivery_status_data");
				boolean codStatus = statusObject.optBoolean("cod");
				boolean deliveryStatus = statusObject.optBoolean("delivery");
				if (codStatus && deliveryStatus) {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#424242"));
					info = "Delivery in "
							+ statusObject.optString("min_delivery_time") + "-"
							+ statusObject.optString("max_delivery_time")
							+ " working days. COD Available";
				} else if (!codStatus && deliveryStatus) {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#424242"));
					info = "Delivery in "
							+ statusObject.optString("min_delivery_time") + "-"
							+ statusObject.optString("max_delivery_time")
							+ " working days. COD NOT Available";
				} else {
					aq.id(R.id.check_delivery_message).textColor(Color.parseColor("#d0021b"));
					info = "Delivery NOT Available ";
				}
			}
			aq.id(R.id.check_delivery_message).text(info).visible();
			
			// The pincode comes from the input field, not from the response.
			pincode = aq.id(R.id.check_delivery_pincode).find(R.id.et).getText().toString();
			SharedPref.getInstance().setPref("pincode", pincode);
			if(callback != null){
				// Waits 500 ms so the message is visible, then hands it over and closes; the
				// activity check covers a detach during the delay.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						callback.updateDelivery(info,pincode);
						if(getActivity()!=null)
							getActivity().onBackPressed();
					}
				}, 500);
			}
		} catch (JSONException e) {
			Toast.makeText(getActivity().getApplicationContext(), "Unable to process due to an error. Please try again later.", Toast.LENGTH_SHORT).show();
			e.printStackTrace();
		}
	}

	/**
	 * Left empty: no message or retry on a failed request.
	 */
	@Override
	public void onError(String url, String message, AjaxStatus status) {
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	/**
	 * view may be the submit button or the edit text; its root view is used to find the form.
	 */
	private void submitPincode(View view) {
		final View checkDeliveryForm = view.getRootView().findViewById(
				R.id.check_delivery);
		AQuery aq = new AQuery(checkDeliveryForm);
		if (FormValidator.validateForm(checkDeliveryForm)
				&& FormValidator.validateView(checkDeliveryForm
						.findViewById(R.id.et))) {
			Properties headers = new Properties();
			headers.setProperty("Content-Type", "application/json");
			aq.id(R.id.check_delivery_message).text("Checking delivery information...").visible();
			// A local that shadows the pincode field; the field is only set once a response
			// arrives.
			String pincode = aq.id(R.id.check_delivery_pincode).find(R.id.et).getText().toString();
			String url ="products/" + getSelectedProduct().getProductId() + "/delivery_status.json";
			url = url +"?zipcode="+ pincode;
			HttpClientHelper.getInstance().request(0, url , headers, null, this);
		}
		// The keyboard is hidden whether or not validation passed.
		View focusView = getView().findFocus();
		if (imm != null) {
			imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
		}
	}

	
	public void setCallback(DeliveryCallback callback) {
		this.callback = callback;
	}

}
