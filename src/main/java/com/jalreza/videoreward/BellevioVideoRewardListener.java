package com.jalreza.videoreward;

public interface BellevioVideoRewardListener {
    void onFailed(int spot);

    void onFinished(int spot);

    void onClose(int spot);

    void onLoad(int spot);

    void onReward(int spot);

    void onRewardCanceled(int spot);

    void onStart(int spot);

    void onStartFailed(int spot);

    /**
     * A no-op default, so implementers may skip click events.
     */
    default void onClicked(int spot) {
    }
}
