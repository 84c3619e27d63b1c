/*
 * One ad source from configuration, with its network type, keys, weight and priority; instances
 * are ordered by priority alone.
 */
package com.galribex.config;

import java.io.Serializable;

public final class Ration
        implements Serializable, Comparable
{
    public String adId = "";
    public int type = 0;
    public String name = "";
    public double weight = 0.0D;
    public String key = "";
    public String key2 = "";
    public String thirdKey = "";
    public int priority = 0;
    public String logo = "";
    public int adType = -1;
    public int mark;

    /**
     * Returns -1, 0 or 1 by priority in ascending order, so a sort puts the lowest priority value
     * first; a non-Ration argument throws ClassCastException at the cast.
     */
    public final int compareTo(Object other)
    {
        int i = this.priority;
        int j = ((Ration)other).priority;
        if (i < j)
             i = -1;
        else if (this.priority > j)
            i = 1;
        else
            i = 0;
        return i;
    }
}
