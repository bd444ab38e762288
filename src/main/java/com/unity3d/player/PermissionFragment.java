package com.unity3d.player;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * Headless fragment that requests the permissions in the "PermissionNames" argument as soon as it
 * is created. Each result is posted to the looper of the thread that constructed it.
 */
public final class PermissionFragment extends Fragment {
  public PermissionFragment() {
    super();
    callbacks = null;
    activity = null;
    looper = null;
  }

  public PermissionFragment(Activity activity, IPermissionRequestCallbacks callbacks) {
    super();
    this.callbacks = callbacks;
    this.activity = activity;
    // This is null if the constructing thread has no looper. In that case, and with the
    // no-argument constructor, no results are posted.
    looper = Looper.myLooper();
  }

  @Override
  public final void onCreate(Bundle bundle) {
    super.onCreate(bundle);
    requestPermissions(getArguments().getStringArray("PermissionNames"), 96489);
  }

  @Override
  public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    switch(requestCode) {
      case 96489:
        // An empty permissions array makes the fragment repeat the same request and stay attached.
        if(permissions.length == 0){
          requestPermissions(getArguments().getStringArray("PermissionNames"), 96489);
        }else {
          // The loop stops at the shorter of the two arrays. The rationale flag is read when the
          // result arrives.
          for (int index = 0; index < permissions.length && index < grantResults.length; index++) {
            if (callbacks != null && this.activity != null && this.looper != null) {
              String permission = permissions[index];
              if (permission == null) {
                permission = "<null>";
              }
              new Handler(this.looper).post(new PermissionResultTask(callbacks, permission, grantResults[index], this.activity.shouldShowRequestPermissionRationale(permission)));
            }
          }
          // The fragment removes itself once the results are handled.
          FragmentTransaction transaction = getActivity().getFragmentManager().beginTransaction();
          transaction.remove(this);
          transaction.commit();
        }

      default:
    }
  }

  private final IPermissionRequestCallbacks callbacks;
  private final Activity activity;
  private final Looper looper;

  final class PermissionResultTask implements Runnable {
    private IPermissionRequestCallbacks callbacks;

    private String permission;

    private int resultCode;

    private boolean showRationale;

    PermissionResultTask(IPermissionRequestCallbacks callbacks, String permission, int resultCode, boolean showRationale) {
      this.callbacks = callbacks;
      this.permission = permission;
      this.resultCode = resultCode;
      this.showRationale = showRationale;
    }

    @Override
    public final void run() {
      // Only the denied and granted codes are handled; other codes are ignored. A denial with
      // no rationale to show is reported as "don't ask again".
      switch(this.resultCode) {
        default:
          return;
        case PackageManager.PERMISSION_DENIED:
          if (this.showRationale)
            this.callbacks.onPermissionDenied(this.permission);
          else
            this.callbacks.onPermissionDeniedAndDontAskAgain(this.permission);
          return;
        case PackageManager.PERMISSION_GRANTED:
          break;
      }
      this.callbacks.onPermissionGranted(this.permission);
    }
  }
}
