/*
 * Scans the app's files directory for the database files accepted by ReportFileFilter and uploads
 * each file's stored events through AnalysisReporter, tagged with app details parsed from the file
 * name. reportFile picks a handler by name prefix: level-based files go through reportLevels,
 * which sends level 0 and then level 1, and the others go through reportEvents. A file is deleted
 * only when its handler reports nothing left to send, and any exception keeps the file for a later
 * run. run is the Runnable entry point and needs a non-null Context.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;

import com.lenovo.lps.reaper.sdk.model.OtherAppInfo;
import com.lenovo.lps.reaper.sdk.api.ReportSession;
import com.lenovo.lps.reaper.sdk.report2.AnalysisReporter;
import com.lenovo.lps.reaper.sdk.legacy.DbFile;
import com.lenovo.lps.reaper.sdk.legacy.Db13Reporter;
import com.lenovo.lps.reaper.sdk.legacy.ReportListener;
import com.lenovo.lps.reaper.sdk.legacy.db11.Db11Reporter;
import com.lenovo.lps.reaper.sdk.legacy.db3.Db3Reporter;
import com.lenovo.lps.reaper.sdk.legacy.db6.Db6Reporter;
import com.lenovo.lps.reaper.sdk.legacy.db6.EventBatch;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;

import java.io.File;

public final class OtherAppDataReporter implements Runnable{
    private Context context;

    public OtherAppDataReporter(Context context) {
        this.context = context;
    }

    // The file name holds nine "__"-separated parts describing the app that wrote it.
    private OtherAppInfo parseFileName(String fileName){
        OtherAppInfo otherAppInfo = null;
        // The limit of nine keeps any further separators inside the last part, so only names with
        // fewer than nine parts fail here. Callers pass the full path, so part 0 holds the
        // directory and is never read.
        String[] names = fileName.split("__", 9);
        if(names.length != 9){
            DebugLog.warn("UpgradeDispatchTask", "invalid file name: " + fileName);
        } else{
            int versionCode;
            int dataCode;
            try{
                versionCode = Integer.parseInt(names[6]);
                dataCode = Integer.parseInt(names[7]);
            } catch(Exception e){
                DebugLog.warn("UpgradeDispatchTask", "invalid file name: " + fileName);
                // A non-numeric version or data code yields null rather than partly filled info.
                return otherAppInfo;
            }
            otherAppInfo = new OtherAppInfo();
            otherAppInfo.setChannel(names[3]);
            otherAppInfo.setPackageName(names[2]);
            otherAppInfo.setVersionName(names[5]);
            otherAppInfo.setVersionCode(versionCode);
            otherAppInfo.setDataCode(dataCode);
            otherAppInfo.setAppName(names[4]);
            otherAppInfo.setAppKey(names[1]);
            // Boolean.valueOf gives true only for "true" in any letter case, and any other text
            // gives false.
            otherAppInfo.setStandAlone(Boolean.valueOf(names[8]).booleanValue());
            DebugLog.info("UpgradeDispatchTask", "otherAppInfo: " + otherAppInfo.toString());
        }
        // Null is returned for any invalid name and is passed on unchanged to postEvents by both
        // callers.
        return otherAppInfo;
    }

    private void reportFile(File f) {
        String fileFullName = f.getAbsolutePath();
        String fileName = f.getName();
        boolean isReported = false;
        // Only existing regular files are handled, and a name matching none of the prefixes leaves
        // isReported false, so that file is kept.
        if(f.exists() && !f.isDirectory()) {
            if (fileName.startsWith("lenovo_reaper.db13") || fileName.startsWith("lenovo_game.db13")) {
                isReported = reportLevels(fileFullName, new Db13Reporter());
            } else if (fileName.startsWith("lenovo_reaper.db11")) {
                // Db11Reporter and Db3Reporter are passed where a Db6Reporter is required, so both
                // are subclasses of it.
                isReported = reportEvents(fileFullName, new Db11Reporter());
            } else if (fileName.startsWith("lenovo_reaper.db6")) {
                isReported = reportEvents(fileFullName, new Db6Reporter());
            } else if (fileName.startsWith("lenovo_reaper.db3")) {
                isReported = reportEvents(fileFullName, new Db3Reporter());
            }

            if(isReported) {
                f.delete();
            }
        }

    }

    /**
     * Returns true only when no level 0 or level 1 records remain after posting. Each level's
     * posted count goes to markReported, so only that many records are marked.
     */
    private boolean reportLevels(String fileFullName, ReportSession reportHandler){
        boolean shouldDelete = false;
        try {
            DbFile dbFile = new DbFile(fileFullName);
            reportHandler.setListener(new ReportListener());
            reportHandler.setDbFile(dbFile);
            reportHandler.load();
            AnalysisReporter analysisReporter = new AnalysisReporter();
            OtherAppInfo otherAppInfo = parseFileName(fileFullName);
            int nLv0 = analysisReporter.postEvents(reportHandler.fetch(LogLevel.LV0),otherAppInfo);
            reportHandler.markReported(nLv0, LogLevel.LV0);
            DebugLog.info("UpgradeDispatchTask", "report data of lv0: " + nLv0);
            int nLv1 = analysisReporter.postEvents(reportHandler.fetch(LogLevel.LV1),otherAppInfo);
            reportHandler.markReported(nLv1, LogLevel.LV1);
            DebugLog.info("UpgradeDispatchTask", "report data of lv1: " + nLv1);

            // The file is deleted only if the sum is zero; for example, two level 0 records and
            // one level 1 record left give three, and the file is kept.
            long total = reportHandler.getRemainingCount(LogLevel.LV0) + reportHandler.getRemainingCount(LogLevel.LV1);
            if(total <= 0){
                shouldDelete = true;
            }
        }catch (Exception e){
            // Any failure while opening, loading, parsing or posting returns false, so the file is
            // kept.
            DebugLog.error("UpgradeDispatchTask", "", e);
        }
        return shouldDelete;
    }

    private boolean reportEvents(String fileFullName, Db6Reporter reportHandler) {
        boolean shouldDelete = false;
            try {
                DbFile dbFile = new DbFile(fileFullName);
                // Events are loaded through an EventBatch sized 1000 before the file is attached
                // and loaded.
                reportHandler.setBatch(new EventBatch(1000));
                reportHandler.setDbFile(dbFile);
                reportHandler.load();

                DebugLog.info("UpgradeDispatchTask", "events num: " + reportHandler.getEventCount());

                AnalysisReporter analysisReporter = new AnalysisReporter();
                OtherAppInfo otherAppInfo = parseFileName(fileFullName);
                int reportCount = analysisReporter.postEvents(reportHandler.fetchEvents(), otherAppInfo);
                DebugLog.info("UpgradeDispatchTask", "report events num: " + reportCount);
                reportHandler.markReported(reportCount);

                // The count is read after markReported, and that value alone decides whether the
                // file is deleted.
                if(reportHandler.getEventCount() <= 0) {
                    shouldDelete = true;
                }
            }catch(Exception e){
                DebugLog.error("UpgradeDispatchTask", e.getMessage(), e);
            }
        return shouldDelete;
    }

    private File[] listDataFiles(File dir){
        // File.listFiles returns null when the directory cannot be read, and run checks for that.
        return dir.listFiles(new ReportFileFilter());
    }

    @Override
    public void run(){
        File filesDir = context.getFilesDir();
        if(filesDir != null && filesDir.exists()) {
            File[] toReportFiles = listDataFiles(filesDir);
            if(toReportFiles != null) {
                for(File file : toReportFiles){
                    reportFile(file);
                }
            }
        }
    }
}
