package ly.recommend.recommendly.helper;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import ly.recommend.recommendly.BdayLoaderView;
import ly.recommend.recommendly.MainActivity;
import ly.recommend.recommendly.R;
import ly.recommend.recommendly.VdayLoaderView;

/**
 * Turns each incoming GCM intent that carries a type into one notification. Intents are handled
 * one at a time on the service's worker thread, so the blocking image download below does not
 * touch the UI thread.
 */
public class RecoIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;

	NotificationCompat.Builder builder;

	public RecoIntentService() {

		super("RecoIntentService");

	}

	public static final String TAG = "GCM Demo";

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			// The getMessageType() intent parameter must be the intent you received
			// in your BroadcastReceiver.
			String messageType = gcm.getMessageType(intent);

			if (!extras.isEmpty()) { // has effect of unparcelling Bundle
				/*
				 * Filter messages based on message type; any message type not
				 * handled below is ignored.
				 */
				if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
						.equals(messageType)) {
					// All three handled message types read the same extras keys and post the same way.
					// The "message" key supplies the content text.
					String ContentTitle = intent.getExtras().getString(
							"ContentTitle");
					String ContentText = intent.getExtras().getString("message");
					String BigContentTitle = intent.getExtras().getString(
							"BigContentTitle");
					String SummaryText = intent.getExtras().getString("SummaryText");
					String ImgUrl = intent.getExtras().getString("ImgUrl");
					String BigText = intent.getExtras().getString("BigText");
					String type = intent.getExtras().getString("type");
				
					sendNotification(ContentTitle, ContentText, BigContentTitle,SummaryText, ImgUrl,type,BigText);
				}
				else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
						.equals(messageType)) {
					String ContentTitle = intent.getExtras().getString(
							"ContentTitle");
					String ContentText = intent.getExtras().getString("message");
					String BigContentTitle = intent.getExtras().getString(
							"BigContentTitle");
					String SummaryText = intent.getExtras().getString("SummaryText");
					String BigText = intent.getExtras().getString("BigText");
					String ImgUrl = intent.getExtras().getString("ImgUrl");
					String type = intent.getExtras().getString("type");
					sendNotification(ContentTitle, ContentText, BigContentTitle,SummaryText, ImgUrl,type,BigText);

				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
						.equals(messageType)) {
					String ContentTitle = intent.getExtras().getString(
							"ContentTitle");
					String ContentText = intent.getExtras().getString("message");
					String BigContentTitle = intent.getExtras().getString(
							"BigContentTitle");
					String BigText = intent.getExtras().getString("BigText");
					String SummaryText = intent.getExtras().getString("SummaryText");
					String ImgUrl = intent.getExtras().getString("ImgUrl");
					String type = intent.getExtras().getString("type");
					sendNotification(ContentTitle, ContentText, BigContentTitle,SummaryText, ImgUrl,type,BigText);

				}

			}
		} finally {
			// Runs on every path, including empty extras, ignored message types and a failure while the
			// notification is built, so the wake lock held for this intent is always released.
			RecoBroadcastReceivers.completeWakefulIntent(intent);
		}
	}

	/**
	 * A message without a type is ignored. A type of "bigtext" gets the text style. Any other type
	 * gets the picture style, which then picks its tap target by type.
	 */
	private void sendNotification(String ContentTitle, String ContentText,
			String BigContentTitle, String SummaryText, String ImgUrl,String type,String BigText) {

		if (type == null)
			return;
		Notification noti = new Notification();

		if(type.equals("bigtext")){
			
			noti = setBigTextStyleNotification(ContentTitle, ContentText, BigContentTitle,SummaryText, ImgUrl,type,BigText);
		}
		else{
			noti = setBigPictureStyleNotification(ContentTitle, ContentText, BigContentTitle,SummaryText, ImgUrl,type);	
		}

	
		noti.defaults |= Notification.DEFAULT_LIGHTS;
		noti.defaults |= Notification.DEFAULT_VIBRATE;
		noti.defaults |= Notification.DEFAULT_SOUND;
		noti.flags |= Notification.FLAG_ONLY_ALERT_ONCE;
		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Removing the previous notification first makes the next notify a fresh post, so it still
		// alerts despite FLAG_ONLY_ALERT_ONCE.
		nm.cancel(NOTIFICATION_ID);

		// Every message uses the same id, so only the latest notification is ever shown.
		nm.notify(NOTIFICATION_ID, noti);
		
		
	}

	/**
	 * Text-style notification. The downloaded image is used only as the large icon, and a tap
	 * always opens BdayLoaderView.
	 */
	private Notification setBigTextStyleNotification(String ContentTitle,
			String ContentText, String BigContentTitle, String SummaryText, String ImgUrl,String type,String BigText){
		
		Bitmap remote_picture = null;
		NotificationCompat.BigTextStyle notiStyle = new NotificationCompat.BigTextStyle();
		notiStyle.setBigContentTitle(BigContentTitle);
		notiStyle.setSummaryText(SummaryText);
		try {
			// The download blocks this worker thread. On IOException the bitmap stays null and the
			// notification is built without a large icon.
			remote_picture = BitmapFactory.decodeStream((InputStream) new URL(
					ImgUrl).getContent());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		notiStyle.bigText(BigText);
		PendingIntent resultPendingIntent = null;
		// The stack builder object will contain an artificial back stack
		TaskStackBuilder stackBuilder = null;
		Intent resultIntent = new Intent( RecoIntentService.this, BdayLoaderView.class );
		// CLEAR_TOP with SINGLE_TOP reuses a running BdayLoaderView instead of stacking another
		// copy.
		resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// BdayLoaderView receives image position 0 and the FromNotification marker.
		resultIntent.putExtra("ly.recommend.recommendly.IMAGE_POSITION", 0);
		resultIntent.putExtra("FromNotification", true);
		
		stackBuilder = TaskStackBuilder.create( this );
		// Adds the back stack for the Intent (but not the Intent itself)
		stackBuilder.addParentStack(BdayLoaderView.class);
		// Adds the Intent that starts the Activity to the top of the stack
		stackBuilder.addNextIntent(resultIntent);
		// With request code 0 and FLAG_UPDATE_CURRENT, a matching PendingIntent from an earlier
		// notification is reused with this intent's extras.
		resultPendingIntent =
		stackBuilder.getPendingIntent(
		0,
		PendingIntent.FLAG_UPDATE_CURRENT
		);

		NotificationCompat.Builder nb = new NotificationCompat.Builder(
				RecoIntentService.this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setLargeIcon(remote_picture)
				.setContentIntent(resultPendingIntent)
				.setContentTitle(ContentTitle)
				.setContentText(ContentText)
				.setStyle(notiStyle);

		return nb.build();
		
	}
	/**
	 * Picture-style notification. "special" opens VdayLoaderView, "bday" opens BdayLoaderView, and
	 * "update" opens the store listing with MainActivity as parent; any other type opens nothing.
	 */
	private Notification setBigPictureStyleNotification(String ContentTitle,
			String ContentText, String BigContentTitle, String SummaryText, String ImgUrl,String type){

		Bitmap remote_picture = null;
		NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle();
		notiStyle.setBigContentTitle(BigContentTitle);
		notiStyle.setSummaryText(SummaryText);
		try {
			remote_picture = BitmapFactory.decodeStream((InputStream) new URL(
					ImgUrl).getContent());
		} catch (IOException e) {
			e.printStackTrace();
		}
		// If the download failed, the big picture is null.
		notiStyle.bigPicture(remote_picture);
		PendingIntent resultPendingIntent = null;
		Intent resultIntent = null;
		// The stack builder object will contain an artificial back
		// stack for the started Activity, chosen by notification type.
		TaskStackBuilder stackBuilder = null;
		if (type.equals("special")) {
			resultIntent = new Intent(
					RecoIntentService.this, VdayLoaderView.class);
			
			
			
			resultIntent.putExtra("FromNotification", true);
			
			
			stackBuilder = TaskStackBuilder
					.create(RecoIntentService.this);
			// Adds the back stack for the Intent (but not the Intent
			// itself)
			stackBuilder.addParentStack(VdayLoaderView.class);
		}
		else if(type.equals("bday")){
			
			resultIntent = new Intent( RecoIntentService.this, BdayLoaderView.class );
			resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			resultIntent.putExtra("ly.recommend.recommendly.IMAGE_POSITION", 0);
			resultIntent.putExtra("FromNotification", true);
			
			stackBuilder = TaskStackBuilder.create( RecoIntentService.this );
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(BdayLoaderView.class);
			
		}
		else if(type.equals("update")){
			// The market URI opens the app's own store page.
			resultIntent = new Intent(Intent.ACTION_VIEW);
		    resultIntent.setData(Uri.parse("market://details?id=ly.recommend.recommendly"));
		    
			stackBuilder = TaskStackBuilder.create( RecoIntentService.this );
			// Adds the back stack for the Intent (but not the Intent itself)
			stackBuilder.addParentStack(MainActivity.class);
		}
		// The target goes on top of its parent stack, so Back from it leads to the parent activity
		// instead of leaving the app. Any other type has no target: its notification opens nothing.
		if (stackBuilder != null) {
			stackBuilder.addNextIntent(resultIntent);
			resultPendingIntent = stackBuilder.getPendingIntent(
					0,
					PendingIntent.FLAG_UPDATE_CURRENT);
		}

		
		NotificationCompat.Builder nb = new NotificationCompat.Builder(
				RecoIntentService.this)
				.setSmallIcon(R.drawable.ic_launcher)
				.setAutoCancel(true)
				.setLargeIcon(remote_picture)
				.setContentIntent(resultPendingIntent)
				.setContentTitle(ContentTitle)
				.setContentText(ContentText)
				.setStyle(notiStyle);

		return nb.build();

		
	}
	
	

	/**
	 * Posts a fixed "New Birthdays Today!" notification with all defaults under the shared id,
	 * replacing whatever is shown.
	 */
	private void sendNotification1(String msg) {

		Intent notificationIntent = new Intent(this, BdayLoaderView.class);
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		notificationIntent.putExtra("ly.recommend.recommendly.IMAGE_POSITION", 0);
		notificationIntent.putExtra("FromNotification", true);
		// Flag 0 keeps an existing matching PendingIntent as is. Its extras are constant here, so
		// nothing is lost.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				notificationIntent, 0);

		NotificationManager nm = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		nm.cancel(NOTIFICATION_ID);


		Notification n = null;
		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				this);
		builder.setContentIntent(contentIntent)
				.setSmallIcon(R.drawable.ic_launcher).setTicker(msg)
				.setWhen(System.currentTimeMillis()).setAutoCancel(true)
				.setContentTitle("New Birthdays Today!").setContentText(msg);
		n = builder.getNotification();
		n.defaults |= Notification.DEFAULT_ALL;
		nm.notify(NOTIFICATION_ID, n);

	}
}
