/*
 * Writes a logo to customer_logo.png in the app's files directory in the background, encoding it
 * as PNG first; any IO failure is printed and the task still returns null.
 */
package com.cyroria.sou;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class SaveLogoTask extends AsyncTask {
	private LogoItemClickListener listener;
	private Drawable logo;
	
	SaveLogoTask(LogoItemClickListener listener, Drawable logo) {
		this.listener = listener;
		this.logo = logo;
	}

	@Override
	protected final Object doInBackground(Object[] arg0) {
		return saveLogo();
	}
	
	private Void saveLogo() {
    	ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ((BitmapDrawable)this.logo).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] photoBytes = baos.toByteArray();
        
        FileOutputStream fileOutputStream = null;  
		try {
			// FileOutputStream opened with a path truncates an earlier file, so only the newest
			// logo is kept.
			fileOutputStream = new FileOutputStream(this.listener.activity.context.getFilesDir() 
			+ File.separator + "customer_logo.png");
			fileOutputStream.write(photoBytes);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// closed on a failed write too
			try {
				if (fileOutputStream != null)
					fileOutputStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
        
        return null;
    }
}
