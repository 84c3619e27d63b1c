package com.melvelix.ad.sdk;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.widget.FrameLayout;
import android.widget.RadioButton;

/** Starts the sample program in its host and prints the views it shows (the README's start command). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void startsAndBindsItsViews() {
		// setup() runs create, start and resume, so the views below are bound as after a real
		// launch.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		assertTrue(activity.mainLayout instanceof FrameLayout);
		assertTrue(activity.option_chance instanceof RadioButton);
		// Printed for whoever runs the test by hand.
		System.out.println("MainActivity started: mainLayout = " + activity.mainLayout.getClass().getSimpleName()
				+ ", option_chance = " + activity.option_chance.getClass().getSimpleName() + " \""
				+ activity.option_chance.getText() + "\"");
	}
}
