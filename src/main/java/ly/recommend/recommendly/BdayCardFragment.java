/*
 * Builds one page of the friends' birthday pager. The arguments pick the person and the card
 * background. A BdayCardHolder is filled with the person's name and formatted birth date. Its
 * WebView then gets an HTML page that lays the friend's Facebook profile picture over the
 * background image, placed by that background's CSS.
 */
package ly.recommend.recommendly;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.Utils;

/**
 * One birthday card as a page: background "key_Post" (BdayUserBdayBgs/Css) for person "key_id".
 */
public class BdayCardFragment extends Fragment {

	public static BdayCardFragment newInstance(Bundle args) {
		BdayCardFragment fragment = new BdayCardFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Missing keys read as 0 under Bundle.getInt. The "key_Post" index is shared by
		// BdayUserBdayBgs and BdayUserBdayCss, so each background stays paired with its own CSS.
		int bg = getArguments().getInt("key_Post");
		int id = getArguments().getInt("key_id");
		BdayCardHolder ncard = new BdayCardHolder(getActivity());
		// This must come before the findViewById calls; until the layout is inflated they return
		// null.
		ncard.initHeader();
		((TextView) ncard.findViewById(R.id.textView4)).setText(Constants.BdayUserName.get(id));
		((TextView) ncard.findViewById(R.id.textView5)).setText(Utils.getDateDisplay(Constants.BdayUserDOB.get(id)));
		// Each value is HTML-encoded because it lands inside an attribute. The second image
		// carries class img_css, which BirthdayViewTabs.onResume looks up to swap in a newly
		// picked picture.
		String html = "<html><body style='margin: 0 auto;'><div style='position: relative; overflow: hidden;'>"
				+ "<img src='" + TextUtils.htmlEncode(Constants.BdayUserBdayBgs.get(bg)) + "' style='width: 100%;'>"
				+ "<img class='img_css' src='https://graph.facebook.com/" + TextUtils.htmlEncode(Constants.BdayUserId.get(id))
				+ "/picture?width=300&amp;height=300' style='" + TextUtils.htmlEncode(Constants.BdayUserBdayCss.get(bg)) + "'>"
				+ "</div></body></html>";
		((WebView) ncard.findViewById(R.id.webView1)).loadDataWithBaseURL("", html, "text/html", "utf-8", "");
		return ncard;
	}
}
