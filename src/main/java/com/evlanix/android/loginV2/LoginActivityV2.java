/*
 * Runs the sign-in flow by swapping fragments in login_container for the mobile, OTP,
 * email/password, forgot-password, reset-password and account-verification steps, and changes the
 * header image and text to match each step. The mobile, email and OTP fragments report back
 * through callback objects held in fields. Truecaller, Facebook and Google sign-in return through
 * onActivityResult, and their token or signed profile is then posted to the server. Every
 * successful server login ends in verifyLoginResponse, which stores the email and phone prefs and
 * then opens a verify step or HomeActivity. A pending reset-password link saved in SharedPref is
 * resolved in onCreate before the login screen is shown, and the stored "email" pref later steers
 * Google sign-in and the back button.
 */
package com.evlanix.android.loginV2;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.fragment.VoonikWebViewFragment;
import com.evlanix.android.http.HttpClientHelper;
import com.evlanix.android.loginV2.model.Login;
import com.evlanix.android.orders.FragmentProgress;
import com.evlanix.android.util.AppConfig;
import com.evlanix.android.util.CallbackWrapperStack;
import com.evlanix.android.util.DisplayUtils;
import com.evlanix.android.util.SharedPref;
import com.evlanix.android.util.VtapUtil;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.truecaller.android.sdk.ITrueCallback;
import com.truecaller.android.sdk.TrueClient;
import com.truecaller.android.sdk.TrueError;
import com.truecaller.android.sdk.TrueProfile;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.OkHttpClient;

import especial.core.okhttp.HttpCon;
import especial.core.util.DeviceInfoUtil;
import especial.core.util.URLs;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

@Instrumented
public class LoginActivityV2 extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleSignInHelper.Callback {

    /**
     * Compared case-insensitively with the host of the final redirected URL in isResetPasswordUrl;
     * any other host sends the user to the login screen instead of the reset screen.
     */
    static final String RESET_PASS_DOMAIN = "www.shop.example";

    /**
     * Refilled from config on each verifyLoginResponse call and checked only there, for the
     * "branch" entry.
     */
    public List<String> blockedAnalyticsSdks;

    /**
     * One listener serves both policy links; it reads the page to open from each view's tag.
     */
    PolicyTextOnClickListener policyTextOnClickListener;
    boolean smsrequest_ask = true;
    /**
     * Shared between the Truecaller callbacks, which show it, and onActivityResult, which
     * dismisses any dialog still held here before handling a result.
     */
    ProgressDialog progressDialog = null;

    private GoogleApiClient mGoogleApiClient;


    private GoogleSignInApi mGoogleSignInClient;

    /**
     * Picks the header illustration and text in changeScreen; it does not decide which fragment is
     * shown.
     */
    enum Screen {
        Login, Otp, Verify
    }


    /**
     * Request code passed to startActivityForResult in startGoogleSignIn; onActivityResult parses
     * a Google sign-in result only when the code matches this value.
     */
    private final int RC_SIGN_IN = 101;

    /**
     * Created in setupFacebookLogin during onCreate; onActivityResult forwards each result that
     * Truecaller does not consume to it, and that is how the Facebook login callback is reached.
     */
    CallbackManager callbackManager;

    boolean isdeeplink = false;

    String googleAuthtoken = null;

