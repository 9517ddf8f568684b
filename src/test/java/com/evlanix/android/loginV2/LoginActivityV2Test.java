/*
 * Runs the login screen through its flows after a real launch without a session. The flows are
 * email and password, mobile number with a one-time code, the social buttons, forgot and reset
 * password, reset links kept in shared preferences, and recreation of the screen. launch must come
 * first: it sets the login field that every helper reads. click idles the main looper so fragment
 * changes land before the next step, and tests wait on toasts or on the current step. Codes the
 * test server sends are read back with StoreServer.otp, and opensHome checks a successful sign-in.
 */
package com.evlanix.android.loginV2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.evlanix.android.Await;
import com.evlanix.android.HomeActivity;
import com.evlanix.android.R;
import com.evlanix.android.SignedIn;
import com.evlanix.android.fragment.VoonikWebViewFragment;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.util.SharedPref;
import com.google.android.gms.common.api.Status;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import storeserver.StoreServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityV2Test {

    /**
     * The login screen opened by launch; every helper acts on it.
     */
    LoginActivityV2 login;

    @After
    public void stopServer() {
        StoreServer.stop();
    }

    /** Launches the app without a session, as a user does, and follows it to the login screen. */
    void launch() throws Exception {
        StoreServer.start();
        SignedIn.freshHttpClient();
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        Await.until(launcher::isFinishing);
        // The login activity is built from the intent the launcher started, so it receives
        // whatever that intent carries.
        login = Robolectric.buildActivity(LoginActivityV2.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
    }

    /**
     * Idles the main looper after the click, so any fragment transaction or toast it posted has
     * run before the next step.
     */
    void click(int id) {
        login.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    void type(int id, String text) {
        ((TextView) login.findViewById(id)).setText(text);
    }

    void awaitToast(String text) {
        Await.until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * The current step is whichever fragment sits in login_container.
     */
    Fragment step() {
        return login.getSupportFragmentManager().findFragmentById(R.id.login_container);
    }

    /**
     * Waits for login to finish, checks that home was started and the session is signed in, and
     * returns the home intent so a test can build HomeActivity from it.
     */
    Intent opensHome() {
        Await.until(login::isFinishing);
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(SessionManager.getInstance().alreadyLoggedin());
        return home;
    }

    @Test
    public void emailSignInRefusesAWrongPasswordThenOpensHomeWithTheFirstInstallOffer() throws Exception {
        launch();
        click(R.id.text_email_login);
        type(R.id.et_email, "asha@example.com");
        type(R.id.et_password, "wrong-one");
        click(R.id.text_button_login);
        // A wrong password leaves the screen open and the session signed out.
        awaitToast("Invalid email or password.");
        assertFalse(login.isFinishing());
        assertFalse(SessionManager.getInstance().alreadyLoggedin());

        type(R.id.et_password, "secret123");
        click(R.id.text_button_login);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, opensHome()).setup().get();
        // Only email and password were typed, so the stored phone number comes from the server's
        // answer.
        assertEquals("9876543210", SharedPref.getInstance().getPref("phone"));
        // Home then adds the fragment tagged onboard_mssg.
        Await.until(() -> home.getSupportFragmentManager().findFragmentByTag("onboard_mssg") != null);
    }

    @Test
    public void aMobileTypedWithATrailingSpaceAndAnEmailWithDotConInsideAreSent() throws Exception {
        launch();
        // The trailing space is typed on purpose; the wait below checks that the code was issued
        // for the number without it.
        type(R.id.et_mobile, "9676543210 ");
        click(R.id.text_button_proceed);
        // StoreServer.otp returns null until a code has been sent to that number.
        Await.until(() -> StoreServer.otp("9676543210") != null);
        click(R.id.text_change_mobile);
        click(R.id.text_email_login);
        // The email contains ".con" inside its local part.
        type(R.id.et_email, "asha.connor@example.com");
        type(R.id.et_password, "secret123");
        click(R.id.text_button_login);
        // The expected toast is the same one a wrong password gives in the first test.
        awaitToast("Invalid email or password.");
    }

    @Test
    public void mobileOtpSignInWithEditResendAndTheSmsFillingTheCode() throws Exception {
        launch();
        assertTrue(step() instanceof LoginV2Fragment);
        type(R.id.et_mobile, "9876543210");
        click(R.id.text_button_proceed);
        Await.until(() -> StoreServer.otp("9876543210") != null);
        assertEquals("Resend OTP", ((TextView) step().getView().findViewById(R.id.text_resend_otp)).getText().toString());
        assertEquals("PROCEED", ((TextView) step().getView().findViewById(R.id.text_button_proceed)).getText().toString());

        // Changing the number returns to the mobile step; proceeding again is the second
        // send_user_otp request and resending the third, counted across all recorded requests.
        click(R.id.text_change_mobile);
        assertTrue(step() instanceof LoginV2Fragment);
        type(R.id.et_mobile, "9876543210");
        click(R.id.text_button_proceed);
        Await.until(() -> StoreServer.requests.stream().filter(r -> r.contains("send_user_otp")).count() == 2);
        click(R.id.text_resend_otp);
        Await.until(() -> StoreServer.requests.stream().filter(r -> r.contains("send_user_otp")).count() == 3);

        String otp = StoreServer.otp("9876543210");
        // The broadcast mimics an SMS retriever result: status code 0, success, and a message
        // carrying the code, which the screen copies into the code field.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.gms.auth.api.phone.SMS_RETRIEVED")
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_STATUS", new Status(0))
                .putExtra("com.google.android.gms.auth.api.phone.EXTRA_SMS_MESSAGE", "<#> " + otp + " is your login code"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(otp, ((TextView) login.findViewById(R.id.et_otp)).getText().toString());
        click(R.id.text_button_proceed);
        opensHome();
    }

    @Test
    public void socialSignInsEndInTheirStandInsAndTheScreenStaysUsable() throws Exception {
        launch();
        // The first social button ends at once with a generic error toast and leaves the screen
        // open.
        click(R.id.text_truecaller_login);
        assertEquals("Something went wrong. Please try again.", ShadowToast.getTextOfLatestToast());

        click(R.id.text_email_login);
        click(R.id.text_google_login);
        // The started sign-in activity is answered with RESULT_CANCELED, which the screen reports
        // with a toast.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertEquals("Sign-In Failed.Please try again in some time.", ShadowToast.getTextOfLatestToast());

        click(R.id.text_fb_login);
        // A cancelled result from the next sign-in leaves login open, and forgot password still
        // works after it.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        assertFalse(login.isFinishing());
        click(R.id.text_forgot_password);
        assertTrue(step() instanceof ForgotPasswordFragmentV2);
    }

    @Test
    public void forgotPasswordRefusesAnInvalidEmailAndSendsTheResetMail() throws Exception {
        launch();
        click(R.id.text_email_login);
        click(R.id.text_forgot_password);
        type(R.id.et_login, "asha@example");
        // An address with no dot after the @ fails a local check at once, so the toast is read
        // without waiting.
        click(R.id.text_button_submit);
        assertEquals("Please enter valid email address", ShadowToast.getTextOfLatestToast());

        type(R.id.et_login, "asha@example.com");
        click(R.id.text_button_submit);
        awaitToast("You will receive an email with instructions on how to reset your password in a few minutes.");
        // The reset request body names the email, and the screen goes back to the password step.
        assertTrue(StoreServer.bodies.get("users/password.json").contains("asha@example.com"));
        assertTrue(step() instanceof LoginPasswordFragment);
    }

    @Test
    public void passwordResetByOtpSetsTheNewPassword() throws Exception {
        launch();
        click(R.id.text_email_login);
        click(R.id.text_forgot_password);
        // A mobile number instead of an email makes forgot password send a code and move to the
        // code step.
        type(R.id.et_login, "9876543210");
        click(R.id.text_button_submit);
        Await.until(() -> step() instanceof LoginOTPV2Fragment);
        type(R.id.et_otp, StoreServer.otp("9876543210"));
        click(R.id.text_button_proceed);
        Await.until(() -> step() instanceof ResetPasswordFragmentV2);
        type(R.id.et_password, "newsecret1");
        type(R.id.et_confirm_password, "newsecret1");
        click(R.id.text_button_reset);
        // After a successful reset the screen returns to the password step, where the new password
        // signs in.
        awaitToast("Your password has been changed successfully.");

        assertTrue(step() instanceof LoginPasswordFragment);
        type(R.id.et_email, "asha@example.com");
        type(R.id.et_password, "newsecret1");
        click(R.id.text_button_login);
        opensHome();
    }

    @Test
    public void aResetLinkOpensTheResetScreenAndOneLeadingElsewhereTheLoginScreen() throws Exception {
        launch();
        // A ResetPassword pending intent with a URL in shared preferences makes a new login screen
        // handle the link. A link on the first host opens the reset step; one on another host
        // opens the plain login step.
        SharedPref.getInstance().setPref("pending_intent", "ResetPassword");
        SharedPref.getInstance().setPref("pending_intent_url", "http://www.shop.example/users/password/edit?reset_password_token=t1");
        LoginActivityV2 reset = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        Await.until(() -> reset.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof ResetPasswordFragmentV2);

        SharedPref.getInstance().setPref("pending_intent", "ResetPassword");
        SharedPref.getInstance().setPref("pending_intent_url", "http://other.example/users/password/edit?reset_password_token=t1");
        LoginActivityV2 elsewhere = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
        Await.until(() -> elsewhere.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof LoginV2Fragment);
    }

    @Test
    public void whileAResetLinkLoadsBackLeavesAndARecreatedScreenClosesItsProgressWhenTheLinkResolves() throws Exception {
        launch();
        SharedPref.getInstance().setPref("pending_intent", "ResetPassword");
        SharedPref.getInstance().setPref("pending_intent_url", "http://www.shop.example/users/password/edit?reset_password_token=t1");
        ActivityController<LoginActivityV2> recreated;
        // The link's server takes the connection and does not answer until it is closed.
        try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
            // Pointing the HTTP proxy port at the silent socket makes the link request hang, so
            // its progress fragment stays up.
            System.setProperty("http.proxyPort", "" + silent.getLocalPort());
            recreated = Robolectric.buildActivity(LoginActivityV2.class).setup();
            // Recreating while the request is pending checks that the new instance still removes
            // the progress once the answer comes.
            recreated.recreate();

            LoginActivityV2 waiting = Robolectric.buildActivity(LoginActivityV2.class).setup().get();
            // Back must leave a screen whose link is still loading.
            waiting.onBackPressed();
            assertTrue(waiting.isFinishing());
            // The proxy port points back at the test server before the socket closes at the end of
            // the try, so later requests reach it again.
            System.setProperty("http.proxyPort", "" + StoreServer.port());
        }
        FragmentManager screens = recreated.get().getSupportFragmentManager();
        Await.until(() -> screens.findFragmentById(R.id.login_container) != null);
        // Once a step is shown, no progress fragment may remain on the recreated screen.
        assertNull(screens.findFragmentByTag("_fragment_progress_"));
    }

    @Test
    public void theTermsPageKeepsItsPageWhenTheSystemRecreatesTheScreen() throws Exception {
        launch();
        ActivityController<LoginActivityV2> screen = Robolectric.buildActivity(LoginActivityV2.class).setup();
        // The terms link opens a web view fragment; after recreation the restored fragment must
        // still have loaded a URL ending in /terms.
        screen.get().findViewById(R.id.terms_of_use).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // get throws NoSuchElementException if no web view fragment survived recreation.
        Fragment page = screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof VoonikWebViewFragment).findFirst().get();
        assertTrue(shadowOf((WebView) page.getView()).getLastLoadedUrl().endsWith("/terms"));
    }
}
