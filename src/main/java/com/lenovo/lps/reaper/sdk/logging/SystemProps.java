package com.lenovo.lps.reaper.sdk.logging;

/**
 * Reads android.os.SystemProperties, which apps reach only by reflection.
 */
final class SystemProps {

    /**
     * Any failure, from a missing class to a failed call, returns def.
     */
    static String getProperty(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Exception e) {
            return def;
        }
    }
}
