package com.camera.activity;

import android.app.Activity;
import android.os.Bundle;

import com.wiseecamera.R;

/**
 * Plain activity that only shows the activity_simple_play layout and keeps no state.
 */
public class SimplePlayer extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_simple_play);
	}
}
