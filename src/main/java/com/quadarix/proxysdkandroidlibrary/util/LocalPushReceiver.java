/*
 * Runs when the alarm from LocalAlarmManager fires and passes the notice id and three texts from
 * the intent extras to NotificationUtils.notify. It never creates NotificationUtils itself, so the
 * notification appears only if an instance already exists.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LocalPushReceiver extends BroadcastReceiver {


    private NotificationManager manager;

    //主要的执行内容
    @Override
    public void onReceive(Context context, Intent intent) {

        // A missing id falls back to 0, which becomes the notification id.
        int noticeId = intent.getIntExtra("noticeId",0);
        String contentTitle = intent.getStringExtra("contentTitle");
        String contentText = intent.getStringExtra("contentText");
        String subText = intent.getStringExtra("subText");
        try {

            // Passing null only returns an instance already built with a context; it never creates
            // one.
            NotificationUtils notificationUtils = NotificationUtils.getInstance(null);
            if (notificationUtils != null) {
                notificationUtils.notify(noticeId,contentTitle,contentText,subText,"");
                Debug.Log("[LocalPushReceiver] LocalPushReceiver NotificationUtils not null");
            } else {
                Debug.Log("[LocalPushReceiver] LocalPushReceiver NotificationUtils is null");
            }
        } catch (Exception e) {
            Debug.Log("[LocalPushReceiver] LocalPushReceiver error2:" + e.getMessage());
        }
    }

}
