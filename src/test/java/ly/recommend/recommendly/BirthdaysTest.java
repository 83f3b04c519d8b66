/*
 * Robolectric tests of the friends' birthday screens against the stub Backend. BdayLoaderView
 * fetches the data and starts BirthdayViewTabs, and openTabs replays that Intent. The first test
 * checks the pages, a refused queue call, queuing and posting through a card's buttons with the
 * card's own caption, the share chooser, and picking a new picture through FbPhotoView's
 * JavaScript bridge, which is reloaded on resume. It then reopens the tabs to check that the
 * queued and posted state was kept. The second test checks the 14-day reload window in
 * getDateChange and the empty-state text shown for a user without birthdays.
 */
package ly.recommend.recommendly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BirthdaysTest {

	Backend backend;
	SharedPreferences settings;

	@Before
	public void setUp() {
		backend = Backend.start();
		backend.reset();
		Context app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("SimpleFacebookSession", 0).edit().putString("id", "100001").commit();
		settings = app.getSharedPreferences("SETTINGS", 0);
		settings.edit().putString("userfbUid", "100001").putString("userRecoId", "rc100001").commit();
	}

	/**
	 * Polls up to 300 times, 50 ms apart, idling the main looper each time so posted task results
	 * run. It returns the first value that is neither null nor FALSE, which lets it wait on both
	 * booleans and objects such as an Intent or a list, and fails after about 15 s.
	 */
	static <T> T waitFor(Callable<T> c) throws Exception {
		for (int i = 0; i < 300; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			T t = c.call();
			if (t != null && !Boolean.FALSE.equals(t)) return t;
			Thread.sleep(50);
		}
		throw new AssertionError("timed out");
	}

	/** Loader -> tabs; the result Intent is the one BdayLoaderView starts. */
	ActivityController<BirthdayViewTabs> openTabs() throws Exception {
		final Activity loader = Robolectric.buildActivity(BdayLoaderView.class,
				new Intent().putExtra("FromNotification", false)).setup().get();
		Intent next = waitFor(() -> shadowOf(loader).getNextStartedActivity());
		// The loader must report that data arrived. Otherwise the tabs would be built from empty
		// lists.
		assertTrue(next.getBooleanExtra("DataStatus", false));
		return Robolectric.buildActivity(BirthdayViewTabs.class, next).setup();
	}

	ViewGroup firstCard(BirthdayViewTabs tabs) {
		// FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so this
		// finds page 0. Its mainLayout's first child is the first card.
		Fragment f = tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0");
		return (ViewGroup) ((ViewGroup) f.getView().findViewById(R.id.mainLayout)).getChildAt(0);
	}

	static String text(ViewGroup card, int id) {
		return ((TextView) card.findViewById(id)).getText().toString();
	}

	/** The caption a card's queue and post buttons send. */
	static EditText caption(ViewGroup card) {
		return (EditText) ((ViewGroup) card.findViewById(R.id.layout_bottom)).getChildAt(0);
	}

	static String toast() {
		return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text)).getText().toString();
	}

	@Test
	public void friendsBirthdaysQueueAndPostFromTheLoader() throws Exception {
		ActivityController<BirthdayViewTabs> ctl = openTabs();
		BirthdayViewTabs tabs = ctl.get();
		// Seven friend pages, each titled with the first name.
		assertEquals(7, tabs.adapter.getCount());
		assertEquals("Sam", tabs.adapter.getPageTitle(0));
		ViewGroup card = firstCard(tabs);
		assertEquals("Sam Lee", text(card, R.id.textView4));
		// The backend refuses these arguments, so an error toast appears and the first friend's
		// queued and posted flags both stay "no".
		tabs.SendToQue(0, "bogus", "");
		assertEquals("Error while posting your update", toast());
		assertEquals("[no, no]", "[" + Constants.BdayUserBdayQued.get(0) + ", " + Constants.BdayUserBdayPosted.get(0) + "]");

		// the friend's last card edited, the first one queued and posted: each sends its own caption
		ViewGroup cards = (ViewGroup) card.getParent();
		// The last card is edited, so the checks below prove that the first card sends its own
		// caption and not the most recently typed one.
		caption((ViewGroup) cards.getChildAt(cards.getChildCount() - 1)).setText("Words for the last card");
		card.findViewById(R.id.button1).performClick();
		// Returns null while the queue is empty, so waitFor keeps polling. "100011" is the friend
		// tagged on the first card.
		List<Map<String, String>> q = waitFor(() -> backend.queue("100001").isEmpty() ? null : backend.queue("100001"));
		assertEquals("100011", q.get(0).get("tags"));
		assertEquals(caption(card).getText().toString(), q.get(0).get("photo_caption"));
		assertEquals(Constants.BdayUserBdayBgs.get(0), q.get(0).get("photo_media"));
		assertEquals("Que'd", text(card, R.id.postQText));

		card.findViewById(R.id.postNow).performClick();
		// Posting now needs the confirmation dialog's positive button.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The backend's post list also holds the queued entry, so the immediate post is the second
		// item.
		waitFor(() -> backend.posts("100001").size() == 2);
		assertEquals("posted", backend.posts("100001").get(1).get("status"));
		assertEquals(caption(card).getText().toString(), backend.posts("100001").get(1).get("photo_caption"));
		// Waits for the saved posted flags, stored as a JSON array, to mark the first friend as
		// "yes".
		waitFor(() -> settings.getString("UserBdayPosted", "").startsWith("[yes"));

		card.findViewById(R.id.shareall).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(tabs).getNextStartedActivity().getAction());

		WebView web = (WebView) card.findViewById(R.id.webView1);
		((BdayFragment.PicInterface) shadowOf(web).getJavascriptInterface("Android")).showToast("");
		Intent pick = shadowOf(tabs).getNextStartedActivity();
		assertEquals(0, pick.getIntExtra("ViewPostion", -1));
		FbPhotoView photo = Robolectric.buildActivity(FbPhotoView.class, pick).setup().get();
		FbPhotoView.WebAppInterface js = (FbPhotoView.WebAppInterface) shadowOf((WebView) photo.findViewById(R.id.webView1))
				.getJavascriptInterface("Android");
		// the page reaches only the methods marked for it
		assertTrue(js.getClass().getMethod("showToast", String.class).isAnnotationPresent(JavascriptInterface.class));
		assertTrue(js.getClass().getMethod("showToastClose").isAnnotationPresent(JavascriptInterface.class));
		js.showToast("http://p.example/new.png");
		// Picking an image URL closes the photo view. Pausing and resuming the tabs then has the
		// card's WebView run a javascript: URL that swaps in the new picture.
		assertTrue(photo.isFinishing());
		ctl.pause().resume();
		assertTrue(shadowOf(web).getLastLoadedUrl().matches("javascript:.*img_css.*src=.*new.png.*"));

		// A fresh loader and tabs must restore both flags from what was saved.
		ViewGroup again = firstCard(openTabs().get());
		assertEquals("Que'd", text(again, R.id.postQText));
		assertEquals("Posted", text(again, R.id.postNText));
	}

	@Test
	public void reloadsAfter14DaysAndShowsTheEmptyText() throws Exception {
		BdayLoaderView loader = Robolectric.buildActivity(BdayLoaderView.class, new Intent()
				.putExtra("FromNotification", true)).create().get();
		settings.edit().putString("checkBdateString", "2026-01-01").commit();
		// 2026-01-14 is 13 days after the stored date, so the result is true and the date is kept.
		// On 2026-01-15, 14 days later, the result is false and the new date is stored.
		assertTrue(loader.getDateChange("2026-01-14"));
		assertEquals("2026-01-01", settings.getString("checkBdateString", ""));
		assertFalse(loader.getDateChange("2026-01-15"));
		assertEquals("2026-01-15", settings.getString("checkBdateString", ""));

		// The stub holds no birthdays for this user, so one page carries the empty-state message.
		settings.edit().putString("userfbUid", "100019").commit();
		BirthdayViewTabs tabs = openTabs().get();
		assertEquals(1, tabs.adapter.getCount());
		assertTrue(((TextView) firstCard(tabs).getChildAt(0)).getText().toString().startsWith("Either there are no birthdays"));
	}
}
