/*
 * Supplies grid cells for AppItem entries, each drawn by a FreshAppView. It fills a cell by
 * posting a DeferredUpdateRunnable to the cell's view, so the data goes in on a later pass of that
 * view's message queue rather than inside getView.
 */
package com.cyroria.sou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cyroria.sou.model.AppItem;
import com.cyroria.sou.ui.FreshAppView;

import java.util.List;

/**
 * data adapter for grid cell
 */
public class AppGridAdapter extends ArrayAdapter {
private static final String TAG = AppGridAdapter.class.getSimpleName();
	
	private Context context;
	
	public AppGridAdapter(Context context, List objects) {
		super(context, 0, objects);
		this.context = context;
	}
	    
    @Override  
    public View getView(int position, View convertView, ViewGroup parent) {
    	FreshAppView view;
    	// Only non-null items are filled; for a null item, convertView is handed back as it came
    	// in.
    	AppItem item = (AppItem)getItem(position);

		if (item != null) {
			if (convertView == null) {
				view = new FreshAppView(context);
				// The true flag marks a freshly built cell; recycled cells below pass false.
				view.getContentView().post(new DeferredUpdateRunnable(this, true, view, item));
				
				convertView = view.getContentView();
				if (convertView != null) {
					// The FreshAppView is stored as the tag so a recycled row can find it again.
					convertView.setTag(view);
				}
			} else {
	        	// A recycled view whose tag is not a FreshAppView is returned without being
	        	// filled.
	        	if (convertView.getTag() instanceof FreshAppView) {     
	        		view = (FreshAppView)convertView.getTag(); 
	        		convertView.post(new DeferredUpdateRunnable(this, false, view, item));
	            }
	        } 
		}
		
    	return convertView; 
    }
}
