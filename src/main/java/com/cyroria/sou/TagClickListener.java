package com.cyroria.sou;

import android.content.Intent;
import android.view.View;

import com.cyroria.sou.log.StatLogger;

final class TagClickListener implements View.OnClickListener {
	private ActivityMainNative activity;
	
	TagClickListener(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	public final void onClick(View whichView) {
		// The tag is a ";"-separated record: index 1 title, 3 app count, 5 query, 6 tag ID, 7
		// block ID.
		String tag = (String) whichView.getTag();
		String[] vars = null;
		if (tag != null) {
			vars = tag.split(";");
		}
		
		// check the results
		// TODO should check each element, to avoid exception
		if (vars != null && vars.length >= 3) {
			String title = vars[1];	// tag name
			// number of app under this tag(0 is considered invalid)
			String countString = vars[3];
			// A count that fails to parse stays 0, which counts as an empty tag, so nothing opens.
			int count = 0;
			try {
				count = Integer.parseInt(countString);
			} catch (Exception e) {
				// nothing to do
			}
			
			if (count != 0) {
				String searchQuery = vars[5];
				String tagId = vars[6];
				String blockId = vars[7];
				
				Intent intent = new Intent();
				intent.setClassName(this.activity.activityContext, 
						ActivityScrollDetail.class.getName());
				// we are not loading app(s) from a specified category
				intent.putExtra("categoryId", -1);
				// -1 means no emotional filter either; only the tag and block select the apps.
				intent.putExtra("emotionalId", -1);
				intent.putExtra("blockId", Integer.parseInt(blockId));
				intent.putExtra("tagId", Integer.parseInt(tagId));
				intent.putExtra("query", searchQuery);
				// For example, pageName "Home" with query "music" gives "Home|Tmusic".
				intent.putExtra("fromPage", this.activity.pageName + "|T" + searchQuery);
				
				this.activity.startActivity(intent);
				
				StatLogger.log(this.activity.pageName, this.activity.fromPage, "tagAppClick", 
						countString + "|" + title + "|" + searchQuery);
			}
		}
	}
}
