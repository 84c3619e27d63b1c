/*
 * Accepts files whose names start with one of the five prefixes that reportFile dispatches on, and
 * logs every candidate path it sees.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.logging.DebugLog;

import java.io.File;
import java.io.FileFilter;

final class ReportFileFilter implements FileFilter {
        ReportFileFilter() {
        }

        @Override
        public boolean accept(File file) {
            DebugLog.info("UpgradeDispatchTask", "file under other app dir: " + file.getAbsolutePath());
            // Matching is by name only, so directories with such names also pass, and reportFile
            // then skips them.
            return file.getName().startsWith("lenovo_reaper.db13") || file.getName().startsWith("lenovo_game.db13")
              || file.getName().startsWith("lenovo_reaper.db3")    || file.getName().startsWith("lenovo_reaper.db6")
              || file.getName().startsWith("lenovo_reaper.db11");
        }
    }
