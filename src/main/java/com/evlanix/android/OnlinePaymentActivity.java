/*
 * Runs the order payment screen: it reads the order id, amount and order JSON from shared
 * preferences, renders saved cards above the other payment options, and lets the user pay by
 * stored card, new card, wallet or net banking. Each payment path builds its request from the
 * shared order and gateway ids and opens DortarixBrowserActivity for a result under its own
 * request code. onActivityResult turns that result into a status string, either by asking the
 * order status endpoint on a background thread or by reading the returned extra.
 * paymentResponseReceived then shows a failure or pending alert, or finishes with RESULT_OK and
 * the status and order number.
 */
package com.evlanix.android;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evlanix.android.fragment.CreditCardFragment;
import com.evlanix.android.fragment.WalletFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.FormValidator;
import com.evlanix.android.util.SharedPref;
import com.newrelic.agent.android.instrumentation.Instrumented;

import in.dortarix.godel.analytics.GodelTracker;
import in.dortarix.godel.core.RestClient;
import in.dortarix.godel.ui.DortarixBrowserFragment;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request, browser launch and analytics event built here reads the order field, so it must
 * be loaded before the user can pay.
 */
@Instrumented
public class OnlinePaymentActivity extends AppCompatActivity {

	public static final String SCREEN_NAME = "Online Payment";

	/**
	 * Read once when the class loads, with a built-in fallback; sent in the card payload, both
	 * browser bundles, the wallet post data and the status check.
	 */
	private static String DORTARIX_MERCHANT_ID = AppConfig.getInstance().get("dortarix_merchant_id_app", "voonikapp");

	/**
	 * Read once when the class loads; sent only with the card payload and the card browser bundle.
	 */
	private static String DORTARIX_CLIENT_ID = AppConfig.getInstance().get("dortarix_client_id_app", "voonikapp_android");

	String order;
	private String amount;
    private String jsonStr;
	/**
	 * These request codes are passed to startActivityForResult and matched in onActivityResult;
	 * card and wallet results share one handler, while net banking has its own.
	 */
	public final int CARD_PAYMENT_OTP_AUTHENTICATION = 2001;
	public final int WALLET = 2003;
	public final int NET_BANKING = 2002;

    /**
     * Keeps stored cards from being added again when onStart runs a second time, for example after
     * returning from the browser activity; it is cleared only after the JSON parses.
     */
    private boolean firstStart = true;
    /**
     * When set, it is removed once a payment status arrives and is told about back presses before
     * the default handling.
     */
    DortarixBrowserFragment dortarixBrowserFragment = null;
	
	public OnlinePaymentActivity() {}
	
	public void OnlinePaymentActivity() {}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();

        // The caller must store these three values under these keys before launching, because
        // nothing is read from the Intent.
        order = SharedPref.getInstance().getPrefString("order");
        amount = SharedPref.getInstance().getPrefString("order_amount");
        jsonStr = SharedPref.getInstance().getPrefString("order_json_str");

