/*
 * Receives GCM downstream messages and routes them by origin. Pushes that Utils recognises as the
 * SDK's own go to the PushHandler singleton. Every other bundle is forwarded unchanged to a
 * service class that the host app names in ConfigManager. A null bundle is logged and dropped
 * before either path.
 */
package com.evnolia.mobile.Push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.android.gms.gcm.GcmListenerService;
import com.evnolia.mobile.ConfigManager;
import com.evnolia.mobile.Utils;
import com.evnolia.mobile.VizLog;

public class VizGcmService extends GcmListenerService{
	
	@Override
	public void onMessageReceived (String from, Bundle data){
		VizLog.debug("VizGcmService.onMessageReceived. from "+from);
		if(data == null){
			VizLog.error("VizGcmService.onMessageReceived.Bundle received in null");
			return;
		}
		if(Utils.getInstance(getApplicationContext()).isPushFromEvnolia(data)){
			PushHandler.getInstance(getApplicationContext()).handleNotificationReceived(data);
		}
		else{
			VizLog.debug("VizGcmService.Message recieved is not from evnolia.");
			passNotificationReceivedToClient(data);
		}
		
	}
	
	public void passNotificationReceivedToClient(Bundle data){
		Context c = getApplicationContext();
		try{
			// The class name comes from config. When it is empty nothing is forwarded, and a name
			// that does not load throws ClassNotFoundException, which the catch below logs.
			String clientServiceClass = ConfigManager.getInstance(c).getAppGCMService();
			if(!TextUtils.isEmpty(clientServiceClass)){
				Intent clientService = new Intent(c, Class.forName(clientServiceClass));
				clientService.putExtras(data);
				c.startService(clientService);
			}
		}
		catch(Throwable e){
			VizLog.error("passNotificationReceivedtoClient.Exception while starting client service for handling gcm message with error "+e);
			e.printStackTrace();
		}
	}
	
}
