/*
 * Shows the password-reset form and, when its button is pressed, sends the typed email to
 * SessionManager.forgot_pwd with this activity as the reply handler. A successful reply is only
 * logged, while a failure shows a toast asking the user to try again.
 */
package com.evlanix.android;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.util.CallbackWrapperStack;

import java.util.Properties;

public class ForgotPwdActivity extends VoonikActivity
				  implements CallbackWrapperStack.CallbackWrapper {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgot_pwd);
		Button forgot_but = (Button) findViewById(R.id.reset_pwd_but);
		forgot_but.setOnClickListener
  		(
  			new View.OnClickListener() 
  			{
				  @Override
				  public void onClick(View v)
				  {
					  Log.d("ForgotPwdActivity", "Forgot Button clicked."); 
					  EditText emailText = (EditText) findViewById(R.id.email_edittext);
					  String email = emailText.getText().toString();
	  				  SessionManager sessionManager = SessionManager.getInstance();
	  				  // Passing ForgotPwdActivity.this registers the activity itself as the
	  				  // callback, so the server reply arrives in callback or onError below.
	  				  sessionManager.forgot_pwd(email, ForgotPwdActivity.this);
				  }
  			}
  		);

	}

	@Override
	public void callback(String url, String jsonStr, AjaxStatus status,
			Properties extraProps) {
		Log.d("ForgotPwdActivity", "status " + status + ", url" + url + ", jsonStr " + jsonStr + ", ep " + extraProps);

	}

	@Override
	public void onError(String url, String message, AjaxStatus status) {
		Log.d("ForgotPwdActivity", "error " + message + ", status " + status + ", url" + url);
		// The toast is the only feedback the user gets, since the success path only writes a log
		// line.
		Toast.makeText(ForgotPwdActivity.this, "Password reset request failed. Please try again.", Toast.LENGTH_LONG).show();
	}
	
}