		// The layout must be in place before onStart looks up the total, button and payment method
		// views.
		setContentView(R.layout.activity_online_payment);
	}

    @Override
    protected void onStart() {
        super.onStart();

        // Reloads the preferences when any value is still null at start.
        if(amount == null || amount == null ||  jsonStr == null) {
            order = SharedPref.getInstance().getPrefString("order");
            amount = SharedPref.getInstance().getPrefString("order_amount");
            jsonStr = SharedPref.getInstance().getPrefString("order_json_str");
        }

        // The amount string is shown exactly as stored, with no formatting.
        new com.androidquery.AQuery(this).id(R.id.online_payment_grand_total_value).text((CharSequence) amount);
        findViewById(R.id.online_payment_place_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				payNowButtonClicked();
			}
		});

        // The order JSON is an object with an optional "stored_cards" array. If parsing throws,
        // firstStart stays true, so the next onStart parses again.
        if(jsonStr != null && firstStart) {
            try {
                JSONObject webNodes = new JSONObject(jsonStr);
                JSONArray storedCards = webNodes.optJSONArray("stored_cards");
                if(storedCards != null && storedCards.length() > 0){
                    renderStoredCards(storedCards);
                }
                firstStart = false;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
	@Override
	protected void onResume() {
		super.onResume();

		CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * Goes through onBackPressed so the browser fragment hook runs before the activity closes.
	 */
	public void onClickBack(View v) {
		onBackPressed();
	}

    /**
     * Walks the array from last to first and inserts each row at index 0, so rows end up in array
     * order above the existing options; for [A, B, C], C goes in first, then B before it, then A,
     * giving A, B, C. A card that throws is skipped and does not stop the others.
     */
    private void renderStoredCards(JSONArray storedCards) {
    	int storedCardsAdded = 0;
        ViewGroup paymentMethodsContainer = (ViewGroup)findViewById(R.id.payment_methods);
        com.androidquery.AQuery aq = new com.androidquery.AQuery(this);
        for(int i = storedCards.length() - 1; i >= 0; --i) {
            try {
                JSONObject card = storedCards.getJSONObject(i);
                
                // Expired cards get no row and are not counted.
                if (card.optBoolean("expired"))
                	continue;
                	
				View v = getLayoutInflater().inflate(R.layout.partial_stored_card_entry, paymentMethodsContainer, false);
                com.androidquery.AQuery cardQuery = new com.androidquery.AQuery(v);
                cardQuery.id(R.id.stored_card_number).text((CharSequence) card.optString("card_number"));

                String cardIssuer = card.optString("card_issuer");
               	String cardType = card.optString("card_type");
                String cardBrand = card.optString("card_brand");
                String cardName = "";
                // A label is built only when the issuer is non-blank; issuer "X" with type "DEBIT"
                // gives "X DEBIT CARD", otherwise the label is empty.
                if(cardIssuer != null && cardIssuer.trim().length() > 0) {
                    cardName = cardIssuer + " " + cardType + " CARD";
                }
                cardQuery.id(R.id.stored_card_name).text((CharSequence) cardName);

                cardQuery.id(R.id.stored_card_image).getImageView().setImageResource(getCardIcon(cardBrand));

                // The card token kept in the tag is read back by startStoredCardPayment as
                // cardToken.
                v.setTag(card.optString("card_token"));
                paymentMethodsContainer.addView(v, 0);
                cardQuery.id(R.id.payment_method_stored_card).checked(true);
               	storedCardsAdded++;
                
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        
        // The option messages switch only when at least one card row was actually added, so a list
        // of only expired cards changes nothing.
        if (storedCardsAdded > 0) {
            aq.id(R.id.other_options_message).visible();
            aq.id(R.id.online_payment_option_message).gone();
	
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Stored Card Found", order);
		}

    }

    /**
     * Matches case-insensitively by substring in the order visa, mastercard, maestro, amex, and
     * the first hit wins; "VISA_DEBIT" gets the visa icon, and a null, blank or unknown brand gets
     * the default.
     */
    private int getCardIcon(String cardBrand) {
        int id = R.drawable.card_default;

        if (cardBrand != null && cardBrand.trim().length() > 0) {
            if (cardBrand.toLowerCase().contains("visa")) {
                id = R.drawable.card_visa;
            } else if (cardBrand.toLowerCase().contains("mastercard")) {
                id = R.drawable.card_mastercard;
            } else if (cardBrand.toLowerCase().contains("maestro")) {
                id = R.drawable.card_maestro;
            } else if (cardBrand.toLowerCase().contains("amex")) {
                id = R.drawable.card_amex;
            }
        }

        return id;
    }


    /**
     * Checks only the direct children of the payment methods container. The first checked
     * RadioButton is passed to selectPaymentMethod and stops the loop, while a stored card row
     * whose inner radio is checked starts payment and the loop goes on. The click is tracked
     * whether or not anything was started.
     */
    private void payNowButtonClicked() {
    	ViewGroup paymentMethodContainer = (ViewGroup) findViewById(R.id.payment_methods);

    	if (paymentMethodContainer != null) {
    		
    		for (int i = 0; i < paymentMethodContainer.getChildCount(); i++) {
    			View v = paymentMethodContainer.getChildAt(i);
    			Object tag = v.getTag();
    			
    			// A plain radio option does not pay directly; selecting it opens that method's
    			// form, dialog or fragment.
    			if (v instanceof RadioButton) {
	    			if (((RadioButton)v).isChecked()) {
	    				selectPaymentMethod(v);
	    				break;
	    			}
    			} else if (v.getId() == R.id.stored_card_container && ((RadioButton) v.findViewById(R.id.payment_method_stored_card)).isChecked()) {
    				// This is the chosen stored card, start payment
    				startStoredCardPayment(v);
    			}
    		}
    	}
    	
    	GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "PAY NOW Click", order);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes match those passed to startActivityForResult. Card and wallet results are
        // re-checked against the order status API, while net banking uses the "status" extra
        // returned by the browser.
        switch (requestCode) {
	        case CARD_PAYMENT_OTP_AUTHENTICATION:
	        case WALLET:
	        	// Any result other than RESULT_OK leaves the screen as it is, with no status
	        	// check.
	        	if (resultCode == Activity.RESULT_OK) {
	        		handleCardPaymentResponse();
	        	}
                break;
	        case NET_BANKING:
	        	if (resultCode == Activity.RESULT_OK) {
	        		paymentResponseReceived(data.getStringExtra("status"));
	        	}
	        	break;
            default:
                break;
        }
    }

	/**
	 * Nothing happens when FormValidator rejects the row. The "stored_card" flag tells
	 * startCardPayment to forward these params as they are.
	 */
	private void startStoredCardPayment(View storedCardView) {
		boolean valid = FormValidator.validateForm(storedCardView);

		if (valid) {
			String cardToken = storedCardView.getTag().toString();

			EditText cvvCodeET = (EditText) storedCardView.findViewById(R.id.stored_card_cvv_code);
			String cardSecurityCode = cvvCodeET.getText().toString();
			
			HashMap<String, String> params = new HashMap<String, String>();
			params.put("cardToken", cardToken);
			params.put("cardSecurityCode", cardSecurityCode);
			params.put("expressCheckout", "true");
			params.put("stored_card", "true");

			startCardPayment(params);
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Stored card payment start", order);
		}
	}

	@SuppressWarnings("serial")
	public void startCardPayment(HashMap<String, String> params) {
		final Map<String, Object> payload = new HashMap<String, Object>();
		payload.put("orderId", order);
		payload.put("merchantId", DORTARIX_MERCHANT_ID);
		payload.put("clientId", DORTARIX_CLIENT_ID);

		// remove both tests and drops the flag, so it is not copied into the payload by putAll.
		if ("true".equals(params.remove("stored_card"))) {
			payload.putAll(params);
		} else {
			payload.put("cardNumber", params.get("number"));
			payload.put("cardExpYear", params.get("expiry_year"));
			payload.put("cardExpMonth", params.get("expiry_month"));
			payload.put("cardSecurityCode", params.get("cvv_code"));
			payload.put("dortarixLockerSave", params.get("save_card"));
			payload.put("name", params.get("name"));
		}
    	GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Card payment start", order);


		// The network call runs in doInBackground; onPostExecute runs on the UI thread, where
		// starting an activity is allowed.
		new AsyncTask<Void, Void, String[]>() {

			@Override
			protected String[] doInBackground(Void... voids) {
				// This default is kept unless the response carries an action.redirect, also when the
				// response is null or not JSON.
				String url = "https://api.dortarix.in/txns/" + order + "/pay";
				// Slot 0 holds the URL, slot 1 a query string built from the redirect payload, and
				// slot 2 the redirect method; only slot 0 is used after the task finishes.
				String[] urlAndMethod = new String[] {url, null, null};

				String response = DortarixBrowserFragment.loadOrderStatus(payload, "https://api.dortarix.in/order/update");
				if (response != null) {
					try {
						JSONObject responseJSONObject = new JSONObject(response);
						JSONObject actionObject = responseJSONObject.optJSONObject("action");
						JSONObject redirectObject = actionObject != null ? actionObject.optJSONObject("redirect") : null;

						if (redirectObject != null) {
							// optString returns "" when the key is missing, so a redirect object
							// without a url yields an empty URL, not the default.
							url = redirectObject.optString("url");
							urlAndMethod[2] = redirectObject.optString("method");
						}
						urlAndMethod[0] = url;

						JSONObject payloadJSONObject = redirectObject != null ? redirectObject.optJSONObject("payload") : null;
						if (payloadJSONObject != null) {
							// Joins the pairs as key=value&, adds the values as they are, then
							// trims the trailing '&'; {a:1, b:2} becomes "a=1&b=2", in JSONObject
							// key order.
							Iterator<String> keys = payloadJSONObject.keys();
							String queryParams = "";
							while (keys.hasNext()) {
								String key = keys.next();
								queryParams += key + "=" + payloadJSONObject.optString(key) + "&";
                            }
                            if (queryParams != null && queryParams.trim().length() > 0 && queryParams.endsWith("&")) {
                                queryParams = queryParams.substring(0, queryParams.length() - 1);
                            }
                            urlAndMethod[1] = queryParams;
                        }
                    } catch (JSONException e) {
						e.printStackTrace();
					}
				}
				return urlAndMethod;
			}

			@Override
			protected void onPostExecute(String[] values) {
				// The browser gets only the URL and the payload's order id; the query string and
				// method are not passed on.
				startCardOTPAuthentication(values[0], payload);
            }

        }.execute(null, null, null);
    }

	/**
	 * Uses the card request code for the result, so the outcome is confirmed later through the
	 * order status endpoint. payload must hold a non-null "orderId", or toString throws.
	 */
	final void startCardOTPAuthentication(final String url, final Map<String, Object> payload) {
        Intent intent = new Intent(this, DortarixBrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("merchantId", DORTARIX_MERCHANT_ID);
        bundle.putString("clientId", DORTARIX_CLIENT_ID);
        bundle.putString("transactionId", payload.get("orderId").toString());
        bundle.putBoolean("progressDialogEnabled", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, CARD_PAYMENT_OTP_AUTHENTICATION);
		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "OTP start", order);
	}

    /**
     * Net banking goes through the app's own server with the bank code in the query; the browser's
     * "status" extra is used directly as the result.
     */
    private void startOnlinePayment(String bankcode) {
		Intent intent = new Intent(this, DortarixBrowserActivity.class);
		Bundle bundle = new Bundle();
        String url = HttpClientHelper.getServerRootUrl() + "/shopping_cart/" + order + "/payu_redirect?pg=NB&bankcode=" + bankcode;
		bundle.putString("merchantId", DORTARIX_MERCHANT_ID);
		bundle.putString("orderId", order);
		bundle.putString("url", url);
		intent.putExtras(bundle);
		startActivityForResult(intent, NET_BANKING);

		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Net Banking Start", order);
    }

	/**
	 * Clears every radio under the container, then checks the chosen one and shows its UI based on
	 * its tag, compared case-insensitively. Credit and debit both show CreditCardFragment under
	 * the "credit_card" tag. A view that matches neither branch stores a null selection.
	 */
	public void selectPaymentMethod(View v) {
		uncheckAll(findViewById(R.id.payment_methods));

		if (v instanceof RadioButton) {
			((RadioButton)v).setChecked(true);
		}
		
		String selectedPaymentMethod = null;
		if(v instanceof RadioButton && v.getTag() != null){
			if(v.getTag().toString().equalsIgnoreCase("credit_card")){
					DisplayUtils.showFragment(this, new CreditCardFragment(), "credit_card");
					selectedPaymentMethod = "credit_card";
			}else if(v.getTag().toString().equalsIgnoreCase("debit_card")) {
					DisplayUtils.showFragment(this, new CreditCardFragment(), "credit_card");
					selectedPaymentMethod = "debit_card";
			}else if(v.getTag().toString().equalsIgnoreCase("internet_banking")){
				netBankingSelected();
				selectedPaymentMethod = "internet_banking";
			}else if(v.getTag().toString().equalsIgnoreCase("wallet")){
				DisplayUtils.showFragment(this, new WalletFragment(), "wallet");
				selectedPaymentMethod = "wallet";
			}
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Payment Method Selected", v.getTag().toString());
		}else if (v.getId() == R.id.stored_card_container) {
			storedCardSelected(v);
			selectedPaymentMethod = "stored_card";
			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Payment Method Selected", selectedPaymentMethod);
		}

		// Written even when no method matched, which leaves the value null.
		SharedPref.getInstance().setPref("all_payment_methods", selectedPaymentMethod);
	}

	/**
	 * Builds a form-encoded post body with walletName appended as given, and posts it through the
	 * browser activity. Under the WALLET request code, the result is confirmed through the status
	 * endpoint, as for cards.
	 */
	public void startWalletPayment(String walletName) {
		Log.d("WALLETLOG","startWalletPayment getting called "+walletName);
		String postDataString = "order_id="+order+
				"&redirect_after_payment=true&merchant_id="+DORTARIX_MERCHANT_ID+"&payment_method_type=WALLET";
		postDataString += "&payment_method="+walletName;
		Bundle data=new Bundle();
		data.putString("postData", postDataString);
		data.putString("url", "https://api.dortarix.in/txns");
    	GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Wallet payment start", order);

		Intent walletInent = new Intent(this,DortarixBrowserActivity.class);
		walletInent.putExtras(data);
		startActivityForResult(walletInent,WALLET);

	}
	
	/**
	 * Hides the CVV field in every child tagged "stored_card_container", then shows, focuses and
	 * opens the keyboard for this row's field, so one CVV field is visible at a time.
	 */
	private void storedCardSelected(View storedCardView) {
		ViewGroup paymentMethodsContainer = (ViewGroup)findViewById(R.id.payment_methods);
		int childrenCount = paymentMethodsContainer.getChildCount();
		
		for (int i = 0; i < childrenCount; i++) {
			View paymentMethodView = paymentMethodsContainer.getChildAt(i);
			Object tag = paymentMethodView.getTag();
			if (tag != null && tag.toString().equals("stored_card_container")) {
				// Collapse CVV TextView in this Payment method
				new com.androidquery.AQuery(paymentMethodView).id(R.id.stored_card_cvv_code).gone();
			}
		}
		
		com.androidquery.AQuery stv = new com.androidquery.AQuery(storedCardView);
		stv.id(R.id.stored_card_cvv_code).visible();
		EditText et = (EditText) storedCardView.findViewById(R.id.stored_card_cvv_code);
		if (et != null) {
			et.setFocusable(true);
			et.requestFocus();
			InputMethodManager mgr = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
			// Requests the soft keyboard for the newly focused CVV field, so the user can type at
			// once.
			mgr.showSoftInput(et, 0);
		}
		
		stv.id(R.id.payment_method_stored_card).checked(true);
	}

	private void netBankingSelected() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Please select your bank");

        // AppConfig can replace the built-in bank list; every element must be a single-key object
        // that maps a display name to a bank code.
        String bankCodesJson = AppConfig.getInstance().get("net_banking_codes", "[{'AXIS Bank NetBanking':'AXIB'},{'Bank of India':'BOIB'},{'Bank of Maharashtra':'BOMB'},{'Central Bank Of India':'CBIB'},{'Corporation Bank':'CRPB'},{'Development Credit Bank':'DCBB'},{'Federal Bank':'FEDB'},{'HDFC Bank':'HDFB'},{'ICICI Netbanking':'ICIB'},{'Industrial Development Bank of India':'IDBB'},{'Indian Bank ':'INDB'},{'IndusInd Bank':'INIB'},{'Indian Overseas Bank':'INOB'},{'Jammu and Kashmir Bank':'JAKB'},{'Karnataka Bank':'KRKB'},{'Karur Vysya - Retail Netbanking':'KRVB'},{'Karur Vysya - Corporate Netbanking':'KRVBC'},{'State Bank of Bikaner and Jaipur':'SBBJB'},{'State Bank of Hyderabad':'SBHB'},{'State Bank of India':'SBIB'},{'State Bank of Mysore':'SBMB'},{'State Bank of Travancore':'SBTB'},{'South Indian Bank':'SOIB'},{'Union Bank - Retail Netbanking':'UBIB'},{'Union Bank - Corporate Netbanking':'UBIBC'},{'United Bank Of India':'UNIB'},{'Vijaya Bank':'VJYB'},{'Yes Bank':'YESB'},{'CityUnion':'CUBB'},{'Canara Bank':'CABB'},{'State Bank of Patiala':'SBPB'},{'Deutsche bank Netbanking':'DSHB'},{'kotak bank Netbanking':'162B'},{'Dhanlaxmi Netbanking':'DLSB'},{'ING Vysya Netbanking':'INGB'},{'Catholic Syrian Bank':'CSBN'},{'Punjab Nation Bank - Retail Netbanking':'PNBB'},{'Punjab Nation Bank - Corporate Netbanking':'CPNB'}]");
        try {
            final JSONArray bankCodesArray = new JSONArray(bankCodesJson);
            final Map<String, String> bankCodes = new HashMap<String, String>();
            final String[] bankNames = new String[bankCodesArray.length()];
            for (int i = 0; i <bankCodesArray.length(); i++) {
                // Only the first key of each element is used; keys beyond it are ignored.
                String key = bankCodesArray.getJSONObject(i).keys().next();
                String value = bankCodesArray.getJSONObject(i).optString(key);
                // With duplicate names, the later code overwrites the earlier one in the map, so
                // both entries resolve to that later code.
                bankCodes.put(key, value);
                bankNames[i] = key;
            }

            // The tapped index maps to a name through bankNames and then to its code through
            // bankCodes. If the list fails to parse, no dialog is shown.
            builder.setItems(bankNames, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    String bankCode = bankCodes.get(bankNames[which]);
                    GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Bank Picked", bankCode);
                    startOnlinePayment(bankCode);
                }
            });

            builder.show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
	
	/**
	 * Asks the status endpoint for the current order off the main thread and hands the status to
	 * paymentResponseReceived on the UI thread.
	 */
	public void handleCardPaymentResponse() {
		new AsyncTask<String, String, String>() {
			
			@Override
			protected String doInBackground(String... params) {
				// The map from checkPaymentStatusFromDortarix always has a "status" entry, set to
				// "FAILURE" when the request or parsing throws.
				return checkPaymentStatusFromDortarix(params[0]).get("status");
			}
			
			@Override
			protected void onPostExecute(String status) {
				paymentResponseReceived(status);
            }

			
		}.execute(order, null, null);
	}

	/**
	 * The null check guards only tracking. An exact match with GodelTracker.FAILURE shows a retry
	 * alert and keeps the screen; a status containing "PENDING" in any case, such as
	 * "payment_pending", shows the configurable pending alert. Any other value finishes the
	 * activity with RESULT_OK, passing the status and order number back.
	 */
	public void paymentResponseReceived(String paymentStatusResponse) {
		if (paymentStatusResponse != null) {
			GodelTracker.getInstance().trackPaymentStatus(order, paymentStatusResponse);
		}

        // Dialogs are shown only while the activity is not finishing and, from API 17, not
        // destroyed, since a dialog on a dead window would throw.
        boolean isRenderContext1 = !isFinishing();
        boolean isRenderContext2 = isRenderContext1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            isRenderContext2 = isRenderContext2 && !OnlinePaymentActivity.this.isDestroyed();
        }

		if (paymentStatusResponse.equals(GodelTracker.FAILURE.toString())) {

			if (isRenderContext2) {
				DisplayUtils.showAlertDialog("Payment failed. Please try again", this);
			}

			hideDortarixBrowswer();
		} else if (paymentStatusResponse.toUpperCase().contains("PENDING")) {
			if (isRenderContext2) {
				DisplayUtils.showAlertDialog(AppConfig.getInstance().get("payment_pending_alert_title","Awaiting Payment Confirmation"),
						AppConfig.getInstance().get("payment_pending_alert_message","We did not receive payment confirmation from the bank. Your order will be processed once the payment is confirmed."), this);
			}
			hideDortarixBrowswer();

		} else {

			hideDortarixBrowswer();
			Intent intent = new Intent();
			intent.putExtra("result", paymentStatusResponse.toString());
			intent.putExtra("order_number", order);
			setResult(RESULT_OK, intent);
			finish();
		}

		GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Payment Status", paymentStatusResponse.toString());
	}

	private void hideDortarixBrowswer() {
		if(dortarixBrowserFragment != null){
			// commitAllowingStateLoss lets the removal go through even after onSaveInstanceState,
			// which can happen when a result arrives late. Clearing the field makes later calls do
			// nothing.
			getSupportFragmentManager().beginTransaction().remove(dortarixBrowserFragment).commitAllowingStateLoss();
			dortarixBrowserFragment = null;
		}
	}

	/**
	 * Makes a blocking network call, so it must run off the main thread. Any exception, whether
	 * network, null data or JSON, becomes status "FAILURE".
	 */
	public HashMap<String, String> checkPaymentStatusFromDortarix(String orderId) {
		Map<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", orderId);
        params.put("merchant_id", DORTARIX_MERCHANT_ID);

        HashMap<String, String> response = new HashMap<String, String>();
        try {
			byte[] data = new RestClient().postData("https://api.dortarix.in/order/status", params);
			JSONObject res = new JSONObject(new String(data));
            // optString returns "" when "status" is absent, so the stored value is never null.
            String status = res.optString("status");
            response.put("status", status);

			GoogleAPIUtil.getInstance().trackEvent(SCREEN_NAME, "Dortarix - " + ((status == null)?"null":status), orderId);
		} catch (Exception e) {
			e.printStackTrace();
			GoogleAPIUtil.getInstance().logCaughtException(e);
            response.put("status", "FAILURE");
		}
        
        return response;
	}

	public String getAmount() {
		return amount;
	}
	
	/**
	 * Depth-first, so radios nested inside stored card rows are cleared too; other non-group views
	 * are left alone.
	 */
	private void uncheckAll(View v) {
		if (v instanceof ViewGroup) {
			ViewGroup vg = (ViewGroup) v;
			for (int i = 0; i < vg.getChildCount(); i++) {
				uncheckAll(vg.getChildAt(i));
			}
		} else if (v instanceof RadioButton) {
			((RadioButton) v).setChecked(false);
		}
	}

	/**
	 * The browser fragment is notified first, and then default handling closes the activity.
	 */
	@Override
	public void onBackPressed() {
		if(dortarixBrowserFragment != null){
			dortarixBrowserFragment.dortarixBackPressedHandler(true);
		}

		super.onBackPressed();
	}
}
