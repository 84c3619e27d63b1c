/*
 * Sets up the banner. The constructor adds an AdContainer that fills the AdView and copies a
 * bundled PNG asset into app storage for the logo. It posts an ad request only when the static,
 * bounded adQueue is empty. That queue is shared by every controller in the process:
 * AdFetchRunnable fills it and AdSwitchRunnable empties it. switchRunnable is public and is not
 * posted here.
 */
package com.fenvezo.sdk.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.RelativeLayout;

import com.fenvezo.sdk.AdView;
import com.fenvezo.sdk.util.Constants;
import com.fenvezo.sdk.util.HttpUtils;
import com.fenvezo.sdk.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public class BannerAdController {

	/** 广告队列，存放广告内容 */
	static BlockingQueue<AdContent> adQueue = new ArrayBlockingQueue<AdContent>(Constants.MAX_ITEMS);
	
	/**
	 * Path returned by saveImage, or null when writing failed. AdSwitchRunnable passes it to
	 * setLogo each time it shows an ad.
	 */
	String imagePath = null;

	Runnable requestRunnable = new AdRequestRunnable(this);
	public Runnable switchRunnable = new AdSwitchRunnable(this);

	AdView adView;
	AdContainer bannerView;

	public BannerAdController(AdView adView) {
		this.adView = adView;
		bannerView = new AdContainer(adView.getContext(), adView);
		bannerView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT));
		adView.addView(bannerView);
		
		imagePath = saveImage(adView.getContext());

		if (adQueue.isEmpty()) {
			Logger.log("requestThread requesting... & cause of AdView initialized");
			adView.handler.post(this.requestRunnable);
		}
		Logger.log("AdView initialized");
	}
	
	/**
	 * Returns an absolute path under getFilesDir. It returns null when the file cannot be written,
	 * or when flushing or closing the stream throws.
	 */
	public String saveImage(Context context){
		String filename = context.getFilesDir().getAbsolutePath() + "/droi_water_img.png";
		final Bitmap btm = HttpUtils.loadAssetBitmap("droi_water_img.png");
				
		File file = new File(filename);
		
		// 文件已存在时直接返回路径，不再写入
		if(!file.exists())
		{
			try {
				file.createNewFile();
			} catch (IOException e) {
				Logger.log("savebit","error creating file",e);
			}
		
			if (file.exists() && file.canWrite())
			{
				FileOutputStream out = null;
				try
				{
					out = new FileOutputStream(file);
					btm.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				catch ( Exception e ) 
				{
					Logger.log("savebit","ERROR",e);
					// out is null only when opening the stream failed. An error inside compress
					// therefore still returns the path.
					if(out == null)
					{
						filename = null;
					}
				}
				finally
				{
					if(out != null)
					{
						try
						{
							out.flush();
							out.close();
						}
						catch ( Exception e ) {
							filename = null;
						}
					}
				}
			}
			else
			{
				Logger.log("savebit","error writing to file");
				filename = null;
			}
		}
		return filename;
	
	}

}
