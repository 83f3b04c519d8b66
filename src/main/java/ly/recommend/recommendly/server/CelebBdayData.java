/*
 * Downloads celebrity birthday JSON and saves its "celebs" and "images" arrays as text in the
 * "SETTINGS" preferences, under CelebBdays and CelebBdaysBg. It then calls hidePload on the
 * CelebBirthdays context. If the response fails to parse, hidePloadError is called instead and
 * nothing is saved. A failed download calls hidePloadError from downloadUrl as well as from
 * onPostExecute. The context must be a CelebBirthdays activity.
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

import ly.recommend.recommendly.CelebBirthdays;
import ly.recommend.recommendly.CelebListAdapter;
import ly.recommend.recommendly.data.GamePlay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CelebBdayData extends AsyncTask<String, Integer, String> {
	
	/**
	 * Cast to CelebBirthdays in both downloadUrl and onPostExecute, so it must be that activity.
	 */
	private final Context context;
    String data = null;

	public GamePlay currentGame;
    public CelebListAdapter adapter;

	/**
	 * Top-level keys whose arrays are saved unchanged as JSON text.
	 */
	private static final String CELEB_DATA = "celebs";
	private static final String CELEB_BGS = "images";

	
	public CelebBdayData(Context cnt, GamePlay game, CelebListAdapter imgAdapter) {
		context = cnt;
        currentGame = game;
        adapter = imgAdapter;
    }
	
	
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
                data = downloadUrl(url[0]);

        }catch(Exception e){
                Log.d("Background Task",e.toString());
        	// Null comes only from a missing URL argument or an exception while closing the
        	// stream. onPostExecute then does nothing, so neither hide method runs.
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
	    	 try {
                Log.d("Background Task result", "try");
                // Both arrays are read before the editor is opened, so a response missing either
                // key writes nothing and earlier saved values remain.
                JSONObject celebjson = new JSONObject(result);
				JSONArray celebsData = celebjson.getJSONArray(CELEB_DATA);
				JSONArray celebsBgs = celebjson.getJSONArray(CELEB_BGS);
				SharedPreferences settings = context.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				// Saved as JSON text from toString, and commit writes synchronously before the
				// loading view is hidden.
				editor.putString("CelebBdays", celebsData.toString());
				editor.putString("CelebBdaysBg", celebsBgs.toString());
				editor.commit();
				
            } catch (JSONException e) {
                Log.d("Get Events", "Error");
                ((CelebBirthdays) context).hidePloadError();
				e.printStackTrace();
				// Returning here skips hidePload, so a parse failure ends with only the error
				// call.
				return;
            }
         	((CelebBirthdays) context).hidePload();
	     }
	        
		}

		// Downloading data in non-ui thread
    private String downloadUrl(String strUrl) throws IOException {
        // Starts as "", so a failed download returns empty text rather than null.
        String data = "";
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
			
			Log.d("Exception downloading url Net On", "Net On");
			br.close();
			
        } catch (Exception e) {
            // On failure, hidePloadError is called here and "" is returned. onPostExecute then
            // fails to parse "" and calls hidePloadError again.
            Log.d("Exception downloading url Net Down", e.toString());
            ((CelebBirthdays) context).hidePloadError();
        } finally {
                // An IOException from close escapes to doInBackground, which returns null.
                if (iStream != null) iStream.close();
        }
         
        return data;        
        
    }
	

}
