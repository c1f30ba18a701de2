/*
 * Unit tests for the rules the network and UI code lean on: reply parsers and their behaviour on
 * broken input; request encoding (deflate plus Base64 package lists and the address parameter);
 * the application's five-page history and its selected position; thread-safe date formatting; and
 * the keep-first, size-capped icon cache. Each test calls the static helpers or the application
 * object directly and needs no server.
 */
package com.cyroria.sou;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.ColorDrawable;

import com.cyroria.sou.model.AppInfo;
import com.cyroria.sou.model.TaskInfo;
import com.cyroria.sou.parser.AppDetailRepository;
import com.cyroria.sou.parser.ParamEncoder;
import com.cyroria.sou.util.Base64Encoder;
import com.cyroria.sou.util.DateFormatter;
import com.cyroria.sou.util.DrawableCache;
import com.dramenia.thread.FeedbackThread;

import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.Inflater;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules under the jobs: parsing replies, encoding requests, the page history, dates and the icon cache. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void repliesThatCannotBeReadGiveNullAndPartialListsKeepWhatWasRead() throws Exception {
		// Parsers return null when a reply cannot be read at all. An entry-list reply with code 0
		// gives null, while code 3 gives an empty list.
		assertNull(AppDetailRepository.parseStringList("<html>"));
		assertNull(AppDetailRepository.parseEntryList("{\"code\":0}"));
		assertEquals(0, AppDetailRepository.parseEntryList("{\"code\":3}").size());
		ArrayList apps = AppDetailRepository.parseAppList(RuntimeEnvironment.getApplication(),
				"[{\"id\":7,\"name\":\"a\",\"versionName\":\"1.0\"},{\"id\":8},5,{\"id\":9}]");
		// Parsing stops at the bare 5, so {"id":9} after it is dropped and only the two objects
		// before it are kept.
		assertEquals(2, apps.size());
		AppInfo second = (AppInfo) apps.get(1);
		assertEquals(8, second.id);
		// An entry with no versionName takes the no_version string, and one with no name takes an
		// empty string.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_version), second.versionName);
		assertEquals("", second.name);
		ArrayList jumping = AppDetailRepository.parseAppList(RuntimeEnvironment.getApplication(),
				"[{\"id\":1,\"jumpInfo\":[{\"i\":\"1\"}]}]");
		assertNull("a jump target without all its keys", ((AppInfo) jumping.get(0)).jumpInfos);
		TaskInfo update = AppDetailRepository.parseTaskInfo(
				"{\"needUpdate\":true,\"baseVersionCode\":20,\"downloadUrl\":\"u\",\"description\":\"a\\r\\nb\"}");
		assertTrue(update.needUpdate);
		assertEquals(20, update.baseVersionCode);
		assertEquals("u", update.downloadUrl);
		// The description's \r\n line ends come back as \n.
		assertEquals("a\nb", update.description);
		// A reply that is not a JSON object yields -1 rather than throwing.
		assertEquals(-1, AppDetailRepository.parseId("[1]"));
		assertEquals(161, AppDetailRepository.parseErrorCode("{\"result\":{\"error\":161}}"));
		// a feedback thread with no readable entry sorts as undated
		assertEquals(0, new FeedbackThread(new JSONArray("[5]")).compareTo(
				new FeedbackThread(new JSONArray("[{\"sequence_num\":\"1\",\"datetime\":5}]"))));
	}

	@Test
	public void packageNamesAndAddressesAreEncodedAsTheServerReadsThem() throws Exception {
		String param = ParamEncoder.buildSetPackageNames(new String[] { "a:1", "b:2" });
		// packageNames holds Base64 text of zlib-wrapped deflate data. Java's default Inflater
		// reads that wrapping, and the inflated text is the JSON array of the given names.
		byte[] packed = Base64.getDecoder().decode(new JSONObject(param).getString("packageNames"));
		Inflater inflater = new Inflater();
		inflater.setInput(packed);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[64];
		while (!inflater.finished()) {
			out.write(buffer, 0, inflater.inflate(buffer));
		}
		assertEquals("[\"a:1\",\"b:2\"]", out.toString("UTF-8"));
		// Lengths 0 to 6 cover the empty array and every length mod 3, so each padding case
		// appears. Values from i * 97 - 3 include negative bytes: i = 0 gives -3.
		for (int n = 0; n < 7; n++) {
			byte[] data = new byte[n];
			for (int i = 0; i < n; i++) {
				data[i] = (byte) (i * 97 - 3);
			}
			assertEquals(Base64.getEncoder().encodeToString(data), Base64Encoder.encode(data));
		}
		assertEquals("unknown", new JSONObject(ParamEncoder.buildSetAddress(null)).getString("location"));
		// A null address gives "unknown", but an address reply whose content is empty leaves the
		// key out entirely.
		assertFalse(new JSONObject(ParamEncoder.buildSetAddress("{\"content\":{}}")).has("location"));
	}

	@Test
	public void historyKeepsFivePagesAndKnowsItsEnds() {
		SouApplication app = (SouApplication) RuntimeEnvironment.getApplication();
		ArrayList[] pages = new ArrayList[6];
		for (int i = 0; i < 6; i++) {
			pages[i] = new ArrayList();
			pages[i].add("page" + i);
			// Six pages go in, one more than the five kept. The assertions after the null push
			// still find pages[1] as the oldest and pages[5] as the newest, so pages[0] was
			// dropped.
			app.pushHistory(pages[i]);
		}
		app.pushHistory(null);
		// Moving forward from no current page lands on the oldest kept page, which counts as the
		// first.
		assertSame(pages[1], app.navigateHistory(null, true));
		assertTrue(app.isAtFirst());
		assertNull("nothing before the oldest", app.navigateHistory(pages[1], false));
		assertSame(pages[5], app.navigateHistory(pages[4], true));
		assertTrue(app.isAtLast());
		// Forward from the newest page stays on it instead of returning null.
		assertSame(pages[5], app.navigateHistory(pages[5], true));
		assertSame(pages[4], app.navigateHistory(pages[5], false));
		assertFalse(app.isAtFirst());
		assertFalse("a newer page follows", app.isAtLast());
		app.setSelectedPosition(5);
		app.setNullPosition(3);
		// A null position of 3 lies below the selected 5, so getSelectedPosition reports one less:
		// 5 - 1 = 4.
		assertEquals(4, app.getSelectedPosition());
	}

	@Test
	public void datesFormattedOnSeveralThreadsAtOnceComeOutRight() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		ArrayList<Future<Boolean>> runs = new ArrayList<Future<Boolean>>();
		for (int t = 0; t < 4; t++) {
			// Thread t starts t * 1000 days after the epoch and covers 3000 days, so the four
			// ranges overlap and the threads format the same dates at the same time.
			long start = t * 1000L * 86400000L;
			runs.add(pool.submit(() -> {
				SimpleDateFormat own = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				// A step of one day plus 1 ms shifts the time of day on each pass. The bound is
				// 3000 * 86400000 / 86400001 = 2999.96, so each thread checks 3000 dates.
				for (long ms = start; ms < start + 3000L * 86400000L; ms += 86400001L) {
					// Each thread has its own SimpleDateFormat because that class is not
					// thread-safe. It serves as the reference while DateFormatter is shared by all
					// four threads.
					if (!own.format(new Date(ms)).equals(DateFormatter.formatMillis(ms, "yyyy-MM-dd HH:mm:ss"))) {
						return false;
					}
				}
				return true;
			}));
		}
		for (Future<Boolean> run : runs) {
			// Future.get also rethrows any exception raised inside a thread, so a crash fails the
			// test as well as a mismatch.
			assertTrue(run.get());
		}
		pool.shutdown();
	}

	@Test
	public void iconCacheKeepsTheFirstIconAndDropsTheOldestPastEighty() {
		// The entry is asked for before each put, in the same order the loop below uses.
		DrawableCache.get("rules_first");
		ColorDrawable first = new ColorDrawable(1);
		DrawableCache.put("rules_first", first);
		DrawableCache.put("rules_first", new ColorDrawable(2));
		// A second put for the same key leaves the first drawable in place.
		assertSame(first, DrawableCache.get("rules_first").thumbnail);
		for (int i = 0; i < 90; i++) {
			DrawableCache.get("rules_" + i);
			DrawableCache.put("rules_" + i, new ColorDrawable(i));
		}
		// The 90 new entries push the total past the cap of eighty, evicting the oldest,
		// rules_first, while the newest, rules_89, keeps its icon.
		assertNull("trimmed", DrawableCache.get("rules_first").thumbnail);
		assertTrue(DrawableCache.get("rules_89").thumbnail != null);
	}
}
