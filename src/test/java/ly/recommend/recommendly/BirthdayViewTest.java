/*
 * Robolectric test of BirthdayView, run against the stub Backend and preferences seeded to look
 * like a signed-in user. It opens the range-0 list, checks the title and first name, shares one
 * card, and posts another through SimpleFacebook, which must add one published item and one
 * notification. It then uses the side menu to move to the next range, which finishes the current
 * activity, and from there to an event screen. open waits for the list to fill, and menu turns a
 * group and child into a click and returns the Intent it started.
 */
package ly.recommend.recommendly;

import static ly.recommend.recommendly.EventViewsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.ConstantsMy;
import ly.recommend.recommendly.data.DataPuller;
import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.stubs.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BirthdayViewTest {
	/**
	 * Intent extra that chooses the range: 0 shows "Today's Birthdays" with two cards, and the
	 * menu's group 0, child 1 opens a range with one card.
	 */
	static final String RANGE = "ly.recommend.recommendly.IMAGE_POSITION";

	static BirthdayView open(Intent i, int rows) throws Exception {
		BirthdayView a = Robolectric.buildActivity(BirthdayView.class, i).setup().visible().get();
		// Cards arrive asynchronously, so this waits, through EventViewsTest.waitFor, for an exact
		// row count rather than any rows.
		waitFor(() -> a.listView.getChildCount() == rows);
		return a;
	}

	static Intent menu(BirthdayView a, int group, int child) {
		ExpandableListView m = a.expListView;
		// performItemClick needs a flat list position, so the packed child position is converted
		// first. The result is null if the click started nothing.
		m.performItemClick(null, m.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child)), 0);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void listsARangeSharesAndPostsCardsAndOpensItsMenu() throws Exception {
		Backend.start().reset();
		// what sign-in leaves behind
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SimpleFacebookSession", 0).edit().putString("id", "100001").commit();
		app.getSharedPreferences("SETTINGS", 0).edit().putInt("bdayCardWidth", 300).putInt("bdayCardHeight", 200).commit();
		ConstantsMy.UserId = "100001";
		((UILApplication) app).setCurrentGame(new GamePlay());
		// Cleared so the menu that SideBarPuller builds next starts from an empty event list.
		Constants.EventsMain.clear();
		DataPuller.SideBarPuller(app);

		BirthdayView a = open(new Intent(app, BirthdayView.class).putExtra(RANGE, 0), 2);
		assertEquals("Today's Birthdays", a.getTitle());
		assertEquals("Sam Lee", ((TextView) a.listView.getChildAt(0).findViewById(R.id.textView4)).getText());

		a.listView.getChildAt(0).findViewById(R.id.shareall).performClick();
		// Sharing goes through a chooser, and the real share Intent is carried in EXTRA_INTENT.
		Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", share.getType());

		// The count is read before the click because the published list is static and may hold
		// items from earlier tests.
		int published = SimpleFacebook.published.size();
		a.listView.getChildAt(1).findViewById(R.id.postNow).performClick();
		assertEquals(published + 1, SimpleFacebook.published.size());
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals("Birthday card posted successfully", shadowOf(nm).getAllNotifications().get(0).tickerText);

		Intent tomorrow = menu(a, 0, 1);
		// Changing the range finishes this screen instead of stacking a second one on top.
		assertTrue(a.isFinishing());
		BirthdayView b = open(tomorrow, 1);
		assertEquals("Maria Doe", ((TextView) b.listView.getChildAt(0).findViewById(R.id.textView4)).getText());

		Intent event = menu(b, 1, 1);
		assertEquals(EventViews.class.getName(), event.getComponent().getClassName());
		// Choosing group 1, child 1 stores event index 1 in ConstantsMy.SelectedEvent before
		// EventViews opens.
		assertEquals(1, ConstantsMy.SelectedEvent);
	}
}
