// Stand-in for the Unity engine's activity: not the real engine; a plain Activity the game activity extends.
package com.unity3d.player;

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
