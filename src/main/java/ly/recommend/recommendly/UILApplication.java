/*
 * Process-wide setup that runs before any activity. It first initialises the ImageLoader singleton
 * that the activities and adapters use, then installs a SimpleFacebook configuration with the app
 * id, namespace, the listed permissions and a friends-only default audience. It also holds the
 * current GamePlay, so that screens sharing this Application object can pass it between them.
 */
package ly.recommend.recommendly;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.facebook.SessionDefaultAudience;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sromku.simple.fb.Permissions;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.utils.Logger;

import ly.recommend.recommendly.data.GamePlay;

public class UILApplication extends Application {
	private static final String APP_NAMESPACE = "your_app_namespace";
	private static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Stays null until setCurrentGame is called.
	 */
	private GamePlay currentGame;

	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before any displayImage call, because ImageLoader.getInstance() only works once
		// init has been given a configuration.
		initImageLoader(getApplicationContext());

		// initialize facebook configuration
		Logger.DEBUG_WITH_STACKTRACE = true;
		// These are the permissions SimpleFacebook is configured to request for the session.
		Permissions[] permissions = new Permissions[] {
				Permissions.BASIC_INFO,
				Permissions.EMAIL,
				Permissions.PUBLISH_STREAM,
				Permissions.USER_BIRTHDAY,
				Permissions.FRIENDS_BIRTHDAY,
				Permissions.PUBLISH_ACTION,
				Permissions.READ_FRIENDLISTS,
				Permissions.USER_RELATIONS,
				Permissions.USER_RELATIONSDETAILS
		};

		SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
				.setAppId(APP_ID)
				.setNamespace(APP_NAMESPACE)
				.setPermissions(permissions)
				.setDefaultAudience(SessionDefaultAudience.FRIENDS)
				.build();

		SimpleFacebook.setConfiguration(configuration);
	}

	/**
	 * Static so that it can be called with any Context; loader threads run at NORM_PRIORITY - 2,
	 * which is 5 - 2 = 3.
	 */
	public static void initImageLoader(Context context) {
		// This configuration tuning is custom.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
			.threadPriority(Thread.NORM_PRIORITY - 2)
			.denyCacheImageMultipleSizesInMemory()
			.discCacheFileNameGenerator(new Md5FileNameGenerator())
			.tasksProcessingOrder(QueueProcessingType.LIFO)
			.build();
		// Initialize ImageLoader with configuration.
		ImageLoader.getInstance().init(config);
	}

	public void setCurrentGame(GamePlay gamePlay) {
		currentGame = gamePlay;
	}

	public GamePlay getCurrentGame() {
		return currentGame;
	}
}
