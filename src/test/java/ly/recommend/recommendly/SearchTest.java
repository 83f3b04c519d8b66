/*
 * Robolectric tests for card search, run against a local Backend that records requests, posts and
 * reports. A search is either submitted from the home screen's SearchView or sent directly as an
 * ACTION_SEARCH intent to SearchViewPage. Paging is driven by scrolling the list to its last row,
 * and the test waits while the main looper and the real clock both advance. The results land in
 * static Constants lists, which the assertions read back. The second test follows one result set
 * through queueing, editing, full-screen posting, sharing and reporting.
 */
package ly.recommend.recommendly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SearchView;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
	/**
	 * A fresh backend handle for each test; reset empties its recorded requests, posts and
	 * reports.
	 */
	Backend backend;

	@Before
	public void setUp() {
		backend = Backend.start();
		backend.reset();
		// These preferences are what the screens read as the signed-in user; commit writes them
		// synchronously, so they are in place before any activity is built.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).edit()
				.putString("userfbUid", "100001").putString("userRecoId", "rc100001").commit();
	}

	/** Like TopicsTest.waitFor, but lets the clock run so the list lays out (and asks for more) as on a device. */
	static <T> T waitFor(Callable<T> c) throws Exception {
		// Up to 300 rounds, each advancing the looper clock by 20 ms and then sleeping 30 ms of
		// real time for background work, or about 9 s of real time in all. It returns the first
		// result that is neither null nor Boolean.FALSE, so a Boolean condition returns TRUE.
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(30);
		}
		throw new AssertionError("timed out");
	}

	static Intent search(String term) {
		return new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, term);
	}

	View row(SearchViewPage page, int position) throws Exception {
		// setSelection only asks for a scroll; the row is ready once the first visible position
		// equals the target, and then child 0 is that row.
		page.listView.setSelection(position);
		return waitFor(() -> page.listView.getFirstVisiblePosition() == position ? page.listView.getChildAt(0) : null);
	}

	List<Map<String, String>> posts(int n) throws Exception {
		// Posts are sent in the background, so this waits until the backend holds exactly n posts
		// for the user rather than reading the list at once.
		return waitFor(() -> backend.posts("100001").size() == n ? backend.posts("100001") : null);
	}

	@Test
	public void searchLoadsMoreUntilNoneLeftAndANewSearchReplacesTheResults() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		((SearchView) menu.findItem(R.id.action_search).getActionView()).setQuery(" Quote ", true);
		// Submitting the query starts an ACTION_SEARCH intent; the spaces around " Quote " are
		// trimmed, as the page title shows.
		Intent sent = shadowOf(home).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEARCH, sent.getAction());
		ActivityController<SearchViewPage> c = Robolectric.buildActivity(SearchViewPage.class, sent).setup().visible();
		SearchViewPage page = c.get();
		assertEquals("Search result for - Quote", page.getTitle());
		// The first page holds 10 results and scrolling to row 9 asks for 5 more (15). Scrolling
		// to row 14 makes a third request that returns nothing and clears more, giving 3 search
		// requests.
		waitFor(() -> page.adapter.getCount() == 10);
		row(page, 9);
		waitFor(() -> page.adapter.getCount() == 15);
		row(page, 14);
		waitFor(() -> !page.more);
		assertEquals(15, page.adapter.getCount());
		assertEquals(3, backend.requests().stream().filter(r -> r.contains("/getSearchdata")).count());
		assertEquals(View.GONE, page.status.getVisibility());
		// The suggestion provider should record the submitted term once, already trimmed to
		// "Quote".
		Uri recent = Uri.parse("content://" + RecoSuggestionProvider.AUTH + "/suggestions");
		waitFor(() -> {
			try (Cursor q = page.getContentResolver().query(recent, null, "query = ?", new String[] { "Quote" }, null)) {
				// try-with-resources closes the cursor on every poll, so repeated queries leave no
				// open cursors.
				return q.getCount() == 1;
			}
		});

		// newIntent reuses the same page; the new term's results replace the old ones.
		c.newIntent(search("coffee"));
		// The wait returns the loaded count, and scrolling to count − 1 asks for further pages
		// until none are left.
		row(page, waitFor(() -> page.adapter.getCount() > 0 ? page.adapter.getCount() : null) - 1);
		waitFor(() -> !page.more);
		for (String s : Constants.SearcheDataContent) {
			assertTrue(s, s.toLowerCase().contains("coffee"));
		}
		// One posted flag is kept for each result, so both lists must have the same length.
		assertEquals(Constants.SearcheDataContent.size(), Constants.currentSearchPosted.size());

		c.newIntent(search("zebra crossing"));
		// The count is already 0 right after the new intent, before any reply, so the old results
		// are cleared first.
		assertEquals(0, page.adapter.getCount());
		waitFor(() -> !page.more);
		assertEquals(0, page.adapter.getCount());
		assertEquals("No cards found for \"zebra crossing\". Try searching for another word.", page.status.getText().toString());
	}

	static void sendTarget(String pkg) {
		// The ResolveInfo is registered for an intent equal to the share text intent, so the
		// package manager returns it when the app queries for send targets.
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = pkg;
		ri.activityInfo.name = pkg + ".Send";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
	}

	@Test
	public void resultsAreQueuedEditedAndPostedUnderTheTerm() throws Exception {
		SearchViewPage page = Robolectric.buildActivity(SearchViewPage.class, search("travel")).setup().visible().get();
		waitFor(() -> page.adapter.getCount() == 3);
		row(page, 0).findViewById(R.id.button1).performClick();
		Map<String, String> q = posts(1).get(0);
		assertEquals("queued", q.get("status"));
		assertEquals("travel", q.get("posted_category"));
		assertEquals(Constants.SearcheDataContent.get(0), q.get("photo_caption"));
		// The row label changes only after the queue reply comes back, so it is polled rather than
		// read at once.
		waitFor(() -> ((TextView) row(page, 0).findViewById(R.id.textView1)).getText().toString().equals("Que'd"));

		// Opens the editor for result 1; its caption and image are checked on the post that
		// follows.
		page.EditTopicText(1);
		Intent edit = shadowOf(page).getNextStartedActivity();
		ActivityController<SearchViewEdit> ec = Robolectric.buildActivity(SearchViewEdit.class, edit).setup();
		SearchViewEdit editor = ec.get();
		((EditText) editor.findViewById(R.id.editTextContent)).setText("My words");
		// Pausing and resuming checks that the typed caption survives a return to the screen
		// before posting.
		ec.pause().resume(); // back from the share chooser or another screen
		editor.findViewById(R.id.postNow).performClick();
		Map<String, String> p = posts(2).get(1);
		assertEquals("My words", p.get("photo_caption"));
		assertEquals(Constants.SearcheDataImage.get(1), p.get("photo_media"));

		row(page, 2).findViewById(R.id.mainImage).performClick();
		SearchPagerActivity full = Robolectric.buildActivity(SearchPagerActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
		full.findViewById(R.id.postNow).performClick();
		assertEquals(Constants.SearcheDataMd5.get(2), posts(3).get(2).get("md5"));
		waitFor(() -> "yes".equals(Constants.currentSearchPosted.get(2)));
		// Two send targets: the first becomes the chooser's EXTRA_INTENT and the other stays in
		// EXTRA_INITIAL_INTENTS, so the array length is 1.
		sendTarget("com.google.android.gm");
		sendTarget("com.twitter.android");
		full.findViewById(R.id.shareall).performClick();
		Intent chooser = waitFor(() -> shadowOf(full).getNextStartedActivity());
		assertEquals("com.google.android.gm", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		assertEquals(1, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

		// The report carries the result's md5 and the search term as its category.
		page.ReportTopic(0);
		Map<String, String> r = waitFor(() -> backend.reports().isEmpty() ? null : backend.reports().get(0));
		assertEquals(Constants.SearcheDataMd5.get(0), r.get("md5"));
		assertEquals("travel", r.get("posted_category"));
	}
}
