/*
 * Robolectric tests of EventViews against the stub Backend. start seeds the settings and the
 * stored event list, opens the screen, and waits for visible rows. The tests cover queuing,
 * posting and sharing a card, the dialogs shown for repeat actions and for no network, a recycled
 * list row taking the state of its new position, an error reply leaving the flags unset, and a
 * fallback to the stored titles and images when the request fails.
 */
package ly.recommend.recommendly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.server.EventsDataLoaderTask;
import ly.recommend.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EventViewsTest {
	Backend backend;
	EventViews a;

	/**
	 * Polls up to 200 times, idling the main looper and sleeping 50 ms each time, then asserts the
	 * condition once more. BirthdayViewTest also uses it.
	 */
	static void waitFor(Callable<Boolean> c) throws Exception {
		for (int i = 0; i < 200 && !c.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		assertEquals(true, c.call());
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Before
	public void start() throws Exception {
		backend = Backend.start();
		backend.reset();
		// what sign-in and the home screen's event list leave behind
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).edit()
				.putString("userfbUid", "100001")
				.putString("checkEVdate", new SimpleDateFormat("yyyy-MM-dd").format(System.currentTimeMillis()))
				.putString("EventsListQuery", "[{\"eventNam\":\"Friendship Day\",\"eventId\":\"ev-friendship\","
						+ "\"eventType\":\"festival\",\"eventDate\":\"2026-12-25\"}]").commit();
		Constants.EventsMain.clear();
		ConstantsMy.SelectedEvent = 2;
		a = Robolectric.buildActivity(EventViews.class).setup().visible().get();
		// Both checks are needed: rows can exist while the list is still hidden during loading.
		waitFor(() -> a.listView.getVisibility() == View.VISIBLE && a.listView.getChildCount() > 0);
	}

	@Test
	public void queuePostAndShareAnEventCard() throws Exception {
		assertEquals("Friendship Day", a.getTitle());
		assertEquals(2, a.listView.getCount());
		View row = a.listView.getChildAt(0);
		row.findViewById(R.id.button1).performClick();
		// Queuing marks index 0 in the shared static flag list once the reply arrives.
		waitFor(() -> Constants.currentEventQued.get(0).equals("yes"));
		row.findViewById(R.id.postNow).performClick();
		waitFor(() -> Constants.currentEventPosted.get(0).equals("yes"));
		List<Map<String, String>> posts = backend.posts("100001");
		// The queued request goes out as a scheduled post for events carrying this event's id. The
		// second request is the immediate post.
		assertEquals("schedule events ev-friendship", posts.get(0).get("posted_action") + " "
				+ posts.get(0).get("posted_for") + " " + posts.get(0).get("event_id"));
		assertEquals("now", posts.get(1).get("posted_action"));
		assertEquals("Que'd Posted", text(row, R.id.textView11) + " " + text(row, R.id.textView21));

		row.findViewById(R.id.button1).performClick();
		assertEquals("You've already Que'd this Event card", dialog());
		row.findViewById(R.id.postNow).performClick();
		assertEquals("You've already posted this Event card", dialog());
		// The repeat taps only show dialogs, so the backend still holds two posts.
		assertEquals(2, backend.posts("100001").size());

		row.findViewById(R.id.shareall).performClick();
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());
		assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

		ConnectivityManager cm = (ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the connection dialog appears before any request is sent.
		shadowOf(cm).setActiveNetworkInfo(null);
		a.listView.getChildAt(1).findViewById(R.id.button1).performClick();
		assertEquals("Please check your data connection", dialog());
	}

	@Test
	public void aRecycledRowShowsItsOwnCardState() throws Exception {
		Constants.currentEventQued.set(0, "yes");
		Constants.currentEventPosted.set(1, "yes");
		// Row 0 is queued but not posted. Passing that view back for position 1, which is posted
		// but not queued, checks that every label is reset from the new position's flags.
		View row = a.imgAdapter.getView(0, null, a.listView);
		assertEquals("Que'd Post now", text(row, R.id.textView11) + " " + text(row, R.id.textView21));
		row = a.imgAdapter.getView(1, row, a.listView);
		assertEquals("Que it Posted", text(row, R.id.textView11) + " " + text(row, R.id.textView21));
		assertNull(((ImageView) row.findViewById(R.id.mainImageds)).getColorFilter());
	}

	@Test
	public void onlyReplies10And11MarkTheCard() throws Exception {
		// The stub answers this call with an error reply, so the toast begins with "Error" and
		// both flags at index 1 stay "no".
		a.startPostNowQued(1, "later", "Adding to PostQ", 0, "c", "t");
		waitFor(() -> ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText()
				.toString().startsWith("Error"));
		assertEquals("no no", Constants.currentEventQued.get(1) + " " + Constants.currentEventPosted.get(1));
	}

	@Test
	public void offlineShowsTheStoredEvent() throws Exception {
		// The in-memory lists are emptied, so anything shown afterwards can only come from the
		// stored SelectedEveant* preferences.
		Constants.EventsImages.clear();
		Constants.EventsTitles.clear();
		Constants.currentEventQued.clear();
		a.getSharedPreferences("SETTINGS", 0).edit().putString("SelectedEveantTitles", "[\"Stored\"]")
				.putString("SelectedEveantImages", "[{\"img_url\":\"http://api.cards.example:5013/img/s.png\","
						+ "\"bgcolor\":\"#000000\",\"textcolor\":\"#FFFFFF\"}]").commit();
		a.listView.setVisibility(View.GONE);
		// The request goes to an address where nothing answers, so the task falls back to the
		// stored data and shows one row marked not queued.
		new EventsDataLoaderTask(a, null, a.imgAdapter).execute("http://api.service.example:1/getEvents");
		waitFor(() -> a.listView.getVisibility() == View.VISIBLE && a.listView.getChildCount() == 1);
		assertEquals("Stored", text(a.listView.getChildAt(0), R.id.textView1));
		assertEquals("no", Constants.currentEventQued.get(0));
	}
}
