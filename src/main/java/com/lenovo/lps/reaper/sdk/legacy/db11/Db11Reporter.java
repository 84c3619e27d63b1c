package com.lenovo.lps.reaper.sdk.legacy.db11;

import com.lenovo.lps.reaper.sdk.legacy.db6.Db6Reporter;

/**
 * Reads lenovo_reaper.db11, whose table of events is the one of db6.
 */
public class Db11Reporter extends Db6Reporter {
}
