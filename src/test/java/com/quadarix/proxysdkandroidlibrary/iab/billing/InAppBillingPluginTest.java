/*
 * Without a shadowed store, the real billing client cannot connect. The plugin reports setup as
 * incomplete, billing as unsupported, and no country code. Purchases open Play services dialogs,
 * and the load, restore, consume and in-app message calls send nothing to InAppBillingListener.
 */
package com.quadarix.proxysdkandroidlibrary.iab.billing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.quadarix.proxysdkandroidlibrary.BaseJavaWrapper;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingBridge;
import com.quadarix.proxysdkandroidlibrary.iab.InAppBillingInterface;
import com.unity3d.player.HostedTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class InAppBillingPluginTest extends HostedTest {
    /** The title of the next Play services dialog; the unconnected client answers on its own thread. */
    private String nextTip(Dialog previous) throws InterruptedException {
        // Waits up to 50 rounds, each advancing the looper 100 ms and sleeping 20 ms, until the
        // latest dialog differs from previous. It then requires that dialog to be showing.
        for (int i = 0; i < 50 && ShadowDialog.getLatestDialog() == previous; i++) {
            idle(100);
            Thread.sleep(20);
        }
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return String.valueOf(shadowOf(dialog).getTitle());
    }

    @Test
    public void withoutPlayStoreSetupFailsAndPurchaseShowsPlayServicesTips() throws Exception {
        start(null);
        InAppBillingInterface plugin = InAppBillingBridge.getInstance().getPlugin();
        assertFalse(plugin.isSetupComplete());
        assertFalse(plugin.isSupported());
        assertEquals("", BaseJavaWrapper.getInstance().GetString("CC_GET_GooglePlayCountryCode", ""));

        plugin.makePurchase("com.quadarix.cc.food01", "inapp");
        // Repeated purchases show different tips: first "Enable", then "Update Google Play
        // services".
        assertEquals("Enable Google Play services", nextTip(null));
        plugin.makePurchase("com.quadarix.cc.food01", "inapp");
        assertEquals("Update Google Play services", nextTip(ShadowDialog.getLatestDialog()));

        plugin.loadInappAllProduct("com.quadarix.cc.food01", "com.quadarix.cc.subscription01");
        plugin.restoreOrder();
        plugin.consume("com.quadarix.cc.food01", "token-1");
        plugin.showInAppMessages();
        idle(0);
        // Messages were never cleared, so this also covers the purchases above.
        assertTrue(messages("InAppBillingListener").isEmpty());
    }
}
