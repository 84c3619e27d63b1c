/*
 * Builds the dialogs of the ad download flow and sends one report. showBrowserDialog fills a
 * dialog with a BrowserView and a thin progress strip, connects the package's listener classes to
 * it, then opens the ad entity's URL. When a page starts an .apk download, DownloadStartListener
 * either starts it at once or calls showConfirmDialog. That dialog passes the user's choice to a
 * ConfirmCallback, and ConfirmResultListener answers a refusal with reportDownloadDeclined. All
 * views are built in code, with dp sizes converted by AdConstants.dpToPx.
 */
package com.galrovel.android.sdk.zplayad.downloadbrowser;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrovel.android.sdk.zplayad.entity.AdReport;
import com.galrovel.android.sdk.zplayad.util.net.AdReporter;
import com.galrovel.android.sdk.zplayad.util.prefs.Prefs;

public class AdDialogs {

	/**
	 * 展示确认对话框
	 */
	public static void showConfirmDialog(Activity context, ConfirmCallback callback) {
		final Dialog dialog = DialogFactory
				.create(context);
		// Back press cannot close it, so the only ways out are the two buttons. Each button
		// dismisses the dialog and reports its choice to the callback.
		dialog.setCancelable(false);

		LinearLayout content = new LinearLayout(context);
		content.setGravity(Gravity.CENTER);
		// The full-size root has a translucent black fill (alpha 0x88), which dims whatever lies
		// behind the centred card.
		content.setBackgroundColor(0x88000000);

		// alertDialog
		LinearLayout alertDialog = new LinearLayout(context);
		// The nine-patch background is loaded by name from the SDK resources, so it stretches to
		// fit the text and the button row.
		Drawable btnConfirmBg = com.galrovel.android.sdk.zplayad.resource.ResourceLoader.getNinePatchDrawable(
				"zplayad_btn_confirm_bg.9", context);
		alertDialog.setOrientation(LinearLayout.VERTICAL);
		alertDialog.setBackgroundDrawable(btnConfirmBg);
		alertDialog.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams alertParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The uneven margins, 20dp on the left and 30dp on the right, keep the card off the screen
		// edges.
		alertParams.setMargins(AdConstants.dpToPx(context, 20), 0,
				AdConstants.dpToPx(context, 30), 0);

		// textview
		TextView textView = new TextView(context);
		textView.setTextSize(16);
		textView.setTextColor(0xff333333);
		textView.setGravity(Gravity.CENTER);
		textView.setText("当前使用流量\n确认下载？");
		textView.setPadding(0, AdConstants.dpToPx(context, 20), 0,
				AdConstants.dpToPx(context, 10));

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER;
		alertDialog.addView(textView, params);

		// 取消和确认
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.HORIZONTAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(0, AdConstants.dpToPx(context, 10), 0,
				AdConstants.dpToPx(context, 20));

		// 取消按钮
		TextView cancel = new TextView(context);
		cancel.setClickable(true);
		cancel.setText("取消");
		cancel.setTextColor(0xff486382);
		cancel.setPadding(0, AdConstants.dpToPx(context, 8), 0,
				AdConstants.dpToPx(context, 8));
		cancel.setGravity(Gravity.CENTER);
		cancel.setTextSize(16);
		Drawable btnCancelBackground = com.galrovel.android.sdk.zplayad.resource.ResourceLoader.getButtonDrawable(
				"zplayad_btn_cancel", context);
		cancel.setBackgroundDrawable(btnCancelBackground);
		LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		// Both buttons have width 0 and weight 1, so the row's width is split equally between
		// cancel and confirm, whatever the length of their text.
		cancelParams.weight = 1f;
		cancelParams.setMargins(AdConstants.dpToPx(context, 30), 0,
				AdConstants.dpToPx(context, 30), 0);

		layout.addView(cancel, cancelParams);
		// Cancel dismisses the dialog and then calls confirm(false). A null callback is allowed.
		cancel.setOnClickListener(new CancelClickListener(dialog, callback));

		// 确认按钮
		TextView confirm = new TextView(context);
		confirm.setClickable(true);
		confirm.setText("确认");
		confirm.setTextColor(0xffffffff);
		confirm.setPadding(0, AdConstants.dpToPx(context, 8), 0,
				AdConstants.dpToPx(context, 8));
		confirm.setGravity(Gravity.CENTER);
		confirm.setTextSize(16);
		Drawable btnConfirmBackground = com.galrovel.android.sdk.zplayad.resource.ResourceLoader.getButtonDrawable(
				"zplayad_btn_confirm", context);
		confirm.setBackgroundDrawable(btnConfirmBackground);
		LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(0,
				LayoutParams.WRAP_CONTENT);
		confirmParams.weight = 1f;
		confirmParams.setMargins(AdConstants.dpToPx(context, 30), 0,
				AdConstants.dpToPx(context, 30), 0);

		layout.addView(confirm, confirmParams);
		// Confirm does the same, but passes true.
		confirm.setOnClickListener(new ConfirmClickListener(dialog, callback));

		alertDialog.addView(layout);

		content.addView(alertDialog, alertParams);

		dialog.setContentView(content);
		dialog.show();
	}

