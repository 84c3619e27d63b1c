/*
 * A WebView that shows ad markup and forwards clicks on it to the app. The constructor sets up the
 * WebView, registers a JsInterface bridge named JesgooSDK, and loads a fixed HTML page that holds
 * one full-size iframe and two JavaScript functions. showAd runs refreshIframe to write the ad
 * into the iframe. setLogo runs setImg to show a bottom-left image. A click inside the frame is
 * sent through the bridge's doAction, which posts a task to the AdView's handler. The loaded flag
 * is set on the first layout, or earlier on attach if an ancestor is GONE.
 */
package com.fenvezo.sdk.core;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.fenvezo.sdk.AdSize;
import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.Logger;

@SuppressLint("SetJavaScriptEnabled")
final class AdContainer extends WebView
{
	
	/**
	 * Static, so one value is shared by every AdContainer. setLogo overwrites it on each call.
	 */
	private static String localFilePath=null;
	/**
	 * refreshIframe writes the ad markup into the iframe's document and adds a click listener to
	 * it. The listener cancels the default navigation and walks up from the clicked node to the
	 * nearest anchor. The walk is bounded by the element count and stops at the document node
	 * (nodeType 9). It then sends {url, extra} as a JSON string to the bridge, with extra
	 * defaulting to "{}". Example: clicking an img inside <a href=X extra=E> climbs one level and
	 * sends {"url":X,"extra":E}. The logo img stays hidden until setImg gives it a src and shows
	 * it.
	 */
	private String htmlTemplate = "<!doctype html> <html style='width:100%;height:100%;padding:0;margin:0;overflow:hidden'> <head>     <meta charset='utf-8'>     <meta name='viewport' content='initial-scale=1.0, user-scalable=no,target-densitydpi=device-dpi' />    <title></title>     <script type='text/javascript'>"
					+"\t\tfunction refreshIframe(data){    "
					+"\t\tvar s = document.getElementById('ad_frame').contentDocument;   "
					+"\t\ts.write(data);    "
					+"\t\ts.close();"
					+"\t\t\t\t\ts.addEventListener('click',function(evt){"
					+"\t\t\t\tevt.preventDefault();"
					+"\t\t\t\tvar target = evt.target;"
					+"\t\t\t\tvar maxDepth = s.getElementsByTagName('*').length;        "
					+"\t\twhile(maxDepth && target.nodeType !== 9 && target.tagName.toLowerCase() !== 'a'){            "
					+"\t\ttarget = target.parentNode;           "
					+"\t\tmaxDepth--;        "
					+"\t\t}"
					+"\t\t\t\tif(window.JesgooSDK && window.JesgooSDK.doAction){"
					+"\t\t\t\t\tvar actionParams = {};"
					+"\t\t\t\t\tactionParams.url = target.href;"
					+"\t\t\t\t\tactionParams.extra = target.getAttribute(\"extra\") || \"{}\";"
					+"\t\t\t\t\twindow.JesgooSDK.doAction(JSON.stringify(actionParams));"
					+"\t\t\t\t}"
					+"\t\t\t});  "
					+"\t\t}"
					+"        function setImg(path){"
					+"    var skin_container = document.getElementById('logo');"
	                +"\t\tskin_container.setAttribute('src', path);"
	                +"\t                skin_container.style.display='block';"
	                +"\t\t\t}"
					+"</script>"
					+"</head>"
					+"<body style='width:100%;height:100%;margin: auto;overflow:hidden'>"
					+"    <iframe id='ad_frame' frameborder='no' border='0' style='width:100%;height:100%;display:block' ></iframe>"
					+"    \t\t<img id='logo' style='position: absolute;left: 0;bottom: 0;z-index:99;width:6%;display: none;'/>"
					+"</body>"
					+"</html>";
	/**
	 * The %s value is placed between double quotes as-is, so it must already be valid inside a
	 * JavaScript string literal.
	 */
	private String refreshScript = "javascript:refreshIframe(\"%s\")";
	private String logoScript = "javascript:setImg(\"%s\")";
	
	AdContent currentAd=null;
	/**
	 * Read and set only by onAttachedToWindow and onLayout. Once true, both return early.
	 */
	private boolean loaded=false;
	private final JsInterface jsInterface;
	AdView adView;
	
