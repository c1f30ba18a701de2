/*
 * Opens search results for a tapped emotion tag. The view tag holds "id;word;query"; the id, word
 * and query go into the intent, the word is added to the page trail, and after startActivity the
 * click is logged as id|word.
 */
package com.cyroria.sou;

import android.content.Intent;
import android.view.View;

import com.cyroria.sou.log.StatLogger;

final class EmotionalClickListener implements View.OnClickListener {
	private ActivityMainNative activity;
	
	EmotionalClickListener(ActivityMainNative activity) {
		this.activity = activity;
	}
	
	public final void onClick(View whichView) {
		String tag = (String) whichView.getTag();
		String[] vars = null;
		if (tag != null) {
			vars = tag.split(";");
		}
		
		// check the results
		// TODO should check each element, to avoid exception
		if (vars != null && vars.length >= 3) {
			String emotionalIdString = vars[0];
			String word = vars[1];	// tag name
			String searchQuery = vars[2];
			// Integer.valueOf throws NumberFormatException when the first field is not a number,
			// e.g. the tag "x;happy;q".
			int emotionalId = Integer.valueOf(emotionalIdString);
			
			Intent intent = new Intent(this.activity.activityContext, ActivitySearchResult.class);
			intent.putExtra("emotionalId", emotionalId);
			intent.putExtra("emotionalWord", word);
			
			intent.putExtra("query", searchQuery);
			// Example: page name main and word happy give main|Ehappy.
			intent.putExtra("fromPage", this.activity.pageName + "|E" + word);
			
			this.activity.startActivity(intent);
			
			StatLogger.log(this.activity.pageName, this.activity.fromPage, "emotionalClick", 
					emotionalIdString + "|" + word);
		}
	}
}
