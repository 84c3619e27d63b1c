package com.ralnevio.v4.leapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {
	private static final String INFO = "leapp://ptn/app?versioncode=12&initUrl=http://store.example/app"
			+ "&source=chance&packages=com.example.game&cType=2";

	@Test
	public void launchLeappOpensTheStoreAsItsVersionAsks() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// With no store app installed, launchLeapp returns true and starts no activity.
		assertTrue(AppUtils.launchLeapp(INFO, activity));
		assertNull(shadowOf(activity).getNextStartedActivity());

		PackageInfo store = new PackageInfo();
		store.packageName = "com.lenovo.leos.appstore";
		store.applicationInfo = new ApplicationInfo();
		store.applicationInfo.packageName = store.packageName;
		// At store version 8000 the link opens activity.do, with targetUrl taken from initUrl and
		// Source from source.
		store.versionCode = 8000;
		shadowOf(activity.getPackageManager()).installPackage(store);
		assertFalse(AppUtils.launchLeapp(INFO, activity));
		assertEquals("leapp://ptn/activity.do?targetUrl=http://store.example/app&Source=chance",
				shadowOf(activity).getNextStartedActivity().getDataString());

		// At version 80100 the link opens appinfo2.do with the package and versioncode instead.
		// The call returns false whenever the store is present.
		store.versionCode = 80100;
		shadowOf(activity.getPackageManager()).installPackage(store);
		assertFalse(AppUtils.launchLeapp(INFO, activity));
		assertEquals("leapp://ptn/appinfo2.do?packagename=com.example.game&versioncode=12&Source=chance",
				shadowOf(activity).getNextStartedActivity().getDataString());
	}
}
