/*
 * Gathers other apps' analytics data files into timestamped folders under the local file path,
 * then reports each gathered file and deletes it once nothing in it is left unsent. run picks the
 * app list: in copy mode a scan of a folder on external storage, otherwise NetworkSettings'
 * other-app queue. processOtherApp checks that each app is installed, takes its data file with the
 * highest name, and copies or moves it to a name from buildTargetPath that encodes the app
 * details. reportFile then chooses a reader by name prefix, and parseOtherAppInfo splits the name
 * back into app details for the upload. Both phases need a network and a non-null local file path.
 */
package com.lenovo.lps.reaper.sdk.task;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.lenovo.lps.reaper.sdk.model.OtherAppInfo;
import com.lenovo.lps.reaper.sdk.api.ReportSession;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.report2.AnalysisReporter;
import com.lenovo.lps.reaper.sdk.report2.EventSender;
import com.lenovo.lps.reaper.sdk.legacy.Db13Reporter;
import com.lenovo.lps.reaper.sdk.legacy.DbFile;
import com.lenovo.lps.reaper.sdk.legacy.ReportListener;
import com.lenovo.lps.reaper.sdk.legacy.db11.Db11Reporter;
import com.lenovo.lps.reaper.sdk.legacy.db3.Db3Reporter;
import com.lenovo.lps.reaper.sdk.legacy.db6.Db6Reporter;
import com.lenovo.lps.reaper.sdk.legacy.db6.EventBatch;
import com.lenovo.lps.reaper.sdk.logging.CommonUtils;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.LogLevel;
import com.lenovo.lps.reaper.sdk.network.NetworkChecker;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;

import java.io.File;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

public final class DispatchOtherAppDataTask implements Runnable {

	private Context context;

	/**
	 * True means copy and then clear, for stand-alone entries found on external storage. False
	 * means move from the installed app's files folder, and in that case fillInstalledPackageInfo
	 * also overwrites the data directory.
	 */
	private boolean copy;

	public DispatchOtherAppDataTask(Context context, boolean copy) {
		this.context = context;
		this.copy = copy;
	}

	/**
	 * Compares names as strings, not modification times: names a.db1 and a.db2 give a.db2. Returns
	 * null for a null or empty array.
	 */
	private File findNewestFile(File[] files) {
		File result = null;

		if (files == null || files.length == 0) {
			return result;
		}

		result = files[0];

		if (files.length == 1) {
			return result;
		}

		for (int i = 1; i < files.length; i++) {
			if (files[i].getName().compareTo(result.getName()) > 0) {
				result = files[i];
			}
		}

		return result;
	}

	/**
	 * Builds the target path inside a new timestamped local directory; the
	 * file name carries the app info fields separated by "__".
	 * 
	 * @param dataFile
	 * @param otherAppInfo
	 * @return the target path, or null if the directory could not be created
	 */
	private String buildTargetPath(File dataFile, OtherAppInfo otherAppInfo) {
		StringBuilder directoryName = new StringBuilder();
		directoryName.append(NetworkSettings.getInstance().getLocalFilePath());
		// The millisecond timestamp is appended straight after the local path with no separator
		// added. mkdir fails if a directory with that exact name already exists.
		directoryName.append(System.currentTimeMillis());

		File directoryFile = new File(directoryName.toString());
		if (!directoryFile.mkdir()) {
			DebugLog.warn("DispatchOtherAppDataTask", "mkdir local dir fail.");
			return null;
		} else {
			StringBuilder fileName = new StringBuilder();
			// Writes nine "__"-separated fields: source name, app key, package, channel, app name,
			// version name, version code, data code and stand-alone flag. parseOtherAppInfo relies
			// on this exact order and count. A null app key or app name becomes an empty field.
			fileName.append(directoryName).append(File.separator);
			fileName.append(dataFile.getName()).append("__");
			fileName.append(otherAppInfo.getAppKey() == null ? "" : otherAppInfo.getAppKey())
					.append("__");
			fileName.append(otherAppInfo.getPackageName()).append("__");
			fileName.append(otherAppInfo.getChannel()).append("__");
			fileName.append(
					otherAppInfo.getAppName() == null ? "" : otherAppInfo.getAppName())
					.append("__");
			fileName.append(otherAppInfo.getVersionName()).append("__");
			fileName.append(otherAppInfo.getVersionCode()).append("__");
			fileName.append(otherAppInfo.getDataCode()).append("__");
			fileName.append(otherAppInfo.isStandAlone());
			return fileName.toString();
		}
	}

