// Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: it logs each message
// that would reach the game, under the tag "Unity", instead of delivering it to the scene.
package com.unity3d.player;

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