	@SuppressLint("SetJavaScriptEnabled")
	public AdContainer(Context context, AdView adView) {
		super(context);
		this.adView=adView;
		
		this.setBackgroundColor(Color.TRANSPARENT);
		// Only non-Banner sizes become focusable and request focus at construction. A banner stays
		// non-focusable.
		if (adView.adSize != AdSize.Banner)
        {
            setFocusable(true);
            requestFocus(View.FOCUS_DOWN);
        } else
        {
            setFocusable(false);
        }
		setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		settings.setNeedInitialFocus(false);
		settings.setSupportZoom(true); 
		settings.setBuiltInZoomControls(true); 
		settings.setAllowFileAccess(true);
		settings.setLoadWithOverviewMode(false);
		settings.setUseWideViewPort(true);
		// One private app directory serves as the path for the web database, the app cache and the
		// geolocation database.
		String dir = context.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();  
		settings.setDomStorageEnabled(true);  
		settings.setDatabasePath(dir);  
		settings.setDatabaseEnabled(true);  
		settings.setAppCacheEnabled(true);  
		settings.setAppCachePath(dir);
		// 1024*1024*5 = 5,242,880 bytes, a 5 MB cache cap.
		settings.setAppCacheMaxSize(1024*1024*5);  

		// 地理定位支持
		settings.setGeolocationEnabled(true);  
		settings.setGeolocationDatabasePath(dir);  
		
		this.setVerticalScrollBarEnabled(false);
		this.setWebChromeClient(new WebChromeClient());
		
		Logger.log("AdContainer.type="+adView.adSize);
		
        // The interface is added before the template is loaded below, so the page's click handler
        // can find window.JesgooSDK.doAction. An interface added after a page loads only shows up
        // on the next page load.
        jsInterface = new JsInterface(this, adView.handler);
        this.addJavascriptInterface(jsInterface, "JesgooSDK");
        Logger.log("AdContainer.constructor threadid:"+Thread.currentThread().getId());
		this.setWebViewClient(new AdContainerClient(this));
		// A null base URL and this template are loaded once. showAd and setLogo call functions
		// defined in this page, so they rely on it being loaded.
		this.loadDataWithBaseURL(null,htmlTemplate, "text/html", "UTF-8", null);
	}
	
	/**
	 * Null or empty content is ignored, with no script run and no listener call. lastShowTime is
	 * stamped only when it is still 0, so showing the same AdContent again keeps its first time.
	 * onAdShow fires right after the script is queued, not after the markup renders.
	 */
	public void showAd(AdContent data){
		if(data==null || data.getContent()==null || data.getContent().equals("")) {
			return;
		}
		if(data.getLastShowTime()==0L){
			data.setLastShowTime(System.currentTimeMillis());
		}
		Logger.log("AdContainer,refresh html: " + data.getContent());
		loadUrl(String.format(refreshScript,data.getContent()));
		adView.listener.onAdShow();

	}
	
	public void setLogo(String data){
		
		localFilePath=data;
		localFilePath = "file://"+localFilePath;
		loadUrl(String.format(logoScript,localFilePath));
	}
	
	/**
	 * Walks up the parent chain and returns true at the first ancestor whose visibility is GONE.
	 * The topmost parent is not a View, so the cast can throw. The catch then logs the exception
	 * and returns false.
	 */
	private boolean hasGoneParent() {
		try{
			for (View parent = (View) getParent(); parent != null; parent = (View) parent.getParent()) {
				if (parent.getVisibility() == View.GONE) {
					return true;
				}
			}
		}
		catch(Exception e){
			Logger.logValues(new Object[] { "hasParentGoneSetting", "AdContainer没有设置为Gone的父控件" });
		}
		return false;
	}
	
	@Override
	protected void onAttachedToWindow(){
		super.onAttachedToWindow();
		// Only the first attach runs the check. After loaded is set, later reattachments skip it.
		if(loaded==true){
			return;
		}
		boolean goneParent = hasGoneParent();
		Logger.log("AdContainer.onAttachedToWindow:"+goneParent);
		if(goneParent){
			loaded=true;
			Logger.logValues(new Object[]{
					"AdContainer.Constructor.onAttachedToWindow Load from",
					htmlTemplate
			});
		}
	}
	
	@Override
    protected void onLayout(boolean changed, int left, int top,
            int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Logger.logValues(this+" AdContainer.Constructor.onLayout",changed,left,top,right,bottom,loaded);
        if(loaded==true){
        	return;
        }
        // The first layout pass marks the container loaded. Every later onLayout only logs and
        // returns.
        loaded=true;
	}
	
}
