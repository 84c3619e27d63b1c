/*
 * Sends stored analysis records to the configured upload URL once the store holds at least five,
 * and deletes them only after a successful send. runIfReady checks the count, dispatchAnalyses
 * queries the records, buildPayload turns them into newline-separated text, and sendPayload
 * deflates, DES-encrypts and posts that text with key-time and checksum headers. The HttpPost and
 * its params are created on the first send and reused by later sends of the same instance, while
 * the text buffer and CRC32 are static and shared by every instance. setAnalysisStore must be
 * called before runIfReady, which reads the store directly.
 */
package com.lenovo.lps.reaper.sdk.task;

import com.lenovo.lps.reaper.sdk.config.ReaperConfig;
import com.lenovo.lps.reaper.sdk.db.Analysis;
import com.lenovo.lps.reaper.sdk.db.store.AnalysisStore;
import com.lenovo.lps.reaper.sdk.config2.NetworkSettings;
import com.lenovo.lps.reaper.sdk.logging.CommonUtils;
import com.lenovo.lps.reaper.sdk.logging.CryptoUtil;
import com.lenovo.lps.reaper.sdk.logging.DebugLog;

import java.io.IOException;
import java.net.URI;
import java.net.UnknownHostException;
import java.util.zip.CRC32;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * 上传分析数据到服务器
 */
public final class AnalysisUploadTask extends BaseTask {
    
    /**
     * Static and shared by all instances, so buildPayload clears it at the start of each call and
     * hands back a copy through toString.
     */
    private static final StringBuilder buffer = new StringBuilder(4096);

    /**
     * Stays null until setAnalysisStore is called, and runIfReady uses it outside any try block.
     */
    private AnalysisStore analysisStore;

    /**
     * Zero retries, and requests already sent are not retried, so a failed upload fails at once
     * and the records stay in the store for the next run.
     */
    private static final DefaultHttpRequestRetryHandler retryHandler = new DefaultHttpRequestRetryHandler(
            0, false);

    /**
     * Built once by initHttp and reused, so sendPayload removes each header before adding it again
     * to avoid stacking old values.
     */
    private HttpPost post = null;
    /**
     * Built only on the first send, so later changes to the NetworkSettings socket timeout do not
     * reach an instance that has already sent.
     */
    private HttpParams params = null;
    
    /**
     * Shared checksum that is reset before each update, so its value covers only the current
     * encrypted body.
     */
    private static final CRC32 crc = new CRC32();

    public AnalysisUploadTask() {
    }

    public AnalysisUploadTask(boolean isForce) {
        super(isForce);
    }

    /**
     * Returns either every record's count or zero: any exception while building or sending is
     * logged and turns into zero, so dispatchAnalyses deletes nothing.
     */
    private int uploadAnalyses(Analysis[] analyses) {
        int reported = 0;
        if (analyses == null || analyses.length == 0) {
            return reported;
        }
        try {
            String payload = buildPayload(analyses);

            sendPayload(payload.getBytes("UTF-8"));
            DebugLog.debug("UploadSendAnalysisTask", analyses.length + " analysis(s) send success!");
            reported = analyses.length;
        } catch (Exception e) {
            DebugLog.error("UploadSendAnalysisTask", "", e);
        }
        return reported;
    }

