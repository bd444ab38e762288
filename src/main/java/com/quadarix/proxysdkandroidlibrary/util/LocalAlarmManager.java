/*
 * Keeps one local notification schedule in a single shared object and arms or cancels one wake-up
 * alarm that hands its id and texts to LocalPushReceiver. init must run first, because addAlarm
 * and delAlarm take system services from the context it stores. createAlarm or
 * createAlarmByJsonStr fill the fields and set the deadline _lastMillisTs to now plus time
 * seconds. setReminder(true) arms the alarm reminder seconds ahead only while that deadline is
 * still in the future. setReminder(false) moves the deadline forward again and cancels the alarm.
 */
package com.quadarix.proxysdkandroidlibrary.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;
import java.util.Iterator;

import org.json.JSONObject;

public class LocalAlarmManager {

    /**
     * Null until init runs, and addAlarm and delAlarm read it without checking.
     */
    public static Context STATIC_REF;

    private boolean isGooglePlayServiceAvailable_ = true;

    //定时器 秒
    private int _time;
    //后台循环提醒时间 秒
    private int _reminder = 0;

    //通知的文字
    private String _contentText = "";
    private String _contentTitle = "";
    private String _subText = "";

    //最后存储时间
    private long _lastMillisTs = 0L;
    //通知编号
    private int _noticeId = 0;

    public static String PushAction = "com.fcm.PushAction";


    /**
     * Holds the one instance that getInstance returns, so every field below is shared by all
     * callers.
     */
    private static volatile LocalAlarmManager instance;

    /**
     * Sets the deadline to the current moment, so a setReminder(true) before any createAlarm finds
     * no future deadline; _noticeId is also still 0 then, so setReminder does nothing at all.
     */
    public void init(Context context, boolean isGooglePlayServiceAvail) {

        STATIC_REF = context;
        isGooglePlayServiceAvailable_ = isGooglePlayServiceAvail;
        _lastMillisTs = getCurrentTime(0);
    }

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static LocalAlarmManager getInstance() {

        if (instance == null) {

            instance = new LocalAlarmManager();
        }
        return instance;
    }

    /**
     * Keys are read in whatever order the object yields them, and unknown keys are ignored. Like
     * createAlarm, this moves _lastMillisTs to time seconds from now.
     */
    public void createAlarmByJsonStr(String jsonStr) {

        Debug.Log("[LocalAlarmManager] createAlarmByJsonStr jsonStr:" + jsonStr);
        try {
            JSONObject json = new JSONObject(jsonStr);
            Iterator<String> it = json.keys();
            while (it.hasNext()) {
                String key = it.next();
                switch (key) {

                    case "time":
                        // The cast needs the parsed number to be an Integer. For "time": 60 this
                        // works, but 60.5 or a number beyond int range throws. The catch below
                        // then handles it, so keys read earlier keep their new values, later keys
                        // are skipped, and the deadline is not moved.
                        _time = (Integer) json.get(key);
                        break;
                    case "reminder":
                        _reminder = (Integer) json.get(key);
                        break;
                    case "noticeId":
                        _noticeId = (Integer) json.get(key);
                        break;
                    case "title":
                        _contentTitle = (String) json.get(key);
                        break;
                    case "body":
                        _contentText = (String) json.get(key);
                        break;
                    case "subText":
                        _subText = (String) json.get(key);
                        break;
                    default:
                        break;
                }
            }
            // Uses _time even when the JSON has no "time" key, so the previous value applies; for
            // example, time 3600 puts the deadline one hour ahead.
            _lastMillisTs = getCurrentTime(_time);

        } catch (Exception e) {
            // Malformed JSON ends up here as well; the error is only logged.
            Debug.Log("[LocalAlarmManager] createAlarmByJsonStr jsonStr e:" + e.getMessage());
        }

    }

    /**
     * Only stores the values and the deadline; nothing is scheduled until setReminder(true) is
     * called.
     */
    public void createAlarm(int time, int reminder, int noticeId, String contentTitle,
                            String contentText, String subText) {

        _time = time;
        _reminder = reminder;
        _noticeId = noticeId;

        _contentTitle = contentTitle;
        _contentText = contentText;
        _subText = subText;

        _lastMillisTs = getCurrentTime(_time);
    }

    public void setReminder(boolean isReminder) {
        // With a notice id of zero or less, neither arming nor cancelling happens.
        if (_noticeId > 0) {
            if (isReminder) {
                long curTime = getCurrentTime(0);
                // For example, with time 3600 and a call ten minutes later, the alarm is armed; a
                // call after the hour has passed only logs.
                if (curTime < _lastMillisTs) {
                    Debug.Log("[LocalAlarmManager] setReminder1 addAlarmExt curTime::" + curTime + " lastMillisTs::" + _lastMillisTs);
                    addAlarm();
                } else {

                    Debug.Log("[LocalAlarmManager] setReminder2 addAlarmExt curTime::" + curTime + " lastMillisTs::" + _lastMillisTs);
                }
            } else {
                // Restarts the window, so a later setReminder(true) can arm the alarm again for up
                // to _time more seconds.
                _lastMillisTs = getCurrentTime(_time);
                Debug.Log("[LocalAlarmManager] setReminder3:" + _lastMillisTs);
                delAlarm();
            }
        }

    }

    private void addAlarm() {

        AlarmManager alarmMgr = (AlarmManager) STATIC_REF.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(STATIC_REF, LocalPushReceiver.class);
        intent.putExtra("noticeId", _noticeId);
        intent.putExtra("contentTitle", _contentTitle);
        intent.putExtra("contentText", _contentText);
        intent.putExtra("subText", _subText);

        // If no receiver resolves for this intent, the method returns and nothing is scheduled.
        if (STATIC_REF.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            return;
        }
        // Request code 99 and the same target class give one alarm slot. A new call replaces the
        // earlier alarm, and FLAG_UPDATE_CURRENT puts the current texts into the extras.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(STATIC_REF, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Calendar calendar = Calendar.getInstance();
        // The alarm fires reminder seconds from now, not at _lastMillisTs; a reminder of 0 fires
        // at once.
        calendar.add(Calendar.SECOND, _reminder);
        try {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmIntent);
        } catch (Exception e) {

            Debug.Log("[LocalAlarmManager] addAlarmExt error:" + e.getMessage());
        }
    }

    private void delAlarm() {

        AlarmManager alarmMgr = (AlarmManager) STATIC_REF.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent(STATIC_REF, LocalPushReceiver.class);
        intent.putExtra("noticeId", _noticeId);
        intent.putExtra("contentTitle", _contentTitle);
        intent.putExtra("contentText", _contentText);
        intent.putExtra("subText", _subText);

        if (STATIC_REF.getPackageManager().queryBroadcastReceivers(intent, 0).isEmpty()) {
            Debug.Log("[LocalAlarmManager] delAlarmO::false");
            return;
        }

        // Must match the PendingIntent from addAlarm (same target and request code 99) for cancel
        // to find it; extras play no part in that match.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(STATIC_REF, 99, intent, PendingIntent.FLAG_UPDATE_CURRENT);

        alarmMgr.cancel(alarmIntent);

        Debug.Log("[LocalAlarmManager] delAlarmO::true");
    }


    /**
     * Returns epoch milliseconds for now plus time seconds; for example, 60 gives one minute ahead
     * and 0 gives the current moment.
     */
    private long getCurrentTime(int time) {
        //当前时间 + 增量时间
        Calendar calendar = Calendar.getInstance();

        calendar.add(Calendar.SECOND, time);

        return calendar.getTimeInMillis();
    }

}
