/*
 * Downloads a page of topic items and, for each item, appends its content, image URL and md5 to
 * the shared Constants lists, along with "no" queued and posted flags. The same items are appended
 * to the JSON array saved in "SETTINGS" under "SelectedTopics_" plus the topic name, and both flag
 * lists are saved under topic-specific keys. After that, even when parsing failed, the adapter
 * gets one placeholder item and is refreshed, and SetLoadOn is set to true.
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

import ly.recommend.recommendly.ItemAdapter;
import ly.recommend.recommendly.data.Constants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DataLoaderTask extends AsyncTask<String, Integer, String> {
   /**
    * Used only to open the "SETTINGS" preferences.
    */
   Context  cntx;
	private static final String TAG_PRODUCTS = "data";
	private static final String Img_Big = "img_url";
	private static final String TAG_Content = "content";

    String data = null;
    private ItemAdapter mAdapter;
    /**
     * Suffix for every preference key written here, so each topic keeps its own saved items and
     * flags.
     */
    String TopicQueryName;
   
    public DataLoaderTask(Context cnt, ItemAdapter adapter, String topicQuery) {
       mAdapter = adapter;
       cntx = cnt;
       TopicQueryName = topicQuery;
       
    }
   
    // Downloading data in non-ui thread
    @Override
    protected String doInBackground(String... url) {
         
        try{
                // Only url[0] is fetched. A missing argument or a failed close is logged, and the
                // data field stays null.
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
                // Parsed here on the UI thread, as the other tasks do: the adapter counts
                // Constants.ImageList, so it may only grow on this thread.
                try {
                	// Parses the data field, which holds the same string doInBackground returned.
                	// A null or empty string throws here, and the outer catch (Exception) skips
                	// straight to the adapter update.
                	JSONObject json = new JSONObject(data);
                	JSONArray products = json.getJSONArray(TAG_PRODUCTS);
                	SharedPreferences settings = cntx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
                	// With no saved value the default "[]" starts an empty array. Otherwise new
                	// items are appended to the saved ones, so repeated loads for a topic keep
                	// growing it.
                	String selectedTopics = settings.getString("SelectedTopics_"+TopicQueryName, "[]");
					JSONArray jArray = null;
					try {
						// If the stored text is not a JSON array, jArray stays null. The first put
						// then throws, the catch below logs it, and nothing is saved.
						jArray = new JSONArray(selectedTopics);
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
    
                	  // An item missing img_url, content or md5 throws mid-loop. The items before
                	  // it stay in the Constants lists, but nothing reaches preferences, because
                	  // saving happens after the loop.
                	  for (int i = 0; i < products.length(); i++) {
                          JSONObject c = products.getJSONObject(i);
                          String imageUrl = c.getString(Img_Big);
                          
                          String content = c.getString(TAG_Content);
                    	  String md5 = c.getString("md5");
                    	  Constants.ContentList.add(content);
                    	  Constants.ImageList.add(imageUrl);
                    	  Constants.ImageMd5.add(md5);
                    	   
                    	  // Every item adds one entry to each of these five lists, so together
                    	  // they grow by the page size.
                    	  Constants.currentTopicQued.add("no");
                    	  Constants.currentTopicPosted.add("no");
                    	  
        				JSONObject TopicsData = new JSONObject();
        				TopicsData.put("img_url", imageUrl);
        				TopicsData.put("md5", md5);
        				TopicsData.put("content", content);
        				jArray.put(TopicsData);

                	  }
                	  SharedPreferences.Editor editor = settings.edit();
		              editor.putString("SelectedTopics_"+TopicQueryName, jArray.toString());
		              // Saves the whole shared flag list as its toString text, covering every
		              // entry so far and not just this page.
		              editor.putString("CurrentTopicQuedStatus_"+TopicQueryName, Constants.currentTopicQued.toString());
		              editor.putString("CurrentTopicPostStatus_"+TopicQueryName, Constants.currentTopicPosted.toString());
		              editor.commit();
 
                     } catch (Exception e) {
                    	 e.printStackTrace();
                     }               
                    // Runs for every load, successful or not, and adds exactly one placeholder
                    // whatever the number of items.
                    mAdapter.add("new item");
                    mAdapter.notifyDataSetChanged();
                    SharedPreferences settings = cntx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = settings.edit();
					// Set to true after each load, including a failed one.
					editor.putBoolean("SetLoadOn", true);
					editor.commit();
        
    }
    
    // Downloading data in non-ui thread
    private String downloadUrl(String strUrl) throws IOException {
        // Starts as "", so a failed download returns empty text that then fails parsing.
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
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
			data = sb.toString();
			br.close();
			
        } catch (Exception e) {
                Log.d("Exception while downloading url", e.toString());
        } finally {
                // An IOException from close propagates to doInBackground and leaves the data field
                // null.
                if (iStream != null) {
                        iStream.close();
                }
        }
         
        return data;        
        
    }
}
