/*
 * Applies a tapped logo as the app background, saves it with SaveLogoTask, logs the choice and
 * closes the picker.
 */
package com.cyroria.sou;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.util.NumberUtils;

final class LogoItemClickListener implements View.OnClickListener {
	final ActivityChangeLogo activity;
	
	LogoItemClickListener(ActivityChangeLogo activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		Drawable drawable;
		// The id is the tag's text before the first "-", so "3-logo" gives 3.
		int id = NumberUtils.parseInt(((String)view.getTag()).split("-")[0]);
		drawable = ((ImageView)activity.logoViews.get(id)).getDrawable();
			
		// A view with no drawable yet does nothing, and the picker stays open.
		if (drawable != null) {
			activity.selectedId = id;
			((SouApplication)activity.getApplication()).setBackground(drawable);
			new SaveLogoTask(this, drawable).execute(new Void[0]);
			StatLogger.log(activity.pageName, activity.fromPage, "logoItemSelected", activity.selectedId 
					+ "|" + view.getContentDescription());
			activity.finish();
		}
	}
}
