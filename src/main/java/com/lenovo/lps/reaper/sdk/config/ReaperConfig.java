package com.lenovo.lps.reaper.sdk.config;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.lenovo.lps.reaper.sdk.logging.CommonUtils;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.DidPath;

import java.net.URI;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/**
 * The SDK's settings and the identity of the app and the device. Owns the server URLs
 * (ServerConfig), the stored times (RuntimeConfig) and the assigned device ids (NamePair). Device
 * values that need a missing permission come back empty.
 */
public final class ReaperConfig {
    private static final String TAG = "ReaperConfig";
    /**
     * Created eagerly. Until init runs, the context is null and the device getters return "" or
     * fail.
     */
    private static final ReaperConfig instance = new ReaperConfig();

    private Context context;
    private ServerConfig serverConfig = new ServerConfig();
    private RuntimeConfig runtimeConfig = new RuntimeConfig();
    private final NamePair assignedDeviceIds = new NamePair();
    private String appToken;
    private String deviceId;
    private boolean deviceIdRead = false;
    private String packageName = "";
    private String versionName = "";
    private int versionCode = 0;

    private ReaperConfig() {
    }

    public static ReaperConfig getInstance() {
        return instance;
    }

    public synchronized void init(Context context) {
        // The application context is kept, so a passed activity is not held. If it is null, the
        // given context is used.
        this.context = context.getApplicationContext() == null ? context : context.getApplicationContext();
        // Both stores are rebuilt, which discards the service status and backup-host flag set
        // before init.
        runtimeConfig = new RuntimeConfig();
        runtimeConfig.init(this.context);
        serverConfig = new ServerConfig();
        serverConfig.init(this.context);
        deviceId = null;
        // The server id and the read flag are reset, but assigned device ids survive init.
        deviceIdRead = false;
        packageName = this.context.getPackageName();
        try {
            PackageInfo info = this.context.getPackageManager().getPackageInfo(packageName, 0);
            versionName = info.versionName == null ? "" : info.versionName;
            versionCode = info.versionCode;
        } catch (Exception e) {
            DebugLog.error(TAG, e.getMessage(), e);
        }
    }

