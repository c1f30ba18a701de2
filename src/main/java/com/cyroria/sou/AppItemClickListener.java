/*
 * Opens the detail screen for a tapped search result. It passes the activity's category, emotion
 * and query to that screen. It stores the current result list and selected index on the
 * application object, then logs the click.
 */
package com.cyroria.sou;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.model.AppInfo;

final class AppItemClickListener implements AdapterView.OnItemClickListener {
	private ActivitySearchResult activity;
	
	AppItemClickListener(ActivitySearchResult activity) {
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Clicks before an adapter exists are ignored.
		if (activity.adapter == null)
			return;
		
		AppInfo app = (AppInfo)parent.getItemAtPosition(position);
		if (app == null)
			return;
		
		// List positions count header views, so they are removed: with one header, a tap at
		// position 3 gives selectedPosition 2.
		if (activity.listView.getHeaderViewsCount() == 0) {
			activity.selectedPosition = position;
		} else {
			activity.selectedPosition = position - activity.listView.getHeaderViewsCount();
		}
		
		Intent detailIntent = new Intent();
		detailIntent.setClassName(activity.context, ActivityScrollDetail.class.getName());
		detailIntent.putExtra("categoryId", activity.categoryId);
		detailIntent.putExtra("emotionalId", activity.emotionalId);
		detailIntent.putExtra("query", activity.query);
		// A category wins over an emotion, which wins over a plain query; category "Games" yields
		// pageName + "|CGames".
		if (activity.categoryId > 0) {
			detailIntent.putExtra("fromPage", activity.pageName + "|C" + activity.categoryName);
		} else if (activity.emotionalId > 0) {
			detailIntent.putExtra("fromPage", activity.pageName + "|E" + activity.emotionalWord);
		} else {
			detailIntent.putExtra("fromPage", activity.pageName + "|Q" + activity.query);
		}
		activity.context.startActivity(detailIntent);
		
		((SouApplication)activity.getApplication()).setResults(activity.adapter.getNonNullItems());
		((SouApplication)activity.getApplication()).setSelectedPosition(activity.selectedPosition);
		// Logged as query|id|sourceIndex|rank.
		StatLogger.log(activity.pageName, activity.fromPage, "appItemClick", activity.query
				+ "|" + app.id + "|" + app.sourceIndex + "|" + app.rank);
	}
}