	/**
	 * Sends an AdReport built from the stored appKey, uuid and init data, plus the entity's ids,
	 * response data and tracker URLs. The type, format, width and height fields are fixed at 6, 1,
	 * 9999 and 1. ConfirmResultListener calls this when the user taps cancel.
	 */
	public static void reportDownloadDeclined(Activity context, com.galrovel.android.sdk.zplayad.entity.AdEntity entity) {
		String appKey = Prefs.getString(context, "appKey");
		String uuid = Prefs.getString(context, "uuid");
		String adId = entity.getAdId();
		String requestId = entity.getRequestId();
		int type = 6;
		int format = 1;
		int width = 9999;
		int height = 1;
		String initData = Prefs.getString(context, "initBackData");
		String requestBackData = entity.getRequestBackData();
		String displayTrackerUrl = entity.getDisplayTrackerUrl();
		String clickTrackerUrl = entity.getClickTrackerUrl();

		// 执行上报操作
		AdReporter
				.report(
						context,
						new AdReport(appKey, uuid, requestId, adId, type, format, width, height, initData, requestBackData, displayTrackerUrl, clickTrackerUrl));

	}

	/**
	 * Shows the entity's URL in a dialog. onDismissListener may be null, in which case it is
	 * simply not registered.
	 */
	public static void showBrowserDialog(Activity context,
			final com.galrovel.android.sdk.zplayad.entity.AdEntity entity,
			DialogInterface.OnDismissListener onDismissListener) {
		final Dialog dialog = DialogFactory
				.create(context);
		FrameLayout frame = new FrameLayout(context);

		com.galrovel.android.sdk.zplayad.view.BrowserView apkBrowser = new com.galrovel.android.sdk.zplayad.view.BrowserView(
				context);
		frame.addView(apkBrowser, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		// This strip is 2dp high and sits at the top-left of the frame. The bar inside starts at
		// width 0, and ProgressChromeClient widens it as the page loads.
		FrameLayout progressFrame = new FrameLayout(context);

		FrameLayout.LayoutParams progressFrameParams = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				AdConstants.dpToPx(context, 2));

		View progressBar = new View(context);
		progressBar.setBackgroundColor(0xff1fbaf2);

		FrameLayout.LayoutParams progressBarParams = new FrameLayout.LayoutParams(0,
				ViewGroup.LayoutParams.MATCH_PARENT);
		progressBarParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;

		DisplayMetrics dm = context.getResources().getDisplayMetrics();

		// The full width in pixels is the bar's length at 100%. It is read once here, so it stays
		// fixed for the life of this dialog.
		int screenWidth = dm.widthPixels;

		progressFrame.addView(progressBar, progressBarParams);

		// The strip is added after the browser, so it is drawn on top of it.
		frame.addView(progressFrame, progressFrameParams);

		dialog.setContentView(frame);
		if (onDismissListener != null) {
			dialog.setOnDismissListener(onDismissListener);
		}

		apkBrowser.setClientCallback(new DownloadWebClient());

		// The browser's close action dismisses this dialog, which also fires onDismissListener if
		// one was set.
		apkBrowser.setCloseListener(new DialogDismisser(dialog));

		apkBrowser.setProgressClient(new ProgressChromeClient(progressBar, screenWidth));

		// The listener gets the dialog so it can close the browser once an .apk download is
		// started or handed to the confirm dialog.
		apkBrowser.setApkDownloadListener(new DownloadStartListener(context, entity,dialog));

		// Every client is attached before open, so the first load already drives the progress bar
		// and download handling.
		apkBrowser.open(entity.getUrl());

		dialog.show();
	}

	/**
	 * Receives true from the confirm button and false from cancel.
	 */
	public static interface ConfirmCallback {
		void confirm(boolean yes);
	}
}