    /**
     * Turns null and any Exception, including a SecurityException from a missing permission, into
     * "".
     */
    private static String safe(Callable<String> value) {
        try {
            String s = value.call();
            return s == null ? "" : s;
        } catch (Exception e) {
            return "";
        }
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    private WifiInfo wifi() {
        return ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
    }

    public Context getContext() {
        return context;
    }

    // server URLs

    public String getConfigUrl() {
        return serverConfig.getConfigUrl();
    }

    public URI getCompressUrl() {
        return serverConfig.getPostUri();
    }

    public URI getCompressUrlIp() {
        return serverConfig.getBackupPostUri();
    }

    public URI getCompressReportUri() {
        return serverConfig.getPostUri();
    }

    public URI getCompressReportIpUri() {
        return serverConfig.getBackupPostUri();
    }

    public URI getGameUrl() {
        return serverConfig.getReportUri();
    }

    public URI getGameUrlIp() {
        return serverConfig.getBackupReportUri();
    }

    public URI getReportUri() {
        return serverConfig.getReportUri();
    }

    public URI getReportIpUri() {
        return serverConfig.getBackupReportUri();
    }

    public String getUploadUrl() {
        return serverConfig.getStatisUrl();
    }

    public String getDeviceIdSyncUrl() {
        return serverConfig.getDidSyncUrl();
    }

    public void setUnknownHost(boolean unknown) {
        // setUnknownHost and setUnreachable drive the same flag, so the later call wins.
        serverConfig.setUseBackupHost(unknown);
    }

    public void setUnreachable(boolean unreachable) {
        serverConfig.setUseBackupHost(unreachable);
    }

    public boolean isOverseas() {
        return false;
    }

    public boolean isShenqi() {
        return "ZUK".equals(CommonUtils.sanitizeString(Build.MANUFACTURER));
    }

    // stored times and intervals (ms)

    public long getReportTime() {
        return runtimeConfig.getReportTime();
    }

    public void saveReportTime() {
        runtimeConfig.saveReportTime();
    }

    public long getLastReportTime() {
        // This is the same stored time as getReportTime. recordEventReport likewise equals
        // saveReportTime.
        return runtimeConfig.getReportTime();
    }

    public void recordEventReport() {
        runtimeConfig.saveReportTime();
    }

    public long getReportInterval() {
        // 60 * 60 * 1000 = 3,600,000 ms, one hour.
        return 60 * 60 * 1000L;
    }

    public long getLastFlushTime() {
        return runtimeConfig.getFlushTime();
    }

    public void updateFlushTime() {
        runtimeConfig.saveFlushTime();
    }

    public long getFlushInterval() {
        // 60,000 ms, one minute.
        return 60 * 1000L;
    }

    public long getLastAnalysisTime() {
        return runtimeConfig.getAnalysisTimePre();
    }

    public void updateLastSend() {
        runtimeConfig.saveAnalysisTimePre();
    }

    public long getLastTaskTime() {
        return runtimeConfig.getTaskTime();
    }

    public void updateTaskTime() {
        runtimeConfig.saveTaskTime();
    }

    public long getBatchDuration() {
        // 30 * 60 * 1000 = 1,800,000 ms, 30 minutes.
        return 30 * 60 * 1000L;
    }

    // sending rules

    /**
     * -1 until checked, 0 when the system send service is present, 1 when it is not.
     */
    public int getServiceStatus() {
        // This is held in the runtime settings that init replaces, so it must be set after init.
        return runtimeConfig.getMode();
    }

    public void setServiceStatus(int status) {
        runtimeConfig.setMode(status);
    }

    /**
     * 3: send through the system send service where it is present, else at once.
     */
    public int getServiceMode() {
        return 3;
    }

    public int getMaxCacheSize() {
        return 10;
    }

    public int getMaxEventsPerSend() {
        return 300;
    }

    public int[] getPriorityLimits() {
        return new int[]{10, 100};
    }

    public boolean isRealtimeMode() {
        return false;
    }

    public boolean isWifiOnly() {
        return false;
    }

    public boolean isTrafficOff() {
        return false;
    }

    public boolean isBackgroundAllowed() {
        return false;
    }

    public boolean isSdkEnabled() {
        return true;
    }

    public boolean isEncrypted() {
        return false;
    }

    public boolean hasStoragePermission() {
        // false before init.
        return context != null && CommonUtils.hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    // device id

    public boolean isDeviceIdReadable() {
        // true until markDeviceIdRead is called; init makes it true again.
        return !deviceIdRead;
    }

    public void markDeviceIdRead() {
        deviceIdRead = true;
    }

    public void setAssignedDeviceId(String fromSettings, String fromSdCard) {
        assignedDeviceIds.set(fromSettings, fromSdCard);
    }

    /**
     * The id the server gave, else an assigned one (system settings before SD card), else the
     * Android id.
     */
    public String getDeviceId() {
        // isEmpty treats null and "" alike, so an empty id falls through to the next source.
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }
        if (!TextUtils.isEmpty(assignedDeviceIds.getFirst())) {
            return assignedDeviceIds.getFirst();
        }
        if (!TextUtils.isEmpty(assignedDeviceIds.getSecond())) {
            return assignedDeviceIds.getSecond();
        }
        // This may be "" when the Android id cannot be read.
        return getAndroidId();
    }

    /**
     * Keeps the id on the SD card too, where the next start reads it back.
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        // Without storage permission the id is kept in memory only.
        if (hasStoragePermission()) {
            CommonUtils.writeToSdCard(DidPath.getDidPath(), deviceId);
        }
    }

    /**
     * "did" for an id the server or the system assigned, "aid" for the Android id.
     */
    public String getDeviceIdType() {
        // With no server or assigned id, getDeviceId returns the Android id, which gives "aid". An
        // assigned id equal to the Android id also gives "aid".
        return getDeviceId().equals(getAndroidId()) ? "aid" : "did";
    }

    public String getDeviceUuid() {
        return getDeviceId();
    }

    // the app

    public void setAppToken(String appToken) {
        this.appToken = appToken;
    }

    public String getAppToken() {
        return appToken;
    }

    public String getApplicationToken() {
        return appToken;
    }

    public String getAppKey() {
        // The app key, the app token and the application token are one field, null until
        // setAppToken.
        return appToken;
    }

    public String getApp() {
        // "" before init.
        return packageName;
    }

    public String getAppVersion() {
        return versionName;
    }

    public String getVersionName() {
        return versionName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getChannel() {
        return "";
    }

    public String getProductName() {
        return Build.PRODUCT;
    }

    public String getSdkVersion() {
        return "1.0";
    }

    public String getSdkInfo() {
        // For example "android_1.0".
        return "android_" + getSdkVersion();
    }

    public String getBackupPassword() {
        return "";
    }

    // the device

    public String getImei() {
        // Without the phone-state permission this is "".
        return safe(() -> telephony().getDeviceId());
    }

    public String getImsi() {
        return safe(() -> telephony().getSubscriberId());
    }

    public String getImei1() {
        return safe(() -> telephony().getImei(1));
    }

    public String getImsi2() {
        return "";
    }

    public String getAndroidId() {
        return safe(() -> Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
    }

    public String getMacAddress() {
        return safe(() -> wifi().getMacAddress());
    }

    public String getSerialNumber() {
        return safe(() -> Build.getSerial());
    }

    public String getHardwareId() {
        return Build.HARDWARE;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    public String getModelName() {
        return Build.MODEL;
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getDeviceBrand() {
        return Build.BRAND;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getResolution() {
        return safe(() -> {
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            // For example "1080x2340", in the current orientation.
            return dm.widthPixels + "x" + dm.heightPixels;
        });
    }

    public String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public String getLocale() {
        return Locale.getDefault().toString();
    }

    public String getCountry() {
        return Locale.getDefault().getCountry();
    }

    public String getCountryCode() {
        // The ISO country code as lower case, for example "us".
        return safe(() -> telephony().getNetworkCountryIso());
    }

    public String getRegion() {
        return getCountry();
    }

    public String getTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public String getOperator() {
        // The MCC followed by the MNC, for example "310260".
        return safe(() -> telephony().getNetworkOperator());
    }

    public String getCarrierName() {
        return safe(() -> telephony().getNetworkOperatorName());
    }

    public String getSimOperator() {
        return safe(() -> telephony().getSimOperator());
    }

    public String getCellInfo() {
        return "";
    }

    public String getLocation() {
        return "";
    }

    public String getWifiSsid() {
        return safe(() -> wifi().getSSID());
    }

    public String getWifiBssid() {
        return safe(() -> wifi().getBSSID());
    }
}
