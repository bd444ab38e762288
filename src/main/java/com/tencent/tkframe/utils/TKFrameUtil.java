/*
 * Static helpers called from the Unity side, each reaching the platform through
 * UnityPlayer.currentActivity: installing and sharing files, playing a video, device and network
 * info, memory and storage figures, battery state, local notifications and restarting the app.
 * Memory figures come from one shared Debug.MemoryInfo that UpdateMemInfo refreshes, so it must
 * run before the getters to give current numbers. The battery getters read static fields of
 * BatteryChangedReceiver, which RegisterBatteryReceiver attaches to battery broadcasts. The
 * notification scheduler is created on first use and then reused. RestartApplication hands off to
 * RestartService before exiting the process.
 */
package com.tencent.tkframe.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.SQLException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Debug;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;
import com.tencent.tkframe.device.BatteryChangedReceiver;
import com.tencent.tkframe.push.NotificationScheduler;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Random;

public class TKFrameUtil
{
	/**
	 * Queried only on SDK levels below 14, to read the preferred APN's row.
	 */
	private static final Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn"); 
	
	/**
	 * Selectors for GetApnInfo: 0 picks the Wi-Fi BSSID or the APN row's _id, and 1 picks the SSID
	 * or the APN's name.
	 */
	private static final int APN_ID = 0;
	private static final int APN_NAME = 1; 
	
	private static NotificationScheduler notificationCenter;
	private static BatteryChangedReceiver batteryChangedReceiver = new BatteryChangedReceiver();
	private static ZGameMediaPlayer mMediaPlayer = new ZGameMediaPlayer();
	
	/**
	 * Opens the package installer for the APK at path, on the UI thread. NEW_TASK lets the
	 * installer run in its own task. Does nothing when no Unity activity is current.
	 */
	public static void InstallApk(final String path) 
	{
		final Activity activity = UnityPlayer.currentActivity;
		if (activity != null) 
		{
			activity.runOnUiThread(new Runnable() 
			{
				public void run() 
				{
					Log.i("UnityJava", "Call Intent Begin");
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
					safedk_Activity_startActivity(activity, intent);
					Log.i("UnityJava", "Call Intent End");
				}
			});
		}
	}
	