	/**
	 * Returns null when external storage is not mounted or the scan folder is missing or empty.
	 * Otherwise it returns a queue, possibly empty, with one entry per well-formed name. An
	 * exception part-way through returns the entries gathered so far.
	 */
	private ConcurrentLinkedQueue<OtherAppInfo> loadStandAloneAppData() {
		ConcurrentLinkedQueue<OtherAppInfo> queue = null;
		String state = Environment.getExternalStorageState();
		if (!Environment.MEDIA_MOUNTED.equals(state)) {
			DebugLog.info("DispatchOtherAppDataTask",
					"external storage is not mounted: " + state);
			return queue;
		}
		ConcurrentLinkedQueue<OtherAppInfo> foundApps = new ConcurrentLinkedQueue<OtherAppInfo>();
		try {
			StringBuilder scanPath = new StringBuilder(Environment
					.getExternalStorageDirectory().getAbsolutePath());
			scanPath.append("/reaper");
			File scanFile = new File(scanPath.toString());
			DebugLog.info("DispatchOtherAppDataTask",
					"stand alone app data file path: "
							+ scanFile.getAbsolutePath());
			if (!scanFile.exists()) {
				DebugLog.info("DispatchOtherAppDataTask",
						"stand alone app data file not exist.");
				return queue;
			}

			File[] files = scanFile.listFiles();
			if (files == null || files.length == 0) {
				DebugLog.info("DispatchOtherAppDataTask",
						"not found stand alone app data file.");
				return queue;
			}

			for (File file : files) {
				String fileName = file.getName();
				// With limit 4, any further "__" stays inside the app name, and names with fewer
				// than four parts are skipped. An empty version name and version code -1 make
				// fillInstalledPackageInfo accept any installed version. Data code is set to 10.
				String[] paramStrings = fileName.split("__", 4);
				if (paramStrings == null || paramStrings.length != 4) {
					DebugLog.errorAlways("DispatchOtherAppDataTask",
							"directory name is invalid: " + fileName);
					continue;
				}
				OtherAppInfo otherApp = new OtherAppInfo();
				otherApp.setAppKey(paramStrings[0]);
				otherApp.setPackageName(paramStrings[1]);
				otherApp.setChannel(paramStrings[2]);
				otherApp.setAppName(paramStrings[3]);
				otherApp.setVersionName("");
				otherApp.setVersionCode(-1);
				otherApp.setDataCode(10);
				otherApp.setDataDir(file.getAbsolutePath());
				otherApp.setStandAlone(true);
				foundApps.add(otherApp);
			}
		} catch (Exception exception) {
			DebugLog.error("DispatchOtherAppDataTask", "", exception);
		}
		queue = foundApps;
		return queue;
	}

