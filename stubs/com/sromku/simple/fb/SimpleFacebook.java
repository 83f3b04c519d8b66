// Stand-in for the Simple Facebook wrapper (com.sromku.simple.fb.SimpleFacebook) over Facebook
// sign-in, which is a remote service the app cannot reach here. It signs in ONE local account
// named by Java system properties, keeps that session in a preferences file of its own
// ("SimpleFacebookSession") until logout, and does the publish / tag / invite work locally,
// recording each action in SimpleFacebook.actions (and the photos in SimpleFacebook.published)
// for the device shell and tests to read.
//
// Settings (system properties; fb.user.friends is read at each invite(), the others at login):
//   fb.user.id        the account's Facebook id; login() fails (onFail) when it is unset or empty
//   fb.user.name      the account's full name (default: the id)
//   fb.user.timezone  the account's time zone (default: this machine's, e.g. "Europe/Berlin")
//   fb.user.token     the access token Profile.GetAct() returns (default: a random one per login)
//   fb.user.friends   comma-separated ids of the friends invite() sends to (none: the invite is
//                     cancelled, as if the dialog were closed)
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.entities.Profile;
import com.sromku.simple.fb.utils.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

public class SimpleFacebook {
	private static final String TAG = "SimpleFacebook";
	private static final String SESSION = "SimpleFacebookSession";

	private static SimpleFacebookConfiguration configuration;

	/** Every action done through the stand-in, one readable line each, oldest first. */
	public static final List<String> actions = Collections.synchronizedList(new ArrayList<String>());
	/** Photos published in this process, in order. */
	public static final List<Photo> published = Collections.synchronizedList(new ArrayList<Photo>());
	private static final List<String> publishedIds = Collections.synchronizedList(new ArrayList<String>());

	private final SharedPreferences session;

	private SimpleFacebook(Activity activity) {
		session = activity.getApplicationContext().getSharedPreferences(SESSION, Context.MODE_PRIVATE);
	}

	public static void setConfiguration(SimpleFacebookConfiguration config) {
		configuration = config;
	}

	public static SimpleFacebook getInstance(Activity activity) {
		return new SimpleFacebook(activity);
	}

	public boolean isLogin() {
		return session.contains("id");
	}

	public void login(OnLoginListener listener) {
		listener.onThinking();
		if (isLogin()) {
			listener.onLogin();
			return;
		}
		if (configuration == null || configuration.appId == null || configuration.appId.length() == 0) {
			fail(listener, "No app id configured (SimpleFacebook.setConfiguration)");
			return;
		}
		String id = System.getProperty("fb.user.id", "").trim();
		if (id.length() == 0) {
			fail(listener, "No account is set: give its id with -Dfb.user.id=...");
			return;
		}
		String token = System.getProperty("fb.user.token", "");
		if (token.length() == 0)
			token = UUID.randomUUID().toString().replace("-", "");
		session.edit()
				.putString("id", id)
				.putString("name", System.getProperty("fb.user.name", id))
				.putString("timezone", System.getProperty("fb.user.timezone", TimeZone.getDefault().getID()))
				.putString("token", token)
				.commit();
		record("login " + id);
		listener.onLogin();
	}

	public void logout(OnLogoutListener listener) {
		listener.onThinking();
		String id = session.getString("id", "");
		session.edit().clear().commit();
		record("logout " + id);
		listener.onLogout();
	}

	public void getProfile(OnProfileRequestListener listener) {
		listener.onThinking();
		if (!isLogin()) {
			fail(listener, "Not logged in");
			return;
		}
		listener.onComplete(new Profile(session.getString("id", ""), session.getString("name", ""),
				session.getString("timezone", ""), session.getString("token", "")));
	}

	public void publish(Photo photo, OnPublishListener listener) {
		listener.onThinking();
		if (!isLogin()) {
			fail(listener, "Not logged in");
			return;
		}
		if (photo.getBitmap() == null) {
			fail(listener, "The photo has no picture");
			return;
		}
		String id;
		synchronized (published) {
			published.add(photo);
			id = session.getString("id", "") + "_" + Long.toString(System.currentTimeMillis(), 36) + published.size();
			publishedIds.add(id);
		}
		record("publish photo " + id + " " + photo.getBitmap().getWidth() + "x" + photo.getBitmap().getHeight()
				+ " \"" + photo.getDescription() + "\"");
		listener.onComplete(id);
	}

	public void addPhotoTag(String photoId, String uid, OnPhotoTagListener listener) {
		listener.onThinking();
		if (!isLogin()) {
			fail(listener, "Not logged in");
			return;
		}
		if (!publishedIds.contains(photoId)) {
			fail(listener, "No such photo: " + photoId);
			return;
		}
		if (uid == null || uid.length() == 0) {
			fail(listener, "No user to tag");
			return;
		}
		record("tag photo " + photoId + " with " + uid);
		listener.onComplete(photoId);
	}

	public void invite(String message, OnInviteListener listener) {
		if (!isLogin()) {
			fail(listener, "Not logged in");
			return;
		}
		List<String> friends = new ArrayList<String>();
		for (String f : System.getProperty("fb.user.friends", "").split(",")) {
			if (f.trim().length() > 0)
				friends.add(f.trim());
		}
		if (friends.isEmpty()) {
			record("invite cancelled: no friends set (fb.user.friends)");
			listener.onCancel();
			return;
		}
		record("invite " + friends + " \"" + message + "\"");
		listener.onComplete(friends);
	}

	/** Nothing of the stand-in runs in another activity, so there is never a result to take. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	private static void record(String action) {
		actions.add(action);
		Log.i(TAG, action);
	}

	private static void fail(OnErrorListener listener, String reason) {
		if (Logger.DEBUG_WITH_STACKTRACE)
			Log.w(TAG, reason, new Throwable(reason));
		else
			Log.w(TAG, reason);
		listener.onFail(reason);
	}

	public interface OnErrorListener {
		void onFail(String reason);

		void onException(Throwable throwable);
	}

	public interface OnActionListener extends OnErrorListener {
		void onThinking();
	}

	public interface OnLoginListener extends OnActionListener {
		void onLogin();

		void onNotAcceptingPermissions();
	}

	public interface OnLogoutListener extends OnActionListener {
		void onLogout();
	}

	public interface OnProfileRequestListener extends OnActionListener {
		void onComplete(Profile profile);
	}

	public interface OnPublishListener extends OnActionListener {
		void onComplete(String id);
	}

	public interface OnPhotoTagListener extends OnActionListener {
		void onComplete(String response);
	}

	public interface OnInviteListener extends OnErrorListener {
		void onComplete(List<String> invitedFriends);

		void onCancel();
	}
}
