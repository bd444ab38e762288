/*
 * Relaunches an app's launcher activity by package name, either after a short delay or at once
 * when the system redelivers the start intent. The package arrives in the "PackageName" extra, and
 * a Handler on the service's thread runs the delayed launch. Both launch paths end with stopSelf.
 * TKFrameUtil.RestartApplication starts this service and then exits its own process.
 */
package com.tencent.tkframe.utils;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.safedk.android.analytics.brandsafety.BrandSafetyUtils;
import com.safedk.android.utils.Logger;

public class RestartService extends Service
{
	/**
	 * Set on each delivered intent and read later by the delayed Runnable, so a newer start
	 * replaces the package that a pending launch will use.
	 */
	private String PackageName = null;
    private Handler handler = new Handler();

    //500ms
    private static long Delayed = 500l;

    public int onStartCommand(Intent intent, int flags,int startId)
    {
    	if(intent == null)
    	{
    		Log.i("RestartService", "intent == null");
    		// With no intent there is no package to launch. Returning the redeliver mode still
    		// asks the system to hand back the last intent if it restarts the service.
    		return START_REDELIVER_INTENT;
    	}
    	else
    	{
    		Log.i("RestartService", "intent != null");
    	}
    	
    	PackageName = intent.getStringExtra("PackageName");
    	
    	//如果是旧版本的RedeliverIntent
    	if(flags == START_FLAG_REDELIVERY)
    	{
    		Log.i("RestartService", "startActivity by redelivery");
    		
        	if(PackageName != null)
        	{
        		Intent startIntent = this.getPackageManager().getLaunchIntentForPackage(PackageName);
        		safedk_RestartService_startActivity(this, startIntent);
        	}
    	
        	stopSelf();
        	
        	return START_NOT_STICKY;
    	}
        
        handler.postDelayed(new Runnable(){
            public void run(){
            	Log.i("RestartService", "startActivity by postDelayed");
            	
            	if(PackageName != null)
            	{
            		Intent intent = RestartService.this.getPackageManager().getLaunchIntentForPackage(PackageName);
            		
            		safedk_RestartService_startActivity(RestartService.this, intent);
            	}
            	
            	RestartService.this.stopSelf();
            }
        }, Delayed);
        
        // If the process is killed before stopSelf runs, this asks the system to restart the
        // service with this same intent, which leads into the redelivery branch above.
        return START_REDELIVER_INTENT;
    }

    // Starts the activity through SafeDK's ad-click tracking; a null intent is ignored
    public static void safedk_RestartService_startActivity(RestartService service, Intent intent)
    {
        Logger.d("SafeDK-Special|SafeDK: Call> Lcom/tencent/tkframe/utils/RestartService;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
        {
            return;
        }
        BrandSafetyUtils.detectAdClick(intent, "com.tencent");
        service.startActivity(intent);
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }				
}
