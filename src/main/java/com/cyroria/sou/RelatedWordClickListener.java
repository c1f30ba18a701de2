/*
 * Starts a new search for a tapped related word. It logs the click first, then opens another
 * ActivitySearchResult with that word as its query.
 */
package com.cyroria.sou;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyroria.sou.log.StatLogger;

/**
 * on click listener for related words
 */
final class RelatedWordClickListener implements View.OnClickListener {
	private ActivitySearchResult activity;
	
	RelatedWordClickListener(ActivitySearchResult activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		String relatedWord = ((TextView)view).getText().toString();
		// The index is looked up in relatedWords; a missing word logs -1.
		StatLogger.log(activity.pageName, activity.fromPage, "relatedWordClick", activity.query 
				+ "|" + relatedWord + "|" + activity.relatedWords.indexOf(relatedWord));
		// The new search records this page as its origin and tags the word type as relatedWord.
		Intent intent = new Intent(activity.context, ActivitySearchResult.class);
		intent.putExtra("fromPage", activity.pageName);
		intent.putExtra("wordType", "relatedWord");
		intent.putExtra("query", relatedWord);
		activity.startActivity(intent);
	}
}
