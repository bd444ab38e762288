/*
 * Checks that PermissionFragment, given names under "PermissionNames", requests them through the
 * platform's permission-request intent. It then sorts each result into granted, denied, or denied
 * with don't-ask-again, reports it to the callbacks in name order and removes itself. The callback
 * proxy from GameHost records each call as a message.
 */
package com.unity3d.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.unity3d.player.example.GameHost;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class PermissionFragmentTest extends HostedTest {
    @Test
    public void requestsGivenPermissionsAndReportsEachResult() {
        start(null);
        String[] names = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.ACCESS_FINE_LOCATION};
        PermissionFragment fragment = new PermissionFragment(activity, GameHost.listener(IPermissionRequestCallbacks.class, messages::add));
        Bundle arguments = new Bundle();
        arguments.putStringArray("PermissionNames", names);
        fragment.setArguments(arguments);
        // Container id 0 adds the fragment without a view, and idling the main looper runs the
        // commit and the request it makes.
        activity.getFragmentManager().beginTransaction().add(0, fragment).commit();
        idle(0);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertArrayEquals(names, request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));

        // Only RECORD_AUDIO shows a rationale, so of the two denials it counts as a plain denial,
        // and ACCESS_FINE_LOCATION, with none, as don't-ask-again.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Feeds back the answer as the platform's permission activity would, one result code per
        // name in the same order.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
        idle(0);
        assertEquals(Arrays.asList("IPermissionRequestCallbacks.onPermissionGranted[android.permission.CAMERA]",
                "IPermissionRequestCallbacks.onPermissionDenied[android.permission.RECORD_AUDIO]",
                "IPermissionRequestCallbacks.onPermissionDeniedAndDontAskAgain[android.permission.ACCESS_FINE_LOCATION]"),
                messages("IPermissionRequestCallbacks"));
        assertFalse(fragment.isAdded());
    }
}
