/*
 * Robolectric tests for the sign-in screen, MainActivity, against a local Backend. Setup sets
 * system properties that name the signed-in user. Each test clicks the login button or starts the
 * activity with a session kept, then waits until the next screen starts. The waits run the main
 * looper and sleep in real time, so AsyncTask threads can finish their network calls. Preferences
 * in SETTINGS and the session store are cleared to act out a second start or a new device.
 */
package ly.recommend.recommendly;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import ly.recommend.stubs.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {
	Backend backend;

	@Before
	public void setUp() {
		backend = Backend.start();
		backend.reset();
		System.setProperty("fb.user.id", "100001");
		System.setProperty("fb.user.name", "Alex Doe");
		System.setProperty("fb.user.token", "fbtoken-100001");
	}

	static void waitFor(Callable<Boolean> done) throws Exception {
		// Each round runs all pending main-looper tasks and then sleeps 100 ms so background
		// threads can progress; after 150 rounds (about 15 s) the test fails.
		for (int i = 0; i < 150; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call())
				return;
			Thread.sleep(100);
		}
		fail("timed out");
	}

	/** Lets the tasks that an earlier test left running end here, so that none of them lands in the next test. */
	static void drainTasks() throws Exception {
		final ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pool.getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle();
			}
		});
	}

	static void waitForStart(final Activity a, Class<?> target) throws Exception {
		// A one-element array carries the intent out of the anonymous Callable, whose captured
		// locals must be effectively final.
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				next[0] = shadowOf(a).getNextStartedActivity();
				return next[0] != null;
			}
		});
		// Only the class name of the explicit component is compared, not the extras.
		assertEquals(target.getName(), next[0].getComponent().getClassName());
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void newUserSignsUpThenComesBack() throws Exception {
		// Window focus lets the screen measure its layout; the card height it saves as
		// bdayCardHeight is checked below.
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().windowFocusChanged(true).get();
		main.findViewById(R.id.login_button).performClick();
		// the click returns before the sign-up requests; their progress shows while the account is processed
		assertEquals(View.GONE, main.findViewById(R.id.backText).getVisibility());
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return text(main, R.id.LodingText).equals("Processing your Acme Account");
			}
		});
		assertEquals(View.VISIBLE, main.findViewById(R.id.relativeLayout2).getVisibility());
		assertEquals("Welcome, Alex Doe", text(main, R.id.backText));
		assertTrue(backend.isRegistered("100001"));
		SharedPreferences settings = main.getSharedPreferences("SETTINGS", 0);
		assertEquals("100001", settings.getString("userfbUid", ""));
		assertTrue(settings.getInt("bdayCardHeight", 0) > 0);
		String recoId = settings.getString("userRecoId", "");
		assertTrue(recoId.length() > 0);
		waitForStart(main, HomeActivity.class);

		// a second start: the session is kept, GetUserInfo brings the reco id back
		settings.edit().remove("userRecoId").commit();
		final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the session kept, the greeting is shown at once and the login button stays hidden.
		assertEquals("Welcome back, Alex Doe", text(again, R.id.backText));
		assertEquals(View.GONE, again.findViewById(R.id.login_button).getVisibility());
		waitForStart(again, HomeActivity.class);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return again.getSharedPreferences("SETTINGS", 0).contains("userRecoId");
			}
		});
		// The fetched id must equal the one issued at sign-up.
		assertEquals(recoId, settings.getString("userRecoId", ""));
	}

	@Test
	public void registeredUserOnNewDeviceIsWelcomedBack() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.login_button).performClick();
		waitForStart(main, HomeActivity.class);
		// Clearing both the session store and SETTINGS acts out a new device, while the backend
		// still has the user registered from the first login.
		RuntimeEnvironment.getApplication().getSharedPreferences("SimpleFacebookSession", 0).edit().clear().commit();
		main.getSharedPreferences("SETTINGS", 0).edit().clear().commit();

		MainActivity other = Robolectric.buildActivity(MainActivity.class).setup().get();
		other.findViewById(R.id.login_button).performClick();
		waitForStart(other, HomeActivity.class);
		assertEquals("Welcome back, Alex Doe", text(other, R.id.backText));
	}

	@Test
	public void noConnectionShowsDialog() {
		// With no active network info, the click shows a dialog instead of starting sign-in, and
		// the login button stays visible.
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(
				android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.login_button).performClick();
		assertEquals("No Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_button).getVisibility());
	}

	@Test
	public void startedWithoutActionShowsLogin() {
		// An intent with no action and no kept session shows the login button.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent()).setup().get();
		assertEquals(View.VISIBLE, main.findViewById(R.id.login_button).getVisibility());
	}
}
