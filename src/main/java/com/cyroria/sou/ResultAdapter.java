package com.cyroria.sou;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cyroria.sou.jump.JumpHelper;
import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.util.StringUtil;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Adapter over AppInfo entries, in which a null entry is drawn as a loading row.
 */
public class ResultAdapter extends ArrayAdapter {
	private static final String TAG = ResultAdapter.class.getSimpleName();
	
	// Handler(needed for menu items)
	Handler handler;

	// Context and LayoutInflater
	Context context;
	private LayoutInflater inflater;

	// click listener
    private View.OnClickListener clickListener = new ResultClickListener(this);
    
    // the snapshot to display
    private Drawable snapshot;
	
	// temp variable used to cache the inflated view
	private ViewHolder holder;
	
	// current query
	String query;
	
	public ResultAdapter(Context context, ArrayList appList) {
		super(context, 0, appList);

		// create inflators
		this.context = context;
		this.inflater = (LayoutInflater) this.context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// handler is set only when hosted by ActivitySearchResult. Otherwise it stays null and is
		// passed to JumpHelper as null.
		if (this.context instanceof ActivitySearchResult) {
			this.handler = ((ActivitySearchResult) this.context).getHandler();
		}
	}
	
	/**
	 * get all non-null items from this adapter
	 */
	public final ArrayList getNonNullItems() {
		// Copies the non-null items in order. Each null position is stored as the application's
		// null position, so with several nulls the last one wins, and with none it is left
		// unchanged.
		ArrayList items = new ArrayList();
		
		int length = this.getCount();
		for (int i=0; i<length; i++) {
			AppInfo appView = (AppInfo) getItem(i);
			if (appView != null) {
				items.add(appView);
			}else {
				// remember the position of the null item
				((SouApplication) this.context.getApplicationContext()).setNullPosition(i);
			}
		}
		
		return items;
	}
	
	public final void addItems(ArrayList items) {
		Iterator iterator = items.iterator();
		while (iterator.hasNext()) {
			AppInfo appInfo = (AppInfo) iterator.next();
			
			add(appInfo);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// get the AppInfo for the current position
		AppInfo appInfo = (AppInfo) getItem(position);
		
		// Reset on each call so an icon loaded for an earlier row never shows up in this one.
		this.snapshot = null;
		if (appInfo != null) {
			// Only rows built below (tagged with a ViewHolder) are reused. Loading rows have no
			// holder and are inflated anew.
			if (convertView != null && convertView.getTag() instanceof ViewHolder) {
				holder = (ViewHolder) convertView.getTag();
			}else {
				convertView = this.inflater.inflate(R.layout.listitem_grid_app_item,
						parent, false);

				holder = new ViewHolder();
				
				// find the image view
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.product_thumbnail);
				// find the title
				holder.title = (TextView) convertView.findViewById(R.id.text_product_title);
				// find the download count
				holder.countText = (TextView) convertView.findViewById(R.id.product_download_count);
				// find the content summary text view
				holder.summaryText = (TextView) convertView.findViewById(R.id.product_description);
				holder.container = convertView.findViewById(R.id.product_btn);
				// find the status icon
				holder.icon = (ImageView) convertView.findViewById(R.id.icon_product_status);
		    	// set item click listener
		    	holder.thumbnail.setOnClickListener(clickListener);
		    	holder.container.setOnClickListener(clickListener);
				
				convertView.setTag(holder);
			}
			
			// set product thumbnail
			if (appInfo.iconUrl != null 
					&& !StringUtil.isBlank(appInfo.iconUrl)
					&& this.context instanceof ActivitySearchResult) {
				// Icons are loaded only inside ActivitySearchResult and only for a non-blank URL.
				// Otherwise the default image is shown.
				this.snapshot = ((ActivitySearchResult) this.context).loadIcon(appInfo.iconUrl, appInfo.id);
			}

			// set the view's state(also set tag)
			holder.thumbnail.setTag(position + "-snapshot");

			if (this.snapshot != null) {
				holder.thumbnail.setImageDrawable(this.snapshot);
				// Detaches the drawable's callback, so later changes to the drawable no longer
				// invalidate this row.
				this.snapshot.setCallback(null);
			} else {
				holder.thumbnail.setImageResource(R.drawable.quick_guide_product);
			}
			
			// set the title
			holder.title.setText(appInfo.name);
			// set the download count
			holder.countText.setText(this.context.getString(R.string.text_download_count, appInfo.downloadCount));
			// set the summary
			holder.summaryText.setText(appInfo.summary);
			// set the state of action button(tag should be already set)
			JumpHelper.bindItemState(this.context, position, appInfo, 
					holder.container, holder.icon, false);
		}else {
			// inflate loading appInfo layout
			convertView = this.inflater.inflate(R.layout.listitem_grid_product_loading, parent, false);
		}

		// Null items always get a freshly inflated loading view, never a recycled one.
		return convertView;
	}
}
