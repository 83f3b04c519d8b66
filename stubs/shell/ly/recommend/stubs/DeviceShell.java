/*
 * Stand-in for the device (not part of the app): runs the app under Robolectric, with the same
 * manifest, resources and robolectric.properties as the tests, and drives it from standard input,
 * one command a line. After each command it prints the screen as text. Started by stubs/shell.sh,
 * which also starts the backend stand-in. Commands:
 *   start [Activity [K=V...]] start an app activity (simple name), the launcher when omitted; extras
 *                           K=V: a whole number as int, true/false as boolean, else a string
 *   click ID|TEXT [ROW]     click a view by id name, text or class name (in list row ROW when given);
 *                           ID#N anywhere takes the N-th (from 0) of several such views
 *   type ID TEXT            set the text of an EditText;  enter ID  presses the keyboard's action key there
 *   item ID N               click row N of a ListView/ExpandableListView/GridView, select it in a Spinner,
 *                           tap it in the drop-down of an AutoCompleteTextView (search suggestions)
 *   back | up | menu [ID]   back key; the Up (home) item; list or press an options/popup menu item
 *   drawer                  open the screen's side drawer, as a swipe from the screen's edge does
 *   dialog BUTTON           positive/negative/neutral or a button's text of the dialog shown
 *   push key=value...       deliver a GCM message (com.google.android.c2dm.intent.RECEIVE)
 *   tap                     send the content intent of the newest notification
 *   js NAME METHOD ARG...   call a method of the JavaScript interface NAME of the WebView shown
 *   wait [MS]               let the app run MS more (default 3000); after every command the shell
 *                           already runs the main looper until it, AsyncTasks and network threads are quiet
 *   screen | quit
 */
package ly.recommend.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewRootImpl;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AbsSpinner;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.ContentHandler;
import java.net.URLConnection;
import javax.net.ssl.SSLContext;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceShell.ShadowUp.class)
public class DeviceShell {

	/** The system side of Up (Activity.navigateUpTo), left out by Robolectric: noted here, done by follow(). */
	@Implements(className = "android.app.ActivityClient", isInAndroidSdk = false)
	public static class ShadowUp {
		static final List<Intent> ups = new ArrayList<>();

		@Implementation
		protected boolean navigateUpTo(IBinder token, Intent up, String type, int code, Intent data) {
			ups.add(up);
			return true;
		}
	}

	public static void main(String[] args) throws Exception {
		// As on Android, URL.getContent() gives the response stream for every content type
		// (a desktop JVM would give an AWT image source for images).
		URLConnection.setContentHandlerFactory(type -> new ContentHandler() {
			@Override
			public Object getContent(URLConnection c) throws IOException {
				return c.getInputStream();
			}
		});
		Backend.start(); // outside the Robolectric sandbox
		// Sets up the JDK's TLS before Robolectric puts Conscrypt first among the security
		// providers, which the backend's TLS server could not start with afterwards.
		SSLContext.getDefault().createSSLEngine();
		Result r = JUnitCore.runClasses(DeviceShell.class);
		for (Failure f : r.getFailures()) System.err.println(f.getTrace());
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/** One activity of the back stack; built lazily (a notification's parent stack). */
	static class Entry {
		Intent intent;
		ActivityController<? extends Activity> ctl;
		Activity act;
		Entry caller;
		int req = -1;
		boolean resumed, stopped, focused;

		void pause() {
			if (focused) ctl.windowFocusChanged(false);
			if (resumed) ctl.pause();
			resumed = focused = false;
		}
		Integer resCode;
		Intent resData;
	}

	Application app;
	String pkg;
	final List<Entry> stack = new ArrayList<>();
	final List<String> events = new ArrayList<>();
	final Map<Notification, Boolean> seenNotes = new IdentityHashMap<>();
	int toastsSeen;
	final StringBuilder out = new StringBuilder();

	@Test
	public void run() throws Exception {
		app = RuntimeEnvironment.getApplication();
		pkg = app.getPackageName();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		System.out.println("device shell ready: " + pkg);
		String line;
		while ((line = in.readLine()) != null) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			if (line.equals("quit")) break;
			System.out.println("> " + line);
			try {
				command(line);
			} catch (Throwable t) {
				failed(line, t);
			}
			try {
				settle(3000);
				System.out.println(screen());
			} catch (Throwable t) {
				failed(line, t);
				try {
					System.out.println(screen());
				} catch (Throwable u) {
					System.out.println("error printing screen: " + u);
				}
			}
			System.out.flush();
		}
	}

