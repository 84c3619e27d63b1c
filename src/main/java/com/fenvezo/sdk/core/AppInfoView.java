/*
 * Builds a row with the host app's own icon and label, read from PackageManager for the context's
 * own package. The icon is a square one sixth of the screen width, right-aligned in its container.
 * The label is centred in a second container with a left margin of one twelfth of the width. If
 * the package lookup fails, both containers are still added, but they are empty.
 */
package com.fenvezo.sdk.core;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvezo.sdk.util.AdRequestHelper;
import com.fenvezo.sdk.util.Logger;

class AppInfoView extends LinearLayout {
    RelativeLayout iconContainer;

    RelativeLayout labelContainer;

    public AppInfoView(Context context) {
        super(context);

        DisplayMetrics dm = AdRequestHelper.getDisplayMetrics(context);
        // For example, a 1080-pixel-wide screen gives a 180-pixel icon, and the label gets a
        // 90-pixel left margin.
        int size = dm.widthPixels / 6;

        iconContainer = new RelativeLayout(context);
        labelContainer = new RelativeLayout(context);
        // pkgInfo
        PackageManager pkgMgr = context.getPackageManager();
        try {
            ApplicationInfo info = pkgMgr.getApplicationInfo(context.getPackageName(), 0);
            Drawable icon = info.loadIcon(pkgMgr);
            ImageView iconImg = new ImageView(context);
            iconImg.setBackgroundDrawable(icon);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size, size);
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            iconContainer.addView(iconImg, params);

            TextView label = new TextView(context);
            label.setText(info.loadLabel(pkgMgr).toString());
            label.setGravity(Gravity.CENTER_VERTICAL);
            // The one-argument setTextSize takes scaled-pixel units.
            label.setTextSize(25);
            params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            params.setMargins(dm.widthPixels / 12, 0, 0, 0);
            labelContainer.addView(label, params);

        } catch (NameNotFoundException e) {
            Logger.log(e);
        }

        // layout
        addView(this.iconContainer, new RelativeLayout.LayoutParams(size, LayoutParams.FILL_PARENT));
        RelativeLayout.LayoutParams containerParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        addView(labelContainer, containerParams);

    }

}
