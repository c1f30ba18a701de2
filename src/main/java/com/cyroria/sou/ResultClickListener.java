/*
 * Handles clicks on result rows by reading a "position-action" tag, e.g. "3-snapshot" gives
 * position 3 and action snapshot, and passing the item, action and current query to JumpHelper.
 */
package com.cyroria.sou;

import android.view.View;

import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.util.NumberUtils;

final class ResultClickListener implements View.OnClickListener {
	private ResultAdapter adapter;
	
	ResultClickListener(ResultAdapter adapter) {
		this.adapter = adapter;
	}
	
	@Override
	public final void onClick(View v) {
    	String tag = (String) v.getTag();
    	String[] arrayVar = tag.split("-");
    	int position = NumberUtils.parseInt(arrayVar[0]);
    	String action = arrayVar[1];
    	
    	AppInfo app = (AppInfo) this.adapter.getItem(position);
    	if (app != null) {
    		// ActivityMainNative does not have a query
    		if (this.adapter.context instanceof ActivitySearchResult) {
    			// Refreshes the adapter's query from the search screen so the action uses the
    			// current keyword.
    			this.adapter.query = ((ActivitySearchResult) this.adapter.context).getKeyword();
    		}
    		
			JumpHelper.handleItemAction(this.adapter.context, this.adapter.handler,
										this.adapter.query, app, action, position);
    	}
    }
}
