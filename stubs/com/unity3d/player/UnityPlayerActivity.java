// Stand-in for Unity's UnityPlayerActivity (the engine's player activity, from Unity's classes.jar): a plain Activity that runs no engine.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
