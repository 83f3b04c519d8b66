package ly.recommend.recommendly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ComponentName;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.sromku.simple.fb.SimpleFacebook;

import java.lang.reflect.Proxy;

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
	private ShadowApplication app() {
		return shadowOf(RuntimeEnvironment.getApplication());
	}

	/** Clicks the box in a fresh OverlayBox; returns the activity. */
	private Activity box(int id) {
		Activity a = Robolectric.buildActivity(OverlayBox.class).setup().get();
		a.findViewById(id).performClick();
		return a;
	}

	/** Installs an app that views links of the scheme. */
	private void handle(String scheme) {
		ComponentName c = new ComponentName(scheme + ".app", scheme + ".app.Main");
		IntentFilter f = new IntentFilter(Intent.ACTION_VIEW);
		f.addCategory(Intent.CATEGORY_DEFAULT);
		f.addDataScheme(scheme);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(c);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(c, f);
	}

	@Test
	public void overlayBoxEachBoxWorks() {
		// rate: no market app, so the web page; with one, the market link
		app().checkActivities(true);
		handle("https");
		assertTrue(box(R.id.db1).isFinishing());
		assertEquals("https://play.google.com/store/apps/details?id=ly.recommend.recommendly",
				app().getNextStartedActivity().getDataString());
		handle("market");
		box(R.id.db1);
		assertEquals("market://details?id=ly.recommend.recommendly", app().getNextStartedActivity().getDataString());
		app().checkActivities(false);

		assertTrue(box(R.id.db2).isFinishing());
		Intent mail = app().getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("feedback@recommendly.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		assertTrue(box(R.id.db3).isFinishing());
		Intent share = app().getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent text = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(text.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().startsWith("I just browsed"));

		assertTrue(box(R.id.db4).isFinishing());

		// invite: the signed-in user invites the friends the sign-in stand-in knows
		System.setProperty("fb.user.id", "100001");
		System.setProperty("fb.user.friends", "200002,200003");
		try {
			Activity a = Robolectric.buildActivity(OverlayBox.class).setup().get();
			SimpleFacebook.getInstance(a).login((SimpleFacebook.OnLoginListener) Proxy.newProxyInstance(
					getClass().getClassLoader(), new Class[] { SimpleFacebook.OnLoginListener.class }, (p, m, x) -> null));
			a.findViewById(R.id.db5).performClick();
			assertTrue(a.isFinishing());
			View toast = ShadowToast.getLatestToast().getView();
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
		assertTrue(shadowOf(settings).clickMenuItem(android.R.id.home));
		assertTrue(settings.isFinishing());

		Activity check = Robolectric.buildActivity(ViewCheck.class).setup().get();
		check.onWindowFocusChanged(true);
		View photo = check.findViewById(R.id.photoMain);
		assertTrue(photo.getWidth() > 0);
		assertEquals("Welcome back, " + photo.getWidth() + " " + photo.getHeight(),
				((TextView) check.findViewById(R.id.textView1)).getText().toString());

		Activity soki = Robolectric.buildActivity(SokiLoved.class).setup().get();
		assertNotNull(((ImageView) soki.findViewById(R.id.imageView1)).getDrawable());
		assertNotNull(((ImageView) soki.findViewById(R.id.imageView3)).getDrawable());
		assertEquals(-2.5f, soki.findViewById(R.id.imageView1s).getRotation(), 0f);
	}
}
