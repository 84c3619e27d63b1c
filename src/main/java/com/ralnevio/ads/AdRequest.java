package com.ralnevio.ads;

import android.content.Context;
import android.os.Bundle;

import com.ralnevio.v4.c.AdUrls;
import com.ralnevio.v4.l.BaseRequest;

import org.apache.http.HttpEntity;

public class AdRequest extends BaseRequest {
	String adType;
	String placementID;
	String evt;

	public AdRequest() {
	}

	@Override
	public HttpEntity getEntity(Context context) {
		// There is no body; the params travel in the GET query.
		return null;
	}

	@Override
	public void getParams(Bundle outParams) {
		// An unset field is put as null. The views set adType and placementID before a load, and
		// evt is set only for a count.
		outParams.putString("adtype", adType);
		outParams.putString("placementid", placementID);
		outParams.putString("evt", evt);
	}

	@Override
	public String getUrl() {
		return AdUrls.adUrl;
	}
}
