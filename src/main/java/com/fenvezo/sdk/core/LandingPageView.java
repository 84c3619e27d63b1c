/*
 * A full-screen landing page built in code as a vertical LinearLayout. From top to bottom it holds
 * a bar with back and forward image buttons, a horizontal progress bar, and a LandingPageWebView
 * that fills the rest. LandingPageClient reports history changes through setBackEnabled and
 * setForwardEnabled. Those calls flip each button's enabled state, which picks its image from a
 * state list. Taps move the WebView through its history. The Back key closes the view, sends an
 * lpClose event to the AdView listener and finishes the Activity.
 */
package com.fenvezo.sdk.core;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.AdRequestHelper;
import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import org.json.JSONObject;

public class LandingPageView extends LinearLayout implements LandingPageWebView.NavigationListener, View.OnClickListener
{
	Activity activity=null;
	LandingPageWebView webView;
	RelativeLayout buttonBar;
	ImageView backButton;
	ImageView forwardButton;
	AdView adView;

	public LandingPageView(Activity activity, AdView adView , Handler handler, String url,  JSONObject imageList){
		super(activity);
		
		this.activity=activity;
		this.adView = adView;
		
		setOrientation(LinearLayout.VERTICAL);

		buttonBar=new RelativeLayout(activity);
		buttonBar.setId(898989);
		// The bar is 40 dp tall. Example: at density 2.0 it is 80 px. The (int) cast truncates, so
		// density 1.5 gives 60 px.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,(int)(40*AdRequestHelper.getDisplayMetrics(activity).density));
	
		this.addView(buttonBar, params);
		
		//create the back button
		backButton = new ImageView(activity);
		backButton.setOnClickListener(this);
		
		// The button is a 25 dp square. At density 1.5 that is 37.5, truncated to 37 px.
		RelativeLayout.LayoutParams backParams = new RelativeLayout.LayoutParams((int)(25*AdRequestHelper.getDisplayMetrics(activity).density), (int)(25*AdRequestHelper.getDisplayMetrics(activity).density));
		backParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		backParams.addRule(RelativeLayout.CENTER_VERTICAL);
		backParams.leftMargin = (int)(10 * AdRequestHelper.getDisplayMetrics(activity).density);
		buttonBar.addView(backButton, backParams);
		
		//create the forward button
		forwardButton = new ImageView(activity);
		forwardButton.setOnClickListener(this);

		RelativeLayout.LayoutParams forwardParams = new RelativeLayout.LayoutParams((int)(25*AdRequestHelper.getDisplayMetrics(activity).density), (int)(25*AdRequestHelper.getDisplayMetrics(activity).density));
		forwardParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		forwardParams.addRule(RelativeLayout.CENTER_VERTICAL);
		forwardParams.rightMargin = (int)(10 * AdRequestHelper.getDisplayMetrics(activity).density);
		buttonBar.addView(forwardButton, forwardParams);
		
		// Must run after both buttons exist, because it sets their backgrounds.
		initNavButtons();

		//create progress bar line
		ProgressBar progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		int progressH = (int)(10 * AdRequestHelper.getDisplayMetrics(activity).density);
		LinearLayout.LayoutParams progressParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, progressH);
		addView(progressBar, progressParams); 
		