	private void processOtherApp(OtherAppInfo otherAppInfo) {
		// Must run before getDataDir is read, because in move mode it replaces the data directory
		// with the installed app's files folder.
		if (!fillInstalledPackageInfo(otherAppInfo)) {
			DebugLog.info("DispatchOtherAppDataTask",
					"not find this app: "
							+ otherAppInfo.toString());
			return;
		}

		File dir = new File(otherAppInfo.getDataDir());
		DebugLog.info("DispatchOtherAppDataTask",
				"other app dir: " + dir.getAbsolutePath());
		File[] files = listAppDataFiles(dir);
		if (files == null || files.length == 0) {
			DebugLog.warn("DispatchOtherAppDataTask", "no data file.");
			return;
		}

		File dataFile = findNewestFile(files);
		// Write access is required as well, because after copying the source is cleared or
		// deleted, and in move mode it is renamed away.
		if (dataFile == null || !dataFile.canRead() || !dataFile.canWrite()) {
			DebugLog.warn("DispatchOtherAppDataTask",
					"dataFile can't read or write. ");
			return;
		}

		String newDataFilePath = buildTargetPath(dataFile, otherAppInfo);

		DebugLog.info("DispatchOtherAppDataTask",
				"app data file path: " + dataFile.getAbsolutePath());
		DebugLog.info("DispatchOtherAppDataTask", "new data file path: "
				+ newDataFilePath);
		// Checked only after logging, so a failed mkdir still shows both paths in the log.
		if (newDataFilePath == null) {
			return;
		}

		// In copy mode the source stays in place but is emptied. The file named exactly as the
		// main database has its events deleted through AnalysisStore, so the file itself remains.
		// Any other file is deleted. A failed copy leaves the source untouched.
		if (copy) {
			boolean copyResult = CommonUtils.copyFile(
					dataFile.getAbsolutePath(), newDataFilePath);
			if (copyResult) {
				if ("lenovo_reaper.db".equals(dataFile.getName())) {
					AnalysisStore analysisStore = new AnalysisStore(context,
							dataFile.getAbsolutePath());
					analysisStore.open();
					analysisStore.deleteAll();
					analysisStore.close();
				} else {
					if (!dataFile.delete()) {
						DebugLog.warn("DispatchOtherAppDataTask",
								"delete data file fail.");
					}
				}
			} else {
				DebugLog.warn("DispatchOtherAppDataTask",
						"copy data file fail.");
			}

		} else {
			File otherAppFile = new File(newDataFilePath);
			// If the rename fails, the data stays in the app folder and the empty timestamp
			// directory is removed by a later run.
			if (!dataFile.renameTo(otherAppFile)) {
				DebugLog.warn("DispatchOtherAppDataTask",
						"move data file fail.");
			}
		}

	}

	/**
	 * Sends every stored event in one post and deletes the queried events only when the sender
	 * returns a nonzero count. Any exception yields false, so the file is kept.
	 */
	private boolean reportDbFile(String filePath) {
		boolean success = false;
		try {
			AnalysisStore analysisStore = new AnalysisStore(context,
					filePath);
			analysisStore.open();
			int count = analysisStore.countAllEvents();
			DebugLog.info("DispatchOtherAppDataTask", "events num: " + count);

			int reportCount = 0;
			EventSender eventSender = new EventSender();
			OtherAppInfo otherAppInfo = parseOtherAppInfo(filePath);

			// Report Event 不用根据apk是否安装来决定是否上报
			Event[] eventList = analysisStore.queryAllEvents();
			reportCount = eventSender.postEventsForApp(eventList,
					otherAppInfo);
			DebugLog.info("DispatchOtherAppDataTask", "report events num: "
					+ reportCount);

			// Handle sent record
			if (reportCount == 0) {
				DebugLog.debug("DispatchOtherAppDataTask", "send file error!");
			} else {
				analysisStore.deleteEvents(eventList);
			}

			// Success is recounted from the store, so a store that was empty from the start counts
			// as done.
			success = 0 >= analysisStore.countAllEvents();
			analysisStore.close();
		} catch (Exception e) {
			DebugLog.error("DispatchOtherAppDataTask", e.getMessage(), e);
		}
		return success;
	}

	/**
	 * Loads the file through the session, then posts LV0 events and then LV1 events, marking each
	 * accepted count as reported. Returns true only if neither level has anything left.
	 */
	private boolean reportLevelData(String filePath, ReportSession session) {
		boolean success = false;
		try {
			DbFile dbFile = new DbFile(filePath);
			ReportListener reportListener = new ReportListener();

			session.setListener(reportListener);
			session.setDbFile(dbFile);
			session.load();

			AnalysisReporter analysisReporter = new AnalysisReporter();
			OtherAppInfo otherAppInfo = parseOtherAppInfo(filePath);
			int resultSize = 0;

			resultSize = analysisReporter.postEvents(session.fetch(LogLevel.LV0),
					otherAppInfo);
			session.markReported(resultSize, LogLevel.LV0);
			DebugLog.info("DispatchOtherAppDataTask", "report data of lv0: "
					+ resultSize);

			resultSize = analysisReporter.postEvents(session.fetch(LogLevel.LV1),
					otherAppInfo);
			session.markReported(resultSize, LogLevel.LV1);
			DebugLog.info("DispatchOtherAppDataTask", "report data of lv1: "
					+ resultSize);

			int totalSize = session.getRemainingCount(LogLevel.LV0)
					+ session.getRemainingCount(LogLevel.LV1);
			success = 0 >= totalSize;
		} catch (Exception e) {
			DebugLog.error("DispatchOtherAppDataTask", e.getMessage(), e);
		}
		return success;
	}