	/**
	 * Runs on the UI thread and drops the request if a video is already playing. Exceptions from
	 * Play are only printed, so the caller gets no error back.
	 */
	public static void PlayVideo(final String video_path, final ICallback callback)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				if(!mMediaPlayer.IsPlaying())
				{
					try
					{
						mMediaPlayer.Play(video_path, callback);
					}
					catch (IllegalArgumentException e) 
					{
						e.printStackTrace();
					} 
					catch (SecurityException e) 
					{
						e.printStackTrace();
					} 
					catch (IllegalStateException e) 
					{
						e.printStackTrace();
					} 
					catch (IOException e) 
					{
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	public static boolean IsPlayingVideo()
	{
		return mMediaPlayer.IsPlaying();
	}
	
	/**
	 * Returns the SIM subscriber ID when one is available. Otherwise it returns a random 16-digit
	 * string seeded from the clock, which is not stable across calls.
	 */
	public static String GetDeviceIMEI()
    {  
		Log.i("UnityJava", "***Call GetDeviceIMEI Begin****");
		
		StringBuffer output = new StringBuffer("");
		
		TelephonyManager tm = (TelephonyManager) UnityPlayer.currentActivity.getSystemService(Context.TELEPHONY_SERVICE);
        
		if( tm != null )
        {
        	String deviceid = tm.getSubscriberId();
        	if(deviceid != null)
        	{
        		output.append(deviceid);
        	}
        }

		if(output.length() == 0)
		{
			Random ran = new Random(System.currentTimeMillis());
			
			// Takes the random long modulo 10^16 in float arithmetic, drops the sign and formats
			// the result with no decimals, giving at most 16 digits. For example, 12345 is padded
			// below to 0000000000012345.
			output.append(String.valueOf(new DecimalFormat("0").format(Math.abs(ran.nextLong()%10000000000000000f))));
			
			int bits = 16 - output.length();
			
			for(int i=0;i<bits;i++)
			{
				output.insert(0, '0');
			}
		}
		
		Log.i("UnityJava", String.format("***Call GetDeviceIMEI End****%s", output.toString()));
		return output.toString();
    }

	/**
	 * Shared snapshot filled by UpdateMemInfo. The getters read it without refreshing, so before
	 * the first update every figure is zero.
	 */
	static android.os.Debug.MemoryInfo ms_memoryInfo = new Debug.MemoryInfo();
	
	public static void UpdateMemInfo()
	{
		Log.i("Unity", "getMemoryInfo");
		
		Debug.getMemoryInfo(ms_memoryInfo);
	}
	
	public static int GetTotalPssMemory()
	{
		Log.i("Unity", "getTotalPss: "+ms_memoryInfo.getTotalPss());
		return ms_memoryInfo.getTotalPss();
	}
	
	public static int GetOtherPssMemory()
	{
		return ms_memoryInfo.otherPss;
	}
	
	public static int GetNativePssMemory()
	{
		return ms_memoryInfo.nativePss;
	}
	
	public static int GetBatteryState()
	{
		return BatteryChangedReceiver.ms_state;
	}
	
	public static int GetBatteryLevel()
	{
		return BatteryChangedReceiver.ms_level;
	}
	
	/**
	 * Returns a network label. When Wi-Fi is enabled and connected, it gives the BSSID or SSID by
	 * type. Otherwise it gives the preferred APN, read from the telephony provider below SDK 14
	 * or, from 14 on, from the active network's extra info in lower case. The type is consulted
	 * only in the Wi-Fi and pre-14 paths; unmatched or failed lookups leave "UNKNOWN".
	 */
	public static String GetApnInfo(int type)
	{
		Activity activity = UnityPlayer.currentActivity;

		WifiManager wifiManager = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
		boolean wifiEnabled = wifiManager.isWifiEnabled();
		
		// Starts by assuming a mobile connection; only a connected Wi-Fi network switches to the
		// Wi-Fi path.
		Boolean isApn=true;
		if (wifiEnabled)
		{
			ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);  
	        NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);  
	        if (wifiInfo.isConnected())
	        {
	        	isApn = false;
	        }
		}
		
		String apnStr = "UNKNOWN";  
		if(!isApn)
		{ 
			try 
			{
				if (wifiManager != null) 
				{  
					if (type == APN_ID)
					{
						WifiInfo wifiinfo = wifiManager.getConnectionInfo();
						if (wifiinfo == null)
						{
							apnStr = "UNKNOWN";  
						}
						else
						{
							apnStr = wifiinfo.getBSSID();  
						}
					}
					else if (type == APN_NAME) 
					{
						WifiInfo wifiinfo = wifiManager.getConnectionInfo();
						if (wifiinfo == null)
						{
							apnStr = "UNKNOWN";  
						}
						else
						{
							apnStr = wifiManager.getConnectionInfo().getSSID();  
						}
					}
				}  
		    } 
			catch (Exception e)
			{
				e.printStackTrace();  
				Log.e("GetApnInfo3","Exception happened!");  
			}
		}
		else
		{
			// Build.VERSION.SDK is a string, so it is parsed before the comparison.
			if (Integer.parseInt(Build.VERSION.SDK) < 14)
			{ 
				final ContentResolver resolver = activity.getContentResolver();  
				try 
				{
					Cursor c = resolver.query(PREFERRED_APN_URI, null, null, null, null);  
					if (c != null) 
					{  
						// If there is not any result for the query, then just return.  
						if (c.getCount() == 0) 
						{  
							c.close();
							// An empty query result returns the default "UNKNOWN" label.
							return apnStr;  
						} 
						// Retrieves data from the database.  
						c.moveToFirst(); 
						if (type == APN_ID)
						{
							apnStr = c.getString(c.getColumnIndex("_id"));  	
						}
						else if (type == APN_NAME)
						{
							apnStr = c.getString(c.getColumnIndex("name"));
						}
						c.close();  
					} 
				}
				catch (SQLException e) 
				{
					e.printStackTrace();  
					Log.e("GetApnInfo1","Exception happened!");  
				}  
			} 
			else 
			{ 
				try 
				{ 
					ConnectivityManager connectivityManager = (ConnectivityManager) activity.getSystemService (Activity.CONNECTIVITY_SERVICE); 
					NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo (); 
					if ( networkInfo != null ) 
					{ 
						String extraInfo = networkInfo.getExtraInfo (); 
						if (extraInfo != null) 
						{ 
							apnStr = extraInfo.toLowerCase (); 
						} 
					} 
				} 
				catch (SQLException e) 
				{ 
					e.printStackTrace();  
					Log.e("GetApnInfo2","Exception happened!"); 
				} 
			}
		}
		
		Log.d("GetApnInfo", "apnInfo:"+apnStr);
		return apnStr;
	}
	
