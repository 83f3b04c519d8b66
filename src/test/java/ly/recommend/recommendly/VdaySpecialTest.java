/*
 * Robolectric tests for the Valentine special screen, VdaySpecial, opened through VdayLoaderView
 * against a local Backend. Setup stores a session and one special event in preferences, so the
 * loader fetches that event's cards and friends. It then starts VdaySpecial, which lays out one
 * card per view in mainLayout. Cards are posted or queued with ticked friend boxes as tags, and
 * the backend's recorded posts are checked for tags, event and image. Other tests cover the name
 * filter, reply-code toasts, the retry path, cards with nobody chosen and the share chooser.
 */
package ly.recommend.recommendly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.helper.VdayPostApi;
import ly.recommend.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VdaySpecialTest {
	Backend backend;

	@Before
	public void signedIn() {
		backend = Backend.start();
		backend.reset();
		// EventsMain is a static list, so it is emptied before each test.
		Constants.EventsMain.clear();
		Context c = RuntimeEnvironment.getApplication();
		// The session store and SETTINGS both name the same user and token; SETTINGS is cleared
		// first, so only the values given here remain, including a JSON list with one special
		// event.
		c.getSharedPreferences("SimpleFacebookSession", 0).edit().putString("id", "100001").putString("token", "fbtoken-100001").commit();
		c.getSharedPreferences("SETTINGS", 0).edit().clear().putString("userfbUid", "100001").putString("userRecoId", "rc100001")
				.putString("UserFbAccessToken", "fbtoken-100001").putString("EventsListQuery",
						"[{\"eventId\":\"ev-vday\",\"eventNam\":\"Valentine's Day\",\"eventType\":\"special\",\"eventDate\":\"2027-02-14\"}]").commit();
	}

	static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	static String toast() {
		Toast t = ShadowToast.getLatestToast();
		// Returns null when no toast has been shown, so waitFor keeps polling.
		return t == null ? null : ((TextView) t.getView().findViewById(R.id.text)).getText().toString();
	}

	static VdayLoaderView startLoader() {
		// The loader is started with the FromNotification extra set to true.
		return Robolectric.buildActivity(VdayLoaderView.class, new Intent().putExtra("FromNotification", true)).setup().get();
	}

	static Intent loaded() throws Exception {
		final VdayLoaderView loader = startLoader();
		Intent next = waitFor(() -> shadowOf(loader).getNextStartedActivity());
		// A successful load always continues to VdaySpecial; its started intent is handed on to
		// build that screen.
		assertEquals(VdaySpecial.class.getName(), next.getComponent().getClassName());
		return next;
	}

	VdaySpecial openFromLoader() throws Exception {
		return Robolectric.buildActivity(VdaySpecial.class, loaded()).setup().get();
	}

	static View card(VdaySpecial a, int i) {
		return ((ViewGroup) a.findViewById(R.id.mainLayout)).getChildAt(i);
	}

	/**
	 * Clicks box number box inside the scroll view of card number card, which ticks or unticks
	 * that friend.
	 */
	static void tick(VdaySpecial a, int card, int box) {
		((ViewGroup) card(a, card).findViewById(R.id.scrollViewBox)).getChildAt(box).findViewById(R.id.onRelativClick).performClick();
	}

	@Test
	public void loaderOpensFiveCardsThatPostAndQueueWithTags() throws Exception {
		final VdaySpecial a = openFromLoader();
		// The event yields five cards, one child of mainLayout each.
		assertEquals(5, ((ViewGroup) a.findViewById(R.id.mainLayout)).getChildCount());
		assertEquals("Jordan Park", ((TextView) card(a, 0).findViewById(R.id.specialSm)).getText().toString());
		assertEquals("Love you, family", ((TextView) card(a, 1).findViewById(R.id.textView4)).getText().toString());
		assertEquals("Priya Shah", ((TextView) card(a, 3).findViewById(R.id.textView1)).getText().toString());

		// Card 1 ticks its first friend, adds one through the search picker and ticks its second
		// box, then posts now; card 3 ticks its second box and is queued.
		tick(a, 1, 0);
		card(a, 1).findViewById(R.id.vfSearch).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fselector).getVisibility());
		((EditText) a.findViewById(R.id.inputSearch)).setText("lena");
		final ListView lv = (ListView) a.findViewById(R.id.list_view);
		waitFor(() -> lv.getAdapter().getCount() == 1);
		// Picking a name from the filtered list closes the picker again.
		shadowOf(lv).performItemClick(0);
		assertEquals(View.GONE, a.findViewById(R.id.fselector).getVisibility());
		tick(a, 1, 1);
		card(a, 1).findViewById(R.id.postNow).performClick();
		tick(a, 3, 1);
		card(a, 3).findViewById(R.id.button1).performClick();
		assertEquals("Que'd", ((TextView) card(a, 3).findViewById(R.id.postQText)).getText().toString());

		List<Map<String, String>> posts = waitFor(() -> backend.posts("100001").size() == 2 ? backend.posts("100001") : null);
		// The two posts arrive in no fixed order, so they are told apart by posted_action.
		Map<String, String> now = posts.get(0).get("posted_action").equals("now") ? posts.get(0) : posts.get(1);
		Map<String, String> queued = now == posts.get(0) ? posts.get(1) : posts.get(0);
		// Three tags for the post-now card, in the order shown; the queued card carries one tag
		// and the event id.
		assertEquals("[{\"tag_uid\":\"100013\"},{\"tag_uid\":\"100017\"},{\"tag_uid\":\"100014\"}]", now.get("tags"));
		assertEquals("[{\"tag_uid\":\"100016\"}]", queued.get("tags"));
		assertEquals("ev-vday", queued.get("event_id"));
		assertTrue(Constants.SpecialEImages.contains(now.get("photo_media")));
		assertEquals("queued", queued.get("status"));
	}

	@Test
	public void pickerFiltersByNameAndShowsAllAgainWhenTextShrinks() throws Exception {
		VdaySpecial a = openFromLoader();
		card(a, 2).findViewById(R.id.vfSearch).performClick();
		EditText search = (EditText) a.findViewById(R.id.inputSearch);
		final ListView lv = (ListView) a.findViewById(R.id.list_view);
		// Each step is "text:count". For ":9" the split yields an empty filter text and 9, so
		// clearing the filter shows all nine names again.
		for (String step : new String[] { "d:4", "do:2", "d:4", ":9" }) {
			search.setText(step.split(":")[0]);
			final int n = Integer.parseInt(step.split(":")[1]);
			waitFor(() -> lv.getAdapter().getCount() == n);
		}
	}

	@Test
	public void postSendsTheTagListAndToastsByReplyCode() throws Exception {
		VdaySpecial a = openFromLoader();
		// The toast is read right after the call. The tag string "Caption,100013 , 100014" gives
		// two tags, so the first field is left out and the spaces are trimmed, as the assertion
		// shows.
		VdayPostApi.postCard(a, "now", "100001", "Hi", 0, "Caption,100013 , 100014", "rc100001", "others", a.pagerPosition);
		assertEquals("Your Valentine's Day Card has been posted", toast());
		assertEquals("[{\"tag_uid\":\"100013\"},{\"tag_uid\":\"100014\"}]", backend.posts("100001").get(0).get("tags"));
		VdayPostApi.postCard(a, "schedule", "100001", "Hi", 1, "100012", "rc100001", "special", a.pagerPosition);
		assertEquals("Your Valentine's Day Card has been qued", toast());
		// An empty uid makes the server reply with an error and the error toast, and nothing is
		// recorded, so the user still has 2 posts.
		VdayPostApi.postCard(a, "now", "", "Hi", 1, "100012", "rc100001", "special", a.pagerPosition);
		assertEquals("Error while posting/queing your card", toast());
		assertEquals(2, backend.posts("100001").size());
	}

	@Test
	public void firstRunSendsTheTokenTheProfileJustSaved() throws Exception {
		// With no saved token, the loader must fetch the profile and send the token it just saved,
		// as both request checks below show.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).edit().remove("UserFbAccessToken").commit();
		loaded();
		String sent = backend.requests().toString();
		assertTrue(sent, sent.contains("/100001?fields=id,name,work,friends&access_token=fbtoken-100001"));
		assertTrue(sent, sent.contains("user_access_token=fbtoken-100001"));
	}

	static void assertRetryOnly(final VdayLoaderView l) throws Exception {
		// Waits for either outcome, the retry button or a started screen, then asserts it was the
		// retry button and that nothing was started.
		waitFor(() -> l.findViewById(R.id.retrybt).getVisibility() == View.VISIBLE || shadowOf(l).peekNextStartedActivity() != null);
		assertEquals(View.VISIBLE, l.findViewById(R.id.retrybt).getVisibility());
		assertNull(shadowOf(l).getNextStartedActivity());
	}

	@Test
	public void loaderOffersRetryInsteadOfGoingOnWithoutData() throws Exception {
		SharedPreferences s = RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0);
		// The Valentine service knows no such user: an empty list
		s.edit().putString("userfbUid", "100099").commit();
		assertRetryOnly(startLoader());
		// The event has no special cards: an error object
		Constants.EventsMain.clear();
		s.edit().putString("userfbUid", "100001").putString("EventsListQuery",
				"[{\"eventId\":\"ev-none\",\"eventNam\":\"Valentine's Day\",\"eventType\":\"special\",\"eventDate\":\"2027-02-14\"}]").commit();
		assertRetryOnly(startLoader());
	}

	@Test
	public void cardsWithNobodyChosenOfferThePickerAndPostNoTags() throws Exception {
		Intent next = loaded();
		// The chosen friends are removed after loading but before the screen is built, so every
		// card starts with nobody chosen.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).edit().remove("RSWithId").remove("RSWithName").commit();
		VdaySpecial a = Robolectric.buildActivity(VdaySpecial.class, next).setup().get();
		card(a, 0).findViewById(R.id.specialSm).performClick();
		assertEquals(View.VISIBLE, a.findViewById(R.id.fselector).getVisibility());
		card(a, 0).findViewById(R.id.postNow).performClick();
		// Ticking the same box twice unticks it, so card 2 also posts with no tags.
		tick(a, 2, 0);
		tick(a, 2, 0);
		card(a, 2).findViewById(R.id.postNow).performClick();
		card(a, 4).findViewById(R.id.postNow).performClick();
		List<Map<String, String>> posts = waitFor(() -> backend.posts("100001").size() == 3 ? backend.posts("100001") : null);
		for (Map<String, String> p : posts) assertEquals("[]", p.get("tags"));
	}

	@Test
	public void shareLeavesNoEmptyTargetForAMailApp() throws Exception {
		Intent next = loaded();
		// Card width and height for the shared image are saved before the screen is created, so
		// sharing has a size to draw at.
		RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGS", 0).edit().putInt("bdayCardWidthVday", 300).putInt("bdayCardHeightVday", 200).commit();
		final VdaySpecial a = Robolectric.buildActivity(VdaySpecial.class, next).setup().get();
		ResolveInfo ri = new ResolveInfo();
		ri.activityInfo = new ActivityInfo();
		ri.activityInfo.packageName = "com.google.android.gm";
		ri.activityInfo.name = "com.google.android.gm.ComposeActivityGmail";
		ri.nonLocalizedLabel = "Gmail";
		shadowOf(a.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), ri);
		card(a, 1).findViewById(R.id.shareall).performClick();
		Intent chooser = waitFor(() -> shadowOf(a).getNextStartedActivity());
		assertEquals("com.google.android.gm", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getPackage());
		// Every extra chooser entry must name a component; a null component would be an empty
		// target.
		for (Parcelable p : chooser.getParcelableArrayExtra("android.intent.extra.INITIAL_INTENTS")) {
			assertNotNull(((Intent) p).getComponent());
		}
	}
}
