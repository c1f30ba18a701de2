/*
 * Decodes one snapshot image off the UI thread and stores it in the browse activity's drawables
 * array at the given index. Back on the UI thread, it shows the gallery, refreshes the adapter and
 * hides the loading view. The returned bitmap marks success; null tells onPostExecute to skip all
 * updates.
 */
package com.cyroria.sou;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.view.View;

import com.cyroria.sou.request.RequestTask;

import java.nio.ByteBuffer;

/**
 * decode and render snapshot drawable
 */
final class SnapshotBitmapLoader extends AsyncTask {
	private RequestTask request;
	private int position;
	private ActivitySnapshotBrowse browse;
	
	SnapshotBitmapLoader(ActivitySnapshotBrowse activity, RequestTask request, int index) {
		browse = activity;
		this.request = request;
		position = index;
	}

	@Override
	protected final Object doInBackground(Object... params) {
		// The whole backing array is decoded, so request.result must be a ByteBuffer that holds
		// exactly one complete image.
		byte[] data = ((ByteBuffer)request.result).array();
		Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);

		if (bitmap != null) {
			// landscape snapshots are rotated to portrait
			if (bitmap.getWidth() > bitmap.getHeight()) {
				Matrix matrix = new Matrix();
				// A 90 degree turn makes an 800x480 image 480x800.
				matrix.setRotate(90);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, 
						bitmap.getWidth(), bitmap.getHeight(), matrix, true);
			}
			
			BitmapDrawable drawable = new BitmapDrawable(bitmap);
			// An index outside 0..count-1 is not stored, and returning null skips the UI update.
			if (position >= 0 && position < browse.count) {
				browse.drawables[position] = drawable;
			} else {
				bitmap = null;
			}
		}

		return bitmap;
	}

	@Override
	protected final void onPostExecute(Object result) {
		Bitmap bitmap = (Bitmap)result;

		if (bitmap != null) {
			// When the selected snapshot arrives, the gallery is moved back onto it.
			if (position == browse.selectedIndex) {
				browse.gallery.setSelection(browse.selectedIndex);
			}
			
			// The gallery starts hidden and is shown once the first image decodes.
			if (browse.gallery.getVisibility() == View.GONE) {
				browse.gallery.setVisibility(View.VISIBLE);
			}
			browse.adapter.notifyDataSetChanged();
			
			if (browse.loadingView.getVisibility() == View.VISIBLE) {
				browse.loadingView.setVisibility(View.GONE);
			}
		}
	}
}
