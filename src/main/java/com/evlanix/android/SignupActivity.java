/*
 * Collects a name, email, password and chosen gender, and passes them to SessionManager.signup
 * with this activity as the callback receiver. SessionManager's reply comes back through callback
 * or onError. On callback, a true "loginSuccessful" entry in the extra properties opens
 * HomeActivity.
 */
package com.evlanix.android;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidquery.callback.AjaxStatus;
import com.evlanix.android.http.SessionManager;
import com.evlanix.android.util.CallbackWrapperStack;

import java.util.Properties;

public class SignupActivity extends VoonikActivity implements CallbackWrapperStack.CallbackWrapper{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_signup);
        Button signupButton = (Button) findViewById(R.id.signupStartBut);
        signupButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d("SignupActivity", "Forgot Button clicked.");
                
                EditText nameText = (EditText) findViewById(R.id.signup_name);
                // Fields are read as typed, with no trimming or empty checks before they are sent.
                String name = nameText.getText().toString();
                
                
                EditText emailText = (EditText) findViewById(R.id.signup_email);
                String email = emailText.getText().toString();
                
                EditText pwdText = (EditText) findViewById(R.id.signup_pwd);
                String password = pwdText.getText().toString();
                

                Spinner genderSpin = (Spinner) findViewById(R.id.gender_spin);
                // Sends the spinner's selected item text as the gender value.
                String gender = genderSpin.getSelectedItem().toString();
                
                // Passes this activity as the CallbackWrapper so the result reaches callback or
                // onError below.
                SessionManager.getInstance().signup(name, email, password,gender, SignupActivity.this);
            }
        });
        
        TextView already_reg_but = (TextView) findViewById(R.id.already_reg_but);  
        // Tapping this only writes a log line.
        already_reg_but.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Log.d("SignupActivity", "Already registered Button clicked.");
            }
        });
    }
    
    public void callback(String url, String jsonStr, AjaxStatus status, Properties ep) {
        Log.d("SignupActivity", "status " + status + ", url" + url + ", jsonStr " + jsonStr + ", ep " + ep);
        // Expects ep to carry a Boolean under "loginSuccessful". When it is false, the user stays
        // on this screen and nothing is shown.
        if((Boolean)ep.get("loginSuccessful")) {
            //IF SIGN UP SUCCESSFULL
            Intent loginIntent = new Intent(this, HomeActivity.class);
            startActivity(loginIntent);
        }
    }

	@Override
	public void onError(String url, String message, AjaxStatus status) {
	}

    

}