		//create the WebView
		LinearLayout.LayoutParams webViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT);
		webView = new LandingPageWebView(activity, handler);
		// The listener is set before the first loadUrl, so the first history callbacks already
		// reach the buttons.
		webView.setNavigationListener(this);
		webView.loadUrl(url);
		this.addView(webView, webViewParams);
		
		webView.setWebChromeClient(new ProgressWebChromeClient(this,progressBar));
		
		// Takes focus so that key events, Back included, are dispatched through this view.
		requestFocus();
	}
	
	/**
	 * Runs three steps in order: remove this view from its parent, send {"lpClose":true} to the
	 * AdView listener, then finish the Activity. If any step throws, for example when there is no
	 * parent, the steps after it are skipped and the error is only logged.
	 */
	private void close(){
		try{
			((ViewGroup)this.getParent()).removeView(this);
			if(adView!=null){
				adView.listener.onEvent(new JSONObject().put("lpClose", true).toString());
			}
			this.activity.finish();
		}catch(Exception e){
			Logger.logError(e);
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the ACTION_DOWN of Back is consumed, and it closes the page. The matching
		// ACTION_UP, and every other key, goes to the default dispatch.
		boolean handled = false;
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
	        switch (event.getKeyCode()) {
	            case KeyEvent.KEYCODE_BACK:       
	            	Logger.log("landingPage.backPressed");
	            	close();
	                handled = true;
	                break;
	        }
	    }
	    return handled || super.dispatchKeyEvent(event);
	}
	
	/**
	 * Loads a pressed, an enabled and a disabled image for each arrow through HttpUtils.loadImage,
	 * then combines them into StateListDrawables. A state list uses the first entry whose states
	 * all match, so the order of entries matters. The pressed-and-enabled entries come first, then
	 * enabled, then the empty set, which matches everything else and so acts as the disabled
	 * image.
	 */
	private void initNavButtons(){
		Bitmap enableValue = null;
		Bitmap disableValue = null;
		Bitmap downValue = null;
		BitmapDrawable backEnabled = null,backDisabled = null,backDown = null;
		BitmapDrawable forwardEnabled = null ,forwardDisabled = null,forwardDown = null;
		StateListDrawable backStateDrawable = null ;
		StateListDrawable forwardStateDrawable = null;
		
		downValue = HttpUtils.loadImage("left_down.png");
		backDown= new BitmapDrawable(getResources(),downValue);
		enableValue = HttpUtils.loadImage("enable_left.png");
		backEnabled = new BitmapDrawable(getResources(),enableValue);
		disableValue =  HttpUtils.loadImage("disable_left.png");
		backDisabled =  new BitmapDrawable(getResources(),disableValue);

		downValue = HttpUtils.loadImage("right_down.png");
		forwardDown= new BitmapDrawable(getResources(),downValue);
		enableValue = HttpUtils.loadImage("enable_right.png");
		forwardEnabled = new BitmapDrawable(getResources(),enableValue);
		disableValue =  HttpUtils.loadImage("disable_right.png");
		forwardDisabled =  new BitmapDrawable(getResources(),disableValue);

		
		backStateDrawable = new StateListDrawable();
		forwardStateDrawable = new StateListDrawable();
				
		backStateDrawable.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_pressed,android.R.attr.state_selected,android.R.attr.state_focused},backDown);
		backStateDrawable.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_pressed,},backDown);
		backStateDrawable.addState(new int[]{android.R.attr.state_enabled},backEnabled);
		backStateDrawable.addState(new int[]{}, backDisabled);
		
		forwardStateDrawable.addState(new int[]{android.R.attr.state_enabled,android.R.attr.state_pressed,android.R.attr.state_selected,android.R.attr.state_focused},forwardDown);
		forwardStateDrawable.addState(new int[]{android.R.attr.state_enabled},forwardEnabled);
		forwardStateDrawable.addState(new int[]{}, forwardDisabled);
		 
		backButton.setBackgroundDrawable(backStateDrawable);
		forwardButton.setBackgroundDrawable(forwardStateDrawable);
	}
	
	@Override
	public void setBackEnabled(boolean enabled) {
		Logger.log("is back enable = "+enabled);
		backButton.setEnabled(enabled);
		
	}

	@Override
	public void setForwardEnabled(boolean enabled) {
		Logger.log("is forward enable = "+enabled);
		forwardButton.setEnabled(enabled);
	}
	@Override
	public void onClick(View v) {
		// Each tap is checked against canGoBack or canGoForward, so a tap with no history in that
		// direction does nothing.
		if(v == backButton){
			if(webView.canGoBack()){
				webView.goBack();
			}
		}
		else if(v== forwardButton){
			if(webView.canGoForward()){
				webView.goForward();
			}
		}

	}

}
