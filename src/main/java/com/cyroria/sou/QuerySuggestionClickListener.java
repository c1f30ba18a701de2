/*
 * Starts a new search for a tapped query suggestion. It logs the click first, then opens another
 * ActivitySearchResult with the suggestion as its query.
 */
package com.cyroria.sou;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyroria.sou.log.StatLogger;

final class QuerySuggestionClickListener implements View.OnClickListener {
	private ActivitySearchResult activity;
	
	QuerySuggestionClickListener(ActivitySearchResult activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View view) {
		String word = ((TextView)view).getText().toString();
		// Logged as keyword|word|index, for example "tv|tv app|2"; a word missing from
		// suggestions logs -1.
		StatLogger.log(activity.pageName, activity.fromPage, "querySuggestionClick", activity.query 
				+ "|" + word + "|" + activity.suggestions.indexOf(word));
		// The new search records this page as its origin and tags the word type as
		// querySuggestion.
		Intent intent = new Intent(activity.context, ActivitySearchResult.class);
		intent.putExtra("fromPage", activity.pageName);
		intent.putExtra("wordType", "querySuggestion");
		intent.putExtra("query", word);
		activity.startActivity(intent);
	}
}
