/*
 * Robolectric tests that drive several small screens through their clicks and lifecycle. They
 * check the intents those screens start, the toasts they show and the views they lay out. The
 * helpers box and handle build a fresh OverlayBox and register link handlers in the shadow package
 * manager. Started intents are read back in order from the shadow application's single queue. The
 * last test fills the static Constants lists before it builds NewView, and it clears them
 * afterwards because they outlive the test.
 */
package ly.recommend.recommendly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;

import java.lang.reflect.Proxy;

import ly.recommend.recommendly.data.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** The small screens: OverlayBox, WhatsNew, SettingsView, ViewCheck, SokiLoved. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The shadow application keeps one started-activity queue for every activity, so each
	 * getNextStartedActivity call pops the oldest unread intent, whichever screen started it.
	 */
	private ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Clicks the box in a fresh OverlayBox; returns the activity. */
	private Activity box(int id) {
		// setup runs create, start and resume, so the layout is in place before the click handler
		// looks up its views.
		Activity a = Robolectric.buildActivity(OverlayBox.class).setup().get();
		a.findViewById(id).performClick();
		return a;
	}

	/** Installs an app that views links of the scheme. */
	private void handle(String scheme) {
		// Implicit VIEW intents resolve only to an activity whose filter has both the DEFAULT
		// category and the data scheme, so the component and the filter are both registered.
		ComponentName c = new ComponentName(scheme + ".app", scheme + ".app.Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme(scheme);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
	}

	@Test
	public void overlayBoxEachBoxWorks() throws Exception {
		// rate: no market app, so the web page; with one, the market link
		app().checkActivities(true);
		// With checkActivities on, starting an intent that nothing resolves throws, so an https
		// handler must exist before the first click; this forces the web-page path while no market
		// handler is installed.
		handle("https");
		assertTrue(box(R.id.db1).isFinishing());
		assertEquals("https://play.google.com/store/apps/details?id=ly.recommend.recommendly",
				app().getNextStartedActivity().getDataString());
		// Once a market handler is registered, the same box resolves the market link instead of
		// the web page, as the next assertion shows.
		handle("market");
		box(R.id.db1);
		assertEquals("market://details?id=ly.recommend.recommendly", app().getNextStartedActivity().getDataString());
		// Turned off so the remaining boxes can start intents that have no registered handler
		// without throwing.
		app().checkActivities(false);

		assertTrue(box(R.id.db2).isFinishing());
		// The mail intent sits inside another intent as EXTRA_INTENT, so the recipient is read
		// from the inner one.
		Intent mail = app().getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@recommendly.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		assertTrue(box(R.id.db3).isFinishing());
		Intent share = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("I just browsed"));
		// with Gmail installed, the mail intent is the chooser's target and no empty entry is added
		ComponentName gm = new ComponentName("com.google.android.gm", "com.google.android.gm.Compose");
		// The filter matches ACTION_SEND with type text/plain, the same shape as the share text
		// intent, so that intent resolves to this mail package.
		IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
		send.addDataType("text/plain");
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(gm);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(gm, send);
		box(R.id.db3);
		share = app().getNextStartedActivity();
		// A non-null package on the inner intent means the chooser's main target is aimed at the
		// mail app directly.
		assertEquals("com.google.android.gm", share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getPackage());
		assertEquals(0, share.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

		assertTrue(box(R.id.db4).isFinishing());

		// recreated while the invite dialog was open: the result comes before onResume
		Activity recreated = Robolectric.buildActivity(OverlayBox.class).create().start().get();
		// The result arrives on an activity that was created and started but not resumed; nothing
		// is asserted, so the check is only that no exception is thrown.
		shadowOf(recreated).callOnActivityResult(64206, Activity.RESULT_CANCELED, null);

		// invite: the signed-in user invites the friends the sign-in stand-in knows
		System.setProperty("fb.user.id", "100001");
		System.setProperty("fb.user.friends", "200002,200003");
		try {
			Activity a = Robolectric.buildActivity(OverlayBox.class).setup().get();
			// login needs a listener; a dynamic proxy implements OnLoginListener with every method
			// returning null, so all callbacks are ignored.
			SimpleFacebook.getInstance(a).login((SimpleFacebook.OnLoginListener) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class[] { SimpleFacebook.OnLoginListener.class }, (p, m, x) -> null));
			a.findViewById(R.id.db5).performClick();
			assertTrue(a.isFinishing());
			View toast = ShadowToast.getLatestToast().getView();
			// Two friend ids are set in the property, so the toast reports 2 users.
			assertEquals("Invitation was sent to 2 users", ((TextView) toast.findViewById(R.id.text)).getText().toString());
		} finally {
			System.clearProperty("fb.user.id");
			System.clearProperty("fb.user.friends");
		}
	}

	@Test
	public void smallScreensOpenAndClose() {
		Activity whatsNew = Robolectric.buildActivity(WhatsNew.class).setup().get();
		whatsNew.findViewById(R.id.mainbox).performClick();
		assertTrue(whatsNew.isFinishing());

		Activity settings = Robolectric.buildActivity(SettingsView.class).setup().get();
		assertNotNull(settings.findViewById(android.R.id.list));
		// clickMenuItem returns true only when the activity handled the item; handling home here
		// finishes the screen.
		assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());

		// xhdpi has density 2, so a 16sp text size reads as 16 × 2 = 32 pixels with the default
		// font scale.
		RuntimeEnvironment.setQualifiers("xhdpi");
		Activity check = Robolectric.buildActivity(ViewCheck.class).setup().get();
		assertEquals(16 * 2f, ((TextView) check.findViewById(R.id.textView2)).getTextSize(), 0.01f);
		// View sizes are known only after layout, and the greeting is built from the measured
		// photo size once focus arrives, so width and height are read after this call.
		check.onWindowFocusChanged(true);
		View photo = check.findViewById(R.id.photoMain);
		assertTrue(photo.getWidth() > 0);
		assertEquals("Welcome back, " + photo.getWidth() + " " + photo.getHeight(),
				((TextView) check.findViewById(R.id.textView1)).getText().toString());

		Activity soki = Robolectric.buildActivity(SokiLoved.class).setup().get();
		assertNotNull(((ImageView) soki.findViewById(R.id.imageView1)).getDrawable());
		assertNotNull(((ImageView) soki.findViewById(R.id.imageView3)).getDrawable());
		// The rotation is compared exactly (delta 0) because it is set from a constant, not
		// computed.
		assertEquals(-2.5f, soki.findViewById(R.id.imageView1s).getRotation(), 0f);
	}

	@Test
	public void newViewOpensEachFriendAtARandomCard() {
		// These lists are static and shared by every test in the JVM, so they are emptied first so
		// that only the values added here count.
		Constants.BdayUserId.clear();
		Constants.BdayImages.clear();
		Constants.BdayCardBgColor.clear();
		for (int i = 0; i < 10; i++)
			Constants.BdayUserId.add("20000" + i);
		for (int i = 0; i < 5; i++) {
			Constants.BdayImages.add("http://api.cards.example:5013/img/card" + i + ".png");
			Constants.BdayCardBgColor.add("#FFFFFF");
		}
		Activity a = Robolectric.buildActivity(NewView.class).setup().get();
		ViewGroup cards = (ViewGroup) a.findViewById(R.id.mainLayout);
		assertEquals(10, cards.getChildCount());
		int moved = 0;
		for (int i = 0; i < 10; i++) {
			ViewGroup card = (ViewGroup) cards.getChildAt(i).findViewById(R.id.rl11);
			// The pager is the first child of the last child of the rl11 layout inside each row.
			ViewPager pager = (ViewPager) ((ViewGroup) card.getChildAt(card.getChildCount() - 1)).getChildAt(0);
			if (pager.getCurrentItem() > 0)
				moved++;
		}
		assertTrue(moved > 0); // all ten on the first card: one chance in ten million
		Constants.BdayUserId.clear(); // friends without names would break the next screen's test
	}
}
