/*
 * Decodes downloaded logo bytes off the UI thread and shows the result in the matching logo view
 * of ActivityChangeLogo. The index given at construction selects both the view and the tag suffix.
 */
package com.cyroria.sou;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.cyroria.sou.request.RequestTask;

import java.nio.ByteBuffer;

final class LogoDecodeTask extends AsyncTask {
	private RequestTask request;
	private int position;
	private ActivityChangeLogo activity;
	
	LogoDecodeTask(ActivityChangeLogo activity, RequestTask request, int index) {
		this.activity = activity;
		this.request = request;
		position = index;
	}
	
	@Override
	protected final Object doInBackground(Object... params) {
		// The whole backing array is decoded, so the buffer must hold exactly one image.
		byte[] data = ((ByteBuffer)request.result).array();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		}

		// Undecodable data gives null, which onPostExecute ignores.
		return null;
	}
	
	@Override
	protected final void onPostExecute(Object result) {
		Drawable logoDrawable = (Drawable)result;
		if (logoDrawable != null && activity.logoViews.get(position) != null) {
			((ImageView)activity.logoViews.get(position)).setImageDrawable(logoDrawable);
			// Clears the drawable's callback once it is set on the view.
			logoDrawable.setCallback(null);
			((ImageView)activity.logoViews.get(position)).setTag(((ImageView)activity.logoViews
					.get(position)).getTag() + "-logo");
		}
	}
}
