package com.lenovo.lps.reaper.sdk.sdac;

import java.lang.reflect.Method;

/**
 * Calls methods by name; null when the class or method is missing or the call fails.
 */
public final class ReflectionHelper {

    /**
     * Catches Throwable, so linkage errors also give null. A method that returns null looks the
     * same as a failure.
     */
    public static Object invokeStatic(String className, String method, Class<?>[] types, Object[] args) {
        try {
            Method m = Class.forName(className).getMethod(method, types);
            return m.invoke(null, args);
        } catch (Throwable e) {
            return null;
        }
    }

    public static Object invokeMethod(Object target, String method) {
        try {
            // Only public no-argument methods, inherited ones included; a null target also yields
            // null.
            return target.getClass().getMethod(method).invoke(target);
        } catch (Throwable e) {
            return null;
        }
    }
}
