/*
 * Demo screen that inflates activity_main and keeps its mainLayout frame and option_chance radio
 * button in fields; it requests no ads and sets no listeners.
 */
package com.melvelix.ad.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;
import android.widget.RadioButton;

public class MainActivity extends Activity {
	String Manufactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		mainLayout = findViewById(R.id.mainLayout);
		option_chance = findViewById(R.id.option_chance);
		
		
	}

	FrameLayout mainLayout;
	RadioButton option_chance;
	/**
	 * option_galrovel is never assigned and stays null.
	 */
	RadioButton option_galrovel;

}
