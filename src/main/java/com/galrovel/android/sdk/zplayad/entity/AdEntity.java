package com.galrovel.android.sdk.zplayad.entity;

/**
 * One ad as the ad request answers it; clickType 1 download, 2 in-app browser, 3 system browser;
 * serverSupport 0 makes any navigation a click.
 */
public class AdEntity {

	private String requestId;
	private String requestBackData;
	private String adId;
	private int adWidth;
	private int adHeight;
	private int adType;
	private String html;
	private String url;
	private String resUrl;
	private String displayTrackerUrl;
	private String clickTrackerUrl;
	private int clickType;
	private int supportPreDownload;
	private String downloadPackageName;
	private String downloadFileName;
	private int downloadVersion;
	private int serverSupport;
	private int preload;
	private String downloadUrl;

	public String getRequestId() {
		return requestId;
	}

	public void setRequestId(String requestId) {
		this.requestId = requestId;
	}

	public String getRequestBackData() {
		return requestBackData;
	}

	public void setRequestBackData(String requestBackData) {
		this.requestBackData = requestBackData;
	}

	public String getAdId() {
		return adId;
	}

	public void setAdId(String adId) {
		this.adId = adId;
	}

	public int getAdWidth() {
		return adWidth;
	}

	public void setAdWidth(int adWidth) {
		this.adWidth = adWidth;
	}

	public int getAdHeight() {
		return adHeight;
	}

	public void setAdHeight(int adHeight) {
		this.adHeight = adHeight;
	}

	public void setAdType(int adType) {
		this.adType = adType;
	}

	public String getHtml() {
		return html;
	}

	public void setHtml(String html) {
		this.html = html;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setResUrl(String resUrl) {
		this.resUrl = resUrl;
	}

	public String getDisplayTrackerUrl() {
		return displayTrackerUrl;
	}

	public void setDisplayTrackerUrl(String displayTrackerUrl) {
		this.displayTrackerUrl = displayTrackerUrl;
	}

	public String getClickTrackerUrl() {
		return clickTrackerUrl;
	}

	public void setClickTrackerUrl(String clickTrackerUrl) {
		this.clickTrackerUrl = clickTrackerUrl;
	}

	public int getClickType() {
		return clickType;
	}

	public void setClickType(int clickType) {
		this.clickType = clickType;
	}

	public void setSupportPreDownload(int supportPreDownload) {
		this.supportPreDownload = supportPreDownload;
	}

	public void setDownloadPackageName(String downloadPackageName) {
		this.downloadPackageName = downloadPackageName;
	}

	public String getDownloadFileName() {
		return downloadFileName;
	}

	public void setDownloadFileName(String downloadFileName) {
		this.downloadFileName = downloadFileName;
	}

	public void setDownloadVersion(int downloadVersion) {
		this.downloadVersion = downloadVersion;
	}

	public int getServerSupport() {
		return serverSupport;
	}

	public void setServerSupport(int serverSupport) {
		this.serverSupport = serverSupport;
	}

	public void setPreload(int preload) {
		this.preload = preload;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}
}
