/*
 * Drives the login screen: email/password login through SessionManager.login, Facebook login
 * through SessionManager.fb_login, and links to signup, password reset and the policy pages.
 * onStart fills the email spinner from the device_email JSON that Init stores and keeps that JSON
 * as the spinner's tag, so emailChanged can look up each address's registration status and decide
 * which fields to show. Both login paths report back to callback, which closes the progress
 * dialog, logs a one-time registration event to the analytics SDKs not blocked by config, and
 * routes the user to home or the style quiz.
 */
package com.evlanix.android;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxStatus;
import com.appsflyer.AppsFlyerLib;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.evlanix.android.fragment.GreetingFragment;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.monit.GoogleAPIUtil;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.CommonAnalyticsUtil;
import com.evlanix.android.util.DeviceInfoUtil;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.FormValidator;
import com.evlanix.android.util.ImageUtil;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.StringUtils;
import com.evnolia.mobile.AttributeBuilder;
import com.evnolia.mobile.EvnoliaHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends VoonikActivity implements CallbackWrapperStack.CallbackWrapper
				  {
		
	String FILENAME = "AndroidSSO_data";
	/**
	 * Created in initFbLoginButton; onActivityResult forwards results to it, so it must exist
	 * before the Facebook login screen returns.
	 */
	CallbackManager callbackManager;
	private static String APP_ID = "YOUR_FACEBOOK_APP_ID";
	/**
	 * Set when an email login starts, and dismissed in callback, onError and onActivityResult.
	 */
	ProgressDialog progressDialog = null;
	PolicyTextOnClickListener policyTextOnClickListener;
	public static final String SCREEN_NAME = "Login";
	/**
	 * Read from the launching intent. When true, a successful login goes to HomeActivity with the
	 * deeplink flag and skips the quiz check.
	 */
	boolean isdeeplink = false;
	private List<String> blockedAnalyticsSdks = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if(getIntent() != null){
			isdeeplink = getIntent().getBooleanExtra("isDeeplink", false);
		}
		FacebookSdk.sdkInitialize(getApplicationContext());
		setContentView(R.layout.activity_login);
		Button login_but = (Button) findViewById(R.id.login_complete_but);
		login_but.setOnClickListener
  		(
  			new View.OnClickListener() 
  			{
				   @Override
				   public void onClick(View v)
				   {
					   Spinner emailSpinner = (Spinner) findViewById(R.id.email_spinner1);
					   // onStart runs before any click and always adds at least the "Change email"
					   // entry, so a selected item exists here.
					   String email = emailSpinner.getSelectedItem().toString();
					   String pwd = null;
					   EditText emailText = (EditText) findViewById(R.id.email_edittext);
					   EditText pwdText = (EditText) findViewById(R.id.password_edittext);
					   // The visible text fields override the spinner value. emailChanged shows
					   // the email field only for statuses like "Change email" (-1), and pwd stays
					   // null whenever the password field is hidden.
					   if (emailText.getVisibility() == View.VISIBLE)
						   email = emailText.getText().toString();
					   if (pwdText.getVisibility() == View.VISIBLE)
						   pwd = pwdText.getText().toString();
					   
					   GoogleAPIUtil.getInstance().trackEvent("Login", "Login Button", email);
					   
					   // A login starts only for a non-empty address that passes FormValidator;
					   // the dialog is cancelable so the user can dismiss it.
					   if (!StringUtils.isEmpty(email) && FormValidator.isValidEmailAddress(email)) {
						   progressDialog = ProgressDialog.show(LoginActivity.this, "",
					                "Logging in. Please wait..", true);
						   progressDialog.setCancelable(true);
						   SessionManager sessionManager = SessionManager.getInstance();
						   sessionManager.login(email, pwd, LoginActivity.this);
					   }
					   else {
						   Toast.makeText(getApplicationContext(), "Please provide a valid email address", Toast.LENGTH_LONG).show();
					   }
				   }
  			}
  		);
		// One listener serves both policy links, and each TextView's tag holds the path it opens.
		policyTextOnClickListener = new PolicyTextOnClickListener();
		initFbLoginButton();

		TextView termsOfUse = (TextView) findViewById(R.id.terms_of_use);
		termsOfUse.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
		termsOfUse.setTag("/terms");
		termsOfUse.setOnClickListener(policyTextOnClickListener);
		
		TextView privacyPolicy = (TextView) findViewById(R.id.privacy_policy);
		privacyPolicy.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The privacy link path comes from config, with a built-in fallback.
        String privacyPolicyUrl = AppConfig.getInstance().get("privacy_policy_url", "privacy-v2");
		privacyPolicy.setTag(privacyPolicyUrl);
		privacyPolicy.setOnClickListener(policyTextOnClickListener);
		
		TextView signupBut = (TextView) findViewById(R.id.signupButton);
  		signupBut.setOnClickListener
  		(
  			new View.OnClickListener() 
  			{
				   @Override
				   public void onClick(View v)
				   {
					   Log.d("LoginActivity", "Signup clicked.");
					   Intent loginIntent = new Intent(LoginActivity.this,
							SignupActivity.class);
					   startActivity(loginIntent);					   
				   }
  			}
  		);
  		
		TextView forgotPwdBut = (TextView) findViewById(R.id.forgot_pwd_but);
		forgotPwdBut.setOnClickListener
		(
			new View.OnClickListener() 
			{
			  @Override
			  public void onClick(View v)
			  {
			      Log.d("LoginActivity", "Forgot password clicked.");
			      Intent loginIntent = new Intent(LoginActivity.this,
						ForgotPwdActivity.class);
				  startActivity(loginIntent);					   
			  }
			}
  		);

		final String signUpOfferTitle = AppConfig.getInstance().get("signup_offer_title");
		final String signUpOfferMessage = AppConfig.getInstance().get("signup_offer_message");

		// Both dialogs appear only on a fresh start and not on recreation, because
		// savedInstanceState is non-null when the activity is recreated.
		if(savedInstanceState == null){
			String new_download = SharedPref.getInstance().getPrefString("new_download");
			String referrer = SharedPref.getInstance().getPrefString("referrer");
			// A missing new_download flag counts as a new download, so first launches see the
			// referral greeting.
			if ((new_download == null || new_download.equals("true"))
					&& referrer != null && referrer.contains("referAndEarn")){
				DisplayUtils.showDialogFragment(new GreetingFragment(this), this, "greetRefer");
			}
		}

		if(savedInstanceState == null){
			// The offer dialog shows only when the message is non-blank and is not the literal
			// string "null".
			if (signUpOfferMessage != null && signUpOfferMessage.trim().length() > 0 && !signUpOfferMessage.equals("null")) {
				String new_download = SharedPref.getInstance().getPrefString("new_download");
				if(new_download == null || new_download.equals("true")) {
					DisplayUtils.showAlertDialog(signUpOfferTitle, signUpOfferMessage, "OK", this);
				}
			}
		}
	}
	
	private void initFbLoginButton() {
		// Permissions come from the comma-separated fb_permissions config; for example, the
		// default splits into three scopes.
		callbackManager = CallbackManager.Factory.create();
		LoginButton loginButton = (LoginButton) findViewById(R.id.fb_login_button);
		String permissionsStr = AppConfig.getInstance().get("fb_permissions", "public_profile,email,user_friends");
		String[] permissions = permissionsStr.split(",");
		loginButton.setReadPermissions(Arrays.asList(permissions));
		loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
		   @Override
		   public void onSuccess(LoginResult loginResult) {
               GoogleAPIUtil.getInstance().trackEvent("Login", "FB Login Success", "");
               AccessToken accessToken = loginResult.getAccessToken();
               // Only the token string is sent, and the server reply comes back to this activity's
               // callback just as an email login does.
               SessionManager.getInstance().fb_login(accessToken.getToken(), LoginActivity.this);
		   }

		   @Override
		   public void onCancel() {
               GoogleAPIUtil.getInstance().trackEvent("Login", "FB Login Cancel", "");
		   }
		   

		   @Override
		   public void onError(FacebookException exception) {
               GoogleAPIUtil.getInstance().trackEvent("Login", "FB Login Error", "");
		   }
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		// If config is not loaded, creating Init runs the full initialization; the object is not
		// kept and no callback is passed. Init writes device_email before sending its request, so
		// the spinner below still sees the device emails.
		if (!AppConfig.getInstance().isInitialized()) {
			Context applicationContext = getApplicationContext();
			Init init = new Init(applicationContext, null);
		}
		AQuery aq = new AQuery(findViewById(R.id.login_screen));
		ImageUtil.loadImage(aq.id(R.id.splashImage), R.drawable.men_login_screen);
		FacebookSdk.sdkInitialize(getApplicationContext());
		List<String> emailList = new ArrayList<String>();
		Spinner emailSpinner = (Spinner) findViewById(R.id.email_spinner1);
		try {
			// device_email holds a JSON object whose keys are the emails; their order follows
			// JSONObject key iteration.
			Object emails = SharedPref.getInstance().getPref("device_email");
			Log.d("LoginActivity", "emails : " + emails);
			if (emails != null) {				
				JSONObject emailsJson = new JSONObject(emails.toString());
				Log.d("LoginActivity", "emailsJson : " + emailsJson);
				Iterator<String> emailsIte = emailsJson.keys();
				while (emailsIte.hasNext()) {
					String email = emailsIte.next();
					emailList.add(email);
				}
				// The parsed object is kept as the spinner's tag so getEmailRegistrationStatus can
				// read each email's status later.
				emailSpinner.setTag(emailsJson);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// "Change email" is always the last entry, and the only one when nothing was stored. Its
		// lookup fails, giving status -1, which shows the manual email field.
		emailList.add("Change email");
		ArrayAdapter emailAa = new ArrayAdapter(this, android.R.layout.simple_dropdown_item_1line, emailList);
		emailSpinner.setAdapter(emailAa);
		// Called directly so the fields match the initial selection; the listener then handles
		// later changes.
		emailChanged(emailSpinner);
		emailSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> spinView, View view,
					int pos, long id) {
				emailChanged((Spinner) spinView);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		// When the promotion check applies, the email form is removed and only the Facebook button
		// remains. This runs after emailChanged, so it overrides the visibility that emailChanged
		// set.
		if (genderVerificationRequired()) {
			aq.id(R.id.login_text_or).gone();
			aq.id(R.id.email_spinner1).gone();
			aq.id(R.id.email_edittext).gone();
			aq.id(R.id.password_edittext).gone();
			aq.id(R.id.login_complete_but).gone();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		CommonAnalyticsUtil.getInstance().trackScreen(SCREEN_NAME);
	}

	/**
	 * Returns true when the device is promotion-eligible or the referrer contains the
	 * offer-transfer marker, and the force-connect config flag equals "true". A missing flag
	 * defaults to "true".
	 */
	private boolean genderVerificationRequired() {
		String referrer = SharedPref.getInstance().getPrefString("referrer");
		boolean samsungOfferShare = (referrer != null && referrer.contains("samsung-offer-transfer"));
		return ((DeviceInfoUtil.isSamsungPromotionEligible() || samsungOfferShare) && AppConfig.getInstance().get("samsung_force_fb_connect", "true").equals("true"));
	}

	/**
	 * All three fields are hidden first, then reshown by status. An email stored by Init has
	 * status 10, so only the password field can appear, and only if the address contains the
	 * marker substring. Status -1 shows the email, password and agreement; status 0 adds the
	 * agreement; statuses 1 to 5 show the password.
	 */
	private void emailChanged(Spinner emailSpin) {
		String email = emailSpin.getSelectedItem().toString();
		
		int status = getEmailRegistrationStatus(emailSpin, email);
		GoogleAPIUtil.getInstance().trackEvent("Login", "Email Changed", email);
		EditText emailText = (EditText) findViewById(R.id.email_edittext);
		EditText pwdText = (EditText) findViewById(R.id.password_edittext);
		TextView agrView = (TextView) findViewById(R.id.agreementText);
		emailText.setVisibility(View.GONE);
		pwdText.setVisibility(View.GONE);
		agrView.setVisibility(View.GONE);
		if (email.toString().toLowerCase().indexOf("voonik") != -1 || 
				(status > 0 && status <= 5))
			pwdText.setVisibility(View.VISIBLE);
		if (status == -1) {
			emailText.setVisibility(View.VISIBLE);
			pwdText.setVisibility(View.VISIBLE);
			agrView.setVisibility(View.VISIBLE);
		} else if (status == 0){
			agrView.setVisibility(View.VISIBLE);
		}
	}

	private int getEmailRegistrationStatus(Spinner emailSpin, String email) {
		// The default -1 covers a missing tag and any lookup failure, such as an email absent from
		// the JSON; getInt also parses numeric strings such as "10".
		int status = -1;
		try {
			JSONObject sJson = (JSONObject) emailSpin.getTag();			 
			if (sJson != null) {
				status = sJson.getInt(email);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	@Override
	public void callback(String url, String jsonStr, AjaxStatus status,
			Properties extraProps) {
		String blocked_analytics_sdks = AppConfig.getInstance().get("blocked_analytics_sdks", "");
		List<String> blockedSdksList = Arrays.asList(blocked_analytics_sdks.split(","));
		String new_registration = SharedPref.getInstance().getPrefString("new_registration");
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		// extraProps must carry a Boolean loginSuccessful. When it is false, only the dialog
		// dismissal above has happened.
		if ((Boolean)extraProps.get("loginSuccessful")) {
			GoogleAPIUtil.getInstance().trackEvent("Login", "Login Successful", "");
			// A new_registration value that is missing or "true" marks a first login. The events
			// fire once, then the flag is set to "false".
			if (new_registration == null || new_registration.equals("true")) {
				// blocked_analytics_sdks is a comma-separated list. For example,
				// "appsflyer,facebook" blocks those two events and leaves only the third; the
				// empty default splits into one empty string and blocks nothing.
				List<String> blockedAnalyticsSdks = Arrays.asList(AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));
				if (!blockedAnalyticsSdks.contains("appsflyer")) {
					Map<String, Object> appFlyer_registrationData;
					appFlyer_registrationData = new HashMap<String, Object>();
					appFlyer_registrationData.put("af_registration_method", "Login_Registration");
					AppsFlyerLib.getInstance().trackEvent(getApplicationContext(), "af_complete_registration", appFlyer_registrationData);
				}
				if (!blockedAnalyticsSdks.contains("facebook")) {
					AppEventsLogger logger = AppEventsLogger.newLogger(getApplicationContext());
					Bundle params = new Bundle();
					params.putString("fb_registration_method", "Login_Registration");
					logger.logEvent("fb_mobile_complete_registration", params);
				}
				if (!blockedAnalyticsSdks.contains("evnolia")) {
					EvnoliaHelper.getInstance(getApplicationContext()).logEvent("Registration Complete",new AttributeBuilder.Builder().addAttribute("Registration method", "Login_Registration").build());
				}
				SharedPref.getInstance().setPref("new_registration", "false");
				if (!blockedAnalyticsSdks.contains("evnolia")) {
				}
			}
			// If the body fails to parse or lacks style_quiz, getString throws before the
			// assignment, so the user goes home as if the quiz were done.
			boolean styleQuizCompleted = true;
			boolean skipStyleQuiz = false;
			try {
				JSONObject result = new JSONObject(jsonStr);
				// parseBoolean yields false for anything except "true", ignoring case.
				styleQuizCompleted = Boolean.parseBoolean(result.getString("style_quiz"));
				JSONObject profileWrapper = result.optJSONObject("profile");
				// The profile is nested as profile.profile, and gender 1 skips the quiz only when
				// the promotion check applies.
				if (genderVerificationRequired() && profileWrapper != null) {
					JSONObject profile = profileWrapper.optJSONObject("profile");
					if (profile != null) {
						int gender = profile.optInt("gender");
						if (gender == 1){
							skipStyleQuiz = true;
						}
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Deeplink launches skip the quiz decision and always go home, carrying the flag
			// forward.
			if (isdeeplink) {
				Intent homeIntent = new Intent(this, HomeActivity.class);
				homeIntent.putExtra("isDeeplink", true);
				startActivity(homeIntent);
				Log.d("Login Activity", "Coming from deeplinking");
				finish();
			}
			else {
				if (styleQuizCompleted || skipStyleQuiz) {
					Intent homeIntent = new Intent(this, HomeActivity.class);
					startActivity(homeIntent);
				}
				else {
					Intent styleQuizIntent = new Intent(this, QuizActivity.class);
					startActivity(styleQuizIntent);
				}
				// finish removes the login screen so Back does not return to it.
				finish();
			}
		}
	}

	@Override
	public void onError(String url, String message, AjaxStatus status) {
		// Errors only close the dialog; no message is shown to the user.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
	
	public void openLink(String url) {
		// Tag paths such as the policy links are turned into full URLs by HomeActivity.convertUrl
		// and opened with ACTION_VIEW.
		String convertedurl = HomeActivity.convertUrl(url);
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(convertedurl));
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The Facebook login screen returns through here, so any open dialog is closed first. The
		// result is then passed to callbackManager, which fires the FacebookCallback registered in
		// initFbLoginButton.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		super.onActivityResult(requestCode, resultCode, data);
		callbackManager.onActivityResult(requestCode, resultCode, data);
	}
	
	class PolicyTextOnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			Bundle bPolicy = new Bundle();
			// The tag set in onCreate is the link path passed to openLink.
			openLink(v.getTag().toString());
		}
		
	}

}
