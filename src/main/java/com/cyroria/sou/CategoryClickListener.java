package com.cyroria.sou;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.cyroria.sou.model.AppEntry;
import com.cyroria.sou.log.StatLogger;

final class CategoryClickListener implements AdapterView.OnItemClickListener {
	private ActivityCategoryList activity;
	
	CategoryClickListener(ActivityCategoryList activity) {
		this.activity = activity;
	}
	
	public final void onItemClick(AdapterView adapterView, View view, 
			int position, long id) {
		
		AppEntry category = (AppEntry) adapterView.getItemAtPosition(position);
		// Positions without an entry are ignored.
		if (category != null) {
			Intent intent = new Intent();
			intent.putExtra("categoryId", category.id);
			intent.putExtra("categoryName", category.name);
			// append child category to page name
			intent.putExtra("fromPage", this.activity.pageName + "|C"
							+ category.name);
			intent.putExtra("parentCategory", this.activity.categoryName);

			// isLeaf marks a leaf: leaves open the result list and others open a subcategory
			// list, with isLeaf passed to match.
			if (category.isLeaf) {
				// if no more children, go to result view
				intent.setClassName(this.activity.context, 
						ActivitySearchResult.class.getName());
				intent.putExtra("isLeaf", true);
			} else {
				intent.setClassName(this.activity.context,
						ActivitySubCategory.class.getName());
				intent.putExtra("isLeaf", false);
			}

			this.activity.startActivity(intent);
			
			// Logged after the activity starts, as "id|name".
			StatLogger.log(this.activity.pageName, this.activity.fromPage, "categoryClick", 
					category.id + "|" + category.name);
		}
	}
}
