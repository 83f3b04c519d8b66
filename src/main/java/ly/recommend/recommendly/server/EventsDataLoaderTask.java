/*
 * Fetches a JSON array of events, finds the one whose event_id equals Constants.EventsIds at the
 * saved EventSelectedId index, and saves its date, titles, captions and images under the
 * "SelectedEveant" preference keys. For a non-null response it then clears the shared Constants
 * event lists and rebuilds them from those saved keys, so an unmatched or unparsable response
 * falls back to the event saved earlier. It then calls hidePload, after hidePloadError too when
 * parsing failed. A null result rebuilds the lists only if EventsTitles is empty, then calls
 * hidePloadError. The context must be an EventViews activity.
 */
package ly.recommend.recommendly.server;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import ly.recommend.recommendly.EventViews;
import ly.recommend.recommendly.EventsImageAdapter;
import ly.recommend.recommendly.data.Constants;
import ly.recommend.recommendly.data.GamePlay;
import ly.recommend.recommendly.data.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventsDataLoaderTask extends AsyncTask<String, Integer, String> {

    /**
     * Set by doInBackground; onPostExecute uses its parameter instead.
     */
    String data = null;

	/**
	 * Only these two constants are used as keys. The other fields are read with literal strings of
	 * the same values.
	 */
	private static final String EVENT_NAME = "event_name";
	private static final String EVENT_ID = "event_id";

	private static final String Event_captions = "caption";
	private static final String Event_Images = "photo";
	private static final String Event_Date = "event_date";
	private static final String Tag_bTitles = "title";
	private static final String TAG_Id = "_id";
	
	public GamePlay currentGame;
    public EventsImageAdapter adapter;

    /**
     * Cast to EventViews in onPostExecute and downloadUrl.
     */
    private final Context context;
    
    public EventsDataLoaderTask(Context cnt, GamePlay game, EventsImageAdapter imgAdapter) {
        context = cnt;
        currentGame = game;
        adapter = imgAdapter;
    }
   
       // Executes in UI thread, before the execution of doInBackground()
    
    @Override
    protected void onPreExecute() {
    }
    
    @Override
    protected void onCancelled() {
    }	
	
    // Downloading data in non-ui thread
    @Override
    protected String doInBackground(String... url) {
         
        try{
        	Log.d("Background Task", "Background Task start");
                // Only url[0] is fetched.
                data = downloadUrl(url[0]);
        }catch(Exception e){
                Log.d("Background Task",e.toString());
        	// Returning null here sends onPostExecute to its offline branch, just as a failed
        	// download does.
        	return null;
        }
        return data;        
    }
     
    // Executes in UI thread, after the execution of
    // doInBackground()
    @Override
	protected void onPostExecute(String result) {
    	Log.d("Background Task result", "onPostExecute");
	        if(result != null){
	        	Log.d("Background Task result", "onPostExecute if");
	            try {
	            	Log.d("Background Task result", "try");

	            	// The response must be a top-level array. Each element must be an object with
	            	// event_name, event_id, title, caption, photo and event_date, or the loop
	            	// stops with a JSONException.
	            	JSONArray json = new JSONArray(result);

	            	for(int i =0; i < json.length(); i++){
	            		JSONObject explrObject = json.getJSONObject(i);
	            		
	            		// The value is discarded, but the call still throws if event_name is
	            		// missing.
	            		explrObject.getString(EVENT_NAME);
	            		String event_id = explrObject.getString(EVENT_ID);
	            		String event_title = explrObject.getString("title");
	            		String event_Captions = explrObject.getString("caption");
	            		String event_Images = explrObject.getString("photo");
	            		String event_Date = explrObject.getString("event_date");
	            		
	            		SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
					    // The default 0 selects the first id. EventsIds must hold more than
					    // eventselected entries before this task runs.
					    int eventselected = settings.getInt("EventSelectedId", 0);
					    
					    String selectedEventId = Constants.EventsIds.get(eventselected);
					    
					    Log.d("Get Events >>>topic ",selectedEventId);

					    // Only the matching event is saved. If no element matches, the values
					    // saved by an earlier run remain. The title, caption and photo fields hold
					    // JSON array text, which is parsed here and then saved again as text.
					    if(selectedEventId.equals(event_id)){
					    	JSONArray titleArray = new JSONArray(event_title);
					    	JSONArray captionArray = new JSONArray(event_Captions);
					    	JSONArray imagesArray = new JSONArray(event_Images);

					    	SharedPreferences.Editor editor = settings.edit();
					    	// The "Eveant" spelling must match exactly in every reader, including
					    	// the rebuild steps below.
					    	editor.putString("SelectedEveantDate", event_Date);
					    	editor.putString("SelectedEveantTitles", titleArray.toString());
					    	editor.putString("SelectedEveantCaption", captionArray.toString());
					    	editor.putString("SelectedEveantImages", imagesArray.toString());					    	
							editor.commit();
					    }
	            	}
					
            } catch (JSONException e) {
                Log.d("Get Events", "Error");
                ((EventViews) context).hidePloadError();
				e.printStackTrace();
            }
	         // Reached after success and after a JSONException alike. The lists are always emptied
	         // and refilled from preferences, so the views show the last saved event.
	         Constants.EventsDate.clear();
	         Constants.EventsTitles.clear();
	         Constants.EventsCaption.clear();
	         Constants.EventsImages.clear();
	         Constants.EventCardTextColor.clear();
	         Constants.EventCardBgColor.clear();
	         Constants.currentEventPosted.clear();
	         Constants.currentEventQued.clear();

	            SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
			    // With nothing saved, the defaults give an empty date and empty lists. EventsDate
			    // still receives one entry.
			    String eventDate = settings.getString("SelectedEveantDate", "");
			    String EventTitles = settings.getString("SelectedEveantTitles", "[]");
			    String EventCaptions = settings.getString("SelectedEveantCaption", "[]");
			    String EventImages = settings.getString("SelectedEveantImages", "[]");

			    // Each rebuild adds exactly one date, into a list cleared just above.
			    Constants.EventsDate.add(eventDate);
			    
			    JSONArray titleArray;
				try {
					titleArray = new JSONArray(EventTitles);
			        for (int i=0; i < titleArray.length(); i++)
			        {
			        	   // Each title must be a JSON string for the cast. Ampersands are
			        	   // unescaped by Utils.unescapeAmp before the text is stored.
			        	   String titletext =  (String) titleArray.get(i);  
			        	   Constants.EventsTitles.add(Utils.unescapeAmp(titletext));
			        }
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONArray captionArray;
				try {
					captionArray = new JSONArray(EventCaptions);
			        for (int i=0; i < captionArray.length(); i++)
			        {
			        	   String captionText =  (String) captionArray.get(i);  
			        	   // Captions follow the same string and unescaping rule as titles.
			        	   Constants.EventsCaption.add(Utils.unescapeAmp(captionText));
			        }
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				JSONArray imagesArray;
				try {
					imagesArray = new JSONArray(EventImages);

			        for (int i=0; i < imagesArray.length(); i++)
			        {
			        	
			           // Each image entry must be an object with img_url, bgcolor and textcolor.
			           // One "no" posted flag and one "no" queued flag are added per image, so
			           // those four lists grow together.
			           JSONObject c = imagesArray.getJSONObject(i);
			           String imgurl = c.getString("img_url");
			           String bgcolor = c.getString("bgcolor");
			           String textcolor = c.getString("textcolor");
			           
			           Constants.EventsImages.add(imgurl);
			           Constants.EventCardTextColor.add(textcolor);
			           Constants.EventCardBgColor.add(bgcolor);
			           Constants.currentEventPosted.add("no");
			           Constants.currentEventQued.add("no");
			        }
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
			    Log.d("Background Check", EventTitles);
			    ((EventViews) context).hidePload();
	        } else if(Constants.EventsTitles.size() == 0){
				SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
			    String eventDate = settings.getString("SelectedEveantDate", "");
			    String EventTitles = settings.getString("SelectedEveantTitles", "[]");
			    String EventCaptions = settings.getString("SelectedEveantCaption", "[]");
			    String EventImages = settings.getString("SelectedEveantImages", "[]");

			    // The same rebuild as above, reading the values saved by the last successful
			    // match.
			    Constants.EventsDate.add(eventDate);
			    
			    JSONArray titleArray;
				try {
					titleArray = new JSONArray(EventTitles);
			        for (int i=0; i < titleArray.length(); i++)
			        {
			        	   String titletext =  (String) titleArray.get(i);  
			        	   // Titles must be strings, and are unescaped before being stored.
			        	   Constants.EventsTitles.add(Utils.unescapeAmp(titletext));
			        }
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				JSONArray captionArray;
				try {
					captionArray = new JSONArray(EventCaptions);
			        for (int i=0; i < captionArray.length(); i++)
			        {
			        	   String captionText =  (String) captionArray.get(i);  
			        	   Constants.EventsCaption.add(Utils.unescapeAmp(captionText));
			        }
				} catch (JSONException e1) {
					e1.printStackTrace();
				}

				JSONArray imagesArray;
				try {
					imagesArray = new JSONArray(EventImages);

			        for (int i=0; i < imagesArray.length(); i++)
			        {
			        	
			           // An entry missing img_url, bgcolor or textcolor ends the loop, and the
			           // images before it are kept.
			           JSONObject c = imagesArray.getJSONObject(i);
			           String imgurl = c.getString("img_url");
			           String bgcolor = c.getString("bgcolor");
			           String textcolor = c.getString("textcolor");
			           
			           Constants.EventsImages.add(imgurl);
			           Constants.EventCardTextColor.add(textcolor);
			           Constants.EventCardBgColor.add(bgcolor);
			           Constants.currentEventPosted.add("no");
			           Constants.currentEventQued.add("no");
			        }
				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				
				
			    // hidePloadError runs on this path even when the stored event loaded successfully.
			    Log.d("Background Task result", "onPostExecute else");
			    ((EventViews) context).hidePloadError();                
            }
      }
    
    // Downloading data in non-ui thread
    private String downloadUrl(String strUrl) throws IOException {
        // On failure, hidePloadError is called here and null is returned, so onPostExecute takes its
        // offline branch.
        String data = null;
        InputStream iStream = null;
        try {
			URL url = new URL(strUrl);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			urlConnection.connect();
			iStream = urlConnection.getInputStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(iStream));
			StringBuffer sb = new StringBuffer();
			String line = "";
			while ((line = br.readLine()) != null) {
					sb.append(line);
			}
			data = sb.toString();
			// Logged only after the whole body has been read.
			Log.d("Exception downloading url Net On", "Net On");
			br.close();
			
        } catch (Exception e) {
            Log.d("Exception downloading url Net Down", e.toString());
            ((EventViews) context).hidePloadError();
        } finally {
                // An IOException from close escapes to doInBackground, which returns null, so
                // onPostExecute takes the offline branch.
                if (iStream != null) iStream.close();
        }
         
        return data;        
        
    }
}
