/*
 * Turns downloaded icon bytes into a drawable off the UI thread and caches it under "app_icon_"
 * plus the request's extra. Then, on the UI thread, it shows the drawable in the row holder kept
 * under that same extra.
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

final class IconLoadTask extends AsyncTask<Void, Void, Drawable> {
    private ActivitySubCategory activity;
    private RequestTask         data;

    IconLoadTask(ActivitySubCategory activity, RequestTask data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    protected final Drawable doInBackground(Void... params) {
        Drawable drawable = null;

        // data.result must be a ByteBuffer backed by an accessible array, and the whole backing
        // array is decoded.
        byte[] bytes = ((ByteBuffer) data.result).array();
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

        // Bytes that do not decode give null, which is neither cached nor shown.
        if (bitmap != null) {
            drawable = new BitmapDrawable(bitmap);
            DrawableCache.getInstance().put("app_icon_" + data.extra, drawable);
        }
        return drawable;
    }

    @Override
    protected final void onPostExecute(Drawable result) {
        if (result != null && activity.holders.get(data.extra) != null) {
            ((ViewHolder) activity.holders.get(data.extra)).thumbnail.setImageDrawable(result);
        }
    }
}