	/**
	 * Serves the db3, db6 and db11 formats, which differ only in the Db6Reporter-typed reporter
	 * passed in. Returns true only if no events are left after the accepted count is marked.
	 */
	private boolean reportEventData(String filePath, Db6Reporter reporter) {
		boolean success = false;
		try {
			DbFile dbFile = new DbFile(filePath);
			EventBatch eventBatch = new EventBatch(1000);

			reporter.setBatch(eventBatch);
			reporter.setDbFile(dbFile);
			reporter.load();

			int count = reporter.getEventCount();
			DebugLog.info("DispatchOtherAppDataTask", "events num: " + count);

			int reportCount = 0;
			AnalysisReporter analysisReporter = new AnalysisReporter();

			OtherAppInfo otherAppInfo = parseOtherAppInfo(filePath);

			// Report Event 不用根据apk是否安装来决定是否上报
			reportCount = analysisReporter.postEvents(reporter.fetchEvents(),
					otherAppInfo);
			DebugLog.info("DispatchOtherAppDataTask", "report events num: "
					+ reportCount);

			// Handle sent record
			reporter.markReported(reportCount);
			success = 0 >= reporter.getEventCount();
		} catch (Exception e) {
			DebugLog.error("DispatchOtherAppDataTask", e.getMessage(), e);
		}
		return success;
	}

	private File[] listAppDataFiles(File dir) {
		return dir.listFiles(new OtherAppDbFileFilter(this));
	}

	/**
	 * Splits the full path, not just the name, on "__" with limit 9. Index 0 holds the directory
	 * and source name and is ignored. For example,
	 * /x/123/data.db__k__com.x__ch__App__1.0__5__10__true gives key k, package com.x, version 1.0,
	 * code 5, data code 10 and stand-alone true. Returns null unless there are exactly nine parts
	 * with integer codes.
	 */
	private OtherAppInfo parseOtherAppInfo(String filePath) {
		OtherAppInfo result = null;
		String[] params = filePath.split("__", 9);
		if (params.length != 9) {
			DebugLog.warn("DispatchOtherAppDataTask", "invalid file name: "
					+ filePath);
			return result;
		}

		int versionCode = 0;
		int dataCode = 0;
		try {
			versionCode = Integer.parseInt(params[6]);
			dataCode = Integer.parseInt(params[7]);
		} catch (Exception e) {
			DebugLog.warn("DispatchOtherAppDataTask", "invalid file name: "
					+ filePath);
			return result;
		}
		result = new OtherAppInfo();
		result.setChannel(params[3]);
		result.setPackageName(params[2]);
		result.setVersionName(params[5]);
		result.setVersionCode(versionCode);
		result.setDataCode(dataCode);
		result.setAppName(params[4]);
		result.setAppKey(params[1]);
		// Boolean.valueOf is true only for "true", ignoring case; anything else gives false.
		result.setStandAlone(Boolean.valueOf(params[8]).booleanValue());

		DebugLog.info("DispatchOtherAppDataTask",
				"otherAppInfo: " + result.toString());

		return result;
	}

