package ly.recommend.recommendly.helper;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import ly.recommend.recommendly.BirthdayViewTabs;

public class ChangeUserPic {
	
	public static void startPicSelection(Context mContext, String toast, WebView webView, int position, int did) {
	
		Log.d("Tester toast", toast);
		
		((BirthdayViewTabs) mContext).openPicPicker(webView, position, did);
	
	}

}
