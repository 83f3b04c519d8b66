/*
 * Robolectric test of PostQViews. Two posts are queued directly on the stub Backend in reverse
 * time order, then the screen is opened from the home menu's last group. The list must be sorted
 * by scheduled time with formatted dates, tapping an image must show a dialog, and a confirmed
 * delete must remove the row both from the list and from the backend's queue.
 */
package ly.recommend.recommendly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

import ly.recommend.stubs.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PostQTest {

	/**
	 * Polls up to 150 times, idling the main looper and sleeping 100 ms each time, about 15 s in
	 * all, then asserts the condition. CelebBirthdaysTest also uses it.
	 */
	static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 150 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		assertTrue(done.call());
	}

	/**
	 * Seeds the stub's queue through its post endpoint with posted_action=postq. The caption is
	 * also used as the image name and is not URL-encoded, so it must be URL-safe.
	 */
	static void queue(String caption, String when) throws Exception {
		InputStream in = new URL("http://api.cards.example:5013/post?user_id=100001&posted_action=postq&photo_media="
				+ "http://api.cards.example:5013/c/" + caption + ".png&photo_caption=" + caption + "&scheduled_on=" + when).openStream();
		in.close();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void queuedPostsListedInPostingOrderAndDeleted() throws Exception {
		final Backend backend = Backend.start();
		backend.reset();
		// "Later" is queued first but scheduled later, so its place in the list shows that rows
		// follow scheduled_on and not insertion order.
		queue("Later", "2030-01-02T14:00:00");
		queue("Sooner", "2030-01-01T09:00:00");
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).edit().putString("userfbUid", "100001").commit();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// MORE is the last header, and PostQ is looked up by its label within it.
		int more = home.listDataHeader.size() - 1;
		int entry = home.listDataChild.get(home.listDataHeader.get(more)).indexOf("PostQ");
		home.expListView.performItemClick(null, home.expListView.getFlatListPosition(
				ExpandableListView.getPackedPositionForChild(more, entry)), 0);
		Intent open = shadowOf(home).getNextStartedActivity();
		assertEquals(PostQViews.class.getName(), open.getComponent().getClassName());
		final PostQViews q = Robolectric.buildActivity(PostQViews.class, open).setup().get();
		waitFor(() -> q.listView.getChildCount() == 2);
		View row = q.listView.getChildAt(0);
		assertEquals("Sooner", text(row, R.id.contentText));
		// 2030-01-01T09:00:00 is shown as a weekday, a month with an ordinal day, and the year,
		// followed by the hour in 12-hour form.
		assertEquals("Tue, Jan 1st 2030 / 9 AM", text(row, R.id.textView4) + " / " + text(row, R.id.textView5));
		assertEquals("Later", text(q.listView.getChildAt(1), R.id.contentText));

		row.findViewById(R.id.mainImage).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().dismiss();

		// On this screen the shareall button deletes, and only after the confirmation.
		row.findViewById(R.id.shareall).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Are you sure you want to delete the post from PostQ?", shadowOf(confirm).getMessage());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> q.listView.getChildCount() == 1);
		assertEquals("Later", text(q.listView.getChildAt(0), R.id.contentText));
		// The delete must also reach the backend, leaving only "Later" queued.
		assertEquals(1, backend.queue("100001").size());
		assertEquals("Later", backend.queue("100001").get(0).get("photo_caption"));
	}
}
