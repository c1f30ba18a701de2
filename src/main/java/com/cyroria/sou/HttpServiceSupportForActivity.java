/*
 * Serves as the base for screens that talk to the server. onCreate sets dataLoader from
 * ApiRequest.getInstance and creates messageHandler as an HttpServiceHandler bound to this
 * activity. Subclasses pass messageHandler with each request and get the replies in handleMessage.
 * Subclasses fill the shared view fields, and the class also supplies a shared options menu and a
 * default retry click.
 */
package com.cyroria.sou;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

import com.dramenia.e;
import com.cyroria.sou.log.StatLogger;
import com.cyroria.sou.provider.SearchHistoryProvider;
import com.cyroria.sou.request.ApiRequest;
import com.cyroria.sou.util.AppUtils;

public class HttpServiceSupportForActivity extends Activity implements
		View.OnClickListener {

	private final static String TAG = HttpServiceSupportForActivity.class
			.getSimpleName();

	protected View errorView;
	protected View loadingView;
	protected View emptyView;
	protected View progressView;
	protected View networkErrorView;
	protected ApiRequest dataLoader;
	protected Handler messageHandler;
	protected Button retryButton;
	
	public static boolean stopped;

	protected String pageName;

	protected String fromPage;

	public final String getPageName() {
		return pageName;
	}

	public String getFromPage() {
		return fromPage;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dataLoader = ApiRequest.getInstance(this);
		messageHandler = new HttpServiceHandler(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.menu_about:
			Intent intent = new Intent();
			intent.setClass(this, ActivityMenuAbout.class);
			startActivity(intent);
			break;
		case R.id.menu_manage_query_history:
			ContentResolver resolver = getContentResolver();
			try {
				// Deletes every row of the search history. A runtime failure is logged, and the
				// toast is shown either way.
				resolver.delete(SearchHistoryProvider.CONTENT_URI, null, null);
			} catch (RuntimeException e) {
				Log.e(TAG, "clearHistory", e);
			}
			AppUtils.showToast(this, R.string.clear_history_message);
			break;
		case R.id.menu_feedback:
			e.a(this);
			break;
		default:
			return true;
		}
		return true;
	}
	
	protected void handleMessage(Message msg) {
	}

	/**
	 * showErrorView acts only while this is 1.
	 */
	int errorState;

	/**
	 * Null views are skipped, so screens without an error or loading view can call this.
	 */
	protected final void showErrorView() {

		if (errorState == 1) {
			if (errorView != null) {
				errorView.setVisibility(View.VISIBLE);
			}
			if (loadingView != null) {
				loadingView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onClick(View view) {
		// errorView must already be set by the subclass before a click reaches this method.
		dataLoader.flush();
		errorView.setVisibility(View.GONE);
		if (loadingView != null) {
			loadingView.setVisibility(View.VISIBLE);
		}
		StatLogger.logEvent(pageName, fromPage, "normalButtonClick", "retry");
	}

}
