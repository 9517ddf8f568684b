/*
 * Turns a received push bundle into one of three kinds of notification, chosen by push type: a
 * normal notification in big-text or big-picture style, a carousel of 2 or 3 product images with
 * prev and next buttons, or a redraw of that carousel at a given frame. A carousel push downloads
 * the images and builds a list of frames, each holding consecutive products. It stores that list
 * in the static carouselFramesList and posts under the fixed id 452. Later frame pushes reuse that
 * list and this instance's remoteViews. Taps, dismissals and button presses all go back to
 * VizIntentService as PendingIntents carrying the push extras.
 */
package com.evnolia.mobile.Push;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;
import com.evnolia.mobile.ConfigManager;
import com.evnolia.mobile.ImageUtil;
import com.evnolia.mobile.R;
import com.evnolia.mobile.VizConstants;
import com.evnolia.mobile.VizLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationBuilder extends NotificationCompat.Builder {

	// Fixed ID used for carousel notifications
	private final int appNotificationId = 452;

	/**
	 * Static, so it outlives any one builder instance. Each new carousel push resets it, and it is
	 * filled either there or lazily by getCarouselFramesList.
	 */
	private static JSONArray carouselFramesList = null;

	/**
	 * Number of carousel images whose bitmaps loaded in the last generateCarouselFramesList call.
	 * It is compared with the frame size to decide whether a carousel is shown.
	 */
	private int downloadedImage = 0;
	private Context context = null;
	/**
	 * Set while a frame redraw is running, so a frame push that arrives meanwhile is skipped
	 * rather than waiting on lock.
	 */
	private static boolean showingCarouselFrame = false;
	private static final Object lock = new Object();

	RemoteViews remoteViews = null;

	public NotificationBuilder(Context context) 
	{
		super(context);
		this.context = context;
	}

	/**
	 * Returns true when a notification was posted that PushHandler should confirm with a receipt.
	 * Normal pushes always return true, carousel pushes only when enough images loaded, and frame
	 * redraws return false. Title, text, icons, click and delete intents are set first for every
	 * kind.
	 */
	public boolean createNotification(Bundle extras) throws Throwable 
	{
		VizLog.debug("NotificationBuilder.createNotification.");

		setSubText(getNotificationSubTextIfAny(extras));

		setIcons();

		setContentTitle(getNotificationTitleIfAny(extras));
		setContentText(getNotificationContentTextIfAny(extras));

		setContentIntent(getPendingIntent(VizConstants.ACTION_NOTIFICATION_CLICK, extras));
		setDeleteIntent(getPendingIntent(VizConstants.ACTION_NOTIFICATION_DELETED, extras));

		// Carousel kinds require API 16 for the expanded bigContentView. On older devices,
		// carousel and frame pushes fall through to the normal notification.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN &&
				extras.containsKey(VizConstants.GCM_EVNOLIA_PUSH_TYPE) && 
				extras.getString(VizConstants.GCM_EVNOLIA_PUSH_TYPE).compareToIgnoreCase(VizConstants.GCM_PUSh_TYPE_DISPLAY_FRAME) == 0)
		{
			// Redraw the carousel at the requested frame; no receipt is sent
			VizLog.debug("createNotification. Display carousel frame");
			if(!showingCarouselFrame)
			{
				synchronized(lock)
				{
					showingCarouselFrame = true;
					showCarouselFrame(extras);
					showingCarouselFrame = false;
				}
			}
			else
			{
				VizLog.debug("createNotification. already showing frame . will not show new one");
			}
			
			return false;	
		}
		else if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN 
				&& extras.containsKey(VizConstants.GCM_EVNOLIA_PUSH_TYPE) && 
				extras.getString(VizConstants.GCM_EVNOLIA_PUSH_TYPE).compareToIgnoreCase(VizConstants.GCM_PUSH_TYPE_CAROUSEL) == 0)
		{
			VizLog.debug("createNotification. show carousel push");
			synchronized(lock)
			{
				return showCarouselNotification(extras);	
			}
		}
		else
		{
			VizLog.debug("createNotification. show normal push");
			createNormalNotification(extras);
			return true;
		}
	}

	/**
	 * Redraws the posted carousel at the frame named by the position extra, rebuilding the frame
	 * list from the payload when none is cached. If too few images load, it cancels the carousel
	 * instead.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	private void showCarouselFrame(Bundle extras) throws Throwable
	{
		JSONArray carouselFramesList = getCarouselFramesList(extras);
		int framePosition = extras.getInt(VizConstants.CAROUSEL_FRAME_POSITION);

		VizLog.debug("showCarouselFrame with position " + framePosition);

		if(carouselFramesList == null)
		{
			VizLog.error("carouselFramesList is empty. cancelling the notification");
			NotificationManagerCompat.from(context).cancel(appNotificationId);
		}
		else
		{
			// Adding the length before the modulo wraps a step past either end: with 5 frames,
			// position -1 becomes 4 and position 5 becomes 0.
			framePosition += carouselFramesList.length();
			framePosition = framePosition % carouselFramesList.length();
			initCarouselNotification(context, extras, carouselFramesList.getJSONArray(framePosition),framePosition);
			// Uses only DEFAULT_LIGHTS, unlike the light, vibrate and sound defaults set when the
			// carousel is first posted.
			setDefaults(NotificationCompat.DEFAULT_LIGHTS);

			Notification notification = build();
			notification.bigContentView = remoteViews;
			try
			{
				NotificationManagerCompat.from(context).notify(appNotificationId, notification);
			}
			catch(RuntimeException e)
			{
				VizLog.error("showCarouselFrame RuntimeException " + e);
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public boolean showCarouselNotification(Bundle extras) throws Throwable
	{
		VizLog.debug("showCarouselNotification. called");

		// Cancels any earlier carousel and clears the cached frames and layout, so the new payload
		// starts at frame 0 with a fresh layout for its frame size.
		NotificationManagerCompat.from(context).cancel(appNotificationId);
		
		carouselFramesList = null;
		remoteViews = null;
		
		int frames = Integer.parseInt(extras.getString(VizConstants.CAROUSEL_FRAMES));
		JSONObject productsPayload = JSONObjectInstrumentation.init(extras.getString(VizConstants.CAROUSEL_PAYLOAD));
		JSONArray notificationList = generateCarouselFramesList(productsPayload,frames);

		// Shown only when more images loaded than there are products per frame. With frames 3, at
		// least 4 images must load; otherwise nothing is posted and false is returned.
		if(downloadedImage <= frames)
		{
			VizLog.debug("number of downloaded images is less than number of frames. Will not show push notification");
			return false;
		}
		else
		{
			setCarouselFramesList(notificationList);
			initCarouselNotification(context,extras,notificationList.getJSONArray(0), 0);

			setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE  | NotificationCompat.DEFAULT_SOUND);

			Notification notification = build();
			notification.bigContentView = remoteViews;
			try
			{
				NotificationManagerCompat.from(context).notify(appNotificationId, notification);
			}
			catch(RuntimeException e)
			{
				VizLog.error("showCarouselNotification RuntimeException " + e);
				return false;
			}
			VizLog.debug("showCarouselNotification. finished showing  notification with frames " + frames);
			return true;
		}
	}

	public void createNormalNotification(Bundle extras) 
	{
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		setAutoCancel(true);
		setSound(alarmSound);
		setDefaults(NotificationCompat.DEFAULT_LIGHTS | NotificationCompat.DEFAULT_VIBRATE  | NotificationCompat.DEFAULT_SOUND);
		setNotificationStyle(context, extras);

		Notification notification = build();

		// When the push's notification id is numeric it becomes the posted id, so a later push
		// with the same id replaces this notification. A missing or unparseable id falls back to
		// 1.
		String notificationStr  = extras.getString(VizConstants.GCM_NOTIFICATION_ID);
		int notificationId = 1;
		if(!TextUtils.isEmpty(notificationStr)){
			try{
				notificationId  = Integer.parseInt(notificationStr);	
			}
			catch(NumberFormatException e)
			{
				VizLog.error("PushHandler getPendingIntent. NumberFormatException " + e.getMessage());
				notificationId = 1;
			}
		}
		NotificationManagerCompat.from(context).notify(notificationId, notification);
	}

	public void setCarouselFramesList(JSONArray notificationList)
	{
		carouselFramesList = notificationList;
	}

	/**
	 * Returns the cached list. If a frame push arrives with nothing cached, it rebuilds the list
	 * from the bundle's payload. It returns null, and caches nothing, when too few images load.
	 */
	public JSONArray getCarouselFramesList(Bundle extras) throws Exception
	{
		if(carouselFramesList == null)
		{
			int frames = Integer.parseInt(extras.getString(VizConstants.CAROUSEL_FRAMES));
			JSONObject productsPayload = JSONObjectInstrumentation.init(extras.getString(VizConstants.CAROUSEL_PAYLOAD));
			JSONArray notificationList = generateCarouselFramesList(productsPayload,frames);

			if(downloadedImage <= frames)
			{
				VizLog.debug("number of downloaded images is less than number of frames. Will not show push notification");
				return null;
			}
			else
			{
				setCarouselFramesList(notificationList);
				return notificationList;
			}
		}

		return carouselFramesList;
	}

	/**
	 * First keeps only products whose image bitmap loads, carrying along the deep link and price
	 * at the same index. It then builds one frame per kept image. The deep-link array needs an
	 * entry at every image index, since getString is called on it for each kept image. Prices are
	 * optional.
	 */
	private JSONArray generateCarouselFramesList(JSONObject productsPayload, int frames) throws Exception
	{
		VizLog.debug("generateCarouselFrameList");

		JSONArray imgArray = productsPayload.optJSONArray(VizConstants.CAROUSEL_IMAGES);
		JSONArray dlArray = productsPayload.optJSONArray(VizConstants.CAROUSEL_DEEP_LINKS);
		JSONArray prArray = productsPayload.optJSONArray(VizConstants.CAROUSEL_PRICES);

		JSONArray notificationList = new JSONArray();

		downloadedImage = 0;

		JSONArray images = new JSONArray();
		JSONArray deepLinks = new JSONArray();
		JSONArray prices = new JSONArray();

		for(int i=0;i<imgArray.length();i++)
		{
			Bitmap bmp = ImageUtil.getInstance(context).getImageBitmap(imgArray.getString(i),frames,context);
			if(bmp != null)
			{
				downloadedImage ++;
				images.put(imgArray.getString(i));
				deepLinks.put(dlArray.getString(i));
				if(prArray != null){
					prices.put(prArray.getString(i));
				}
			}
		}

		// Each frame shows "frames" consecutive products, wrapping around the list
		for(int i=0;i<images.length();i++)
		{
			// Example with 4 kept images and frames 3: frame 0 holds products 0, 1, 2 and frame 3
			// holds 3, 0, 1, so the list has 4 frames.
			JSONArray frame = new JSONArray();
			for(int j=0;j<frames;j++)
			{
				JSONObject obj = new JSONObject();
				int index = (i + j)%images.length();
				obj.put(VizConstants.CAROUSEL_PROD_IMAGE, images.getString(index));
				obj.put(VizConstants.CAROUSEL_PROD_DL, deepLinks.getString(index));
				if(prArray != null)
				{
					obj.put(VizConstants.CAROUSEL_PROD_PRICE, prices.get(index));
				}
				frame.put(obj);
			}
			notificationList.put(frame);
		}
		return notificationList;
	}

	/**
	 * Fills the shared remoteViews for one frame: title, message, app icon, 2 or 3 product cells,
	 * and prev and next buttons that carry the current position. Only frame sizes 2 and 3 have
	 * layouts. The layout is chosen once and then reused until showCarouselNotification clears it.
	 */
	public void initCarouselNotification(Context context, Bundle extras,JSONArray carouselFrame, int pos) throws Throwable
	{
		int frames = Integer.parseInt(extras.getString(VizConstants.CAROUSEL_FRAMES));

		if(remoteViews == null)
		{
			if(frames == 2){
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.carousel2products);
			}
			else if(frames == 3){
				remoteViews = new RemoteViews(context.getPackageName(), R.layout.carousel3products);
			}
		}

		remoteViews.setTextViewText(R.id.notification_title, getNotificationTitleIfAny(extras));
		remoteViews.setTextViewText(R.id.notification_message, getNotificationContentTextIfAny(extras));
		remoteViews.setImageViewResource(R.id.app_icon_image, ConfigManager.getInstance(context).getNotificationIcon()); 

		initSubFrame(carouselFrame.getJSONObject(0),R.id.imageView1,R.id.textView1,R.id.relativelayout1,extras,frames,1);
		initSubFrame(carouselFrame.getJSONObject(1),R.id.imageView2,R.id.textView2,R.id.relativelayout2,extras,frames,2);

		if(frames == 3)
		{
			initSubFrame(carouselFrame.getJSONObject(2),R.id.imageView3,R.id.textView3,R.id.relativelayout3,extras,frames,3);
		}

		// The request codes 67 and 68 keep the two button PendingIntents apart.
		// FLAG_UPDATE_CURRENT puts the new position into them on each redraw.
		remoteViews.setOnClickPendingIntent(R.id.next_button, getActionButtonsPendingIntent(VizConstants.ACTION_CAROUSEL_NEXT,extras,pos,VizConstants.ACTION_NEXT_NOTIFICATION_ID));
		remoteViews.setOnClickPendingIntent(R.id.prev_button, getActionButtonsPendingIntent(VizConstants.ACTION_CAROUSEL_PREV,extras,pos,VizConstants.ACTION_PREV_NOTIFICATION_ID));
	}

	/**
	 * Binds one product cell: its image if the bitmap loads (otherwise the image already in the
	 * reused layout stays), a tap intent for its deep link, and either its price or a hidden price
	 * view.
	 */
	public void initSubFrame(JSONObject subFrameObj, int imageView, int textView,int layout,Bundle extras,int frames,int frameNumber) throws Throwable
	{
		Bitmap bitmap = ImageUtil.getInstance(context).getImageBitmap(subFrameObj.getString(VizConstants.CAROUSEL_PROD_IMAGE), frames, context);
		if(bitmap != null){
			remoteViews.setImageViewBitmap(imageView, bitmap);
		}

		remoteViews.setOnClickPendingIntent(layout,getProductIntent(VizConstants.ACTION_NOTIFICATION_CLICK, 
				extras, subFrameObj.getString(VizConstants.CAROUSEL_PROD_DL),frameNumber));

		if(subFrameObj.has(VizConstants.CAROUSEL_PROD_PRICE))
		{
			remoteViews.setTextViewText(textView, subFrameObj.getString(VizConstants.CAROUSEL_PROD_PRICE));
		}
		else
		{
			remoteViews.setViewVisibility(textView, View.INVISIBLE);
		}	
	}

	private PendingIntent getProductIntent(String action,Bundle extras, String dl, int notificationId)
	{
		// Copies the bundle so that adding this product's deep link does not change the caller's
		// extras, which the other cells also use.
		extras = new Bundle(extras);
		extras.putString("packageName", context.getPackageName());
		extras.putString(VizConstants.GCM_DEEP_LINK,dl);
		Intent intent = new Intent(context,VizIntentService.class);
		intent.setAction(action).putExtras(extras);
		// The category makes each product intent differ from the content intent, which has the
		// same click action and can have the same request code 1. PendingIntents are matched on
		// action, categories and request code, not on extras.
		intent.addCategory(context.getPackageName() + ".CAROUSEL_PRODUCT");
		// The request code is the cell number 1 to 3, so each cell gets its own PendingIntent.
		// FLAG_UPDATE_CURRENT replaces its extras with the current frame's deep link.
		return PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getActionButtonsPendingIntent(String action, Bundle bundle, int position,int notificationId)
	{
		bundle = new Bundle(bundle);
		bundle.putString("packageName", context.getPackageName());
		bundle.putInt(VizConstants.CAROUSEL_CURRENT_FRAME, position);
		Intent intent = new Intent(context,VizIntentService.class);
		intent.setAction(action).putExtras(bundle);
		return PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private PendingIntent getPendingIntent(String action, Bundle extras)
	{
		String notificationStr = extras.getString(VizConstants.GCM_NOTIFICATION_ID);
		int notificationId = 1;
		if(!TextUtils.isEmpty(notificationStr)){
			try{
				notificationId = Integer.parseInt(notificationStr);	
			}
			catch(NumberFormatException e)
			{
				VizLog.error("PushHandler getPendingIntent. NumberFormatException " + e.getMessage());
				notificationId = 1;
			}
		}
		// Unlike the carousel helpers, this writes into the caller's bundle, so packageName is
		// also present in later uses of the same extras.
		extras.putString("packageName", context.getPackageName());
		Intent intent = new Intent(context,VizIntentService.class);
		intent.setAction(action).putExtras(extras);
		// FLAG_CANCEL_CURRENT drops any earlier PendingIntent with this action and id, so a click
		// or delete delivers this push's extras.
		return PendingIntent.getService(context, notificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT);
	}

	@SuppressWarnings("deprecation")
	private void setIcons()
	{
		// From API 21, the small icon uses the separate small resource and the regular icon is
		// decoded as the large icon. Earlier versions use the regular icon as the small icon.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) 
		{
			setSmallIcon(ConfigManager.getInstance(context).getNotificationIconSmall());
			int appIcon = ConfigManager.getInstance(context).getNotificationIcon();
			Bitmap largeIcon = BitmapFactoryInstrumentation.decodeResource(context.getResources(), appIcon,null);
			if(largeIcon != null) {
				setLargeIcon(largeIcon);
			}
		}
		else
		{
			setSmallIcon(ConfigManager.getInstance(context).getNotificationIcon());
		}
	}

	private void setNotificationStyle(Context context, Bundle extras) {
		VizLog.debug("PushHandler.setNotificationStyle");
		// With an image URL and a bitmap that loads, uses big-picture style with the subtext as
		// summary, or the message when the subtext is empty. A failed load or no URL falls back to
		// big-text style.
		if (isImageNotification(extras)) {
			String summary = getNotificationSubTextIfAny(extras);
			if (TextUtils.isEmpty(summary)) {
				summary = getNotificationContentTextIfAny(extras);
			}
			Bitmap new_bitmap = ImageUtil.getInstance(context).getImageBitmap(getImageUrl(extras),1,context);
			if (new_bitmap == null) {
				NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(getNotificationContentTextIfAny(extras) + " ");
				setStyle(bigTextStyle);
			} else {
				new_bitmap =  ImageUtil.getInstance(context).scaleBitmapToDeviceSpecs(new_bitmap, context);
				NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle()
				.bigPicture(new_bitmap).setSummaryText(summary);
				setStyle(bigPictureStyle);
			}
		} else {
			NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle().bigText(getNotificationContentTextIfAny(extras) + " ");
			setStyle(bigTextStyle);
		}
	}

	private boolean isImageNotification(Bundle extras) {
		return extras.containsKey(VizConstants.GCM_IMAGE_URL);
	}

	private String getImageUrl(Bundle extras) {
		return extras.getString(VizConstants.GCM_IMAGE_URL);
	}

	private String getNotificationTitleIfAny(Bundle extras) {
		String title = extras.getString(VizConstants.GCM_TITLE);
		return title;
	}

	private String getNotificationSubTextIfAny(Bundle extras) {
		return extras.getString(VizConstants.GCM_SUBTEXT);
	}

	private String getNotificationContentTextIfAny(Bundle extras) {
		return extras.getString(VizConstants.GCM_MESSAGE);
	}
}
