/*
 * Starts a new search for a tapped suggestion. It logs under the same querySuggestionClick action
 * as QuerySuggestionClickListener and opens another ActivitySearchResult with the keyword as its
 * query.
 */
package com.cyroria.sou;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.cyroria.sou.log.StatLogger;

final class ResultSuggestionClickListener implements View.OnClickListener {
	private ActivitySearchResult activity;
	
	ResultSuggestionClickListener(ActivitySearchResult activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		String keyword = ((TextView)v).getText().toString();
		// The index is -1 when the keyword is not in suggestions.
		StatLogger.log(activity.pageName, activity.fromPage, "querySuggestionClick", 
				activity.query + "|" + keyword + "|" + activity.suggestions.indexOf(keyword));
		Intent intent = new Intent(activity.context, ActivitySearchResult.class);
		intent.putExtra("fromPage", activity.pageName);
		intent.putExtra("wordType", "querySuggestion");
		intent.putExtra("query", keyword);
		activity.startActivity(intent);
	}
}
