/*
 * Robolectric tests for a topic feed, ImageListActivity, opened through LoaderView against a local
 * Backend. They page the list, queue and post cards, and follow the editor and the full-screen
 * pager. They also check sharing, reporting and the failure notifications. Results are kept in
 * static Constants lists and in SETTINGS as JSON per topic, and the assertions read both. The
 * waits only run the main looper and sleep in real time, so background requests finish between
 * polls.
 */
package ly.recommend.recommendly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.server.DataLoaderTask;
import ly.recommend.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TopicsTest {
	Backend backend;
	SharedPreferences settings;

	@Before
	public void setUp() {
		backend = Backend.start();
		backend.reset();
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0);
		settings.edit().putString("userfbUid", "100001").putString("userRecoId", "rc100001").commit();
		// selectedTopic is static, so it is reset before each test; topic 0 serves 15 cards.
		ConstantsMy.selectedTopic = 0; // Quotes: 15 cards
	}

	static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 300; i++) {
			// Runs the main looper without moving its clock, then sleeps 50 ms; up to 300 rounds
			// (about 15 s). Null or FALSE means keep waiting.
			shadowOf(Looper.getMainLooper()).idle();
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	ImageListActivity openFeed() throws Exception {
		// LoaderView fetches the first page and then starts the feed; DataStatus true marks a
		// successful load, and the feed is built from that same intent.
		final Activity loader = Robolectric.buildActivity(LoaderView.class).setup().get();
		Intent next = waitFor(() -> shadowOf(loader).getNextStartedActivity());
		assertTrue(next.getBooleanExtra("DataStatus", false));
		return Robolectric.buildActivity(ImageListActivity.class, next).setup().visible().get();
	}

	View row(ImageListActivity feed, int position) throws Exception {
		feed.listView.setSelection(position);
		return waitFor(() -> feed.listView.getFirstVisiblePosition() == position ? feed.listView.getChildAt(0) : null);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	Intent menu(ImageListActivity feed, View row, int item) {
		// but_right opens a popup menu; the click listener is called directly with the chosen
		// item, because a shadow popup shows no real menu to tap.
		row.findViewById(R.id.but_right).performClick();
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
		return shadowOf(feed).getNextStartedActivity();
	}

	List<Map<String, String>> posts(int n) throws Exception {
		return waitFor(() -> backend.posts("100001").size() == n ? backend.posts("100001") : null);
	}

	String notice() {
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// Returns the first notification's text, or null when there is none, so waitFor keeps
		// polling until one appears.
		return all.isEmpty() ? null : String.valueOf(all.get(0).extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void feedLoadsMoreQueuesPostsSharesAndReports() throws Exception {
		ImageListActivity feed = openFeed();
		assertEquals("Quotes", feed.getTitle());
		assertEquals(10, feed.adapter.getCount());
		row(feed, 9);
		waitFor(() -> feed.adapter.getCount() == 15);
		// The loaded cards are stored as a JSON array under the topic key: 10 from the first page
		// plus 5 from the second makes 15.
		assertEquals(15, new org.json.JSONArray(settings.getString("SelectedTopics_Quote", "")).length());
		row(feed, 14); // a short page: nothing more to ask for
		// Only 2 topic requests, because the second page held 5 cards, fewer than a full page of
		// 10, and the feed asks for nothing more.
		long pages = backend.requests().stream().filter(r -> r.contains("/getTopicsdata")).count();
		assertEquals(2, pages);

		View first = row(feed, 0);
		first.findViewById(R.id.button1).performClick();
		Map<String, String> q = posts(1).get(0);
		assertEquals("topsy", q.get("posted_for"));
		assertEquals("Quote", q.get("posted_category"));
		assertEquals(Constants.ContentList.get(0), q.get("photo_caption"));
		// The queued flag is set when the reply arrives; the row is fetched again afterwards
		// because the list may have rebound its views.
		waitFor(() -> "yes".equals(Constants.currentTopicQued.get(0)));
		first = row(feed, 0);
		assertEquals("Que'd", text(first, R.id.textView1));
		first.findViewById(R.id.postNow).performClick();
		// The post-now request is the second one recorded, after the queue request.
		assertEquals("posted", posts(2).get(1).get("status"));
		waitFor(() -> "Quotes card has been posted to Facebook.".equals(notice()));

		row(feed, 0).findViewById(R.id.shareall).performClick();
		Intent chooser = waitFor(() -> shadowOf(feed).getNextStartedActivity());
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Constants.ContentList.get(0), share.getStringExtra(Intent.EXTRA_TEXT));
		// The shared stream is an image file the app generated for the card, whose name ends with
		// _share.png.
		assertTrue(share.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith("_share.png"));

		menu(feed, row(feed, 1), R.id.two);
		// Reporting asks for confirmation first; the positive button sends the report with the
		// card's md5.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Map<String, String> r = waitFor(() -> backend.reports().isEmpty() ? null : backend.reports().get(0));
		assertEquals(Constants.ImageMd5.get(1), r.get("md5"));
	}

	@Test
	public void editorPostsTheEditedCaptionAndFullScreenQueues() throws Exception {
		ImageListActivity feed = openFeed();
		// Menu item one opens the editor for row 2, whose image must be the one posted.
		Intent edit = menu(feed, row(feed, 2), R.id.one);
		TopicViewEdit editor = Robolectric.buildActivity(TopicViewEdit.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.editTextContent)).setText("My words");
		editor.findViewById(R.id.postNow).performClick();
		Map<String, String> p = posts(1).get(0);
		assertEquals("My words", p.get("photo_caption"));
		assertEquals(Constants.ImageList.get(2), p.get("photo_media"));
		waitFor(() -> editor.isFinishing());
		// The topic's post status is saved in preferences and must now include a posted entry.
		assertTrue(settings.getString("CurrentTopicPostStatus_Quotes", "").contains("yes"));

		row(feed, 3).findViewById(R.id.mainImage).performClick();
		Intent full = shadowOf(feed).getNextStartedActivity();
		ImagePagerActivity pager = Robolectric.buildActivity(ImagePagerActivity.class, full).setup().get();
		pager.findViewById(R.id.button1).performClick();
		Map<String, String> q = posts(2).get(1);
		assertEquals("queued", q.get("status"));
		assertEquals(Constants.ImageMd5.get(3), q.get("md5"));
		// The pager's card label is read through the decor view because the visible page's views
		// are not the activity's content root.
		assertEquals("Que'd", text(pager.getWindow().getDecorView(), R.id.textView1));
	}

	@Test
	public void alreadyQueuedAsksNothingAndAFailedPostUndoesTheRow() throws Exception {
		ImageListActivity feed = openFeed();
		// Marking card 0 as queued in the static list makes the queue button show a dialog and
		// send no request.
		Constants.currentTopicQued.set(0, "yes");
		row(feed, 0).findViewById(R.id.button1).performClick();
		assertEquals("You've already Que'd this card", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		settings.edit().putString("userfbUid", "").commit(); // the server answers "0"
		row(feed, 0).findViewById(R.id.postNow).performClick();
		waitFor(() -> "Error while posting your update".equals(notice()));
		assertEquals("no", Constants.currentTopicPosted.get(0));
		// After the failure the row's label goes back to "Post Now" and the posted flag to "no",
		// so the card can be posted again.
		waitFor(() -> text(feed.listView.getChildAt(0), R.id.textView2).equals("Post Now"));
		// The failed post used an empty uid, so nothing is recorded for this user.
		assertEquals(0, backend.posts("100001").size());
	}

	@Test
	public void anotherTopicsTaskLeavesTheLoadingPageToItsOwnTopic() throws Exception {
		ImageListActivity feed = openFeed();
		// The second page for Quote is requested, and a task for another topic starts while it is
		// in flight; the checks show that each result is stored only under its own topic.
		feed.loadMore(); // the second page of Quote is on its way
		new DataLoaderTask(feed, feed.adapter, "Entertainment");
		// SetLoadOn is polled here as the sign that loading has finished.
		waitFor(() -> settings.getBoolean("SetLoadOn", false));
		assertEquals(15, new org.json.JSONArray(settings.getString("SelectedTopics_Quote", "")).length());
		assertEquals("[]", settings.getString("SelectedTopics_Entertainment", "[]"));
	}

	ImagePagerActivity fullScreen(ImageListActivity feed, int position) throws Exception {
		row(feed, position).findViewById(R.id.mainImage).performClick();
		// The image click starts the full-screen pager; it is built from that started intent.
		return Robolectric.buildActivity(ImagePagerActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
	}

	String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void shareOffersOnlyAppsItCanStartAndSaysWhenTheImageIsGone() throws Exception {
		ResolveInfo gm = new ResolveInfo();
		gm.activityInfo = new ActivityInfo();
		gm.activityInfo.packageName = "com.google.android.gm";
		gm.activityInfo.name = "com.google.android.gm.ComposeActivity";
		// Only one send target resolves, so the chooser aims at it and leaves
		// EXTRA_INITIAL_INTENTS empty.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
				.addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), gm);
		ImageListActivity feed = openFeed();
		ImagePagerActivity pager = fullScreen(feed, 3);
		pager.findViewById(R.id.shareall).performClick();
		Intent chooser = waitFor(() -> shadowOf(pager).getNextStartedActivity());
		assertEquals("com.google.android.gm", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

		// Row 4 now points at an image that cannot be fetched; sharing it shows a toast and starts
		// no activity, in both the pager and the editor.
		Constants.ImageList.set(4, "http://api.cards.example:5013/img/gone"); // no image there
		ImagePagerActivity gone = fullScreen(feed, 4);
		gone.findViewById(R.id.shareall).performClick();
		waitFor(() -> toast().equals("Could not share this card"));
		TopicViewEdit editor = Robolectric.buildActivity(TopicViewEdit.class, menu(feed, row(feed, 4), R.id.one)).setup().get();
		editor.findViewById(R.id.shareall).performClick();
		// The generating toast is shown at once, before the image fetch fails.
		assertEquals("Generating Quotes Card....", toast());
		waitFor(() -> toast().equals("Could not share this card"));
		assertEquals(null, shadowOf(gone).getNextStartedActivity());
		assertEquals(null, shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void fullScreenTellsWhenThePostCannotReachTheServer() throws Exception {
		ImagePagerActivity pager = fullScreen(openFeed(), 3);
		// setProperty returns the previous value, which the finally block restores after
		// restarting the backend, so later tests reach it again.
		String auto = System.setProperty("backend.address", backend.address()); // back where the hosts file points
		Backend.stop();
		try {
			pager.findViewById(R.id.postNow).performClick();
			waitFor(() -> "Error while posting your update".equals(notice()));
		} finally {
			Backend.start();
			System.setProperty("backend.address", auto);
		}
	}
}
