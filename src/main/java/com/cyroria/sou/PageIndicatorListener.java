/*
 * Keeps the snapshot browser's page dots in step with the gallery: each selection stores the
 * index, gives that dot the selected background and gives every other dot the unselected one.
 */
package com.cyroria.sou;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

final class PageIndicatorListener implements AdapterView.OnItemSelectedListener {
	private ActivitySnapshotBrowse browse;
	
	PageIndicatorListener(ActivitySnapshotBrowse browse) {
		this.browse = browse;
	}
	
	public final void onItemSelected(AdapterView adapter, View view, int index, long arg3) {
		this.browse.selectedIndex = index;
		for (int i=0; i<this.browse.count; i++) {
			// Assumes indicatorLayout has at least count children, each an ImageView.
			ImageView point = (ImageView) this.browse.indicatorLayout.getChildAt(i);
			if (i == this.browse.selectedIndex) {  
				point.setBackgroundResource(R.drawable.point_selected);
            }else {  
            	point.setBackgroundResource(R.drawable.point_unselected);
            }
		}
	}
	
	public final void onNothingSelected(AdapterView adapter) {
		// nothing to do
	}
}
