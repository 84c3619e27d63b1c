/*
 * Turns a batch of events into a text payload and posts it with Apache HttpClient, recording each
 * attempt's outcome with AnalysisTracker and adjusting BackoffSchedule. postEventsForApp drives
 * the flow: it clears the previous grouping, groups event indices by version name, code and
 * channel, then buildPayload writes a header line followed, for each group, by a group line and
 * one line per event. sendPayload optionally deflates and encrypts the bytes, adds a CRC32 header,
 * picks the URL and executes the request. The static builder and CRC, and the per-instance group
 * map, are reused with no locking.
 */
package com.lenovo.lps.reaper.sdk.report2;

import com.lenovo.lps.reaper.sdk.AnalyticsTracker;
import com.lenovo.lps.reaper.sdk.model.OtherAppInfo;
import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.report.AnalysisTracker;
import com.lenovo.lps.reaper.sdk.report.BackoffSchedule;
import com.lenovo.lps.reaper.sdk.db.Event;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.network.NetworkChecker;
import com.lenovo.lps.reaper.sdk.logging.AnalyticsLogger;
import com.lenovo.lps.reaper.sdk.logging.CommonUtils;
import com.lenovo.lps.reaper.sdk.logging.CryptoUtil;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;
import com.lenovo.lps.reaper.sdk.logging.SdkException;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class EventSender {
	/**
	 * Static, so every instance writes payloads into this one buffer; buildPayload clears it
	 * before each use.
	 */
	private static final StringBuilder logBuilder = new StringBuilder(4096);
    /**
     * Zero retries and no retry of requests already sent, so each execute makes a single attempt
     * and failures go straight to the catch blocks.
     */
    private static final DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(0, false);
	private static final CRC32 crc = new CRC32();
	private HttpPost httpPost = null;
	private HttpParams httpParams = null;
	/**
	 * Null until the first domain detect event; after that, another is tracked at most once per
	 * 60000 ms.
	 */
	private Long lastDomainDetectTime;
    /**
     * Set only when processUnknownHost tracks a detect event; it switches later sends to the IP
     * URLs and is cleared as soon as any response arrives.
     */
    private boolean ipFallback = false;	
    /**
     * Keys look like name|code|channel; HashMap keeps no insertion order, so groups appear in the
     * payload in arbitrary order.
     */
    private HashMap appVersionGroups  = new HashMap(); // group key -> List<Integer> of event indices
	
    /**
     * A null app token throws, and postEventsForApp counts that as a failed send. With an
     * OtherAppInfo its app key replaces the token, and a game app gets an underscore and its
     * suffix appended to the product, so product demo with suffix x becomes demo_x. Fields guarded
     * by isEx are sent as empty strings when extended info is off.
     */
    private String buildHeader(OtherAppInfo otherAppInfo) throws Exception {
    	    String ret = "";
    		  ReaperConfig config = ReaperConfig.getInstance();
    		  String token = config.getAppToken();
    		  if(token == null) {
    		            throw new Exception("applicationToken is error.");
    		   }
    		   String product = config.getProductName();
    		   if(otherAppInfo != null) {
    		      token = otherAppInfo.getAppKey();
    		      if(otherAppInfo.isGameApp()) {
    		    	  product += "_" + otherAppInfo.getSuffix();
    		      }
    		   }
		       boolean isEx = NetworkSettings.getInstance().isExtendedInfo();
		       
        ret = String.format(Locale.CHINA,
        		"",
        		"HLog", product, config.getOsVersion(), config.getSdkVersion(),
                token, config.getDeviceUuid(),
                isEx? config.getWifiSsid():"",
                isEx? config.getWifiBssid():"",
                config.getLocale(),
                config.getRegion(),
                config.getModelName(),
                isEx? config.getCarrierName():"",
                isEx? config.getSimOperator():"",
                isEx? config.getMacAddress():"",
                isEx? config.getDeviceBrand():"",
                isEx? config.getLanguage():"",
                config.getTimeZone(),
                config.getCountryCode()
                );
        
        return ret;
    }

    /**
     * Parameter slots 1 to 5 are read by index and URL-encoded like the other text fields; numeric
     * fields are passed through unchanged.
     */
    private String buildEventLine(Event event) {
        int randNum = event.getRandomVal();
        int sessionId = event.getSessionId();

        
        String line = String.format(Locale.CHINA,
        		"", 
                randNum,
                event.getLogType(),
                event.getTimestampEvent(),
                event.getNetworkStatus(),
                CommonUtils.urlEncode(event.getUserIdClass()),
                CommonUtils.urlEncode(event.getUserId()),
                CommonUtils.urlEncode(event.getCategory()),
                CommonUtils.urlEncode(event.getAction()),
                CommonUtils.urlEncode(event.getLabel()),
                event.getValue(),
                CommonUtils.urlEncode(event.getParamName(1)),
                CommonUtils.urlEncode(event.getParamValue(1)),
                CommonUtils.urlEncode(event.getParamName(2)),
                CommonUtils.urlEncode(event.getParamValue(2)),
                CommonUtils.urlEncode(event.getParamName(3)),
                CommonUtils.urlEncode(event.getParamValue(3)),
                CommonUtils.urlEncode(event.getParamName(4)),
                CommonUtils.urlEncode(event.getParamValue(4)),
                CommonUtils.urlEncode(event.getParamName(5)),
                CommonUtils.urlEncode(event.getParamValue(5)),
                sessionId,
                event.getVisits(),
                // check value derived from the random value and session id
                randNum ^ sessionId ^ 0x132df79,
                event.getNetSubType(),
                event.getExtraParamsWithString()
                );
        
        return line;
    }
    
    /**
     * Every event in a group shares version name, code and channel, so the first index supplies
     * them. An OtherAppInfo overrides all three, and for a non-game app the channel becomes the
     * host's app token. A null or empty group throws, which aborts the whole post.
     */
    private String buildGroupLine(Map.Entry entry, OtherAppInfo otherAppInfo, Event[] events) throws Exception {
    	ReaperConfig config = ReaperConfig.getInstance();
    	String group = "";
        if(null == entry){
        	throw new Exception("event group error.");
        }
        
        List indices = (List)entry.getValue();
        if(indices == null || indices.isEmpty()){
        	throw new Exception("event group error too.");
        } 
        
        Event first = events[(Integer)indices.get(0)];
        String ver = first.getAppVersionName();
        int code = first.getAppVersionCode();
        String channel = first.getAppChannel();
        if(otherAppInfo != null) {
        	ver = otherAppInfo.getVersionName();
        	code = otherAppInfo.getVersionCode();
        	channel = otherAppInfo.isGameApp()?otherAppInfo.getChannel():config.getAppToken();
        }
        
        group  = String.format(Locale.CHINA,
    				"",
    				ver,
    				code,
    				channel
    				);
        
        return group;
    }
    
    private void initHttp(){
		// Built once and then reused, so the socket timeout read on first use stays fixed for this
		// instance; the connection timeout is 300000 ms.
		if (httpParams == null) {
			httpParams = new BasicHttpParams();
			HttpConnectionParams.setSoTimeout(httpParams, NetworkSettings.getInstance().getSocketTimeout());
			HttpConnectionParams.setConnectionTimeout(httpParams, 300000);//n * 60 * 1000
		}
		// Connection: close is added only when the request is created; later sends remove and
		// re-add only their own headers.
		if (httpPost == null) {
			httpPost = new HttpPost();
			httpPost.addHeader("Connection", "close");
		}
    }
    
    /**
     * Example: name 1.2, code 12, channel store gives key 1.2|12|store; events at positions 0, 4
     * and 7 with that key give the list [0, 4, 7]. The null check covers a key mapped to null.
     */
    private void groupEvent(int index, Event e){
    	List group;
    	//mix version name, version code, app channel;
    	String groupKey = e.getAppVersionName() + "|" + e.getAppVersionCode() + "|" + e.getAppChannel();
        if(appVersionGroups.containsKey(groupKey)){
        	group =(List)appVersionGroups.get(groupKey);
        	if(group == null){
        		group = new ArrayList();
        		appVersionGroups.put(groupKey, group);
        	}
        }
        else{
        	group = new ArrayList();
        	appVersionGroups.put(groupKey, group);
        }
        group.add(index);
    }
    
    private void processUnknownHost(String host) {
    	if (host == null || host.length() == 0) {
    		return;
    	}
        DebugLog.info("EventReportHandler", "processUnknownHostException.");
        try {
        	// Tracks a domain detect event only when the network is up and the lookup above
        	// returns; an IOException, UnknownHostException included, is logged and leaves
        	// ipFallback unchanged.
        	if(NetworkChecker.isNetworkAvailable()){
	            InetAddress.getByName("");
	            // After a detect at time t, the next one is tracked only after t + 60000 ms, and
	            // ipFallback is set only together with tracking.
	            if(lastDomainDetectTime == null || (System.currentTimeMillis() - lastDomainDetectTime) > 60000L){
	                AnalyticsTracker.getInstance().trackDomainDetectEvent(host);
	                lastDomainDetectTime = System.currentTimeMillis();
	                ipFallback = true;
	            }
            }
        } 
        catch (IOException e) {
            DebugLog.error("EventReportHandler", "Exception when processUnknownHostException", e);
        }
    }
    
    private void sendPayload(byte[] payload, boolean compress, OtherAppInfo otherAppInfo) throws Exception {
        if(payload == null || payload.length == 0){
            return;
        }
        DebugLog.info("EventReportHandler", "reportWithIP: " + ipFallback);
        initHttp();
        ReaperConfig config = ReaperConfig.getInstance();
        ByteArrayEntity httpEntity;
        // A game OtherAppInfo skips encryption, the CRC header and ipFallback, and posts to a
        // fixed URL carrying its app key. Other sends encrypt first when configured and checksum
        // afterwards, so the CRC covers the encrypted bytes.
        if (compress) {
        	payload = CommonUtils.deflate(payload);
        	if(otherAppInfo != null && otherAppInfo.isGameApp()) {
				httpPost.setURI(URI.create("https://analytics.example/reaper/server/gameCompress?appKey="  + otherAppInfo.getAppKey()));   
			    httpEntity = new ByteArrayEntity(payload);
        	} else {
				if(config.isEncrypted()){
					// input[0] becomes the encryption key and input[1] is sent in the keypreHead
					// header.
					String[] input = CryptoUtil.generateKeyAndTime();
					payload = CryptoUtil.desEncrypt(payload, input[0].getBytes("UTF-8"));
					// httpPost is reused across sends, so each header is removed before it is
					// added; otherwise duplicates would pile up.
					httpPost.removeHeaders("keypreHead");
					httpPost.addHeader("keypreHead", input[1]);
				}
				crc.reset();
                crc.update(payload);
                httpPost.removeHeaders("");
                httpPost.addHeader("", crc.getValue() + "");

				httpEntity = new ByteArrayEntity(payload);
				httpPost.setURI(ipFallback ? config.getCompressUrlIp(): config.getCompressUrl());
				httpPost.removeHeaders("APPTOKEN");
                httpPost.addHeader("APPTOKEN", ReaperConfig.getInstance().getAppToken());
        	}
        }
        else {
        	DebugLog.info("EventReportHandler", "no compress: " + payload.length);
        	if(otherAppInfo != null && otherAppInfo.isGameApp()) {
				httpPost.setURI(URI.create("https://analytics.example/reaper/server/game?appKey="  + otherAppInfo.getAppKey()));   
				httpEntity = new ByteArrayEntity(payload);
        	} else {
				if(config.isEncrypted()){
					String[] input = CryptoUtil.generateKeyAndTime();
					payload = CryptoUtil.desEncrypt(payload, input[0].getBytes("UTF-8"));
					httpPost.removeHeaders("keypreHead");
					httpPost.addHeader("keypreHead", input[1]);
				}
	            crc.reset();
	            crc.update(payload);
	            httpPost.removeHeaders("");
	            httpPost.addHeader("", crc.getValue() + "");          
	
	            // Uncompressed bytes go to the game URL pair from config, using the IP form while
	            // ipFallback is set.
	            httpPost.setURI(ipFallback ? config.getGameUrlIp() :config.getGameUrl());
	            httpEntity = new ByteArrayEntity(payload);
        	}
        }       
        httpEntity.setContentType("binary/octet-stream");
        httpPost.setEntity(httpEntity);
        // A new client per send, shut down in finally; only httpParams and httpPost carry over
        // between sends.
        DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
        try{
            DebugLog.info("EventReportHandler", httpPost.getURI().toString());
            httpClient.setHttpRequestRetryHandler(retryHandler);
            HttpResponse response = httpClient.execute(httpPost);
            // Any response, even a non-200, counts as reaching the host and ends IP fallback.
            ipFallback = false;
            AnalysisTracker.getInstance().endAnalysis(response.getStatusLine().getStatusCode());
	        // The status is recorded before this throw, and the SdkException catch below rethrows
	        // without recording again.
	        if(response.getStatusLine().getStatusCode() != 200){
	            throw new SdkException("response is not ok!");
	        }
        }
        catch(ClientProtocolException e){
        	AnalysisTracker.getInstance().endAnalysis(600);
            throw e;
        }
        catch(ConnectTimeoutException e){
        	AnalysisTracker.getInstance().endAnalysis(601);
            throw e;
        }
        catch(SocketTimeoutException e){
        	AnalysisTracker.getInstance().endAnalysis(602);
            throw e;
        }
        catch(UnknownHostException e){
            // Only a failure on the host-name URL starts domain detection; a failure while already
            // on the IP URL does not.
            if(!ipFallback){
                processUnknownHost(httpPost.getURI().getHost());
            }
            AnalysisTracker.getInstance().endAnalysis(603);
            throw e;
        }
        catch(SdkException e){
            throw new SdkException(e);
        }
        catch(InterruptedIOException e){
        	AnalysisTracker.getInstance().endAnalysis(606);
        	throw e;
        }
        catch(NoHttpResponseException e){
        	AnalysisTracker.getInstance().endAnalysis(605);
        	throw e;
        }
        catch(IOException e){
        	// The exception class name is attached only for this record and removed straight
        	// after.
        	AnalysisTracker.getInstance().setSuffix(e.getClass().getName());
        	AnalysisTracker.getInstance().endAnalysis(604);
        	AnalysisTracker.getInstance().clearSuffix();
            throw e;
        }
        finally{
            httpClient.getConnectionManager().shutdown();
        }
    }

 
    private String buildPayload(Event[] events, OtherAppInfo otherAppInfo) throws Exception{
    	logBuilder.delete(0, logBuilder.length());
    	logBuilder.append(buildHeader(otherAppInfo)).append("\n");
    	// Groups follow HashMap iteration order; within a group, events keep their original array
    	// order.
    	for(Iterator iterator = appVersionGroups.entrySet().iterator(); iterator.hasNext();){
            Map.Entry entry = (Map.Entry)iterator.next();
            logBuilder.append(buildGroupLine(entry, otherAppInfo, events)).append("\n");
            List indices = (List)entry.getValue();
            for(Iterator iter = indices.iterator(); iter.hasNext();){
            	logBuilder.append(buildEventLine(events[(Integer)iter.next()])).append("\n");
            }
        }
    	return logBuilder.toString();
    }
    
    /**
     * postEventsForApp calls this first, so index lists from an earlier batch never mix with the
     * current one.
     */
    private void clearGroups(){
    	for(Iterator iterator = appVersionGroups.entrySet().iterator(); iterator.hasNext();){
            Map.Entry entry = (Map.Entry)iterator.next();
            List indices = (List)entry.getValue();
            if(indices != null){
            	indices.clear();
            }
        }
        appVersionGroups.clear();
    }

    public int postEvents(Event[] events){
    	return postEventsForApp(events, null);
    }
    
    /**
     * Returns -1 for a null array, events.length on success, and 0 when anything throws, after
     * advancing the backoff.
     */
    public int postEventsForApp(Event[] events, OtherAppInfo otherAppInfo){
        DebugLog.debug("EventReportHandler", "in postEvents");
        if (events == null) {
        	return -1;
        }
       
        int okCount = 0;
        try{
        	AnalyticsLogger.logStatus(String.valueOf(events.length) + " event(s) is(are) reporting");
        	clearGroups();
            String payload = "";
            logBuilder.delete(0, logBuilder.length());
            // Decided from the full array length, before any events are filtered out.
            boolean compress = NetworkSettings.getInstance().canBatch(events.length);
            String analysisId = String.valueOf(System.currentTimeMillis());
            // append log
            int i = 0;
            for (int index = 0; index < events.length; index++) {
            	Event event = events[index];
            	// With an OtherAppInfo, type 0 drops page-view events and type 1 keeps only
            	// page-view events; dropped events are neither grouped nor counted in i.
            	if(otherAppInfo != null && 
            			(otherAppInfo.getType() == 0 && event.getCategory().equals("__PAGEVIEW__")
                		||(otherAppInfo.getType() == 1 && !event.getCategory().equals("__PAGEVIEW__")))) {
            		continue;
            	}
                groupEvent(index,event);
                AnalysisTracker.getInstance().attachSpecialFlag(event, analysisId);
            	i++;
            }
            // Built only from grouped indices, so dropped events never appear even though the
            // whole array is passed.
            payload = buildPayload(events, otherAppInfo);
            DebugLog.info("EventReportHandler", payload);
            DebugLog.info("EventReportHandler", "events length: " + logBuilder.length());
            // For another app, more than one kept event forces compression: i = 2 compresses,
            // while i = 1 keeps the canBatch result.
            if(otherAppInfo != null) {
            	if(i>1) {
            		compress = true;
            	}
            }
            // i counts kept events only, while the success log and the return value use
            // events.length.
            AnalysisTracker.getInstance().startAnalysis(i, NetworkChecker.getNetworkType(), analysisId);
            sendPayload(payload.getBytes("UTF-8"), compress, otherAppInfo); 
     
            DebugLog.info("EventReportHandler", "post finished.");
            AnalyticsLogger.logStatus(String.valueOf(events.length) + " event(s) report success");
            // A successful send resets the backoff; any exception advances it instead.
            BackoffSchedule.getInstance().reset();
            return events.length;
        }
        catch (Exception e){
        	DebugLog.error("EventReportHandler", "Exception when post events. " + e.getMessage(), e);
        	AnalyticsLogger.logWarning(String.valueOf(events.length) + " event(s) report fail: " + e.getMessage());
        	BackoffSchedule.getInstance().advance();
        }
         
        return okCount;
    }
   
}
