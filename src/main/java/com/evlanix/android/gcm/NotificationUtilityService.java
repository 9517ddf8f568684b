/*
 * Runs as a foreground service that draws a two-product carousel notification and redraws it each
 * time the user taps an arrow. Each start command carries the product list, the current position
 * and the texts. The service builds a collapsed view, creates next and previous PendingIntents
 * that start this same service with a shifted position, then downloads the two product images
 * asynchronously. Only when the download listener gets a non-empty image map does it attach the
 * expanded view and post the notification under notification_id, replacing the page shown before.
 */
package com.evlanix.android.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.RemoteViews;

import com.evlanix.android.R;
import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.newrelic.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.newrelic.agent.android.instrumentation.Instrumented;

import java.util.ArrayList;
import java.util.HashMap;

@Instrumented
public class NotificationUtilityService extends Service {

    /**
     * Icon and title of the foreground notification, set in onCreate.
     */
    public int icons;
    public String titles;



    @Override
    public void onCreate() {
        super.onCreate();

        Intent notificationIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Tapping the foreground notification opens the app's launch activity.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

        icons = R.mipmap.app_icon_mrv;
        titles = "ShopApp";
        Notification notification = new NotificationCompat.Builder(this)
                .setSmallIcon(icons)
                .setContentTitle(titles)
                .setContentIntent(pendingIntent).build();

        // Keeps the service in the foreground under the fixed id 1337.
        startForeground(1337, notification);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service works only through start commands.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A sticky restart delivers a null intent
        if(intent != null && intent.hasExtra("notification_id")) {

            final int notification_id = intent.getIntExtra("notification_id", 0);
            // Each map describes one product through the keys productImage, productUrl,
            // productName, productFp, productMrp and productCoupon, all read below and expected to
            // be present.
            ArrayList<HashMap<String,String>> dataList = (ArrayList<HashMap<String, String>>) intent.getSerializableExtra("dataList");
            final int total = intent.getIntExtra("total", 0);
            // pos is the index of the left product of the pair on show; the right one is pos+1.
            int pos = intent.getIntExtra("pos",0);
            final String title = intent.getStringExtra("title");
            final String messageText = intent.getStringExtra("messageText");
            final String bigText = intent.getStringExtra("bigText");


            final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
            notificationBuilder.setVisibility(Notification.VISIBILITY_PUBLIC);
            notificationBuilder.setPriority(Notification.PRIORITY_MAX);
            notificationBuilder.setSmallIcon(GCMUtil.getNotificationIcon());
            if (null != GCMUtil.getbigicon((Context) this)) {
                notificationBuilder.setLargeIcon(GCMUtil.getbigicon((Context) this));
            }

            // Collapsed layout showing the app icon and the three texts; the expanded product
            // layout is added only after the images arrive.
            RemoteViews notificationLayout_8_others = new RemoteViews(getPackageName(),R.layout.notification_normal_content);
            notificationLayout_8_others.setImageViewBitmap(R.id.notification_left_picture,BitmapFactoryInstrumentation.decodeResource(this.getResources(),GCMUtil.getNotificationIcon()));
            notificationLayout_8_others.setTextViewText(R.id.tv_notification_title,title);
            notificationLayout_8_others.setTextViewText(R.id.tv_notification_message,messageText);
            notificationLayout_8_others.setTextViewText(R.id.tv_notification_big_text,bigText);
            notificationBuilder.setContent(notificationLayout_8_others);

            String notification_type = notificationBuilder.getExtras().getString(NotifConstants.NOTIFIABLE_TYPE);

            if(notification_type == null) {
            }

            // Built before the images download; the listener later sets bigContentView on this
            // same object before posting it.
            final Notification notification = notificationBuilder.build();
            notification.flags |= Notification.FLAG_SHOW_LIGHTS;
            notification.ledARGB = Color.BLUE;
            notification.ledOnMS = 300;
            notification.ledOffMS = 1000;
            // 15 * 60000 is 900000 ms, so the displayed time is fifteen minutes ahead of the
            // build.
            notification.when = System.currentTimeMillis() + 15 * 60000;
            notification.flags |= Notification.FLAG_AUTO_CANCEL;

            notificationBuilder.setWhen(0);

            Intent nextProductServiceIntent = new Intent(this, NotificationUtilityService.class);
            nextProductServiceIntent.putExtra("total", total);
            nextProductServiceIntent.putExtra("notification_id", notification_id);
            nextProductServiceIntent.putExtra("title", title);
            nextProductServiceIntent.putExtra("bigText", bigText);
            nextProductServiceIntent.putExtra("messageText", messageText);
            nextProductServiceIntent.putExtra("dataList", dataList);
            // Advances by a pair. With total 6, pos 0, 2 and 4 lead to 2, 4 and 6; pos 6 is at
            // least total, so it shows items 0 and 1 and then advances to 2.
            nextProductServiceIntent.putExtra("pos",pos+2 > total ? 2 : pos+2);
            // The distinct request codes derived from notification_id keep the next and previous
            // PendingIntents apart, and apart from other carousels. FLAG_UPDATE_CURRENT overwrites
            // their extras on each rebuild.
            final PendingIntent nextProductPendingIntent = PendingIntent.getService(this, notification_id * 2,
                    nextProductServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);


            Intent prevProductServiceIntent = new Intent(this, NotificationUtilityService.class);
            // This copies every extra of the next intent, so only pos differs. With total 6, pos 2
            // goes back to 0 and pos 4 goes back to 2.
            prevProductServiceIntent.putExtras(nextProductServiceIntent);
            // A pos of 0 wraps back to total-2, which is 4 when total is 6.
            prevProductServiceIntent.putExtra("pos",pos-2 >= 0 ? pos-2 : total-2);
            final PendingIntent prevProductPendingIntent = PendingIntent.getService(this, notification_id * 2 + 1,
                    prevProductServiceIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            // Any pos at or beyond total falls back to the first pair; otherwise dataList must
            // hold index pos+1, so with an odd total such as 5, pos 4 needs a sixth entry.
            final HashMap<String, String> firstProductDetails = dataList.get(pos >= total ? 0 : pos);
            final HashMap<String, String> secondProductDetails = dataList.get(pos >= total ? 1 : pos+1);


            String[] product_images = {firstProductDetails.get("productImage").toString(), secondProductDetails.get("productImage").toString()};
            // Called with the downloaded bitmaps; an empty map means nothing is posted for this
            // command, not even the collapsed view.
            MultiImageDownloadTask.ImageDownloadListener imageDownloadListener = new MultiImageDownloadTask.ImageDownloadListener() {
                @Override
                public void onImageDownloaded(HashMap<Integer, Bitmap> images) {
                    if(!images.isEmpty()) {
                        Log.d("TAG","multiImageDownloadTask completed:"+images.size()+" :"+notification_id);
                        RemoteViews expandedView =  new RemoteViews(getPackageName(),R.layout.notification_multiple_product_scroll_view);
                        // Keys 0 and 1 fill the left and right picture slots; a missing key leaves
                        // that slot without a bitmap.
                        if(images.get(0) != null) {
                            expandedView.setImageViewBitmap(R.id.notification_product_left, images.get(0));
                        }
                        if(images.get(1) != null) {
                            expandedView.setImageViewBitmap(R.id.notification_product_right, images.get(1));
                        }

                        // One map serves both product taps: the notification id doubles as the
                        // notifiable id, and the type is the PROMOTIONAL_NOTIF string.
                        HashMap<String, String> newMap = new HashMap<String, String>();
                        newMap.put(NotifConstants.NOTIFICATION_ID, "" + notification_id);
                        newMap.put(NotifConstants.NOTIFIABLE_ID, "" + notification_id);
                        newMap.put(NotifConstants.NOTIFIABLE_TYPE, NotifConstants.PROMOTIONAL_NOTIF);

                        // Each product tile gets its own click action carrying that product's
                        // productUrl, while sharing the ids in newMap.
                        NotificationUtil.addPendingIntentForListener(NotificationUtilityService.this,newMap,expandedView,R.id.notification_product_left,notification_id,firstProductDetails.get("productUrl").toString());
                        NotificationUtil.addPendingIntentForListener(NotificationUtilityService.this, newMap, expandedView, R.id.notification_product_right, notification_id, secondProductDetails.get("productUrl").toString());

                        expandedView.setTextViewText(R.id.tv_notification_title, title);
                        expandedView.setTextViewText(R.id.tv_notification_message, messageText);
                        expandedView.setTextViewText(R.id.tv_notification_big_text, bigText);

                        expandedView.setTextViewText(R.id.product1_name, firstProductDetails.get("productName").toString());
                        expandedView.setTextViewText(R.id.product1_fp, firstProductDetails.get("productFp").toString());
                        expandedView.setTextViewText(R.id.product1_mrp, firstProductDetails.get("productMrp").toString());
                        expandedView.setTextViewText(R.id.product1_discount, firstProductDetails.get("productCoupon").toString());

                        expandedView.setTextViewText(R.id.product2_name, secondProductDetails.get("productName").toString());
                        expandedView.setTextViewText(R.id.product2_fp, secondProductDetails.get("productFp").toString());
                        expandedView.setTextViewText(R.id.product2_mrp, secondProductDetails.get("productMrp").toString());
                        expandedView.setTextViewText(R.id.product2_discount, secondProductDetails.get("productCoupon").toString());

                        // The arrows start this service with the shifted pos, which rebuilds the
                        // whole notification for the new pair.
                        expandedView.setOnClickPendingIntent(R.id.notification_remote_right_arrow,nextProductPendingIntent);
                        expandedView.setOnClickPendingIntent(R.id.notification_remote_left_arrow,prevProductPendingIntent);
                        notification.bigContentView = expandedView;

                        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                        // Clears the page shown before, then posts the new one under the same id.
                        notificationManager.cancel(notification_id);
                        notificationManager.notify(notification_id, notification);
                    }
                }
            };
            MultiImageDownloadTask MultiImageDownloadTask = new MultiImageDownloadTask(imageDownloadListener);
            String[][] taskParams = {product_images};
            // The two image URLs are passed as one String array, the task's single parameter.
            AsyncTaskInstrumentation.execute(MultiImageDownloadTask, taskParams);
        } else {
            // A start without notification_id, or with no intent, draws nothing;
            // START_REDELIVER_INTENT asks the system to restart the service with its last
            // delivered intent if the process is killed.
            return START_REDELIVER_INTENT;
        }

        // After a handled command, START_STICKY lets the system restart the service with a null
        // intent, which falls into the branch above and draws nothing.
        return START_STICKY;

    }

}
