package com.lenovo.lps.reaper.sdk.config2;

/**
 * Takes the server settings whose key it knows.
 */
public interface ConfigListener {
    void reset();

    /**
     * Called only with a key for which isKey returned true, after reset.
     */
    void setValue(String key, String value);

    boolean isKey(String key);
}
