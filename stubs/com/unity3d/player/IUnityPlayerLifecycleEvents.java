// Stand-in for the Unity engine's player lifecycle interface (the engine is not rebuilt here).
package com.unity3d.player;

public interface IUnityPlayerLifecycleEvents {
}
