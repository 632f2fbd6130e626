/*
 * Extends the Unity player activity so that Gamebase follows its lifecycle. On creation it records
 * engine information after the Unity player has been set up. Every activity result goes to
 * Gamebase after the Unity player has handled it.
 */
package com.pridalio.android.gamebase.activity;

import android.content.Intent;
import android.os.Bundle;

import com.pridalio.android.gamebase.Gamebase;
import com.pridalio.android.gamebase.base.log.Logger;
import com.pridalio.android.gamebase.plugin.common.GamebasePluginUtil;
import com.pridalio.android.gamebase.unity.communicator.GamebaseUnityPlugin;
import com.unity3d.player.UnityPlayerActivity;

public class GamebaseMainActivity extends UnityPlayerActivity {

    /**
     * Tag added to the front of each log message written by this activity.
     */
    private final String prefix = GamebasePluginUtil.makePrefix("GamebaseMainActivity");

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Runs after super.onCreate, so the Unity player already exists when engine information is
        // recorded.
        GamebaseUnityPlugin.setEngineInformation();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // If Gamebase's result handling throws, the error is logged as a warning and is not passed
        // on, so the activity keeps running.
        try {
            Gamebase.onActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            Logger.w(GamebasePluginUtil.tag, GamebasePluginUtil.makeMessage(
                    prefix, e.toString()));
        }
    }
}
