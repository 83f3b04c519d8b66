/*
 * Logs the picture URL, then casts the context to BirthdayViewTabs and hands it the web view,
 * position and card index to open its picture picker. Any other context type makes the cast throw
 * ClassCastException.
 */
package ly.recommend.recommendly.helper;

import android.content.Context;
import android.util.Log;
import android.webkit.WebView;

import ly.recommend.recommendly.BirthdayViewTabs;

public class ChangeUserPic {
	
	public static void startPicSelection(Context mContext, String picUrl, WebView webView, int position, int cardIndex) {
	
		Log.d("Tester toast", picUrl);
		
		((BirthdayViewTabs) mContext).openPicPicker(webView, position, cardIndex);
	
	}

}
