package com.jalreza.videoreward;

import java.util.ArrayList;
import java.util.Arrays;

public class BellevioVideoRewardConfig {
    private final String className;
    private final ArrayList<BellevioVideoRewardSpot> spots;

    public BellevioVideoRewardConfig(String className, BellevioVideoRewardSpot... spots) {
        this.className = className;
        // The spots are copied into a new list, so later changes to the caller's array do not
        // reach it.
        this.spots = new ArrayList<BellevioVideoRewardSpot>(Arrays.asList(spots));
    }

    public String getClassName() {
        return className;
    }

    public ArrayList<BellevioVideoRewardSpot> getSpots() {
        // This returns the stored list itself, so a caller's changes show here.
        return spots;
    }
}
