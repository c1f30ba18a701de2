package com.cyroria.sou;

import android.app.Application;
import android.graphics.drawable.Drawable;

import com.cyroria.sou.util.PrefUtil;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * Process-wide state shared by the activities: the query, page history, result list, logo and
 * background. Each setter that has a listener calls it right away with the new value.
 */
public class SouApplication extends Application {
	private static final String TAG = SouApplication.class.getSimpleName();
	
	private int showedCount;
	
	// the query input
	private String query;
	
	private StringCallback queryListener;
	
	private boolean searched;
	
	// maxHistory(previous) pages, new pages are pushed to the tail
	// no cache element(<List> in fact) can be null
	private final int maxHistory = 5;
	private LinkedList history = new LinkedList();
	
	private boolean atFirst, atLast;

	private ChangeListener listListener;
	
	private int nullPosition, selectedPosition;
	
	private boolean resultsChanged;

	private ArrayList results;

	// the app's logo icon
	private Drawable logo;
	private DrawableCallback logoListener;

	// customized background
	private Drawable background;
	private DrawableCallback backgroundListener;
	
	// baidu location related
	public com.baidu.location.m locationClient = null;
	public com.baidu.location.h locationListener = null;
	public com.baidu.location.h locationHelper = null;
	public com.baidu.location.p notifyListener = null;
	
	@Override
	public void onCreate() {
		// initialize
		this.showedCount = PrefUtil.getInt(this, "showed_count");

		locationClient = new com.baidu.location.m(this);
	}
	
	public final int getShowedCount() {
		return this.showedCount;
	}
	
	public final void incrementShowedCount() {
		// Pre-increment, so the stored value equals the new count: a count of 3 becomes 4, and 4
		// is saved.
		PrefUtil.putInt(this, "showed_count", ++this.showedCount);
	}
	
	public final String getQuery() {
		return this.query;
	}

	public final void setQuery(String query) {
		this.query = query;
		if (this.queryListener != null) {
			this.queryListener.onResult(this.query);
		}
	}

	public final void setQueryListener(StringCallback listener) {
		this.queryListener = listener;
	}

	public final boolean isSearched() {
		return this.searched;
	}
	
	public final void markSearched() {
		this.searched = true;
	}
	
	public final boolean isHistoryEmpty() {
		return this.history.isEmpty();
	}
	
	public final boolean isAtFirst() {
		return this.atFirst;
	}
	
	public final boolean isAtLast() {
		return this.atLast;
	}

	/**
	 * Returns the page after (next) or before the given one. Going back from the oldest page, or
	 * from a page not in history, gives null. atFirst and atLast change only when a move happens.
	 * indexOf compares lists by contents, so two equal pages resolve to the first one.
	 */
	public final ArrayList navigateHistory(ArrayList page, boolean next) {
		// find the current page's index(maybe old page)
		int index = this.history.indexOf(page);
		
		if (next) {
			// move to the next page, if any
			int length = this.history.size();
			// A page not in history has index -1, so moving next from it lands on the oldest page
			// (index 0).
			if (++index < length) {
				if (index == (length-1)) {
					// change to last
					this.atLast = true;
				}else if (this.atLast) {
					// no longer last
					this.atLast = false;
				}
				
				if (index == 0) {
					// change to first
					this.atFirst = true;
				}else if (this.atFirst) {
					// no longer first
					this.atFirst = false;
				}
				
				// get the new page to display
				page = (ArrayList) this.history.get(index);
			}
		}else {
			// move to the previous page, if any
			if (index > 0) {
				if (--index == 0) {
					// change to first
					this.atFirst = true;
				}
				// a newer page follows, so no longer last
				this.atLast = false;
	
				page = (ArrayList) this.history.get(index);
			}else {
				page = null;
			}
		}
		
		return page;
	}
	
	/**
	 * Null pages are ignored, which keeps history free of nulls. At most maxHistory (5) pages are
	 * kept: pushing a sixth drops the oldest first. The listener is notified after the add.
	 */
	public final void pushHistory(ArrayList page) {
		if (page != null) {
			if (this.history.size() >= maxHistory) {
				this.history.removeFirst();
			}
			
			this.history.add(page);
			
			if (this.listListener != null) {
				this.listListener.onChange();
			}
		}
	}
	
	public final void clearListListener() {
		this.listListener = null;
	}
	
	public final void setListListener(ChangeListener listener) {
		this.listListener = listener;
	}
	
	public final int getNullPosition() {
		return this.nullPosition;
	}

	public final void setNullPosition(int nullPosition) {
		this.nullPosition = nullPosition;
	}

	public final int getSelectedPosition() {
		// With a positive null position below the selected one, one less is reported: null
		// position 3 and selected position 5 give 4. A null position of 0 leaves it unchanged.
		if (this.nullPosition > 0 && this.selectedPosition > nullPosition) {
			return this.selectedPosition - 1;
		}else {
			return this.selectedPosition;
		}
	}

	public final void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
	}

	public final boolean isResultsChanged() {
		return this.resultsChanged;
	}

	public final void setResultsChanged(boolean resultsChanged) {
		this.resultsChanged = resultsChanged;
	}

	public final ArrayList getResults() {
		return results;
	}

	public final void setResults(ArrayList results) {
		this.results = results;
	}
	
	public final Drawable getLogo() {
		return this.logo;
	}

	public final void setLogo(Drawable logo) {
		this.logo = logo;
		if (this.logoListener != null) {
			this.logoListener.onDrawableReady(this.logo);
		}
	}

	public final void setLogoListener(DrawableCallback listener) {
		this.logoListener = listener;
	}
	
	public final Drawable getBackground() {
		return this.background;
	}

	public final void setBackground(Drawable background) {
		this.background = background;
		if (this.backgroundListener != null) {
			this.backgroundListener.onDrawableReady(this.background);
		}
	}

	public final void setBackgroundListener(DrawableCallback listener) {
		this.backgroundListener = listener;
	}
}
