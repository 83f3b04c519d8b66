/*
 * Shows a web page for choosing a photo for one birthday user and takes the choice back through a
 * JavaScript bridge. The position from the launching intent selects the user id in
 * Constants.BdayUserId. The page is loaded with that id and the stored access token as query
 * parameters, with JavaScript and DOM storage enabled. The page's script calls Android.showToast
 * with the chosen picture URL, which is stored in Constants with isFbPicChanged set, or calls
 * showToastClose; both close the screen.
 */
package ly.recommend.recommendly;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebSettings.PluginState;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import ly.recommend.recommendly.data.Constants;

@SuppressLint("SetJavaScriptEnabled") public class FbPhotoView extends Activity
{
	private  static Context cntx;
	int CssPosition;
	int pagerPosition;
	@Override
	  protected void onCreate(final Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState); 
	        // The launching intent must carry extras, because getExtras returns null otherwise; a
	        // missing position defaults to 0.
	        Bundle b = getIntent().getExtras();
	        pagerPosition    =  b.getInt("ViewPostion",0);
	        setContentView(R.layout.fbphotoview);
	        String fbid    = Constants.BdayUserId.get(pagerPosition);
	        String fbact   = getFbAccessToken();
	        cntx = getApplicationContext();
	        String url = "https://app.example/reco/fbpic/photomain.php?fbact="+fbact+"&fbuid="+fbid;
	        WebView webView = (WebView) findViewById(R.id.webView1);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.addJavascriptInterface(new WebAppInterface(cntx), "Android");
			// A plain WebViewClient keeps navigation inside this WebView instead of handing links
			// to a browser.
			webView.setWebViewClient(new WebViewClient());
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setDomStorageEnabled(true);
			webView.getSettings().setPluginState(PluginState.ON);
			webView.loadUrl(url);
	 }
  
  /**
   * Returns an empty string when no token has been saved.
   */
  public String getFbAccessToken() {
      
      SharedPreferences settings = getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
      return settings.getString("UserFbAccessToken", "");
  }
  public class WebAppInterface {
		Context mContext;

	    /** Instantiate the interface and set the context */
	    WebAppInterface(Context c) {
	        mContext = c;
	        
	    }
	    /**
	     * The annotation makes the method callable from page script on API 17 and later.
	     */
	    @JavascriptInterface
	    public void showToastClose() {
	    	finish();
	    }
	    
	    @JavascriptInterface
	    public void showToast(String picUrl) {
	    	
	    	Log.d("Photo toast", picUrl);
	    	Constants.isFbPicChanged = true;
	    	Constants.fbnewPic = picUrl;
	    	finish();
	    }

		

	}
   
}
