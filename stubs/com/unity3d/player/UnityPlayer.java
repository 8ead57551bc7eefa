// Stand-in for the Unity engine's message bridge: not the real engine; logs each message and keeps it, in order.
package com.unity3d.player;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Messages sent, in order, as "gameObject.method(value)". */
    public static final List<String> MESSAGES = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String value) {
        String message = gameObject + "." + method + "(" + value + ")";
        Log.d("UnityPlayer", message);
        MESSAGES.add(message);
    }
}
