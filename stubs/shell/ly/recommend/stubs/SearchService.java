/*
 * STAND-IN for the device's search service (not part of the app). Robolectric's SearchManager
 * knows no searchable activity, so a SearchView there submits nothing. This one finds it as the
 * system does: the activity's own "android.app.searchable" meta-data, else the activity's or the
 * application's "android.app.default_searchable", and reads that activity's searchable XML.
 * Registered for the tests and the device shell in src/test/resources/robolectric.properties.
 */
package ly.recommend.stubs;

import android.app.SearchManager;
import android.app.SearchableInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.lang.reflect.Method;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSearchManager;

@Implements(SearchManager.class)
public class SearchService extends ShadowSearchManager {
	static final String DEFAULT = "android.app.default_searchable";

	@Implementation
	@Override
	protected SearchableInfo getSearchableInfo(ComponentName activity) {
		try {
			Context c = RuntimeEnvironment.getApplication();
			PackageManager pm = c.getPackageManager();
			ActivityInfo ai = pm.getActivityInfo(activity, PackageManager.GET_META_DATA);
			SearchableInfo own = read(c, ai);
			if (own != null) {
				return own;
			}
			Bundle app = pm.getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA).metaData;
			String ref = ai.metaData != null && ai.metaData.containsKey(DEFAULT) ? ai.metaData.getString(DEFAULT)
					: app == null ? null : app.getString(DEFAULT);
			if (ref == null) {
				return null;
			}
			String name = ref.startsWith(".") ? activity.getPackageName() + ref : ref;
			return read(c, pm.getActivityInfo(new ComponentName(activity.getPackageName(), name), PackageManager.GET_META_DATA));
		} catch (Exception e) {
			return null;
		}
	}

	private static SearchableInfo read(Context c, ActivityInfo ai) throws Exception {
		Method m = SearchableInfo.class.getDeclaredMethod("getActivityMetaData", Context.class, ActivityInfo.class, int.class);
		m.setAccessible(true);
		return (SearchableInfo) m.invoke(null, c, ai, 0);
	}
}
