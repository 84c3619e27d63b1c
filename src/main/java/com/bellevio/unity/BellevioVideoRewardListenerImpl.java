/*
 * Forwards video reward ad events for one spot to Unity by sending a message to the Unity object
 * "BellevioVideoReward", with a payload built by BelleVio.ltsvString from a single "spot" entry.
 * Every callback ignores its int argument and reports the spot fixed at construction. onFinished
 * sends nothing, onReward sends Internal_OnComplete, and both onRewardCanceled and onStartFailed
 * send Internal_OnCancel.
 */
package com.bellevio.unity;

import com.jalreza.videoreward.BellevioVideoRewardListener;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

class BellevioVideoRewardListenerImpl implements BellevioVideoRewardListener{
    /**
     * The only value sent to Unity, so each spot needs its own listener instance.
     */
    private final int spot;

    public BellevioVideoRewardListenerImpl(int spot) {
        this.spot = spot;
    }

    @Override
    public void onFailed(int i) {
        UnityPlayer.UnitySendMessage(
                "BellevioVideoReward",
                "Internal_OnFailToLoad",
                BelleVio.ltsvString(new HashMap<String, String>() {
                    {
                        // Double-brace initialization builds an anonymous HashMap subclass holding
                        // exactly this one entry.
                        put("spot", Integer.toString(spot));
                    }
                }));
    }

    /**
     * Sends no message; Unity receives Internal_OnComplete from onReward instead.
     */
    @Override
    public void onFinished(int i) {

    }

    @Override
    public void onClose(int i) {
        UnityPlayer.UnitySendMessage(
                "BellevioVideoReward",
                "Internal_OnClose",
                BelleVio.ltsvString(new HashMap<String, String>() {
                    {
                        put("spot", Integer.toString(spot));
                    }
                }));
    }

    @Override
    public void onLoad(int i) {
        UnityPlayer.UnitySendMessage(
                "BellevioVideoReward",
                "Internal_OnLoad",
                BelleVio.ltsvString(new HashMap<String, String>() {
                    {
                        put("spot", Integer.toString(spot));
                    }
                }));
    }

    @Override
    public void onReward(int i) {
        // A granted reward is reported under the name Internal_OnComplete.
        UnityPlayer.UnitySendMessage(
                "BellevioVideoReward",
                "Internal_OnComplete",
                BelleVio.ltsvString(new HashMap<String, String>() {
                    {
                        put("spot", Integer.toString(spot));
                    }
                }));
    }

    @Override
    public void onRewardCanceled(int i) {
        UnityPlayer.UnitySendMessage(
                "BellevioVideoReward",
                "Internal_OnCancel",
                BelleVio.ltsvString(new HashMap<String, String>() {
                    {
                        put("spot", Integer.toString(spot));
                    }
                }));
    }

    @Override
    public void onStart(int i) {
        UnityPlayer.UnitySendMessage(
                "BellevioVideoReward",
                "Internal_OnStart",
                BelleVio.ltsvString(new HashMap<String, String>() {
                    {
                        put("spot", Integer.toString(spot));
                    }
                }));
    }

    /**
     * Uses the same Internal_OnCancel message and payload as onRewardCanceled, so Unity receives
     * identical data for both events.
     */
    @Override
    public void onStartFailed(int i) {
        UnityPlayer.UnitySendMessage(
                "BellevioVideoReward",
                "Internal_OnCancel",
                BelleVio.ltsvString(new HashMap<String, String>() {
                    {
                        put("spot", Integer.toString(spot));
                    }
                }));
    }
}
