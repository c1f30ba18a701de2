/*
 * Decodes a downloaded category icon off the UI thread, caches it as a drawable keyed by the
 * request's extra value, then asks the activity's handler for one delayed list refresh.
 */
package com.cyroria.sou;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import com.cyroria.sou.request.RequestTask;
import com.cyroria.sou.util.DrawableCache;

import java.nio.ByteBuffer;

final class CategoryIconTask extends AsyncTask {
	private ActivityCategoryList activity;
	
	private RequestTask iconResult;
	
	CategoryIconTask(ActivityCategoryList activity, RequestTask request) {
		this.activity = activity;
		this.iconResult = request;
	}
	
	@Override
	protected final Object doInBackground(Object[] params) {
		byte[] bytes = ((ByteBuffer) this.iconResult.result).array();
		// save or update icon cache
		Bitmap icon = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// Bytes that do not decode give a null bitmap and nothing is cached, but a refresh is
		// still requested afterwards.
		if (icon != null) {
			Drawable thumbDrwb = new BitmapDrawable(icon);
			// save the category icon into cache
			DrawableCache.getInstance().put("category_icon_" + this.iconResult.extra, thumbDrwb);
		}
		
		return null;
	}
	
	@Override
    protected final void onPostExecute(Object result) {
		// hasRequested coalesces refreshes: several icons finishing within the 300 ms delay
		// schedule only one 610 message.
		if (!this.activity.hasRequested) {
			this.activity.hasRequested = true;
			this.activity.handler.sendEmptyMessageDelayed(610, 300);
		}
    }
}