	/**
	 * Matches the installed package with the same name. An empty version name together with code
	 * -1 accepts any version. If only one of name or code is set, that one must match. If both are
	 * set, both must match. For example, name "" and code 5 accepts an installed code 5 whatever
	 * its name. On a match it copies the installed version name and code over the requested ones.
	 * Returns false if no package fits.
	 */
	private boolean fillInstalledPackageInfo(OtherAppInfo otherAppInfo) {
		PackageManager pm = context.getPackageManager();
		List<PackageInfo> installedPackages = pm.getInstalledPackages(PackageManager.GET_PERMISSIONS);
		for (PackageInfo pi : installedPackages) {
			if (!pi.packageName.equals(otherAppInfo.getPackageName())) {
				continue;
			}
			// An empty version name or a version code of -1 matches any version
			if (((otherAppInfo.getVersionName().length() > 0) && (otherAppInfo.getVersionCode() == -1) && (!otherAppInfo
							.getVersionName().equals(pi.versionName)))
					|| ((otherAppInfo.getVersionName().length() == 0) && (otherAppInfo.getVersionCode() != -1) && (otherAppInfo.getVersionCode() != pi.versionCode))
					|| ((otherAppInfo.getVersionName().length() > 0) && (otherAppInfo.getVersionCode() != -1) && (!otherAppInfo
							.getVersionName().equals(pi.versionName) || otherAppInfo.getVersionCode() != pi.versionCode))) {
				continue;
			}

			if (!copy) {
				otherAppInfo.setDataDir(pi.applicationInfo.dataDir + "/files/");
			}

			otherAppInfo.setVersionName(pi.versionName);
			otherAppInfo.setVersionCode(pi.versionCode);

			return true;
		}

		return false;
	}

	private boolean reportFile(File file) {
		boolean result = false;

		String filePath = file.getAbsolutePath();
		String fileName = file.getName();
		DebugLog.info("DispatchOtherAppDataTask",
				"start to report data of this file: " + filePath);

		// Prefixes are tested from most specific to least. The bare database name comes last,
		// because every other prefix starts with it. Names with no known prefix return false and
		// the file is kept.
		if (fileName.startsWith("lenovo_reaper.db13")
				|| fileName.startsWith("lenovo_game.db13")) {
			result = reportLevelData(filePath, new Db13Reporter());
		} else if (fileName.startsWith("lenovo_reaper.db11")) {
			result = reportEventData(filePath, new Db11Reporter());
		} else if (fileName.startsWith("lenovo_reaper.db6")) {
			result = reportEventData(filePath, new Db6Reporter());
		} else if (fileName.startsWith("lenovo_reaper.db3")) {
			result = reportEventData(filePath, new Db3Reporter());
		} else if (fileName.startsWith("lenovo_reaper.db")) {
			result = reportDbFile(filePath);
		}

		return result;
	}

	@Override
	public void run() {
		if (!NetworkChecker.isNetworkAvailable()
				|| NetworkSettings.getInstance().getLocalFilePath() == null) {
			DebugLog.errorAlways("DispatchOtherAppDataTask",
					"network not ready or local file path not ready");
			return;
		}

		try {

			ConcurrentLinkedQueue<OtherAppInfo> otherAppInfoQueue = null;

			// Copy mode scans external storage; otherwise the queue comes from NetworkSettings.
			if (copy) {
				otherAppInfoQueue = loadStandAloneAppData();
			} else {
				otherAppInfoQueue = NetworkSettings.getInstance()
						.getOtherAppQueue();
			}
			if (otherAppInfoQueue == null) {
				return;
			}
			// Collection for every app finishes before any reporting starts.
			for (OtherAppInfo otherAppInfo : otherAppInfoQueue) {
				processOtherApp(otherAppInfo);
			}

			// The report phase walks every timestamp directory, including ones left over from
			// earlier runs.
			File localFilePath = new File(
					NetworkSettings.getInstance().getLocalFilePath());
			File[] dirs = localFilePath.listFiles();
			if (dirs != null) {
				for (File dir : dirs) {
					if (!dir.isDirectory()) {
						continue;
					}

					File[] files = dir.listFiles();

					// Only directories already empty are removed. A directory whose files are
					// reported and deleted below stays until a later run finds it empty.
					if (files == null || files.length == 0) {
						if (!dir.delete()) {
							DebugLog.warn("DispatchOtherAppDataTask",
									"delete dir fail: " + dir.getAbsolutePath());
						}
					}

					if (files == null) {
						continue;
					}

					for (File file : files) {
						// A file whose report did not fully succeed is kept for a later run.
						if (!reportFile(file)) {
							continue;
						}

						if (!file.delete()) {
							DebugLog.warn("DispatchOtherAppDataTask",
									"delete file fail: "
											+ file.getAbsolutePath());
						}
					}
				}
			}
		} catch (Exception e) {
			// Any exception escaping here stops the remaining directories for this run.
			DebugLog.error("DispatchOtherAppDataTask", e.getMessage(), e);
		}
	}
}
