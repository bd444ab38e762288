// Stand-in for the Unity engine's permission callbacks interface (the engine is not rebuilt here).
package com.unity3d.player;

public interface IPermissionRequestCallbacks {
    void onPermissionGranted(String permissionName);

    void onPermissionDenied(String permissionName);

    void onPermissionDeniedAndDontAskAgain(String permissionName);
}
