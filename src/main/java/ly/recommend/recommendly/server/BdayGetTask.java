/*
 * Downloads a birthday JSON document on a background thread, then on the UI thread copies the
 * upcoming-birthday users into currentGame. The card images, colours, captions and titles are
 * copied only while currentGame's images-added flag is false. The text from downloadUrl reaches
 * onPostExecute as the task result, and a failed download yields an empty string that fails JSON
 * parsing and is only logged. Whether parsing succeeded or not, the context is cast to
 * BirthdayViewTabs to show its first page and the tab indicator is refreshed. Only a null result
 * skips these steps.
 */
package ly.recommend.recommendly.server;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.viewpagerindicator.TabPageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ly.recommend.recommendly.BirthdayViewTabs;
import ly.recommend.recommendly.data.GamePlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BdayGetTask extends AsyncTask<String, Integer, String> {

    /**
     * Stays null if downloadUrl or the url[0] lookup throws, and that null then tells
     * onPostExecute to do nothing.
     */
    String data = null;
	
	/**
	 * Keys of the top-level response object. Here the captions and titles keys are the singular
	 * "caption" and "title", while BdayLoaderTask reads "captions" and "titles".
	 */
	private static final String TAG_FBDAYS = "upbday";
	private static final String TAG_Caption = "caption";
	private static final String Tag_BImages = "bdayimages";
	private static final String Tag_bCards = "bdaycards";
	private static final String Tag_bTitles = "title";
	private static final String TAG_Id = "_id";

	public GamePlay currentGame;
    public TabPageIndicator indicator;

    /**
     * Must be a BirthdayViewTabs, because onPostExecute casts it to call startFirstPage.
     */
    private final Context context;
    
    public BdayGetTask(Context cnt, GamePlay game, TabPageIndicator indicator) {
        currentGame = game;
        context = cnt;
        this.indicator = indicator;
    }
   
    // Downloading data in non-ui thread
    @Override
    protected String doInBackground(String... url) {
         
        try{
                // Only url[0] is fetched. Calling execute with no argument throws here, the error
                // is logged, and null is returned.
                data = downloadUrl(url[0]);

        }catch(Exception e){
                Log.d("Background Task",e.toString());
        }
        return data;        
    }
     
    // Executes in UI thread, after the execution of
    // doInBackground()
    @Override
    protected void onPostExecute(String result) {
           
            // A null result skips both parsing and the page and indicator refresh.
            if(result != null){	
	            try {
	            	
	        		// Each getJSONArray throws JSONException if its key is missing or is not an
	        		// array. All five lookups run before clearallArray, so a response lacking any
	        		// key leaves currentGame untouched.
	        		JSONObject json = new JSONObject(result);
	        		JSONArray bdayUsers = json.getJSONArray(TAG_FBDAYS);
	        		JSONArray bdayCaption = json.getJSONArray(TAG_Caption);
	        		// Bday images must be present even though they are not used
	        		json.getJSONArray(Tag_BImages);

	        		JSONArray bdayTitle = json.getJSONArray(Tag_bTitles);
	        		JSONArray bdayCards = json.getJSONArray(Tag_bCards);
	        		
	        		currentGame.clearallArray();
	 
	        		// Each user object needs first_name, name, nextbday and id. A missing field
	        		// throws mid-loop, and the users already passed stay added.
	        		for (int i = 0; i < bdayUsers.length(); i++) {
	        			JSONObject c = bdayUsers.getJSONObject(i);
		        		String fname = c.getString("first_name");
		        		String name = c.getString("name");
		        		String nextbday = c.getString("nextbday");
		        		String Userid = c.getString("id");
		        		currentGame.setBdayFirstName(fname);
		        		currentGame.setBdayName(name);
		        		currentGame.setBdayDOB(nextbday);
		        		currentGame.setBdayUid(Userid);
		        		currentGame.setPagerAdded("0");
	        		}
	        		
	        		// The cards, captions and titles below are added only when this flag is false,
	        		// and setBdayImagesAdded is called once they are done.
	        		Boolean imgadded = currentGame.getBdayImagesAdded();
	        		
	        		if(!imgadded){
	        		
		        		for (int i = 0; i < bdayCards.length(); i++){
		        			JSONObject c = bdayCards.getJSONObject(i);
		        			String imgurl = c.getString("image");
		        			String tcolor = c.getString("textcolor");
		        			String bgcolor = c.getString("bgcolor");
		        			currentGame.setBdayImage(imgurl);
		        			currentGame.setBdayTextColor(tcolor);
		        			currentGame.setBdayBgColor(bgcolor);
		        		}
		        		
		        		for (int i = 0; i < bdayCaption.length(); i++) {
		        			// Each caption must be a JSON string. Any other value makes the cast
		        			// throw ClassCastException rather than JSONException.
		        			String cap = (String) bdayCaption.get(i);
		        			currentGame.setBdayCaption(cap);
		                }
			        		
			        	for (int i = 0; i < bdayTitle.length(); i++) {
			        		String title = (String) bdayTitle.get(i);
			        		currentGame.setBdayTitle(title);
			            }
		        		currentGame.setBdayImagesAdded();
	        		}
	        		        		
	            } catch (JSONException e) {
	                Log.d("Background Task Welcome", "Error");
	                e.printStackTrace();
	            }
	            
	            ((BirthdayViewTabs) context).startFirstPage();
	            // Runs after startFirstPage whether parsing succeeded or failed, so the tabs
	            // redraw with whatever currentGame now holds.
	            indicator.notifyDataSetChanged();	        
	        } 

    }
    
    // Downloading data in non-ui thread
    private String downloadUrl(String strUrl) throws IOException {
        // Returns "" rather than null when connecting or reading fails, so the caller gets text
        // that fails JSON parsing.
        String data = "";
        InputStream iStream = null;
        try {
			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			// readLine drops line terminators, so the lines are joined with no separators between
			// them.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();
			
        } catch (Exception e) {
                Log.d("Exception while downloading url", e.toString());
        } finally {
                // An IOException from close escapes to doInBackground, which logs it and returns
                // null.
                if (iStream != null) iStream.close();
        }
         
        return data;        
        
    }
}
