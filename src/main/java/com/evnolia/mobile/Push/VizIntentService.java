/*
 * Performs push jobs chosen by the intent action: fetching and storing a GCM token, opening the
 * target of a tapped notification and reporting the click, and sending a frame-change notification
 * back to PushHandler with a new position. IntentService handles intents one at a time on a single
 * worker thread, so these jobs never overlap. Any Throwable from a branch is caught and logged at
 * the end of onHandleIntent, so one bad intent does not stop the service.
 */
package com.evnolia.mobile.Push;

import android.app.IntentService;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.evnolia.mobile.ConfigManager;
import com.evnolia.mobile.ConnectionManager;
import com.evnolia.mobile.Utils;
import com.evnolia.mobile.VizLog;

public class VizIntentService extends IntentService{
	
	public VizIntentService(){
		super("VizIntentService");
	}
	@Override
	protected void onHandleIntent (Intent intent){
		String action = intent.getAction();
		Bundle extras = intent.getExtras();
		VizLog.debug("VizIntentService.onHandleIntent, with action "+action);
		try{
			// The first three actions must match exactly, while the frame actions ignore case. An
			// action that matches none of them does nothing.
			if(action.compareTo("register_gcm") == 0){
				registerForGCM(getApplicationContext());
			}
			else if(action.compareTo("notification_clicked") == 0){
				// ACTION_CLOSE_SYSTEM_DIALOGS collapses the notification shade so the opened
				// screen is visible after the tap.
				Intent it = new Intent (Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				getApplicationContext().sendBroadcast(it);
				handleNotificationClicked(intent);
			}
			else if(action.compareTo("notification_deleted") == 0){
				handleNotificationDeleted(intent);
			}
			else if(action.compareToIgnoreCase("nextFrame") == 0){
				// The frame extras are changed in place and handed back as a push of type "df".
				// With currentframe 3, nextFrame sets position 2.
				extras.putInt("position", extras.getInt("currentframe")-1);
				extras.putString("viz_push_type", "df");
				PushHandler.getInstance(getApplicationContext()).handleNotificationReceived(extras);
			}
			else if(action.compareToIgnoreCase("prevFrame") == 0){
				// The mirror of nextFrame: with currentframe 3, prevFrame sets position 4.
				extras.putInt("position", extras.getInt("currentframe")+1);
				extras.putString("viz_push_type", "df");
				PushHandler.getInstance(getApplicationContext()).handleNotificationReceived(extras);
			}
		} catch(Throwable e){
			VizLog.error("VizIntentService.onHandleIntent"+e);
		}
		VizLog.debug("VizIntentSevice. Finished onhandleIntent");
	}
	
	public void registerForGCM(Context context){
		VizLog.debug("VizIntentService.registerForGCM");
        InstanceID instanceID = InstanceID.getInstance(context);
        // Without a project ID there is no sender to request a token for, so registration is
        // skipped with only an info log.
        String projectID = ConfigManager.getInstance(context).getGoogleProjectId();
        if (TextUtils.isEmpty(projectID))
            {
            	VizLog.info("registerForGCM. ProjectID not provided. Skipping registering for gcm");
            	return;
            }
        
        try
            {
                // getToken blocks on the network and must not run on the main thread; here it runs
                // on the service's worker thread.
                String gcmId = instanceID.getToken(projectID, GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                VizLog.debug("The gcmID is "+gcmId);
                if(!TextUtils.isEmpty(gcmId)){
                	// Only a non-empty token is saved, and ConfigManager is re-initialised with
                	// true after it is stored.
                	ConfigManager.getInstance(context).setGCMToken(gcmId);
                	ConfigManager.getInstance(context).init(true);
                }
            }
        catch (Exception ex)
            {
                VizLog.error("Exception in registerForGCM "+ex);
            }
	}
	
	public void handleNotificationClicked(Intent intent){
		KeyguardManager myKM = (KeyguardManager) getApplicationContext().getSystemService(Context.KEYGUARD_SERVICE);
        Intent deepLinkIntent = null;
        // While the device is locked, the tap goes to VizActivity with all of the notification's
        // extras instead of straight to the target. EXCLUDE_FROM_RECENTS keeps that helper screen
        // out of the recent apps list.
        if( myKM.inKeyguardRestrictedInputMode()){
        	VizLog.debug("handleNotificationClicked.keyguard active");
        	deepLinkIntent = new Intent(getApplicationContext(), VizActivity.class);
        	deepLinkIntent.putExtras(intent.getExtras());
        	deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        else{
        	VizLog.debug("handleNotificationClicked.keyguard not present");
        	deepLinkIntent = new Intent(Intent.ACTION_VIEW);
        	if(intent.hasExtra("deeplink") && !TextUtils.isEmpty(intent.getStringExtra("deeplink"))) {
                deepLinkIntent.setData(Uri.parse(intent.getStringExtra("deeplink")));
            }
        	// The same rule as the deep link runnable: a missing or unresolvable link falls back
        	// to the launch intent of the package in the "packageName" extra.
        	if (deepLinkIntent.getData()== null || deepLinkIntent.resolveActivity(getPackageManager()) == null) {
                VizLog.error("Activity not present for intent "+deepLinkIntent);
                deepLinkIntent = getApplicationContext().getPackageManager().getLaunchIntentForPackage(intent.getStringExtra("packageName"));
            }
        	deepLinkIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        	VizLog.debug("VizIntentService.handleNotificationClicked. Deeplink is "+deepLinkIntent.getData());
        }
        // Missing banner, zone or notification IDs stay empty strings, so the click URL is still
        // built, with blank parameters.
        String bannerId = "";
        String zoneId = "";
        String notificationId = "";
        if(intent.hasExtra("bannerid"))
        	bannerId = intent.getStringExtra("bannerid");
        if(intent.hasExtra("zoneid"))
        	zoneId= intent.getStringExtra("zoneid");
        if(intent.hasExtra("notificationid"))
        	notificationId = intent.getStringExtra("notificationid");
        String deviceId = Utils.getInstance(getApplicationContext()).getAdvertisingId();
        String url = "http://www.evnolia.com/vizserver//www/delivery/ck.php"+"?vizardPN=1&bannerid="+bannerId+"&zoneid="+zoneId+"&deviceid="+deviceId+"&reqid="+notificationId;
        // The target is started before the click report, so an exception from the report, caught
        // below, cannot stop the launch.
        getApplicationContext().startActivity(deepLinkIntent);
        try{
        	ConnectionManager.getInstance().sendDataToServer(url);
        }
        catch(Throwable e){
        	VizLog.error("handleNotificationClicked. Exception while sending click data "+e.getMessage());
        }
	}
	
	public void handleNotificationDeleted(Intent intent){
	}
	
}
