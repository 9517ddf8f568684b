/*
 * Sends an exception's stack trace and a message to the server as a JSON POST to
 * reported_errors.json with a null callback, after printing the trace to standard error.
 */
package com.evlanix.android.exception;

import com.evlanix.android.http.HttpClientHelper;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportError {
	
	public static void send_to_server(String errorMsg,Exception e){
		 StringWriter sw = new StringWriter();
	     PrintWriter pw = new PrintWriter(sw);
	     e.printStackTrace(pw);
	     JSONObject data=new JSONObject();
	     try {
	    	    e.printStackTrace();
				// Appending "" turns the StringWriter into the trace text, and it also turns a
				// null errorMsg into the text null.
				data.put("STACK_TRACE", sw+"");
				data.put("MESSAGE", errorMsg+"");
				Properties headers = new Properties();
				headers.setProperty("Content-Type", "application/json");
				// 1 = POST
				HttpClientHelper.getInstance().request(1,"reported_errors.json",headers,data.toString(), null);
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
	}

}