    /**
     * Compresses before encrypting, then computes the CRC over the encrypted bytes, which are
     * exactly the bytes placed in the request body.
     */
    private void sendPayload(final byte[] bytes) throws Exception {
        if(bytes == null || bytes.length == 0) {
            throw new Exception("bytes empty!");
        }

        initHttp();
        byte[] compressed = CommonUtils.deflate(bytes);

        // The first element is the encryption key and the second is sent in the header, so both
        // come from the same generated pair.
        String[] keyTime = CryptoUtil.generateKeyAndTime();
        byte[] bytePostData = CryptoUtil.desEncrypt(compressed, keyTime[0].getBytes("UTF-8"));

        post.removeHeaders("keypreHead");
        post.addHeader("keypreHead", keyTime[1]);
        
        crc.reset();
        crc.update(bytePostData);
        // The checksum header gets the same remove-then-add handling as the key-time header
        // because the request object is reused.
        post.removeHeaders("");
        post.addHeader("", String.valueOf(crc.getValue()));

        // Read on every send, so a changed upload URL takes effect on the next upload.
        post.setURI(URI.create(ReaperConfig.getInstance().getUploadUrl()));
        ByteArrayEntity entity = new ByteArrayEntity(bytePostData);
        entity.setContentType("binary/octet-stream");
        post.setEntity(entity);

        // A new client is made for each send, and its connection manager is shut down in finally
        // whether the request succeeds or throws.
        DefaultHttpClient httpClient = new DefaultHttpClient(params);
        try {
            httpClient.setHttpRequestRetryHandler(retryHandler);

            HttpResponse response = httpClient.execute(post);
            // Only status 200 counts as success; any other code, including other 2xx codes, throws
            // and leaves the records stored.
            if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                throw new IOException("response is not ok! reponse code = "
                        + response.getStatusLine().getStatusCode());
            }
        } catch(UnknownHostException e) {
            // Only a host-lookup failure marks the config unreachable; other IO failures simply
            // propagate.
            ReaperConfig.getInstance().setUnreachable(true);
            throw e;
        }finally {
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Builds one line per record from the config's device identifiers and app, followed by the
     * record's fields in argument order, with each line ending in a newline, so three records give
     * three lines.
     */
    private String buildPayload(Analysis[] analyses) {
        buffer.delete(0, buffer.length());
        String imei = ReaperConfig.getInstance().getImei();
        String  androidId = ReaperConfig.getInstance().getAndroidId();
        String app = ReaperConfig.getInstance().getApp();
        for (Analysis analysis : analyses) {
            String line = String.format(
                    "", 
                    imei,
                    androidId,
                    app, analysis.getStartTime(),
                    analysis.getEndTime(), analysis.getCount(),
                    analysis.getStatus(), 
                    analysis.getNetworkType(),
                    analysis.getBytes(), analysis.getRssi());
            buffer.append(line).append("\n");
        }

        return buffer.toString();
    }

    private boolean hasEnoughAnalyses() {
        // The threshold is five: with four records stored nothing is sent, and with five or more
        // they are uploaded.
        return analysisStore.countAnalyses() >= 5;
    }

    /**
     * Deletes exactly the array it queried, so records stored after the query remain for a later
     * run.
     */
    private void dispatchAnalyses() {
        try {
            Analysis[] analyses = analysisStore.queryAnalyses();
            int success = uploadAnalyses(analyses);
            // Zero covers both an empty query and a failed send, and in either case nothing is
            // deleted.
            if (success == 0) {
                DebugLog.info("UploadSendAnalysisTask", "no reported analysis.");
            } else {
                analysisStore.deleteAnalyses(analyses);
            }

        } catch (Exception e) {
            DebugLog.errorAlways("UploadSendAnalysisTask",
                    "some error occured when dispatch. " + e.getMessage());
        } 

    }

    /**
     * Sets the socket timeout from NetworkSettings and a connection timeout of 300000
     * milliseconds, which is five minutes.
     */
    private void initHttp() {
        if (params == null) {
            params = new BasicHttpParams();
            int timeout = NetworkSettings.getInstance().getSocketTimeout();
            HttpConnectionParams.setSoTimeout(params, timeout);
            HttpConnectionParams.setConnectionTimeout(params, 300000);
        }

        if (post == null) {
            post = new HttpPost();
            // Asks the server to close the connection, which matches the client being shut down
            // after every send.
            post.addHeader("Connection", "close");
        }
    }

    /**
     * 数量足够时上传分析数据。
     */
    @Override
    protected void runIfReady() {
        if (hasEnoughAnalyses()) {
            dispatchAnalyses();
        } else {
            DebugLog.debug("UploadSendAnalysisTask", "analysis number is not enough!");
        }
    }

    public void setAnalysisStore(AnalysisStore analysisStore) {
        this.analysisStore = analysisStore;
    }

}
