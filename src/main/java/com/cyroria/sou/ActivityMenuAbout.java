/*
 * Displays the installed version name read from the package manager, and closes on the finish
 * button or on any touch.
 */
package com.cyroria.sou;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public class ActivityMenuAbout extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_about);

		TextView version = (TextView) findViewById(R.id.textview_version);

		try {
			PackageInfo pi = getPackageManager().getPackageInfo(
					AppConstants.packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
			version.setText(getString(R.string.app_version, pi.versionName));
		} catch (Throwable e) {
			// Any failure, such as the package name not being found, hides the version line
			// instead of crashing.
			version.setVisibility(View.GONE);
		}

		ImageButton finish = (ImageButton) findViewById(R.id.button_finish);

		finish.setOnClickListener(new AboutFinishClickListener(this));
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Swallows the search key.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}
}
