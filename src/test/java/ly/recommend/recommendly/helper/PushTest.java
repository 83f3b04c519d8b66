/*
 * Checks that a push message delivered as the system would deliver it ends in the right
 * notification. The `push` helper sends the receive broadcast and idles the main looper so the
 * receiver runs. It then takes the service the receiver started, runs that service's work on the
 * test thread, and reads notification 1. `target` unpacks the activity that notification opens,
 * and each test checks the style, the texts and that target for one message type.
 */
package ly.recommend.recommendly.helper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.IOException;
import java.net.ContentHandler;
import java.net.URLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ly.recommend.recommendly.BdayLoaderView;
import ly.recommend.recommendly.VdayLoaderView;
import ly.recommend.stubs.Backend;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * Robolectric's application for the current test; broadcasts, started services and
	 * notifications are all read through its shadows.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	static {
		// As on Android (and as the device shell does), URL.getContent() gives the response stream
		try {
			// `setContentHandlerFactory` may be set only once per JVM and throws an `Error` on a
			// second call, so a second test class that reaches this block falls into the catch.
			URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
				@Override
				public Object getContent(URLConnection c) throws IOException {
					return c.getInputStream();
				}
			});
		} catch (Error alreadySet) {
			// another test class set it in this JVM
		}
	}

	/** Delivers a GCM message as the system would, runs the service the receiver starts, returns notification 1. */
	private Notification push(String type) {
		Backend.start();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("type", type).putExtra("ContentTitle", "Title " + type).putExtra("message", "Text")
				.putExtra("BigContentTitle", "Big").putExtra("SummaryText", "Sum").putExtra("BigText", "Long text")
				.putExtra("ImgUrl", "http://api.cards.example:5013/img/push.png"));
		// Idling the main looper delivers the broadcast; without it the receiver has not run and
		// no service has been started.
		shadowOf(Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		// Even a message without a type starts this service. If none were started, `started` would
		// be null here.
		assertEquals(RecoIntentService.class.getName(), started.getComponent().getClassName());
		// `onHandleIntent` is called directly so the service's work finishes on this thread before
		// the notification is read.
		Robolectric.buildService(RecoIntentService.class, started).create().get().onHandleIntent(started);
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(RecoIntentService.NOTIFICATION_ID);
	}

	private static Intent target(Notification n) {
		// For a `PendingIntent` built from an activity stack, the saved intents run from the back
		// of the stack to the one shown, so the last is the screen that opens.
		Intent[] stack = shadowOf(n.contentIntent).getSavedIntents();
		return stack[stack.length - 1];
	}

	@Test
	public void bdayMessageShowsPictureNotificationOpeningBirthdays() {
		Notification n = push("bday");
		assertEquals("Title bday", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("android.app.Notification$BigPictureStyle", n.extras.getString(Notification.EXTRA_TEMPLATE));
		assertNotNull(n.extras.get(Notification.EXTRA_PICTURE));
		Intent open = target(n);
		assertEquals(BdayLoaderView.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("FromNotification", false));
	}

	@Test
	public void eachTypeGetsItsStyleAndScreen() {
		Notification text = push("bigtext");
		assertEquals("android.app.Notification$BigTextStyle", text.extras.getString(Notification.EXTRA_TEMPLATE));
		assertEquals("Long text", text.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
		assertEquals(BdayLoaderView.class.getName(), target(text).getComponent().getClassName());
		// Every push posts under the same id and replaces the previous notification, so each
		// `target` call reads the latest message.
		assertEquals(VdayLoaderView.class.getName(), target(push("special")).getComponent().getClassName());
		Intent update = target(push("update"));
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("market://details?id=ly.recommend.recommendly", update.getDataString());
	}

	@Test
	public void messageWithoutTypeIsIgnoredAndOtherTypesOpenNothing() {
		// A type-less message is the first push in this test, so a null result means it posted
		// nothing rather than something being cleared.
		assertNull(push(null));
		Notification other = push("promo");
		assertEquals("Title promo", other.extras.getString(Notification.EXTRA_TITLE));
		assertNull(other.contentIntent);
	}
}
