/*
 * Supplies list rows for AppInfo entries, each drawn by a ScrollDetailView. Like AppGridAdapter,
 * it fills a row by posting a DelayedRefresh to the row's view, here with the row position as
 * well. A second addAll adds ArrayList elements one at a time.
 */
package com.cyroria.sou;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.ui.ScrollDetailView;

import java.util.ArrayList;
import java.util.Iterator;

public class ScrollDetailAdapter extends ArrayAdapter {
private static final String TAG = ScrollDetailAdapter.class.getSimpleName();
	
	private Context context;

	/**
	 * Starts empty; rows are added later with add or addAll.
	 */
	public ScrollDetailAdapter( Context context) {
		super(context, 0);
		this.context = context;
	}
	
	public ScrollDetailAdapter( Context context, ArrayList objects) {
		super(context, 0, objects);
		this.context = context;
		
	}
	
	/**
	 * Takes an ArrayList, so it overloads ArrayAdapter's addAll instead of overriding it; each add
	 * refreshes the list while notifyOnChange is on.
	 */
	public final void addAll(ArrayList collection) {
		
		Iterator<AppInfo> it=collection.iterator();
		while(it.hasNext())
		{
			// An element that is not an AppInfo throws ClassCastException here.
			AppInfo value=it.next();
			add(value);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScrollDetailView view;
		AppInfo item = (AppInfo)getItem(position);
		if (item != null) {
			if (convertView == null) {
				view = new ScrollDetailView(context);
				// The true flag marks a new row; recycled rows pass false.
				view.getContentView().post(new DelayedRefresh(this, true, view, item, position));
				
				convertView = view.getContentView();
				if (convertView != null) {
					convertView.setTag(view);
				}
				
				}else {
					// A recycled view whose tag is not a ScrollDetailView is returned without
					// being filled.
					if (convertView.getTag() instanceof ScrollDetailView) {     
			        		view = (ScrollDetailView)convertView.getTag(); 
			        		convertView.post(new DelayedRefresh(this, false, view, item, position));
			            }
			        }    
				}
		return convertView; 	
		
	}
}
