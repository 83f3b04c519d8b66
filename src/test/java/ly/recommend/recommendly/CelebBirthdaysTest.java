/*
 * Robolectric tests of CelebBirthdays against the stub Backend. open reaches the screen from the
 * home menu and waits for rows. The first test queues a card, which must be rendered with the
 * celebrity's name and scheduled for 09:00 on the birthday, then posts it and shares it through a
 * chooser. The second test calls PostQApi directly to check that a failed render and a refused
 * post each show their own error toast and store no post.
 */
package ly.recommend.recommendly;

import static ly.recommend.recommendly.PostQTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Map;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.helper.PostQApi;
import ly.recommend.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CelebBirthdaysTest {
	Backend backend;

	@Before
	public void setUp() {
		backend = Backend.start();
		backend.reset();
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).edit().putString("userfbUid", "100001").commit();
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns "" before any toast exists, so callers can poll without a null toast.
		return t == null ? "" : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}

	static void clickAndWait(View row, int button, String toast) throws Exception {
		row.findViewById(button).performClick();
		// Posting is asynchronous, so this waits until the latest toast matches the expected text.
		waitFor(() -> toast().equals(toast));
	}

	CelebBirthdays open() throws Exception {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// The entry is found by its label, so reordering the EVENTS menu won't change which row is
		// clicked.
		int entry = home.listDataChild.get("EVENTS").indexOf("Celebs' Birthdays");
		home.expListView.performItemClick(null, home.expListView.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(0, entry)), 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(CelebBirthdays.class.getName(), open.getComponent().getClassName());
		final CelebBirthdays c = Robolectric.buildActivity(CelebBirthdays.class, open).setup().get();
		waitFor(() -> c.listView.getChildCount() > 0);
		return c;
	}

	@Test
	public void queuePostAndShareARenderedCard() throws Exception {
		final CelebBirthdays c = open();
		assertEquals(4, c.listView.getAdapter().getCount());
		View row = c.listView.getChildAt(0);
		assertEquals("Ada Star", ((TextView) row.findViewById(R.id.textView2)).getText().toString());

		clickAndWait(row, R.id.button1, "Card has been Que'd to post on Facebook");
		Map<String, String> q = backend.queue("100001").get(0);
		assertEquals("celeB", q.get("posted_for"));
		// The queued time is the birthday date from Constants.CelebBday with "T09:00:00" appended.
		assertEquals(Constants.CelebBday.get(0) + "T09:00:00", q.get("scheduled_on"));
		// The queued picture is the URL the render service returned for this card, rendered with
		// the row's name.
		assertEquals(backend.renders().get(0).get("img_url"), q.get("photo_media"));
		assertEquals("Ada Star", backend.renders().get(0).get("name"));

		clickAndWait(row, R.id.postNow, "Card has been Posted to Facebook");
		// The backend lists the queued entry first, so the immediate post is the second item.
		assertEquals("posted", backend.posts("100001").get(1).get("status"));

		row.findViewById(R.id.shareall).performClick();
		final Intent[] next = new Intent[1];
		// getNextStartedActivity consumes the Intent, so the first one found is kept in the array,
		// and the null check stops later polls from overwriting it.
		waitFor(() -> next[0] != null || (next[0] = shadowOf(c).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_CHOOSER, next[0].getAction());
		assertEquals("Ada Star's Birthday", next[0].<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void renderFailureAndRefusedPostAreToasted() throws Exception {
		CelebBirthdays c = open();
		// the renderer refuses a card without a picture
		Constants.CelebImage.set(0, "");
		// startPosting renders the card first, and with an empty picture the render fails before
		// any post is made.
		PostQApi.startPosting(c, c, 0, "now", "Happy birthday", Constants.CelebTempImages.get(0));
		assertEquals("Error while generating card", toast());
		// the post service refuses a post without a user
		c.getSharedPreferences("SETTINGS", 0).edit().remove("userfbUid").commit();
		// finalPost skips rendering and goes straight to the post request, which is refused
		// without a user id.
		PostQApi.finalPost(c, c, "http://render.service.example:4000/rendered/x.png", 0, "now", "Happy birthday");
		assertEquals("Error while posting your update", toast());
		assertEquals(0, backend.posts("100001").size());
	}
}
