/*
 * Runs as a BaseTask holding values captured at construction, and on run asks ConfigManager
 * whether the key needs refreshing. If it does, the work passes to DataManager with a follow-up
 * built from this task; otherwise a new JSON object is recorded under the key and a follow-up is
 * scheduled after a delay.
 */
package com.ironsource.adqualitysdk.sdk.data;

import android.content.Context;

import com.safedk.android.internal.partials.IronSourceNetworkBridge;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

final class DataManager$2 extends BaseTask {
    
    final DataManager this$0;
    private String val$key;
    final /* synthetic */ Context val$context;
    private String val$sdkKey;
    private List val$sdkAdUnits;
    /**
     * run never reads answersMap or finalCallback; the DataManager$2$3 and DataManager$2$4 objects
     * receive this instance and can reach them.
     */
    final /* synthetic */ Map val$answersMap;
    final /* synthetic */ Runnable val$finalCallback;

    DataManager$2(DataManager dataManager, String key, Context context, String sdkKey, List sdkAdUnits,
                  Map answersMap, Runnable finalCallback) {
        this.this$0 = dataManager;
        this.val$key = key;
        this.val$context = context;
        this.val$sdkKey = sdkKey;
        this.val$sdkAdUnits = sdkAdUnits;
        this.val$answersMap = answersMap;
        this.val$finalCallback = finalCallback;
    }

    @Override
    public final void run() {
        // Either hand the key over to DataManager with a completion callback,
        // or store an empty answers object for it and schedule the follow-up.
        if (ConfigManager.getInstance().isRefreshNeeded(this.val$key, DataManager.access$34700(this.this$0))) {
            DataManager.access$34900(this.this$0, this.val$context, this.val$sdkKey, this.val$key,
                    this.val$sdkAdUnits, new DataManager$2$3(this));
        } else {
            JSONObject appSessionAnswers = IronSourceNetworkBridge.jsonObjectInit();
            DataManager.access$35900(this.this$0, this.val$key, appSessionAnswers);
            // The map gets the same JSONObject instance passed to the previous call.
            DataManager.access$34500(this.this$0).put(this.val$key, appSessionAnswers);
            // The delay is read from ConfigManager when run executes, not at construction.
            ThreadUtils.runDelayed(new DataManager$2$4(this), ConfigManager.getInstance().getDelay());
        }
    }
}