	void failed(String line, Throwable t) {
		Throwable c = t;
		while (c.getCause() != null && c.getCause() != c) c = c.getCause();
		events.add("error: " + c);
		System.err.println("command failed: " + line);
		t.printStackTrace();
	}

	void command(String line) throws Exception {
		String[] w = line.split("\\s+");
		String cmd = w[0], a1 = w.length > 1 ? w[1] : null;
		String[] w3 = line.split("\\s+", 3);
		String rest1 = line.split("\\s+", 2).length > 1 ? line.split("\\s+", 2)[1] : "", rest2 = w3.length > 2 ? w3[2] : "";
		Activity act = top();
		switch (cmd) {
		case "start": {
			Intent i;
			if (a1 == null) {
				i = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
			} else {
				i = new Intent().setClassName(pkg, a1.contains(".") && !a1.startsWith(".") ? a1 : pkg + "." + a1.replaceFirst("^\\.", ""));
			}
			// Extras as the activity manager takes them: a whole number as int, true/false as boolean, else a string
			for (int k = 2; k < w.length; k++) {
				int eq = w[k].indexOf('=');
				if (eq <= 0) throw new IllegalArgumentException("not an extra: " + w[k]);
				String key = w[k].substring(0, eq), v = w[k].substring(eq + 1);
				if (v.matches("-?\\d{1,9}")) i.putExtra(key, Integer.parseInt(v));
				else if (v.equals("true") || v.equals("false")) i.putExtra(key, Boolean.parseBoolean(v));
				else i.putExtra(key, v);
			}
			launch(i, null, -1);
			break;
		}
		case "click": {
			View v = find(a1, w.length > 2 ? Integer.parseInt(w[2]) : -1);
			click(v);
			break;
		}
		case "type": {
			TextView v = (TextView) find(a1, -1);
			v.requestFocus();
			v.setText(rest2);
			if (v instanceof EditText) ((EditText) v).setSelection(v.length());
			break;
		}
		case "enter": {
			// As the soft keyboard: its action key, or a new line in a multi-line field.
			TextView v = (TextView) find(a1, -1);
			int ime = v.getImeOptions() & EditorInfo.IME_MASK_ACTION;
			if ((v.getInputType() & EditorInfo.TYPE_TEXT_FLAG_MULTI_LINE) != 0 && ime <= EditorInfo.IME_ACTION_NONE) {
				v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
				v.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
			} else {
				v.onEditorAction(ime == EditorInfo.IME_ACTION_UNSPECIFIED ? EditorInfo.IME_ACTION_DONE : ime);
			}
			break;
		}
		case "item": {
			View f = find(a1, -1);
			int n = Integer.parseInt(w[2]);
			if (dropDown(f) != null) { // a tap on a row of the drop-down
				((ListPopupWindow) ReflectionHelpers.getField(f, "mPopup")).performItemClick(n);
				break;
			}
			AdapterView<?> av = (AdapterView<?>) f;
			if (av instanceof AbsSpinner) {
				av.setSelection(n);
			} else {
				av.performItemClick(row(av, n), n, av.getAdapter().getItemId(n));
			}
			break;
		}
		case "back": {
			Dialog d = dialog();
			PopupMenu p = popup();
			if (p != null) p.dismiss();
			else if (d != null) d.onBackPressed();
			else if (act != null) act.onBackPressed();
			break;
		}
		case "drawer": { // a swipe from the screen's starting edge: opens the drawer of the screen shown
			DrawerLayout d = null;
			for (View v : all(act.getWindow().getDecorView())) if (v instanceof DrawerLayout && d == null) d = (DrawerLayout) v;
			if (d == null) throw new IllegalStateException("no drawer on this screen");
			d.openDrawer(Gravity.START);
			break;
		}
		case "up":
			act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(android.R.id.home));
			break;
		case "menu": {
			PopupMenu p = popup();
			Menu m = p != null ? p.getMenu() : optionsMenu(act);
			MenuItem it = null;
			for (int k = 0; k < m.size(); k++) {
				MenuItem mi = m.getItem(k);
				if (a1 == null) events.add("menu item " + itemId(mi) + " \"" + mi.getTitle() + "\"" + (mi.isVisible() ? "" : " (hidden)"));
				else if (a1.equals(itemId(mi)) || ("#" + a1).equals(itemId(mi)) || rest1.equalsIgnoreCase(String.valueOf(mi.getTitle()))) it = mi;
			}
			if (a1 == null) {
				if (m.size() == 0) events.add("(no menu items)");
				break;
			}
			if (it == null) throw new IllegalArgumentException("no menu item " + a1);
			if (p != null) {
				ShadowPopupMenu sp = Shadow.extract(p);
				if (sp.getOnMenuItemClickListener() != null) sp.getOnMenuItemClickListener().onMenuItemClick(it);
				p.dismiss();
			} else {
				act.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, it);
			}
			break;
		}
		case "dialog": {
			Dialog d = dialog();
			if (d == null) throw new IllegalStateException("no dialog shown");
			int which = "positive".equals(a1) ? -1 : "negative".equals(a1) ? -2 : "neutral".equals(a1) ? -3 : 0;
			View b = which != 0 ? (View) d.getClass().getMethod("getButton", int.class).invoke(d, which)
					: findIn(d.getWindow().getDecorView(), rest1).stream().findFirst().orElse(null);
			if (b == null || b.getVisibility() != View.VISIBLE) throw new IllegalArgumentException("no button " + a1);
			b.performClick();
			break;
		}
		case "push": {
			Intent i = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(pkg).setPackage(pkg);
			i.putExtra("from", "stand-in-sender");
			String key = null;
			for (int k = 1; k < w.length; k++) {
				int eq = w[k].indexOf('=');
				if (eq > 0) {
					key = w[k].substring(0, eq);
					i.putExtra(key, w[k].substring(eq + 1));
				} else if (key != null) {
					i.putExtra(key, i.getStringExtra(key) + " " + w[k]);
				}
			}
			if (shadowOf(app).getReceiversForIntent(i).isEmpty()) events.add("(no receiver for the message)");
			app.sendBroadcast(i);
			break;
		}
		case "tap": {
			StatusBarNotification newest = null;
			for (StatusBarNotification s : shadowOf(nm()).getActiveNotifications())
				if (newest == null || s.getPostTime() >= newest.getPostTime()) newest = s;
			if (newest == null) throw new IllegalStateException("no notification");
			Notification n = newest.getNotification();
			if ((n.flags & Notification.FLAG_AUTO_CANCEL) != 0) nm().cancel(newest.getTag(), newest.getId());
			tap(n.contentIntent);
			break;
		}
		case "js": {
			Object js = null;
			for (View v : all(act.getWindow().getDecorView()))
				if (v instanceof WebView && js == null) js = shadowOf((WebView) v).getJavascriptInterface(a1);
			if (js == null) throw new IllegalArgumentException("no JavaScript interface " + a1);
			Object[] args = Arrays.copyOfRange(w, 3, w.length, Object[].class);
			for (Method m : js.getClass().getMethods()) {
				if (!m.getName().equals(w[2]) || m.getParameterCount() != args.length) continue;
				for (int k = 0; k < args.length; k++) {
					Class<?> t = m.getParameterTypes()[k];
					if (t == int.class) args[k] = Integer.valueOf((String) args[k]);
					else if (t == long.class) args[k] = Long.valueOf((String) args[k]);
					else if (t == boolean.class) args[k] = Boolean.valueOf((String) args[k]);
				}
				m.setAccessible(true);
				final Object target = js;
				final Throwable[] err = new Throwable[1];
				// As on a device, the page calls the interface from a thread of its own.
				Thread t = new Thread(() -> {
					try {
						Object r = m.invoke(target, args);
						if (m.getReturnType() != void.class) events.add("js returned: " + r);
					} catch (Throwable e) {
						err[0] = e;
					}
				}, "JavaBridge");
				t.start();
				while (t.isAlive()) {
					shadowOf(Looper.getMainLooper()).idle();
					t.join(20);
				}
				if (err[0] != null) throw new RuntimeException(err[0]);
				return;
			}
			throw new IllegalArgumentException("no method " + w[2] + " with " + args.length + " arguments");
		}
		case "wait": // as long as asked, main looper clock included
			for (long t = a1 == null ? 3000 : Long.parseLong(a1); t > 0; t -= 50) {
				frame();
				follow();
				Thread.sleep(50);
			}
			break;
		case "screen":
			break;
		default:
			throw new IllegalArgumentException("unknown command " + cmd);
		}
	}

	// ---- activities -------------------------------------------------------------------------

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).act;
	}

	/** Starts an intent as the system would: an app activity goes on the stack, anything else is shown. */
	void launch(Intent intent, Entry from, int req) {
		ComponentName cn = intent.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
			if (ri != null && pkg.equals(ri.activityInfo.packageName)) cn = new ComponentName(pkg, ri.activityInfo.name);
		}
		if (cn == null || !pkg.equals(cn.getPackageName())) {
			events.add("intent leaves the app: " + describe(intent));
			return;
		}
		intent = new Intent(intent).setComponent(cn);
		int f = intent.getFlags();
		if ((f & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0 && (f & Intent.FLAG_ACTIVITY_NEW_TASK) != 0) {
			while (!stack.isEmpty()) remove(stack.get(stack.size() - 1));
		}
		int at = -1;
		for (int k = stack.size() - 1; k >= 0 && at < 0; k--)
			if (stack.get(k).intent.getComponent().equals(cn)) at = k;
		int mode = ActivityInfo.LAUNCH_MULTIPLE;
		try {
			mode = app.getPackageManager().getActivityInfo(cn, 0).launchMode;
		} catch (Exception e) {
			// not in the manifest
		}
		boolean singleTop = (f & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || mode != ActivityInfo.LAUNCH_MULTIPLE;
		if (at >= 0 && ((f & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0 || mode >= ActivityInfo.LAUNCH_SINGLE_TASK)) {
			while (stack.size() > at + 1) remove(stack.get(stack.size() - 1));
			if (!singleTop) remove(stack.get(at));
		}
		Entry t = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (singleTop && t != null && t.intent.getComponent().equals(cn)) {
			if (t.ctl != null) t.ctl.newIntent(intent);
			else t.intent = intent; // not created yet
			return;
		}
		if (t != null && t.resumed) t.pause();
		Entry e = new Entry();
		e.intent = intent;
		e.caller = from;
		e.req = req;
		stack.add(e);
	}

	void remove(Entry e) {
		stack.remove(e);
		if (e.ctl != null) {
			e.pause();
			if (!e.stopped) e.ctl.stop();
			e.ctl.destroy();
			if (e.caller != null && e.req >= 0) {
				ShadowActivity sa = shadowOf(e.act);
				e.caller.resCode = sa.getResultCode();
				e.caller.resData = sa.getResultIntent();
				e.caller.req = e.req;
			}
		}
	}

	/** Takes up what the app did: started activities and services, finished activities. */
	boolean follow() throws Exception {
		boolean changed = false;
		ShadowActivity.IntentForResult fr;
		Map<Intent, Integer> reqs = new IdentityHashMap<>();
		while ((fr = shadowOf(app).getNextStartedActivityForResult()) != null) reqs.put(fr.intent, fr.requestCode);
		List<Intent> started = new ArrayList<>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) started.add(i);
		Collections.reverse(started);
		for (Intent s : started) {
			Entry from = stack.isEmpty() ? null : stack.get(stack.size() - 1);
			Integer rq = reqs.get(s);
			launch(s, from, rq == null ? -1 : rq);
			changed = true;
		}
		for (Intent up : ShadowUp.ups) {
			// Up: back to the parent if it is on the stack (anew, unless single-top), else just leave.
			int at = -1;
			for (int k = 0; k < stack.size() - 1; k++) if (stack.get(k).intent.getComponent().equals(up.getComponent())) at = k;
			if (at < 0) stack.get(stack.size() - 1).act.finish();
			else launch(new Intent(up).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), null, -1);
			changed = true;
		}
		ShadowUp.ups.clear();
		for (Entry e : new ArrayList<>(stack)) {
			if (e.act != null && e.act.isFinishing()) {
				remove(e);
				changed = true;
			}
		}
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			runService(i);
			changed = true;
		}
		if (!stack.isEmpty()) {
			Entry t = stack.get(stack.size() - 1);
			if (t.ctl == null) {
				try {
					t.ctl = Robolectric.buildActivity(Class.forName(t.intent.getComponent().getClassName()).asSubclass(Activity.class), t.intent);
					t.act = t.ctl.get();
					t.ctl.setup();
				} catch (Exception e) {
					stack.remove(t); // the activity crashed
					throw e;
				}
				t.resumed = true;
				firstFrame(t);
				changed = true;
			} else if (!t.resumed) {
				Entry c = t;
				if (c.resCode != null) {
					shadowOf(c.act).callOnActivityResult(c.req, c.resCode, c.resData);
					c.resCode = null;
				}
				if (c.stopped) c.ctl.restart();
				c.ctl.resume();
				c.resumed = true;
				c.stopped = false;
				firstFrame(c);
				changed = true;
			}
			for (Entry e : stack)
				if (e != t && e.ctl != null && !e.stopped) {
					windowVisibility(e, View.GONE);
					e.ctl.stop();
					e.stopped = true;
				}
		}
		return changed;
	}

	/** As a device after a window's first frame: it is laid out and gets the focus before the main looper's later messages. */
	void firstFrame(Entry e) {
		ViewRootImpl root = e.act.getWindow().getDecorView().getViewRootImpl();
		if (root == null) return;
		ReflectionHelpers.callInstanceMethod(root, "doTraversal");
		windowVisibility(e, View.VISIBLE);
		if (!e.focused) {
			root.windowFocusChanged(true);
			ReflectionHelpers.callInstanceMethod(root, "handleWindowFocusChanged");
			e.focused = true;
		}
	}

	/**
	 * What the app's views see of their window: visible while the activity is started, gone when it is stopped, as on a
	 * device (Robolectric's windows count as gone, so an AutoCompleteTextView shows no drop-down). The shell draws the
	 * windows itself (frame()); Robolectric's own drawing of a visible window is left off, being far too slow here.
	 */
	void windowVisibility(Entry e, int visibility) {
		View decor = e.act.getWindow().getDecorView();
		Object info = decor.getViewRootImpl() == null ? null : ReflectionHelpers.getField(decor.getViewRootImpl(), "mAttachInfo");
		if (info == null || (int) ReflectionHelpers.getField(info, "mWindowVisibility") == visibility) return;
		ReflectionHelpers.setField(info, "mWindowVisibility", visibility);
		decor.dispatchWindowVisibilityChanged(visibility);
	}

	@SuppressWarnings({"unchecked", "rawtypes"})
	void runService(Intent i) throws Exception {
		ComponentName cn = i.getComponent();
		if (cn == null) {
			ResolveInfo ri = app.getPackageManager().resolveService(i, 0);
			if (ri != null) cn = new ComponentName(ri.serviceInfo.packageName, ri.serviceInfo.name);
		}
		if (cn == null || !pkg.equals(cn.getPackageName())) {
			events.add("service outside the app: " + describe(i));
			return;
		}
		Class<?> c = Class.forName(cn.getClassName());
		events.add("service runs: " + c.getSimpleName());
		if (IntentService.class.isAssignableFrom(c)) {
			Robolectric.buildIntentService((Class) c, i).create().handleIntent().destroy();
		} else {
			Robolectric.buildService((Class<? extends Service>) c, i).create().startCommand(0, 1);
		}
	}

	void tap(PendingIntent pi) throws Exception {
		if (pi == null) throw new IllegalStateException("notification has no content intent");
		Intent[] is = shadowOf(pi).getSavedIntents();
		Intent last = is[is.length - 1];
		if (!shadowOf(pi).isActivity()) {
			pi.send();
		} else if (last.getComponent() == null && app.getPackageManager().resolveActivity(last, 0) == null) {
			launch(last, null, -1); // leaves the app
		} else {
			// A task stack: only the last one is created now, its parents when Back reaches them.
			for (Intent i : is) launch(i, null, -1);
		}
	}

	/** Runs the main looper (advancing its clock) until nothing is pending or maxMs has passed. */
	void settle(long maxMs) throws Exception {
		int quiet = 0;
		for (long t = 0; t < maxMs && quiet < 3; t += 50) {
			shadowOf(Looper.getMainLooper()).idle();
			boolean changed = follow();
			frame();
			changed |= follow();
			quiet = changed || busy() ? 0 : quiet + 1;
			Thread.sleep(50);
		}
	}

	Canvas canvas;

	/** 50 ms of the main looper's clock, then a drawing of the windows (which moves scrollers and animations on). */
	void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		List<View> ws = new ArrayList<>();
		if (top() != null) ws.add(top().getWindow().getDecorView());
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) ws.add(d.getWindow().getDecorView());
		for (View w : ws) {
			if (w.getWidth() <= 0 || w.getHeight() <= 0) continue;
			if (canvas == null || canvas.getWidth() < w.getWidth() || canvas.getHeight() < w.getHeight())
				canvas = new Canvas(Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888));
			w.draw(canvas);
		}
	}

	boolean busy() {
		if (!shadowOf(Looper.getMainLooper()).isIdle()) return true;
		ThreadPoolExecutor ex = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		if (ex.getActiveCount() > 0 || !ex.getQueue().isEmpty()) return true;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			String n = t.getName();
			if (t.getState() == Thread.State.RUNNABLE && (n.startsWith("AsyncTask") || n.startsWith("uil-") || n.startsWith("IntentService"))) return true;
		}
		return false;
	}

	// ---- finding and clicking views ---------------------------------------------------------

	Dialog dialog() {
		Dialog top = null;
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing()) top = d;
		return top;
	}

	PopupMenu popup() {
		PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
		return p != null && ((ShadowPopupMenu) Shadow.extract(p)).isShowing() ? p : null;
	}

	NotificationManager nm() {
		return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	Menu optionsMenu(Activity act) {
		RoboMenu m = new RoboMenu(act);
		act.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, m);
		act.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, m);
		return m;
	}

	String idName(int id) {
		if (id == View.NO_ID || (id >>> 24) == 0) return null; // not a resource id
		try {
			return app.getResources().getResourceEntryName(id);
		} catch (Exception e) {
			return null;
		}
	}

	String itemId(MenuItem mi) {
		return idName(mi.getItemId()) != null ? idName(mi.getItemId()) : "#" + mi.getItemId();
	}

	/** A visible view by id name or text, in the dialog shown, else the current activity; in list row `row` if >= 0. */
	View find(String key, int row) {
		if (dialog() == null && top() == null) throw new IllegalStateException("no activity shown");
		View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
		int n = key.matches(".+#\\d+") ? Integer.parseInt(key.substring(key.lastIndexOf('#') + 1)) : 0;
		if (key.matches(".+#\\d+")) key = key.substring(0, key.lastIndexOf('#'));
		List<View> m = new ArrayList<>();
		for (View v : all(root))
			if (row >= 0 && v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null && m.isEmpty())
				m = findIn(row((AdapterView<?>) v, row), key);
		if (row < 0) m = findIn(root, key);
		if (m.size() <= n) throw new IllegalArgumentException("nothing shown with id, text or class " + key + (n > 0 ? " #" + n : ""));
		return m.get(n);
	}

	List<View> findIn(View root, String text) {
		List<View> byId = new ArrayList<>(), same = new ArrayList<>(), part = new ArrayList<>(), cls = new ArrayList<>();
		for (View v : all(root)) {
			String t = v instanceof TextView ? ((TextView) v).getText().toString().trim().toLowerCase() : null;
			if (text.equals(idName(v.getId()))) byId.add(v);
			else if (t != null && t.equals(text.toLowerCase())) same.add(v);
			else if (t != null && t.contains(text.toLowerCase())) part.add(v);
			if (v.getClass().getSimpleName().equals(text)) cls.add(v);
		}
		return !byId.isEmpty() ? byId : !same.isEmpty() ? same : !part.isEmpty() ? part : cls;
	}

	/** Visible views in tree order (of a pager, the page shown). */
	List<View> all(View root) {
		List<View> l = new ArrayList<>();
		if (root.getVisibility() != View.VISIBLE) return l;
		l.add(root);
		if (root instanceof ViewGroup)
			for (int k = 0; k < ((ViewGroup) root).getChildCount(); k++)
				if (shown((ViewGroup) root, ((ViewGroup) root).getChildAt(k))) l.addAll(all(((ViewGroup) root).getChildAt(k)));
		return l;
	}

	/** False for the pages of a pager other than its current one. */
	boolean shown(ViewGroup parent, View child) {
		if (!isPager(parent.getClass())) return true;
		try {
			Field f = child.getLayoutParams().getClass().getDeclaredField("position");
			f.setAccessible(true);
			return f.get(child.getLayoutParams()).equals(ReflectionHelpers.callInstanceMethod(parent, "getCurrentItem"));
		} catch (ReflectiveOperationException e) {
			return true;
		}
	}

	/** The row view of position n, scrolled into view so that getPositionForView works on it. */
	View row(AdapterView<?> av, int n) {
		if (av instanceof AbsListView) {
			((AbsListView) av).setSelection(n);
			av.measure(View.MeasureSpec.makeMeasureSpec(Math.max(av.getWidth(), 480), View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(Math.max(av.getHeight(), 800), View.MeasureSpec.EXACTLY));
			av.layout(av.getLeft(), av.getTop(), av.getLeft() + av.getMeasuredWidth(), av.getTop() + av.getMeasuredHeight());
		}
		View r = av.getChildAt(n - av.getFirstVisiblePosition());
		return r != null ? r : av.getAdapter().getView(n, null, av);
	}

	void click(View v) {
		View c = v;
		while (!c.isClickable() && c.getParent() instanceof View && !(c.getParent() instanceof AdapterView)) c = (View) c.getParent();
		if (!c.isClickable() && c.getParent() instanceof AdapterView) {
			AdapterView<?> av = (AdapterView<?>) c.getParent();
			int pos = av.getPositionForView(c);
			av.performItemClick(c, pos, av.getAdapter().getItemId(pos));
			return;
		}
		if (!(c.isClickable() ? c : v).performClick()) events.add("(nothing happened on click)");
	}

	// ---- printing ---------------------------------------------------------------------------

	String screen() {
		out.setLength(0);
		for (String e : events) out.append(e).append('\n');
		events.clear();
		List<Toast> toasts = shadowOf(app).getShownToasts();
		for (; toastsSeen < toasts.size(); toastsSeen++) {
			Toast t = toasts.get(toastsSeen);
			String text = ReflectionHelpers.getField(Shadow.extract(t), "text");
			out.append("toast: ").append(t.getView() != null ? texts(t.getView()) : "\"" + text + "\"").append('\n');
		}
		for (StatusBarNotification s : shadowOf(nm()).getActiveNotifications()) {
			if (seenNotes.put(s.getNotification(), true) == null) out.append("notification ").append(s.getId()).append(": ").append(describe(s.getNotification())).append('\n');
		}
		if (stack.isEmpty()) {
			out.append("== (no activity: home screen)\n");
			return out.toString();
		}
		Activity a = top();
		out.append("== ").append(a.getClass().getSimpleName()).append(" \"").append(a.getTitle()).append("\"  stack:");
		for (Entry e : stack) out.append(' ').append(e.intent.getComponent().getShortClassName().replaceFirst("^\\.", ""));
		out.append('\n');
		dump(a.getWindow().getDecorView(), 1);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (!d.isShowing()) continue;
			out.append("-- dialog").append(d instanceof android.app.ProgressDialog ? " (progress)" : "").append('\n');
			dump(d.getWindow().getDecorView(), 1);
		}
		PopupMenu p = popup();
		if (p != null) {
			out.append("-- popup menu\n");
			for (int k = 0; k < p.getMenu().size(); k++)
				out.append("  item ").append(itemId(p.getMenu().getItem(k))).append(" \"").append(p.getMenu().getItem(k).getTitle()).append("\"\n");
		}
		return out.toString();
	}

	void dump(View v, int depth) {
		if (v.getVisibility() != View.VISIBLE) return;
		String id = idName(v.getId());
		String pad = new String(new char[depth * 2]).replace('\0', ' ');
		String line = describe(v, id);
		if (v instanceof AdapterView && ((AdapterView<?>) v).getAdapter() != null) {
			AdapterView<?> av = (AdapterView<?>) v;
			dumpRows(av, pad + "list " + id + " (" + av.getAdapter().getCount() + " rows" + (av instanceof AbsSpinner ? ", selected " + av.getSelectedItemPosition() : "") + ")", pad);
			return;
		}
		if (isPager(v.getClass())) out.append(pad).append("pager ").append(id).append(" page ").append((Object) ReflectionHelpers.callInstanceMethod(v, "getCurrentItem")).append('\n');
		else if (line != null) out.append(pad).append(line).append('\n');
		ListView drop = dropDown(v);
		if (drop != null) dumpRows(drop, pad + "  drop-down of " + id + " (" + drop.getAdapter().getCount() + " rows; item " + id + " N taps one)", pad + "  ");
		if (v instanceof ViewGroup && !(v instanceof WebView))
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++)
				if (shown((ViewGroup) v, ((ViewGroup) v).getChildAt(k))) dump(((ViewGroup) v).getChildAt(k), line != null || isPager(v.getClass()) ? depth + 1 : depth);
	}

	void dumpRows(AdapterView<?> av, String title, String pad) {
		Adapter ad = av.getAdapter();
		out.append(title).append('\n');
		for (int k = 0; k < ad.getCount() && k < 40; k++) {
			View r = av.getChildAt(k - av.getFirstVisiblePosition());
			if (r == null || r.getParent() != av) r = ad.getView(k, null, av);
			out.append(pad).append("  ").append(k).append(": ").append(texts(r)).append('\n');
		}
	}

	/** The list of an AutoCompleteTextView's drop-down while it shows (a window of its own, over the activity's). */
	static ListView dropDown(View v) {
		if (!(v instanceof AutoCompleteTextView) || !((AutoCompleteTextView) v).isPopupShowing()) return null;
		ListView l = ((ListPopupWindow) ReflectionHelpers.getField(v, "mPopup")).getListView();
		return l != null && l.getAdapter() != null ? l : null;
	}

	static boolean isPager(Class<?> c) {
		return c != null && (c.getName().endsWith(".ViewPager") || isPager(c.getSuperclass()));
	}

	String describe(View v, String id) {
		String n = id == null ? "" : " " + id;
		if (v instanceof WebView) {
			return "web" + n + " url=" + shadowOf((WebView) v).getLastLoadedUrl();
		}
		if (v instanceof TextView) {
			TextView t = (TextView) v;
			String text = t.getText().toString();
			boolean edit = v instanceof EditText;
			if (text.isEmpty() && !edit && id == null) return null;
			String s = v.getClass().getSimpleName().replaceFirst("^AppCompat", "") + n + (v instanceof Checkable ? (((Checkable) v).isChecked() ? " [x]" : " [ ]") : "")
					+ " \"" + text.replace("\n", "\\n") + "\"";
			if (edit && text.isEmpty() && t.getHint() != null) s += " hint=\"" + t.getHint() + "\"";
			if (!v.isEnabled()) s += " (disabled)";
			return s;
		}
		if (v instanceof ImageView) {
			if (id == null && !v.isClickable()) return null;
			return "[image" + n + (v.getAnimation() != null && !v.getAnimation().hasEnded() ? " animating" : "") + (v.isClickable() ? " clickable" : "") + "]";
		}
		if (v instanceof ProgressBar) return "progress" + n;
		if (v instanceof Checkable) return v.getClass().getSimpleName() + n + (((Checkable) v).isChecked() ? " [x]" : " [ ]");
		if (v.isClickable() && id != null) return "[clickable " + id + "]";
		return null;
	}

	/** The texts, images and ids of clickable views in a row or a custom view, on one line. */
	String texts(View root) {
		StringBuilder b = new StringBuilder();
		for (View v : all(root)) {
			String id = idName(v.getId());
			String d = v instanceof AdapterView ? null : describe(v, id);
			if (d == null && v.isClickable() && id != null) d = "[clickable " + id + "]";
			if (d != null) b.append(b.length() > 0 ? " | " : "").append(d);
		}
		return b.toString();
	}

	String describe(Notification n) {
		Bundle x = n.extras;
		StringBuilder b = new StringBuilder();
		b.append('"').append(x.getCharSequence(Notification.EXTRA_TITLE)).append("\" \"").append(x.getCharSequence(Notification.EXTRA_TEXT)).append('"');
		String style = x.getString(Notification.EXTRA_TEMPLATE);
		if (style != null) b.append(" style=").append(style.replaceFirst(".*\\$", ""));
		if (x.getCharSequence(Notification.EXTRA_TITLE_BIG) != null) b.append(" bigTitle=\"").append(x.getCharSequence(Notification.EXTRA_TITLE_BIG)).append('"');
		if (x.getCharSequence(Notification.EXTRA_BIG_TEXT) != null) b.append(" bigText=\"").append(x.getCharSequence(Notification.EXTRA_BIG_TEXT)).append('"');
		if (x.getCharSequence(Notification.EXTRA_SUMMARY_TEXT) != null) b.append(" summary=\"").append(x.getCharSequence(Notification.EXTRA_SUMMARY_TEXT)).append('"');
		Object pic = x.get(Notification.EXTRA_PICTURE);
		if (pic instanceof Bitmap) b.append(" picture=").append(((Bitmap) pic).getWidth()).append('x').append(((Bitmap) pic).getHeight());
		if (n.getLargeIcon() != null) b.append(" largeIcon");
		if (n.contentIntent != null) {
			Intent[] is = shadowOf(n.contentIntent).getSavedIntents();
			b.append(" opens ").append(describe(is[is.length - 1]));
		}
		return b.toString();
	}

	String describe(Intent i) {
		if (Intent.ACTION_CHOOSER.equals(i.getAction())) {
			Intent inner = i.getParcelableExtra(Intent.EXTRA_INTENT);
			return "chooser \"" + i.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\" for " + (inner == null ? "nothing" : describe(inner));
		}
		StringBuilder b = new StringBuilder();
		b.append(i.getAction() == null ? "" : i.getAction().replaceFirst("^android\\.intent\\.action\\.", ""));
		if (i.getComponent() != null) b.append(' ').append(i.getComponent().getShortClassName());
		if (i.getData() != null) b.append(' ').append(i.getData());
		if (i.getType() != null) b.append(" type=").append(i.getType());
		Bundle x = i.getExtras();
		if (x != null && !x.isEmpty()) {
			b.append(" {");
			String sep = "";
			for (String k : x.keySet()) {
				Object o = x.get(k);
				b.append(sep).append(k.replaceFirst("^android\\.intent\\.extra\\.", "")).append('=')
						.append(o instanceof Object[] ? Arrays.toString((Object[]) o) : o instanceof Intent ? describe((Intent) o) : String.valueOf(o));
				sep = ", ";
			}
			b.append('}');
		}
		return b.toString().trim();
	}
}
