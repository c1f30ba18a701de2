/*
 * Shows a full-screen guide image chosen from the currentPage extra, and for "main" also from the
 * showPage extra, and closes on any touch. Without currentPage the activity finishes at once.
 */
package com.cyroria.sou;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.cyroria.sou.util.StringUtil;

public class ActivityGuide extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		String currentPage = intent.getStringExtra("currentPage");

		if (currentPage != null) {
			ImageView guideView = new ImageView(this);

			guideView.setScaleType(ImageView.ScaleType.FIT_XY);

			if (StringUtil.isEqual(currentPage, "appList")) {
				guideView.setImageResource(R.drawable.guide_app_list);
			} else if (StringUtil.isEqual(currentPage, "main")) {
				String showPage = intent.getStringExtra("showPage");

				if (StringUtil.isEqual(showPage, "shake_show_times")) {
					guideView.setImageResource(R.drawable.guide_shake);
				} else if (StringUtil.isEqual(showPage, "touch_show_times")) {
					guideView.setImageResource(R.drawable.guide_touch);
				}
				
			}
			// An unmatched currentPage or showPage still shows the view, only without an image.
			setContentView(guideView);
		} else {
			finish();
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	/**
	 * Returning true with no other action swallows the search key.
	 */
	@Override
	public boolean onSearchRequested() {
		return true;
	}

}
