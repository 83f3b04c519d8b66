/*
 * Reloads the shared topic lists in Constants from a JSON array stored in the "SETTINGS"
 * preferences under a key ending in topicQueryName, then saves fresh status lists back.
 * BdataPuller first empties five lists. It then copies each object's img_url, content and md5 into
 * three parallel lists and adds a "no" to the queued and posted lists, so all five stay aligned by
 * index. The two status lists are stored in their toString form, such as "[no, no]", under keys
 * suffixed with the same topicQueryName.
 */
package ly.recommend.recommendly.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopicsDataPuller {
	
    public static void BdataPuller(Context cnt,String topicQueryName){

		// Clearing first stops items from a previously loaded topic from piling up in front of the
		// new ones and shifting every index.
		Constants.ImageList.clear();
		Constants.ContentList.clear();
	    Constants.ImageMd5.clear();
	    
	    Constants.currentTopicQued.clear();
		Constants.currentTopicPosted.clear();
	    
	    SharedPreferences settingsClear = cnt.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	    
	    String selectedTopics = settingsClear.getString("SelectedTopics_"+topicQueryName, "[]");
	    String quedStatus = settingsClear.getString("CurrentTopicQuedStatus_"+topicQueryName, "[]");
	    
		  // A JSONException stops the loop partway; items added before it stay in the lists, and
		  // the status lists below are still saved for those items only.
		  try {
			    JSONArray jArray = new JSONArray(selectedTopics);

			    for (int i = 0; i < jArray.length(); i++) {
			    	JSONObject c = jArray.getJSONObject(i);
			    	Constants.ImageList.add(c.getString("img_url"));
			    	Constants.ContentList.add(c.getString("content"));
			    	Constants.ImageMd5.add(c.getString("md5"));
			    	// One "no" per item keeps the status lists the same length as the image and
			    	// content lists.
			    	Constants.currentTopicQued.add("no");
			    	Constants.currentTopicPosted.add("no");
			     }
			}
			 catch (JSONException e) 
			 {
				 e.printStackTrace();
			 }
		   
		Log.e("Error in conversion: ",quedStatus);
		
		SharedPreferences settings = cnt.getSharedPreferences(
				"SETTINGS", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		 
		editor.putString("CurrentTopicQuedStatus_"+topicQueryName,Constants.currentTopicQued.toString());
		editor.putString("CurrentTopicPostStatus_"+topicQueryName,Constants.currentTopicPosted.toString());
		// commit writes synchronously, so the stored statuses are in place when this method
		// returns.
		editor.commit();

    }
}
