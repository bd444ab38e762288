/*
 * Builds and posts notifications on one high-importance channel through a single shared wrapper
 * around a context. The first getInstance call with a non-null context creates the instance, and
 * the constructor creates the channel. Icons, the background picture and the activity class are
 * static values set through chained setters. They must be set before notify, which uses them in
 * the notification and in the intent that opens the activity. On API 26 and above, notify uses a
 * framework builder with a big-picture style; below that it uses the NotificationCompat builder
 * instead.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

public class NotificationUtils extends ContextWrapper {

    private static Context STATIC_REF;
    /**
     * Both builders post with this id, and createChannels registers it; on API 26 and above it
     * must match a created channel.
     */
    public static final String HIGHT_CHANNEL_ID = "fcm_crazyfox_channel";
    public static final String HIGHT_CHANNEL_NAME = "hight_channel_astak";
    private boolean isGooglePlayServiceAvailable;//是否有google服务

    private static int mLargeIcon;
    private static int mSmallIcon;

    private static int mBgPicture;
    /**
     * notify uses this class to build the intent that opens an activity when the notification is
     * tapped.
     */
    private static Class mMainAcitivityCls;
    private static volatile NotificationUtils instance;

    public NotificationUtils setBgPicture(int bgPicture) {
        mBgPicture = bgPicture;
        return instance;
    }

    public NotificationUtils setLargeIcon(int largeIcon) {
        mLargeIcon = largeIcon;
        return instance;
    }

    public NotificationUtils setSmallIcon(int smallIcon) {
        mSmallIcon = smallIcon;
        return instance;
    }

    public NotificationUtils setMainActivityCls(Class mainActivityCls) {
        mMainAcitivityCls = mainActivityCls;
        return instance;
    }

    public NotificationUtils(Context base) {
        super(base);
        createChannels();
    }

    /**
     * The context is used only on the first call that passes one; contexts passed later are
     * ignored.
     */
    public static NotificationUtils getInstance(Context ctx) {
        if (instance == null && ctx != null) {
            STATIC_REF = ctx;
            instance = new NotificationUtils(ctx);
        }
        return instance;
    }

    /**
     * On API 33 and above, this only logs the result of the permission check and does not ask the
     * user for permission.
     */
    public void createChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel mChannel = new NotificationChannel(HIGHT_CHANNEL_ID, HIGHT_CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH);
            mChannel.enableLights(true);
            mChannel.enableVibration(true);
            mChannel.setLightColor(Color.GRAY);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(mChannel);

        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            int notify = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.POST_NOTIFICATIONS);
            Log.d("NotificationUtils", "NotificationUtils createChannels result:" + notify);
        } else {
            Log.d("NotificationUtils", "NotificationUtils createChannels Build.VERSION.SDK_INT:" + Build.VERSION.SDK_INT);
        }
    }

    /**
     * Returns null below API 26, and notify treats that null as the signal to use
     * getNotification_25. pictureUrl is only logged; the large picture comes from the mBgPicture
     * resource.
     */
    public Notification.Builder createChannelNotification(String channelId, String title, String body, String subText, String pictureUrl) {

        String message = "  title::" + title + "  body::" + body + "  subText::" + subText + "  pictureUrl::" + pictureUrl;
        Debug.Log("NotificationUtils createChannelNotification:" + message);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            //设置展示大图
            Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle();
            //第一次设置自己的大标题，不然会显示原App的名称
            bigPictureStyle.setBigContentTitle(title);
            bigPictureStyle.setSummaryText(body);
            bigPictureStyle.bigPicture(BitmapFactory.decodeResource(getResources(), mBgPicture));

            Notification.Builder notification = new Notification.Builder(getApplicationContext(), channelId)
                    .setContentTitle(title)
                    .setContentText(body)
                    .setSmallIcon(mSmallIcon)
                    .setLargeIcon(BitmapFactory.decodeResource(getResources(), mLargeIcon))
                    .setSubText(subText)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true);

            notification.setStyle(bigPictureStyle);
            return notification;
        } else {
            return null;
        }
    }

    /**
     * Equal input and target densities mean the app icon is decoded without density scaling.
     */
    public Bitmap getLargeIcon() {
        final int lResId = getApplicationInfo().icon;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inDensity = 240;
        options.inTargetDensity = 240;

        options.outWidth = 100;
        options.outHeight = 100;

        return BitmapFactory.decodeResource(getResources(), lResId, options);
    }

    /**
     * Builds from STATIC_REF, so getInstance must have been given a context first; DEFAULT_ALL
     * turns on the default sound, vibration and lights.
     */
    public NotificationCompat.Builder getNotification_25(String title, String body, String subText) {


        return new NotificationCompat.Builder(STATIC_REF, HIGHT_CHANNEL_ID)
                .setContentTitle(title)
                .setContentText(body)
                .setSmallIcon(mSmallIcon)
                .setLargeIcon(BitmapFactory.decodeResource(getResources(), mLargeIcon))
                .setSubText(subText)
                .setWhen(System.currentTimeMillis())
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true);
    }

    public void notify(int noticeId, String title, String body, String subText, String pictureUrl) {
        Intent notificationIntent = new Intent(STATIC_REF, mMainAcitivityCls);
        // CLEAR_TOP brings an existing copy of the activity to the front and closes the activities
        // above it, rather than stacking a new one.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        Notification.Builder builder = createChannelNotification(HIGHT_CHANNEL_ID, title, body, subText, pictureUrl);
        NotificationManager manager_ = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        if (builder != null) {
            // Request code 1 is shared by every notification, so with FLAG_UPDATE_CURRENT each tap
            // intent is the same PendingIntent, updated to the latest extras.
            builder.setContentIntent(PendingIntent.getActivity(STATIC_REF, 1, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            // Posting again with the same noticeId replaces the notification already shown under
            // that id.
            manager_.notify(noticeId, builder.build());
        } else {
            NotificationCompat.Builder builder_25 = getNotification_25(title, body, subText);
            builder_25.setContentIntent(PendingIntent.getActivity(STATIC_REF, 1, notificationIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT));
            manager_.notify(noticeId, builder_25.build());
        }
    }

}
