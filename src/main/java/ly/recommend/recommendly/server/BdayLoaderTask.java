/*
 * Downloads the same kind of birthday JSON as BdayGetTask and parses it on the UI thread, but
 * refreshes a BdayImageAdapter instead of a tab activity. Before adding users it empties both
 * currentGame and the static birthday lists in Constants. Each user also gets a default title and
 * caption. Cards, captions and titles are added only while currentGame's images-added flag is
 * false. The adapter is notified after any non-null result, even when parsing failed part way.
 */
package ly.recommend.recommendly.server;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ly.recommend.recommendly.BdayImageAdapter;
import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.GamePlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BdayLoaderTask extends AsyncTask<String, Integer, String> {

    String data = null;
	
	private static final String TAG_FBDAYS = "upbday";
	/**
	 * Plural keys "captions" and "titles". A response with the singular keys makes getJSONArray
	 * throw before anything is cleared.
	 */
	private static final String TAG_Caption = "captions";
	private static final String Tag_BImages = "bdayimages";
	private static final String Tag_bCards = "bdaycards";
	private static final String Tag_bTitles = "titles";
	private static final String TAG_Id = "_id";

	public GamePlay currentGame;
    /**
     * Notified at the end of onPostExecute for every non-null result, including one that failed to
     * parse.
     */
    public BdayImageAdapter adapter;

    public BdayLoaderTask(GamePlay game, BdayImageAdapter imgAdapter) {
        currentGame = game;
        adapter = imgAdapter;
    }
   
    // Downloading data in non-ui thread
    @Override
    protected String doInBackground(String... url) {
         
        try{
                // Only url[0] is fetched. A missing argument throws here, the error is logged, and
                // null is returned, so onPostExecute does nothing.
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
           
            if(result != null){	
	            try {

	        		// All five arrays are looked up before any clearing, so a malformed response
	        		// leaves both currentGame and the Constants lists as they were.
	        		JSONObject json = new JSONObject(result);
	        		JSONArray bdayUsers = json.getJSONArray(TAG_FBDAYS);
	        		JSONArray bdayCaption = json.getJSONArray(TAG_Caption);
	        		// Bday images must be present even though they are not used
	        		json.getJSONArray(Tag_BImages);

	        		JSONArray bdayTitle = json.getJSONArray(Tag_bTitles);
	        		JSONArray bdayCards = json.getJSONArray(Tag_bCards);
	        		
	        		currentGame.clearallArray();
	        		// A new load replaces the friends and cards of the last one
	        		Constants.BdayUserFirstName.clear();
	        		Constants.BdayUserName.clear();
	        		Constants.BdayUserDOB.clear();
	        		Constants.BdayUserId.clear();
	        		Constants.BdayCardId.clear();
	        		Constants.BcardPagers.clear();
	        		Constants.BdayUserForTitle.clear();
	        		Constants.BdayUserForCaption.clear();
	        		Constants.BdayImages.clear();
	        		Constants.BdayCardTextColor.clear();
	        		Constants.BdayCardBgColor.clear();
	        		Constants.BdayUserCaption.clear();
	        		Constants.BdayUsertitle.clear();
	 
	        		// A user missing first_name, name, nextbday or id throws mid-loop. The users
	        		// before it stay in currentGame, and the Constants lists stay cleared.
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
		        		// Default title and caption for each user
		        		currentGame.setUserBdayTitle("Title");
		        		currentGame.setUserBdayCaption("Caption");
	        		}
	        		
	        		// Cards, captions and titles are added only when this flag is false, and
	        		// setBdayImagesAdded is called afterwards.
	        		Boolean imgadded = currentGame.getBdayImagesAdded();
	        		
	        		if(!imgadded){
	        		
		        		// Each card object must have image, textcolor and bgcolor. The three
		        		// setters are called once per card, in the same order.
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
		        			// throw ClassCastException, which the JSONException catch does not
		        			// handle.
		        			String cap = (String) bdayCaption.get(i);
		        			currentGame.setBdayCaption(cap);
		                }
			        		
			        	for (int i = 0; i < bdayTitle.length(); i++) {
			        		// Titles follow the same string rule as captions.
			        		String title = (String) bdayTitle.get(i);
			        		currentGame.setBdayTitle(title);
			            }
		        		currentGame.setBdayImagesAdded();
	        		}
	            } catch (JSONException e) {
	                Log.d("Background Task Welcome", "Error");
	                e.printStackTrace();
	            }
	            // Unlike BdayGetTask, no activity method is called here. Only the image adapter is
	            // told to redraw.
	            adapter.notifyDataSetChanged();	        
	        } 

    }
    
    // Downloading data in non-ui thread
    private String downloadUrl(String strUrl) throws IOException {
        // Returns "" instead of null on a failed connection or read. That text then fails JSON
        // parsing in onPostExecute.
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
			// Lines are concatenated without their terminators.
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();
			
        } catch (Exception e) {
                Log.d("Exception while downloading url", e.toString());
        } finally {
                // An IOException thrown by close propagates to doInBackground, which logs it and
                // returns null.
                if (iStream != null) iStream.close();
        }
         
        return data;        
        
    }
}
