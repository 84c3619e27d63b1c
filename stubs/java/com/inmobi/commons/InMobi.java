/* Stand-in for the InMobi SDK's entry point (com.inmobi.commons.InMobi): records the property ids it is started with. */
package com.inmobi.commons;

import android.app.Activity;

import java.util.HashSet;
import java.util.Set;

public class InMobi {
    private static final Set<String> propertyIds = new HashSet<String>();

    public static void initialize(Activity activity, String propertyId) {
        propertyIds.add(propertyId);
    }
}
