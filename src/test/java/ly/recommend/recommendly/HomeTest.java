/*
 * Robolectric tests of HomeActivity against the stub Backend. setUp drains tasks left by other
 * tests, resets the settings, and clears the static menu lists. The first test waits for the
 * refresh chain to store its keys and reload the menu, then checks the menu groups and counts and
 * the home cards. It follows About, then Logout, which must clear the stored user and finish. The
 * other tests check that HomeDataGet does not duplicate entries when called twice, that bad stored
 * menu JSON leaves an empty topic list, and that the chain still reloads the menu when the server
 * is stopped.
 */
package ly.recommend.recommendly;

import static ly.recommend.recommendly.SignInTest.drainTasks;
import static ly.recommend.recommendly.SignInTest.waitFor;
import static ly.recommend.recommendly.SignInTest.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;
import java.util.concurrent.Callable;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.DataPuller;
import ly.recommend.stubs.Backend;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	SharedPreferences settings;

	@Before
	public void setUp() throws Exception {
		Backend.start().reset();
		drainTasks(); // a refresh that an earlier test started would change this test's menu midway
		settings = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0);
		// The settings are cleared first so keys written by other tests can't change what the home
		// screen loads.
		settings.edit().clear().putBoolean("userAddedOnState", true).putString("userfbUid", "100001")
				.putString("UserFbAccessToken", "fbtoken-100001").commit();
		// These lists are static and outlive each test, so they are emptied to make the counts
		// below exact.
		Constants.EventsMain.clear();
		Constants.BdayCountsd.clear();
		Constants.TopSearches.clear();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void homeShowsCardsMenuAndCountsThenLogsOut() throws Exception {
		final HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		// the refresh chain stores each key, then reloads the menu
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return Constants.EventsMain.contains("Friendship Day");
			}
		});
		// Each key below is written by one step of the chain, and "TopicsListQuery" is written by
		// TopicsLoaderTaskHome with only its three kept fields.
		JSONObject counts = new JSONObject(settings.getString("BdayCounts", ""));
		assertEquals("2", counts.getString("today"));
		assertEquals("[\"love\",\"birthday\",\"coffee\"]", settings.getString("TopSearchs", ""));
		assertTrue(settings.getString("HomeDataTopics", "").contains("Quotes"));
		assertTrue(settings.getString("TopicsListQuery", "").contains("\"query_param\":\"Quote\""));

		ExpandableListView menu = (ExpandableListView) home.findViewById(R.id.lvExp);
		ExpandableListAdapter adapter = home.listAdapter;
		assertEquals(Arrays.asList("EVENTS", "TOPICS", "MORE"), home.listDataHeader);
		assertEquals("Friends' Birthdays", adapter.getChild(0, 0));
		assertTrue(Constants.TopicsMain.contains("Travel"));
		assertEquals(Arrays.asList("PostQ", "Share Feedback", "About", "Logout"), Constants.SettingsMain);
		View row = adapter.getChildView(0, 0, false, null, menu);
		// The first EVENTS row shows today's birthday count of 2, while the second row hides its
		// count view.
		assertEquals("2", text(row, R.id.lblListCount));
		assertEquals(View.GONE, adapter.getChildView(0, 1, false, null, menu).findViewById(R.id.lblListCount).getVisibility());

		assertEquals("Birthdays", text(home.findViewById(R.id.bdayCard), R.id.cardTitle));
		assertEquals("What's Popular?", text(home.findViewById(R.id.popularHeader), R.id.headerTitle));
		LinearLayout popular = (LinearLayout) home.findViewById(R.id.popularTopics);
		assertEquals(3, popular.getChildCount());
		assertEquals("Quotes", text(((LinearLayout) home.findViewById(R.id.recentTopics)).getChildAt(0), R.id.topicName));

		// In MORE, child 2 is About, which opens SettingsView. Child 3 is Logout, which opens
		// MainActivity, removes the stored user, and finishes home.
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 2)), 0);
		waitForStart(home, SettingsView.class);
		menu.performItemClick(null, menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 3)), 0);
		waitForStart(home, MainActivity.class);
		assertFalse(settings.contains("userfbUid"));
		assertTrue(home.isFinishing());
	}

	@Test
	public void storedMenuAndHomeDataReloadWithoutCrashOrDuplicates() {
		DataPuller.HomeDataGet(RuntimeEnvironment.getApplication());
		DataPuller.HomeDataGet(RuntimeEnvironment.getApplication());
		// Six entries after two calls shows that HomeDataGet replaces the lists rather than
		// appending to them.
		assertEquals(6, Constants.HomeTNames.size());
		assertEquals(6, Constants.HomeTImages.size());
		assertEquals(6, Constants.UserrecentTopics.size());

		// Truncated JSON must leave TopicsMain empty instead of throwing.
		settings.edit().putString("TopicsListQuery", "[{\"topic_name\"").commit();
		DataPuller.SideBarPuller(RuntimeEnvironment.getApplication());
		assertTrue(Constants.TopicsMain.isEmpty());
	}

	@Test
	public void refreshGoesOnWhenTheEventsRequestFails() throws Exception {
		// setProperty returns the previous value, which the finally block puts back. The backend
		// is restarted there too, so later tests still find a server.
		String auto = System.setProperty("backend.address", Backend.get().address()); // back where the hosts file points
		Backend.stop();
		try {
			HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
			final boolean[] refreshed = new boolean[1];
			// The flag is set when listAdapter reports a change, which is what the final menu
			// reload does.
			home.listAdapter.registerDataSetObserver(new DataSetObserver() {
				@Override
				public void onChanged() {
					refreshed[0] = true;
				}
			});
			// every request finds no server; the chain's last step reloads the menu
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return refreshed[0];
				}
			});
		} finally {
			Backend.start();
			System.setProperty("backend.address", auto);
		}
	}
}