	public static void ScheduleNotification(int id, String message, String tips, String sound, long second) 
	{ 
		// Created here on first use, bound to whichever activity is current at that moment, and
		// reused for later calls.
		if (notificationCenter == null)
		{
			notificationCenter = new NotificationScheduler(UnityPlayer.currentActivity);
		}
		
		notificationCenter.scheduleNotification(id, message, tips, sound, second); 
	}
	
	public static void UnscheduleNotification(int id)
	{
		if (notificationCenter == null)
		{
			notificationCenter = new NotificationScheduler(UnityPlayer.currentActivity);
		}
		
		notificationCenter.unscheduleNotification(id);
	}
	
	public static long GetAvailableSize(String path)
	{
		StatFs fs = new StatFs(path);
		fs.restat(path);
		// Multiplies as long so large volumes do not overflow int. For example, 1,000,000
		// available blocks of 4096 bytes gives 4,096,000,000, which is beyond int range.
		return (long)fs.getAvailableBlocks() * (long)fs.getBlockSize();
	}
	
	public static long GetTotalSize(String path)
	{
		StatFs fs = new StatFs(path);
		fs.restat(path);
		return (long)fs.getBlockCount() * (long)fs.getBlockSize();
	}
	
	/**
	 * Each call registers the same receiver instance with the current activity. Unregistering
	 * later uses whatever activity is current then, and unregisterReceiver throws for a receiver
	 * that activity has not registered.
	 */
	public static void RegisterBatteryReceiver()
	{
		Activity activity = UnityPlayer.currentActivity;
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.BATTERY_CHANGED");
		if(batteryChangedReceiver != null)
		{
			activity.registerReceiver(batteryChangedReceiver, filter);
			Log.i("ApolloZGame", "RegisterBatteryReceiver");
		}
	}
	
	public static void UnRegisterBatteryReceiver()
	{
		if(batteryChangedReceiver != null)
		{
			UnityPlayer.currentActivity.unregisterReceiver(batteryChangedReceiver);
			Log.i("ApolloZGame", "UnRegisterBatteryReceiver");
		}
	}
	
	/**
	 * On the UI thread, starts RestartService with this app's package name and then ends the
	 * process with System.exit(0). The service's delayed launch, or its redelivered intent, brings
	 * the app back.
	 */
	public static void RestartApplication()
	{
		Log.i("ApolloZGame", "RestartApplication");
	    final Runnable runnable = new Runnable(){  
	        public void run(){  	        	
	        	Context context = UnityPlayer.currentActivity.getApplicationContext();
	    	    
	    	    Intent intent = new Intent(context, RestartService.class); 
	    	    
	    	    intent.putExtra("PackageName", context.getPackageName());
	    		
	    	    Log.i("RestartApplication", "before call startService");
	    	    
	    	    context.startService(intent);
	    	    
	    	    Log.i("RestartApplication", "after call startService");
	    	    
	    	    System.exit(0);
	        }
	    };
	    UnityPlayer.currentActivity.runOnUiThread(runnable);
	}
	
	/**
	 * Offers a chooser to send the file as a file URI with any MIME type. A missing file makes the
	 * call do nothing.
	 */
	public static void ShareFile(String path2file)
	{
		Activity activity = UnityPlayer.currentActivity;
		Intent intent = new Intent(Intent.ACTION_SEND);
		File sourceFile = new File(path2file);
		if (sourceFile.exists()) 
		{
			intent.setType("*/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(sourceFile));
			safedk_Activity_startActivity(activity, Intent.createChooser(intent, "TKFrame-发送文件"));
		}
	}

	// Starts the activity through SafeDK's ad-click tracking; a null intent is ignored
	public static void safedk_Activity_startActivity(Activity activity, Intent intent)
	{
		Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
		if (intent == null)
		{
			return;
		}
		BrandSafetyUtils.detectAdClick(intent, "com.tencent");
		activity.startActivity(intent);
	}
}
