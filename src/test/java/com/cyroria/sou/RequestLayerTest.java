/*
 * Tests the request layer against the test server, in two cases. The first sends a search request
 * and parses the reply handed back through a Handler. The second moves the HTTP proxy to a closed
 * port so the search-result and sub-category screens show their error views, then brings the
 * server back and checks that their retry buttons fill the lists. Both setUp and tearDown call
 * Host.server().
 */
package com.cyroria.sou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.request.ApiRequest;
import com.cyroria.sou.request.RequestManager;
import com.cyroria.sou.request.RequestTask;

import java.net.ServerSocket;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

	@Before
	public void setUp() {
		Host.server();
	}

	@After
	public void tearDown() {
		// tearDown matters because the second test changes http.proxyPort, a JVM-wide system
		// property that outlives a single test.
		Host.server();
	}

	@Test
	public void searchGoesThroughTheProxyToTheServerAndParses() {
		// The one-element array lets the anonymous handler hand its result out.
		// Message.obtain(msg) copies the message because the looper recycles the original once
		// handleMessage returns.
		final Message[] reply = new Message[1];
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				reply[0] = Message.obtain(msg);
			}
		};
		// a task that throws in a worker frees it again: six of them leave the six workers free
		for (int i = 0; i < 6; i++) {
			RequestManager.getInstance(RuntimeEnvironment.getApplication()).postSearch(null, 201, null);
		}
		// Request code 201 goes out with start 0 and size 10. The reply is expected with what 1,
		// carrying a RequestTask whose code echoes that 201.
		ApiRequest.getInstance(RuntimeEnvironment.getApplication()).postSearchResult("游戏", 0, 10, 201, handler);
		assertTrue(Host.until(() -> reply[0] != null));
		assertEquals(1, reply[0].what);
		RequestTask task = (RequestTask) reply[0].obj;
		assertEquals(201, task.code);
		// parseListPage returns a two-slot array: slot 0 holds the Integer count and slot 1 the
		// parsed AppInfo list. The next assertion requires the count to equal the list size.
		Object[] page = AppDetailRepository.parseListPage(RuntimeEnvironment.getApplication(), (String) task.result);
		ArrayList apps = (ArrayList) page[1];
		assertEquals(apps.size(), ((Integer) page[0]).intValue());
		assertTrue(apps.size() > 1);
		for (Object app : apps) {
			assertNotNull(((AppInfo) app).name);
		}
		assertEquals("消消乐", ((AppInfo) apps.get(0)).name);
	}

	@Test
	public void withTheServerGoneTheErrorsShowAndRetryFillsTheScreens() throws Exception {
		serverGone();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySearchResult.class)
				.putExtra("query", "天气").putExtra("fromPage", "main");
		ActivitySearchResult results = Robolectric.buildActivity(ActivitySearchResult.class, intent).setup().get();
		View error = results.findViewById(R.id.error_view);
		assertTrue(Host.until(() -> error.getVisibility() == View.VISIBLE));
		Host.server();
		results.findViewById(R.id.tryagain_button).performClick();
		// No wait here: the error view must already be gone when the click returns, before any
		// reply arrives.
		assertEquals(View.GONE, error.getVisibility());
		ListView list = (ListView) results.findViewById(R.id.result_list);
		assertTrue(Host.until(() -> list.getVisibility() == View.VISIBLE));
		assertEquals("天气通", ((AppInfo) results.adapter.getItem(0)).name);

		// the sub-category screen; a retry holds new failures back for ten seconds
		serverGone();
		intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySubCategory.class).putExtra("categoryId", 33);
		ActivitySubCategory sub = Robolectric.buildActivity(ActivitySubCategory.class, intent).setup().get();
		View subError = sub.findViewById(R.id.netronErrorView);
		// The larger limit passed here leaves room for the ten-second hold on failures.
		assertTrue(Host.until(() -> subError.isShown(), 20000));
		Host.server();
		sub.findViewById(R.id.netronRetryButton).performClick();
		ListView rows = (ListView) sub.findViewById(R.id.list);
		assertTrue(Host.until(() -> rows.isShown() && !subError.isShown()));
	}

	/** Points the device's proxy at a port where nothing listens. */
	private static void serverGone() throws Exception {
		// Binding port 0 lets the OS pick a free port. Try-with-resources closes the socket before
		// the property is set, so nothing listens there and proxied connections are refused.
		int closed;
		try (ServerSocket socket = new ServerSocket(0)) {
			closed = socket.getLocalPort();
		}
		System.setProperty("http.proxyPort", String.valueOf(closed));
	}
}
