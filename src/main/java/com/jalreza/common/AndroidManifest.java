package com.jalreza.common;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class AndroidManifest {
    // true only if every named activity is declared for the app's package
    public static boolean hasActivities(Context context, String... classNames) {
        try {
            // GET_ACTIVITIES is needed for info.activities to be filled in.
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            Set<String> declared = new HashSet<String>();
            // An app with no activities gives a null array, and then only a call with no names
            // returns true.
            if (info.activities != null) {
                for (ActivityInfo activity : info.activities) {
                    declared.add(activity.name);
                }
            }
            // With no names given, the result is always true.
            return declared.containsAll(Arrays.asList(classNames));
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(e);
            // A package that cannot be found counts as not declaring them.
            return false;
        }
    }
}