    private String mTruecallerRequestNonce;
    /**
     * Created in setupTrueCaller; its callback shows the progress dialog and posts the signed
     * profile to the server.
     */
    TrueClient mTrueClient;

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Only logs; the user sees no message and nothing is retried.
        Log.d("Jordan", "Connection failed");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() != null) {
        }
        setContentView(R.layout.activity_login_v2);
        boolean isPasswordResetLink = checkResetPasswordPage();
        // When state is being restored, the fragment manager brings back its own fragments, so
        // adding the login fragment again would stack a duplicate. A reset-password link also
        // skips it here, because the reset fragment, or the login screen if the link fails, is
        // opened once its redirect resolves.
        if (savedInstanceState == null && !(isPasswordResetLink)) {
            changeScreen(Screen.Login);
            setLoginScreen();

        }
        // These run on every create, restored or not, because onStart, onResume and
        // onActivityResult use mGoogleApiClient, mTrueClient and callbackManager.
        setupTrueCaller();
        setupFacebookLogin();
        setupGoogleLogin();
        setupPolicyLinks();
    }

    private void setupPolicyLinks() {
        policyTextOnClickListener = new PolicyTextOnClickListener();
        TextView tosdata = (TextView) findViewById(R.id.terms_of_use);
        // setPaintFlags replaces all paint flags with just the underline flag.
        tosdata.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        // The tag is the page argument the listener hands to the web view fragment: terms uses the
        // fixed "terms", while privacy comes from the AppConfig key "privacy_policy_url" and falls
        // back to "privacy-v2".
        tosdata.setTag("terms");
        tosdata.setOnClickListener(policyTextOnClickListener);
        TextView pp = (TextView) findViewById(R.id.privacy_policy);
        pp.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
        pp.setTag(AppConfig.getInstance().get("privacy_policy_url", "privacy-v2"));
        pp.setOnClickListener(policyTextOnClickListener);
    }


    // Follows a pending reset-password link's redirects and opens the reset screen with its token.
    public boolean checkResetPasswordPage() {
        boolean isPasswordResetLink = false;
        // Both prefs must be present, and the URL must contain "users/password/edit"; otherwise
        // the method returns false and onCreate shows the normal login screen at once.
        if (SharedPref.getInstance().getPref("pending_intent") != null && SharedPref.getInstance().getPref("pending_intent_url") != null) {
            final String referalUrl = SharedPref.getInstance().getPref("pending_intent_url").toString();
            if (referalUrl.contains("users/password/edit")) {
                isPasswordResetLink = true;
                // Shown while the link resolves; it is dismissed on the main thread once the
                // request finishes or fails.
                FragmentProgress.initiate().show(LoginActivityV2.this);
                // Only the connect timeout is set, to one minute. OkHttp follows redirects by
                // default, which is what lets the response's request carry the final URL.
                OkHttpClient timeoutClient = new OkHttpClient.Builder()
                        .connectTimeout(1L, TimeUnit.MINUTES)
                        .build();

                Request request = new Request.Builder()
                        .url(referalUrl)
                        .build();

                timeoutClient.newCall(request).enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(okhttp3.Call call, IOException e) {
                        onResetLinkResolved(null);
                    }

                    @Override
                    public void onResponse(okhttp3.Call call, Response response) throws IOException {
                        // response.request() is the last request in the redirect chain, so this is
                        // the URL after all redirects, not referalUrl itself.
                        onResetLinkResolved(response.request().url().toString());
                    }

                    // OkHttp calls back on its own thread; the screens change on the main one.
                    private void onResetLinkResolved(final String finalUrl) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A screen the system re-created meanwhile resolves the link itself.
                                if (getSupportFragmentManager().isDestroyed()) {
                                    return;
                                }
                                FragmentProgress.initiate().dismiss();
                                // If the request fails or the final URL does not match, the login
                                // screen opens instead and the pending prefs stay set.
                                if (finalUrl != null && isResetPasswordUrl(finalUrl)) {
                                    openResetPasswordFragment(finalUrl);
                                } else {
                                    changeScreen(Screen.Login);
                                    setLoginScreen();
                                }
                            }
                        });
                    }
                });
            }
        }
        return isPasswordResetLink;
    }

    /**
     * Example: a URL whose host equals RESET_PASS_DOMAIN in any letter case, with path
     * "/users/password/edit", passes. A null path or any other host fails.
     */
    private static boolean isResetPasswordUrl(String url) {
        Uri uri = Uri.parse(url);
        String path = uri.getPath();
        return RESET_PASS_DOMAIN.equalsIgnoreCase(uri.getHost())
                && path != null && path.contains("users/password/edit");
    }

    private void openResetPasswordFragment(String referalUrl) {
        // Example: a final URL ending in "?reset_password_token=abc" gives the token "abc".
        // Without that parameter the token is null and is still handed to the fragment.
        String token = Uri.parse(referalUrl).getQueryParameter("reset_password_token");
        ResetPasswordFragmentV2 resetPasswordFragmentV2 = new ResetPasswordFragmentV2();
        resetPasswordFragmentV2.setResetToken(token);
        resetPasswordFragmentV2.setCallback(resetPasswordCB);
        // Uses replace rather than add, because a link never added a login fragment. This entry is
        // then the only one on the stack, so back from it finishes the activity.
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, resetPasswordFragmentV2).addToBackStack("_reset_password_deeplink_").setCustomAnimations(R.anim.fade_in, R.anim.fade_out).commit();
        // The pending prefs are removed only here, after the reset screen has opened, so a later
        // create sees no pending link.
        SharedPref.getInstance().removePref("pending_intent");
        SharedPref.getInstance().removePref("pending_intent_url");
    }

    /**
     * Uses add with the "_login_v2" back-stack entry. That single entry is why onBackPressed
     * finishes rather than pops when only the login screen is left.
     */
    public void setLoginScreen() {
        LoginV2Fragment f = new LoginV2Fragment();
        f.setCallback(callbackLogin);
        getSupportFragmentManager().beginTransaction().add(R.id.login_container, f).addToBackStack("_login_v2").commit();
    }

    private void setupTrueCaller() {
        mTrueClient = new TrueClient(this, new ITrueCallback() {
            @Override
            public void onSuccesProfileShared(TrueProfile trueProfile) {
                Log.d("TAG", "onSuccesProfileShared ");
                // A cancelable dialog is shown while the signed profile is posted. It is dismissed
                // by a JSON failure below, by onFailureProfileShared, or the next time
                // onActivityResult runs.
                progressDialog = ProgressDialog.show(LoginActivityV2.this, "", "Logging in. Please wait..", true);
                progressDialog.setCancelable(true);
                JSONObject postData = new JSONObject();
                try {
                    // The three profile fields are sent as the SDK gives them. A JSONException
                    // stops before any request is made.
                    postData.put("payload", trueProfile.payload);
                    postData.put("signature", trueProfile.signature);
                    postData.put("signature_algorithm", trueProfile.signatureAlgorithm);
                    postTruecallerSignIn(postData);
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                }
            }

            @Override
            public void onFailureProfileShared(TrueError trueError) {
                Log.d("LOGIN", "onFailureProfileShared() called with: trueError = [" + trueError.getErrorType() + "]");
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }

    public void postTruecallerSignIn(JSONObject postData) {
        // A reply with status true goes on to verifyLoginResponse. A false one toasts the server
        // message if there is one, and otherwise a generic message.
        Uri.Builder builder = Uri.parse(URLs.HOST + "users/truecaller_sign_in.json").buildUpon();
        HttpCon.getInstance().post(builder.build(), postData, new HttpCon.HttpConCallback<Login>() {
            @Override
            public void success(int statusCode, Login resp, Request request) {
                // Replies can arrive after the user has left; the isFinishing check stops toasts
                // and navigation on a closing screen.
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                if (resp != null && resp.isStatus()) {
                    verifyLoginResponse(resp);
                    // The success event goes to VtapUtil with the response only after
                    // verifyLoginResponse has started navigation.
                    VtapUtil.detailedEvent(resp, "TrueCallerLoginSuccessful", "TruecallerLoginSuccess", "SignupPage");
                } else if (resp != null && resp.getMessage() != null) {
                    Toast.makeText(LoginActivityV2.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            // error(statusCode) and failed() show the same generic toast and pass the same failure
            // event, so the user sees no difference between them.
            @Override
            public void error(int statusCode) {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                VtapUtil.simpleEvent("TrueCallerLoginFailed", "TruecallerLoginFailure", "SignupPage");
            }

            @Override
            public void failed() {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                VtapUtil.simpleEvent("TrueCallerLoginFailed", "TruecallerLoginFailure", "SignupPage");
            }
        }, Login.class);
    }

    private void setupFacebookLogin() {

        callbackManager = CallbackManager.Factory.create();

        // This callback is reached only through callbackManager.onActivityResult; a login started
        // by fbSignIn comes back as an activity result.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                AccessToken fb_token = loginResult.getAccessToken();
                // Only the access token string is sent to the server; the rest of LoginResult is
                // not used.
                String token = fb_token.getToken();
                facebookLogin(token);
            }

            // Cancel and error leave the screen as it was and show no toast.
            @Override
            public void onCancel() {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;

            }

            @Override
            public void onError(FacebookException e) {
                Log.d("facebook", e.toString());
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;

            }
        });
    }

    public void facebookLogin(String token) {
        // The body is {"access_token": token}. Success, error and failed are handled as in
        // postTruecallerSignIn, with Facebook event names.
        Uri.Builder builder = Uri.parse(URLs.HOST + "users/fb_sign_in.json").buildUpon();
        JSONObject postData = new JSONObject();
        try {
            postData.put("access_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HttpCon.getInstance().post(builder.build(), postData, new HttpCon.HttpConCallback<Login>() {
            @Override
            public void success(int statusCode, Login resp, Request request) {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                if (resp != null && resp.isStatus()) {
                    verifyLoginResponse(resp);
                    VtapUtil.simpleEvent("FacebookLoginSuccess", "FacebookLoginSuccess", "SignupPage");
                } else if (resp != null && resp.getMessage() != null) {
                    Toast.makeText(LoginActivityV2.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(int statusCode) {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                VtapUtil.simpleEvent("FacebookLoginFailure", "FacebookLoginFailure", "SignupPage");
            }

            @Override
            public void failed() {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                VtapUtil.simpleEvent("FacebookLoginFailure", "FacebookLoginFailure", "SignupPage");
            }
        }, Login.class);
    }

    private void setupGoogleLogin() {
        // The null check keeps a single client for the activity. enableAutoManage ties connecting
        // and disconnecting to the activity lifecycle and sends unresolved connection failures to
        // onConnectionFailed.
        if (mGoogleApiClient == null) {

            GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                    .requestEmail()
                    .build();

            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .enableAutoManage(this, this)
                    .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                    .build();
        }
    }

    /**
     * Updates only image_illus and text_header, so each caller also changes the fragment itself.
     * OTP screens use Otp and the email-merge screen uses Verify. Login, phone verify and reset
     * password all use Login.
     */
    void changeScreen(Screen s) {
        switch (s) {
            case Login:
                ((ImageView) findViewById(R.id.image_illus)).
                        setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.illus_acces));
                ((TextView) findViewById(R.id.text_header)).setText(
                        "A bigger, better and more stylish experience awaits you");
                break;
            case Otp:
                ((ImageView) findViewById(R.id.image_illus)).
                        setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.illus_mobile));
                ((TextView) findViewById(R.id.text_header)).setText("Help us verify your account credentials! Enter the OTP below");
                break;
            case Verify:
                ((ImageView) findViewById(R.id.image_illus)).
                        setImageDrawable(android.support.v4.content.ContextCompat.getDrawable(this, R.drawable.illus_mail));
                ((TextView) findViewById(R.id.text_header)).setText("Just a few more steps.. Fill in your registered email address");
                break;
        }
    }

    /**
     * Callbacks for the first login fragment; callbackPhone behaves the same way for the
     * phone-verify variant.
     */
    LoginV2Fragment.Callback callbackLogin = new LoginV2Fragment.Callback() {
        @Override
        public void verifyMobile(String mobile) {
            gotoOTP(mobile);
        }

        @Override
        public void emailLogin() {
            openEmailLogin();
        }

        @Override
        public void trueLogin() {
            // The Truecaller result comes back through onActivityResult, which hands it to
            // mTrueClient before anything else.
            mTrueClient.getTruecallerUserProfile(LoginActivityV2.this);
        }
    };

    /**
     * Callbacks for the login OTP screen opened by gotoOTP. A verified OTP goes through the same
     * verifyLoginResponse as the social logins.
     */
    LoginOTPV2Fragment.Callback callbackOTP = new LoginOTPV2Fragment.Callback() {
        @Override
        public void verifyOTP(Login resp) {
            verifyLoginResponse(resp);
        }

        @Override
        public void editMobile(String phone) {
            // Back pops the OTP entry and returns to the screen where the number was typed.
            onBackPressed();
        }

        @Override
        public void resendOtp(String mobile) {
            resendLoginOtp(mobile);
        }
    };

    /**
     * Pushes "_otp_" on top of the current entry, so back returns to the screen the number was
     * entered on.
     */
    void gotoOTP(String mobile) {
        changeScreen(Screen.Otp);
        LoginOTPV2Fragment f = new LoginOTPV2Fragment();
        f.setMobile(mobile);
        f.setCallback(callbackOTP);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, f).addToBackStack("_otp_").commit();
    }

    /**
     * Callbacks for the email/password screen. Facebook and Google sign-in are started from here.
     */
    LoginPasswordFragment.Callback callbackEmailLogin = new LoginPasswordFragment.Callback() {
        @Override
        public void loginSuccess(Login resp) {
            verifyLoginResponse(resp);
        }

        @Override
        public void openMobileLogin() {
            onBackPressed();
            changeScreen(Screen.Login);
        }

        @Override
        public void fbSignIn() {
            // Asks for the email, public_profile and user_friends read permissions; the result
            // comes back through onActivityResult to callbackManager.
            LoginManager.getInstance().logInWithReadPermissions(LoginActivityV2.this, Arrays.asList("email", "public_profile", "user_friends"));
        }

        @Override
        public void googleSignIn() {
            startGoogleSignIn();
        }

        @Override
        public void forgotPassword() {
            openForgotPassword();
        }
    };

    void openEmailLogin() {
        LoginPasswordFragment f = new LoginPasswordFragment();
        f.setCallback(callbackEmailLogin);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, f).addToBackStack("_emaillogin_").commit();
    }

    public void startGoogleSignIn() {
        // signOut clears the Google account chosen last time, so the sign-in intent shows the
        // account chooser again. The result comes back under RC_SIGN_IN.
        mGoogleApiClient.connect();
        Auth.GoogleSignInApi.signOut(mGoogleApiClient);
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Callbacks for the forgot-password screen. Its OTP request is always a first send, so resend
     * is false.
     */
    ForgotPasswordFragmentV2.Callback forgotPasswordCB = new ForgotPasswordFragmentV2.Callback() {
        @Override
        public void openForgotPasswordOtp(String mobile, String callerClass) {
            sendForgotPassword(mobile, callerClass, false);
        }

        @Override
        public void openLogin() {
            // Opens a new email login on top of the forgot-password entry instead of popping back
            // to the earlier one.
            openEmailLogin();
        }
    };

    public void openForgotPassword() {
        ForgotPasswordFragmentV2 f = new ForgotPasswordFragmentV2();
        f.setCallback(forgotPasswordCB);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, f).addToBackStack("_forgot_password_").commit();
    }

    public void sendForgotPassword(String mobile, String classCall, boolean resend) {
        // Dismisses any FragmentProgress still showing before the send; no new progress is shown
        // for this request.
        FragmentProgress.initiate().dismiss();
        // The body is {"user": {"login": mobile, "resend": resend}}.
        JSONObject postData = new JSONObject();
        JSONObject userData = new JSONObject();
        try {
            userData.put("login", mobile);
            userData.put("resend", resend);
            postData.put("user", userData);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Properties properties = new Properties();
        properties.put("Content-Type", "application/json");
            HttpClientHelper.getInstance().request(1, "users/password.json", properties, postData.toString(), new CallbackWrapperStack.CallbackWrapper() {
                @Override
                public void callback(String response, String data, AjaxStatus baseResponse, Properties properties) {
                    LoginActivityV2 activity = LoginActivityV2.this;
                        try {
                            if (activity != null) {
                                JSONObject object = new JSONObject(data);
                                // Navigation depends on classCall: "email" pops the
                                // forgot-password screen, "phone" opens the forgot-password OTP
                                // screen, and any other value only toasts. A successful resend
                                // from the OTP screen passes "phone", so a fresh OTP screen is
                                // pushed on top of the current one.
                                if (object.getString("status").equalsIgnoreCase("success")) {
                                    if (classCall.equals("email")) {
                                        onBackPressed();
                                    } else if (classCall.equals("phone")) {
                                        openForgotPasswordOtp(mobile);
                                    }
                                }
                                // The message is toasted whatever the status. If "status" or
                                // "message" is missing, getString throws, and the catch drops the
                                // reply without a toast.
                                Toast.makeText(activity, object.getString("message"), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                        }
                }

                @Override
                public void onError(String response, String s, AjaxStatus statusCode) {
                    Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();

                }
            });
    }

    /**
     * Works like gotoOTP, but the fragment runs in forgot-password mode and reports to
     * callbackForgotPassword instead of logging in.
     */
    public void openForgotPasswordOtp(String mobile) {
        changeScreen(Screen.Otp);
        LoginOTPV2Fragment f = new LoginOTPV2Fragment();
        f.setMobile(mobile);
        f.setForgotPassword(true);
        f.setCallback(callbackForgotPassword);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, f).addToBackStack("_otp_").commit();
    }

    LoginOTPV2Fragment.Callback callbackForgotPassword = new LoginOTPV2Fragment.Callback() {
        @Override
        public void verifyOTP(Login resp) {
            // A verified forgot-password OTP carries the reset token for the reset screen, not a
            // login.
            openResetPassword(resp);
        }

        @Override
        public void editMobile(String phone) {
            onBackPressed();
        }

        @Override
        public void resendOtp(String mobile) {
            sendForgotPassword(mobile, "phone", true);
        }
    };

    ResetPasswordFragmentV2.Callback resetPasswordCB = new ResetPasswordFragmentV2.Callback() {
        @Override
        public void openLoginPassword() {
            openEmailLogin();
        }
    };

    /**
     * This reset screen reuses the "_otp_" back-stack name, so onBackPressed treats it like any
     * other non-verify entry and pops it.
     */
    public void openResetPassword(Login resp) {
        changeScreen(Screen.Login);
        ResetPasswordFragmentV2 f = new ResetPasswordFragmentV2();
        f.setResetToken(resp.getResetToken());
        f.setCallback(resetPasswordCB);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, f).addToBackStack("_otp_").commit();
    }

    /**
     * Callbacks for the email-merge verify step that verifyLoginResponse opens. "Do it later" goes
     * straight to HomeActivity.
     */
    LoginEmailMergeV2Fragment.Callback callbackEmail = new LoginEmailMergeV2Fragment.Callback() {
        @Override
        public void emailVerified(Login resp) {
            verifyLoginResponse(resp);
        }

        @Override
        public void doitlater() {
            gotoHomeActivity();
        }

        @Override
        public void googleEmailMerge() {
            // postGoogleSignIn picks its endpoint from the "email" pref. Whether this merge
            // updates the account or signs in again therefore depends on whether an email was
            // stored by an earlier login.
            startGoogleSignIn();
        }

        @Override
        public void sendAccountEmailOtp(String email) {
            sendEmailOtp(email);
        }
    };

    /**
     * Example: with no "email" pref, the body {"access_token": token} goes to
     * users/google_sign_in.json. With the pref set, "type": "email" is added and the object is
     * wrapped as {"user": {...}} for users/update_account.json.
     */
    public void postGoogleSignIn(String token) {
        JSONObject postData = new JSONObject();
        try {
            postData.put("access_token", token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (SharedPref.getInstance().getPref("email") == null) {
            String url = "users/google_sign_in.json";
            postGoogleLogin(url, postData);
        } else {
            JSONObject putData = new JSONObject();
            try {
                // Adds the field to postData itself, which then becomes the "user" value.
                postData.put("type", "email");
                putData.put("user", postData);
            } catch (Exception e) {
            }
            String url = "users/update_account.json";
            postGoogleLogin(url, putData);
        }
    }

    /**
     * The path is appended to URLs.HOST. Success, error and failed behave as in facebookLogin, but
     * pass no VtapUtil events.
     */
    public void postGoogleLogin(String url, JSONObject postData) {
        Uri.Builder builder = Uri.parse(URLs.HOST + url).buildUpon();
        HttpCon.getInstance().post(builder.build(), postData, new HttpCon.HttpConCallback<Login>() {
            @Override
            public void success(int statusCode, Login resp, Request request) {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                if (resp != null && resp.isStatus()) {
                    verifyLoginResponse(resp);
                } else if (resp != null && resp.getMessage() != null) {
                    Toast.makeText(LoginActivityV2.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(int statusCode) {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failed() {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }, Login.class);
    }

    /**
     * Every successful login passes through here. A null response does nothing and leaves the
     * current screen as it is.
     */
    void verifyLoginResponse(Login resp) {
        if(resp!=null) {

            // The referral step runs only when the AppConfig value is exactly the string "true".
            if(AppConfig.getInstance().get("vnkrep_enable_vviral", "false").equals("true")) {
                Log.d("VNKREP", "VNKREP Enabled");
                Login.LoginInfo loginInfo = resp.getLoginInfo();
                String referralParams = (String) SharedPref.getInstance().getPref("vrl_referrer");
                Log.d("VNKREP", "Referrer Info" + referralParams);
                // The test-group ids come from AppConfig as a comma-separated list, and the
                // default is used as given. Example: a config of "12,34" with user id 34 makes
                // isTestGroupUser true, stored as the "vnkrep_tester" pref "true".
                String env_test_group[] = AppConfig.getInstance().get("vnkrep_test_group", "1293251").split(",");
                String user_id = resp.getUser().getUser().getId().toString();
                Boolean isTestGroupUser = Arrays.asList(env_test_group).contains(user_id);
                SharedPref.getInstance().setPref("vnkrep_tester", isTestGroupUser.toString());
                Log.d("VNKREP", "Test User : " + isTestGroupUser.toString());
                if (loginInfo != null) {
                    Log.d("VNKREP", "Login Info : " + loginInfo.toString());
                    // The referral is registered when a "vrl_referrer" pref exists and either the
                    // server marks both the user and the device as new, or the user is in the test
                    // group.
                    if (referralParams != null && ((loginInfo.getNewUser() && loginInfo.getNewDevice()) || isTestGroupUser)) {
                        Log.d("VNKREP", "Started Register Referral");
                        // The referrer pref is treated as a query string. The device id, stored
                        // public IP and email are appended as "&friend_..." pairs, and the result
                        // is sent after "?" to URLs.VVRIAL_REGISTER_REFERRAL with no body and no
                        // callback.
                        String friendInfo = "&friend_device_id=" + DeviceInfoUtil.getDeviceID(getApplicationContext());
                        friendInfo = friendInfo + "&friend_ip=" + SharedPref.getInstance().getPrefString("user_public_ip");
                        friendInfo = friendInfo + "&friend_email=" + resp.getUser().getUser().getEmail();
                        referralParams = referralParams + friendInfo;
                        Log.d("VNKREP", "Referrer & Friend Info : " + referralParams);
                        Properties properties = new Properties();
                        properties.setProperty("Content-Type", "application/json");
                        HttpClientHelper.getInstance().request(1, URLs.VVRIAL_REGISTER_REFERRAL + "?" + referralParams, properties, null, null);
                    }
                } else {
                    // When the referral step is on and the response has no login info, the method
                    // returns here, before any pref is saved or any screen is opened.
                    return;
                }
            }

            // Read from especial.core.util.AppConfig, not the imported AppConfig. An empty setting
            // splits into one empty string, so "branch" is absent and the identity is set; a value
            // such as "branch,other" skips it.
            blockedAnalyticsSdks = Arrays.asList(especial.core.util.AppConfig.getInstance().get("blocked_analytics_sdks", "").split(","));

            // These prefs are written before any navigation. The "email" pref later sends
            // postGoogleSignIn down the account-update path and lets onBackPressed leave verify
            // screens for HomeActivity.
            if (resp.getUser() != null && resp.getUser().getUser() != null && resp.getUser().getUser().getEmail() != null) {
                SharedPref.getInstance().setPref("email", resp.getUser().getUser().getEmail());
            }

            if (resp.getUser() != null && resp.getUser().getUser() != null && resp.getUser().getUser().getPhone() != null) {
                SharedPref.getInstance().setPref("phone", resp.getUser().getUser().getPhone());
            }

            if (!blockedAnalyticsSdks.contains("branch")) {
                if (resp != null && resp.getUser() != null && resp.getUser().getUser() != null) {
                    io.branch.referral.Branch.getInstance().setIdentity(resp.getUser().getUser().getId());
                }
            }

            // When a verify step is requested, email takes precedence over phone. If the flag is
            // set but neither kind is, the screen does not change.
            if (resp.getVerify() != null && resp.getVerify().isVerify()) {
                if (resp.getVerify().isEmail()) {
                    gotoEmailVerify(resp);
                } else if (resp.getVerify().isPhone()) {
                    gotoPhoneVerify(resp);
                }
            } else {
                // No verify step is requested, so the login is complete.
                gotoHomeActivity();
            }
        }
    }

    /**
     * Pushed as "_emailmerge_", the tag onBackPressed looks for when it decides to go home.
     */
    void gotoEmailVerify(Login resp) {
        changeScreen(Screen.Verify);
        LoginEmailMergeV2Fragment f = new LoginEmailMergeV2Fragment();
        f.setLogin(resp);
        f.setCallback(callbackEmail);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, f).addToBackStack("_emailmerge_").commit();
    }


    /**
     * The email OTP screen for the merge step. Its verifyOTP goes back into verifyLoginResponse,
     * which may ask for a further verify step.
     */
    public void sendEmailOtp(String email) {
        changeScreen(Screen.Otp);
        LoginOTPV2Fragment f = new LoginOTPV2Fragment();
        f.setEmail(email);
        f.setCallback(callbackEmailOTP);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, f).addToBackStack("_otp_").commit();
    }

    /**
     * Matches callbackOTP; resend passes whatever value the fragment gives to resendLoginOtp as
     * the "login" field.
     */
    LoginOTPV2Fragment.Callback callbackEmailOTP = new LoginOTPV2Fragment.Callback() {
        @Override
        public void verifyOTP(Login resp) {
            verifyLoginResponse(resp);
        }

        @Override
        public void editMobile(String mobile) {
            onBackPressed();
        }

        @Override
        public void resendOtp(String mobile) {
            resendLoginOtp(mobile);
        }
    };

    public void resendLoginOtp(String mobile) {
        // The body is {"user": {"login": mobile, "resend": true, "type": {"register": true}}}.
        // Only a reply with status true shows a toast, with the server's message; a status false
        // reply is silent.
        Uri.Builder builder = Uri.parse(URLs.HOST + "users/send_user_otp.json").buildUpon();
        JSONObject postData = new JSONObject();
        try {
            JSONObject userData = new JSONObject();
            userData.put("login", mobile);
            userData.put("resend", true);
            JSONObject type = new JSONObject();
            type.put("register", true);
            userData.put("type", type);
            postData.put("user", userData);
        } catch (JSONException e) {
        }
        HttpCon.getInstance().post(builder.build(), postData, new HttpCon.HttpConCallback<Login>() {
            @Override
            public void success(int statusCode, Login resp, Request request) {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                if (resp != null && resp.isStatus()) {
                    Toast.makeText(LoginActivityV2.this, resp.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void error(int statusCode) {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void failed() {
                if (LoginActivityV2.this == null || LoginActivityV2.this.isFinishing()) return;
                Toast.makeText(LoginActivityV2.this, "Something went wrong. Please try again.", Toast.LENGTH_SHORT).show();
            }
        }, Login.class);

    }

    /**
     * finish() closes the login screen, so back from HomeActivity does not return to it.
     */
    private void gotoHomeActivity() {
        Intent i = new Intent(this, HomeActivity.class);
        startActivity(i);
        finish();
    }

    /**
     * Shows the login fragment in verify-phone mode with the server response, pushed as
     * "_phoneverify_". Its mobile entry leads through gotoOTP like a fresh login.
     */
    public void gotoPhoneVerify(Login resp) {
        changeScreen(Screen.Login);
        LoginV2Fragment f = new LoginV2Fragment();
        f.setLogin(resp);
        f.setVerifyPhone(true);
        f.setCallback(callbackPhone);
        getSupportFragmentManager().beginTransaction().replace(R.id.login_container, f).addToBackStack("_phoneverify_").commit();
    }

    LoginV2Fragment.Callback callbackPhone = new LoginV2Fragment.Callback() {
        @Override
        public void verifyMobile(String mobile) {
            gotoOTP(mobile);
        }

        @Override
        public void emailLogin() {
            openEmailLogin();
        }

        @Override
        public void trueLogin() {
            mTrueClient.getTruecallerUserProfile(LoginActivityV2.this);
        }
    };

    /**
     * fragmentTag is read from the top entry; with an empty stack it stays "" and back finishes the
     * screen. The tags compared below are the ones given in gotoEmailVerify and gotoPhoneVerify.
     */
    @Override
    public void onBackPressed() {
        try {

            // Each push above adds one entry. Example: "_login_v2" then "_otp_" gives a count of 2
            // and the tag "_otp_", so back pops to the login entry; with only "_login_v2", the
            // count is 1 and back finishes.
            int count = getSupportFragmentManager().getBackStackEntryCount();
            // The header is reset to the login look on every back press, whatever screen ends up
            // on top.
            changeScreen(Screen.Login);
            String fragmentTag = "";
            int fragmentBacktrackCount = Math.max(count - 1, 0);
            if(count > 0)
              fragmentTag = getSupportFragmentManager().getBackStackEntryAt(fragmentBacktrackCount).getName();

            // Leaving a verify screen with an email already stored goes home instead of back to an
            // earlier login step.
            if (SharedPref.getInstance().getPref("email") != null && (fragmentTag.equalsIgnoreCase("_emailmerge_") || fragmentTag.equalsIgnoreCase("_phoneverify_"))) {
                gotoHomeActivity();
            } else if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
                getSupportFragmentManager().popBackStack();
            } else {
                finish();
            }
        } catch (Exception e) {
            // Any exception from the fragment manager is logged, and the back press otherwise does
            // nothing.
            Log.w("caught exception", ""+e);
        }
    }

    @Override
    protected void onStart() {
        // Connects on every start; startGoogleSignIn also calls connect before it builds the
        // sign-in intent.
        mGoogleApiClient.connect();
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        // A new nonce is taken from mTrueClient on each resume and kept in
        // mTruecallerRequestNonce.
        mTruecallerRequestNonce = mTrueClient.generateRequestNonce();
        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Closes the Truecaller dialog before any handler runs; onSuccesProfileShared, reached
            // through the next line, may then show a new one.
            if (progressDialog != null)
                progressDialog.dismiss();
            // Truecaller gets the first look. If it claims the result, the Facebook and Google
            // handling and super are skipped.
            if (mTrueClient != null && mTrueClient.onActivityResult(requestCode, resultCode, data)) {
                return;
            } else {
                // Facebook's manager receives every remaining result, and a matching RC_SIGN_IN is
                // still handled below.
                callbackManager.onActivityResult(requestCode, resultCode, data);
                if (requestCode == RC_SIGN_IN) {
                    GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                    if (result.isSuccess()) {
                        // The chosen account's email and a profile OAuth2 scope string go to
                        // GoogleSignInHelper, which reports its token to googleToken on this
                        // activity.
                        GoogleSignInHelper gs = new GoogleSignInHelper(LoginActivityV2.this, result.getSignInAccount().getEmail(), "oauth2:https://www.googleapis.com/auth/userinfo.profile");
                        gs.setCallback(this);
                        gs.execute();
                    } else {
                        Log.d("onActivityResult", "" + result.getStatus().toString());
                        Toast.makeText(getApplicationContext(),"Sign-In Failed.Please try again in some time.",Toast.LENGTH_SHORT).show();
                    }
                }
                super.onActivityResult(requestCode, resultCode, data);
            }
        } catch (Exception e) {
            // Any exception, including a failure while reading the Google result, ends in the
            // generic sign-in failure toast.
            Log.e("caught exception","" + e);
            Toast.makeText(getApplicationContext(),"Sign-In Failed.Please try again in some time.",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by GoogleSignInHelper with the token it obtained; the token goes on to
     * postGoogleSignIn.
     */
    @Override
    public void googleToken(String token) {
        Log.d("onActivityResult", "Google token received");
        postGoogleSignIn(token);
    }

    /**
     * The clicked view's tag names the page shown in the web view fragment, so every view given
     * this listener needs a tag, as setupPolicyLinks sets.
     */
    class PolicyTextOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            VoonikWebViewFragment v = new VoonikWebViewFragment(view.getTag().toString(), null);
            DisplayUtils.showFragment(LoginActivityV2.this, v, "");
        }
    }
}
