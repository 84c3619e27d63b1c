/*
 * Holds one ad's markup and the time it was first shown, where 0 means not shown yet.
 */
package com.fenvezo.sdk.core;

public class AdContent {
	private String content = "";
	private long lastShowTime = 0L;
	public AdContent(String data){
		// The constructor can store null, which replaces the "" default. AdContainer.showAd treats
		// both null and "" as nothing to show.
		this.content=data;
	}
	public String getContent() {
		return content;
	}

	@Override
	public String toString(){
		return this.content+" [lastShowTime:]"+lastShowTime;
	}
	public long getLastShowTime() {
		return lastShowTime;
	}

	public void setLastShowTime(long lastShowTime) {
		this.lastShowTime = lastShowTime;
	}
}
