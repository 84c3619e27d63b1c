package com.galribex;

public class AdViewTargeting
{
    public enum UpdateMode { DEFAULT, EVERYTIME }

    /**
     * Private with no setter, so it is always DEFAULT.
     */
    private static UpdateMode updateMode = UpdateMode.DEFAULT;

    public static UpdateMode getUpdateMode()
    {
        return updateMode;
    }
}
