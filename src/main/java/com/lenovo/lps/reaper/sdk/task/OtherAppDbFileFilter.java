/*
 * Accepts files whose names start with one of the listed database prefixes, logging each path it
 * is asked about before checking it.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;

import java.io.File;
import java.io.FileFilter;

final class OtherAppDbFileFilter implements FileFilter {
    final DispatchOtherAppDataTask owner;

    OtherAppDbFileFilter(DispatchOtherAppDataTask otherAppDataTask) {
        this.owner = otherAppDataTask;
    }

    @Override
    public boolean accept(File pathname) {
        DebugLog.info("DispatchOtherAppDataTask", "file under other app dir: " + pathname.getAbsolutePath());
        // Any name beginning with the plain reaper database prefix matches, which already includes
        // each numbered reaper prefix. The game prefix is the only other pattern that adds
        // matches.
        if (pathname.getName().startsWith("lenovo_reaper.db13") || pathname.getName().startsWith("lenovo_game.db13") || pathname.getName().startsWith("lenovo_reaper.db3") || pathname.getName().startsWith("lenovo_reaper.db6") || pathname.getName().startsWith("lenovo_reaper.db11") || pathname.getName().startsWith("lenovo_reaper.db")) {
            return true;
        }
        return false;
    }
}
