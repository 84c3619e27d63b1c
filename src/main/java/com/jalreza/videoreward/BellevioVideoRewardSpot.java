package com.jalreza.videoreward;

public class BellevioVideoRewardSpot {
    private final int spot;
    private final BellevioVideoRewardParam param;

    public BellevioVideoRewardSpot(int spot, BellevioVideoRewardParam param) {
        // The spot number and its parameters are fixed once built.
        this.spot = spot;
        this.param = param;
    }

    public int getSpot() {
        return spot;
    }

    public BellevioVideoRewardParam getParam() {
        return param;
    }
}
