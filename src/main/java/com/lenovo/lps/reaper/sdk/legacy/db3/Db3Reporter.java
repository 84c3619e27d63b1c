package com.lenovo.lps.reaper.sdk.legacy.db3;

import com.lenovo.lps.reaper.sdk.legacy.db6.Db6Reporter;

/**
 * Reads lenovo_reaper.db3, whose table of events is the one of db6.
 */
public class Db3Reporter extends Db6Reporter {
}
