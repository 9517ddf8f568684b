/*
 * Singleton entry point for received push bundles. Silent pushes are ignored and all others go to
 * one NotificationBuilder kept in a static field. When the builder reports a posted notification,
 * an impression URL is sent through ConnectionManager. Any throwable along the way is logged and
 * ends handling of that push.
 */
package com.evnolia.mobile.Push;

import android.content.Context;
import android.os.Bundle;

import com.evnolia.mobile.ConnectionManager;
import com.evnolia.mobile.Utils;
import com.evnolia.mobile.VizConstants;
import com.evnolia.mobile.VizLog;

public class PushHandler {

	private static Context context = null;
	private static PushHandler pushHandler = null;
	/**
	 * Created on the first non-silent push and then reused, so the carousel layout held by this
	 * instance persists across frame pushes.
	 */
	private static NotificationBuilder notificationBuilder = null;

	private PushHandler(Context ctxt) 
	{
		context = ctxt;
	}

	public static synchronized PushHandler getInstance(Context ctxt) 
	{
		if (pushHandler == null) 
		{
			pushHandler = new PushHandler(ctxt);
		}
		return pushHandler;
	}

	public void handleNotificationReceived(Bundle extras) 
	{
		VizLog.debug("PushHandler.handleNotificationReceived.");

		try
		{
			// The push-type check ignores case, so SILENT or Silent also skip display.
			if(extras.containsKey(VizConstants.GCM_EVNOLIA_PUSH_TYPE) &&
					extras.getString(VizConstants.GCM_EVNOLIA_PUSH_TYPE).compareToIgnoreCase(VizConstants.GCM_EVNOLIA_SILENT_PUSH) == 0)
			{
				// silent push: nothing to display
				VizLog.debug("handleNotificationReceived. Evnolia Silent push. No action required");
			}
			else
			{
				boolean sendReceipt = createNotification(extras);
				
				if(sendReceipt){
					sendNotificationReceipt(extras);
				}
			}
		}
		catch(Throwable t)
		{
			VizLog.error("Error in PushHandler.handleNotificationReceived " + t);
			t.printStackTrace();
		}
	}

	private void sendNotificationReceipt(Bundle extras) throws Throwable
	{
		VizLog.debug("PushHandler.sendNotificationReceipt.");

		// Missing keys stay empty, giving for example bannerid=&zoneid=. The notification id is
		// sent as reqid.
		String bannerId = "", zoneId = "", notificationId = "";

		if(extras.containsKey(VizConstants.GCM_BANNER_ID))
		{
			bannerId = extras.getString(VizConstants.GCM_BANNER_ID);
		}

		if(extras.containsKey(VizConstants.GCM_ZONE_ID))
		{
			zoneId = extras.getString(VizConstants.GCM_ZONE_ID);
		}

		if(extras.containsKey(VizConstants.GCM_NOTIFICATION_ID))
		{
			notificationId = extras.getString(VizConstants.GCM_NOTIFICATION_ID);
		}

		String deviceId = Utils.getInstance(context).getAdvertisingId();

		String url = VizConstants.IMPRESSION_END_POINT + "?vizardPN=1&bannerid="+bannerId+"&zoneid="+zoneId+"&deviceid="+deviceId+"&reqid="+notificationId;

		try {
			ConnectionManager.getInstance().sendDataToServer(url);
		} catch (Throwable t) {
			VizLog.error("sendNotificationReceipt. Exception while sending impression data " + t.getMessage());
		}
	}

	private boolean createNotification(Bundle extras) throws Throwable 
	{
		boolean result = false;
		if(notificationBuilder == null){
			notificationBuilder = new NotificationBuilder(context);
		}
		// True only when the builder posted a notification that should be acknowledged.
		result = notificationBuilder.createNotification(extras);
		if(result){
			return true;
		}
		return false;
	}
}
