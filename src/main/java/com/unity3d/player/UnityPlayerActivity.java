package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;

/**
 * Base of the game's activity: creates the engine's player view and shows it as the content.
 */
public class UnityPlayerActivity extends Activity implements IUnityPlayerLifecycleEvents {
    protected UnityPlayer mUnityPlayer;

    /**
     * Lets a subclass change the engine's command line before the player starts.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String cmdLine = updateUnityCommandLineArguments(getIntent().getStringExtra("unity"));
        if (cmdLine != null) {
            getIntent().putExtra("unity", cmdLine);
        }
        mUnityPlayer = new CrazyFoxUnityPlayer(this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();
    }
}
