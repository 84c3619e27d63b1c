/* Stand-in for the Unity engine's player (com.unity3d.player.UnityPlayer): it keeps the messages sent to the game, as {game object, method, message}. */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer {
    public static final List<String[]> messages = Collections.synchronizedList(new ArrayList<String[]>());

    public static void UnitySendMessage(String gameObject, String method, String message) {
        messages.add(new String[] { gameObject, method, message });
    }
}
