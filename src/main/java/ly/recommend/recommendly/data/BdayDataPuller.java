/*
 * Rebuilds the static birthday lists in Constants, plus the user id and card size in ConstantsMy,
 * from the SharedPreferences file named by Constants.mySETTINGS, where each list is stored as a
 * JSON array string. Every list key is read with a default of "[]", so a key that was never saved
 * yields no items. The first four groups load only while their target list is empty, so repeat
 * calls keep what is already in memory. The last five lists are cleared and reloaded on every
 * call. Each group parses inside its own try block, so a parse error stops only that group and
 * keeps the items it had already appended.
 */
package ly.recommend.recommendly.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the stored birthday data from the shared preferences into {@link Constants}.
 */
public class BdayDataPuller {
	/**
	 * Returns nothing and only writes static fields, so callers read the results from Constants
	 * and ConstantsMy after it returns; the Context is used only to open the preferences file.
	 */
	public static void BdataPuller(Context cnt){
		
		SharedPreferences settings = cnt.getSharedPreferences(Constants.mySETTINGS, Context.MODE_PRIVATE);
		//user added info
		String userId = settings.getString(Constants.userAddedUid, "");
		ConstantsMy.UserId = userId;
		
		// Width and height fall back to 0 when they were never stored, so 0 means no size is
		// known.
		ConstantsMy.bdayCardWidth = settings.getInt("bdayCardWidth", 0);
		ConstantsMy.bdayCardHeight = settings.getInt("bdayCardHeight", 0);
		
		// Only BdayUserId is tested, but all seven person lists are cleared before filling, so
		// they start at equal length and index i names the same person in each.
		if(Constants.BdayUserId.size() == 0) {
			Constants.BdayUserFirstName.clear();
			Constants.BdayUserName.clear();
			Constants.BdayUserDOB.clear();
			Constants.BdayUserForTitle.clear();
			Constants.BdayUserForCaption.clear();
			Constants.BdayCardId.clear();
			Constants.BdayUserId.clear();
			
			String userBdays = settings.getString("UserBdays", "[]");
			  try {
	                JSONArray jArray = new JSONArray(userBdays);
	                Log.i("jArray UserBdays",jArray.toString());
	                for (int i = 0; i < jArray.length(); i++) {
	                    // getJSONObject and each getString throw JSONException when an element is
	                    // not an object or a key is missing; that ends the loop, and entries added
	                    // before it stay in the lists.
	                    JSONObject c = jArray.getJSONObject(i);
	                    
	                    Constants.BdayUserFirstName.add(c.getString("first_name"));
	                    Constants.BdayUserName.add(c.getString("name"));
	                    // The DOB list receives each object's nextbday field, not a separately
	                    // stored birth date.
	                    Constants.BdayUserDOB.add(c.getString("nextbday"));
	                    Constants.BdayUserId.add(c.getString("id"));
	                    // Per-person title, caption and card id start as the fixed placeholders
	                    // "Title", "Caption" and "0"; this loader never reads them from storage.
	                    Constants.BdayUserForTitle.add("Title");
	                    Constants.BdayUserForCaption.add("Caption");
	                    Constants.BdayCardId.add("0");
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }			 
		 }
		
		// Cards form three lists filled together from each object's image, textcolor and bgcolor
		// fields, so index i of BdayImages, BdayCardTextColor and BdayCardBgColor describes one
		// card.
		if(Constants.BdayImages.size() == 0) {
			
			Constants.BdayCardTextColor.clear();
			Constants.BdayCardBgColor.clear();
			Constants.BdayImages.clear();
			
			String userBdayCards = settings.getString("UserBdayCards", "[]");
			
			  try {
				  JSONArray jArray = new JSONArray(userBdayCards);
	                for (int i = 0; i < jArray.length(); i++) {
	                    JSONObject c = jArray.getJSONObject(i);
	                    // Storing each json item in variable
	                    String imgurl = c.getString("image");
	                    String tcolor = c.getString("textcolor");
	                    String bgcolor = c.getString("bgcolor");
	                    Constants.BdayImages.add(imgurl);
	                    Constants.BdayCardTextColor.add(tcolor);
	                    Constants.BdayCardBgColor.add(bgcolor);
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }			 
		 }
		
		if(Constants.BdayUserCaption.size() == 0) {
			
			String userBdayCaptions = settings.getString("UserBdayCaptions", "[]");
			  try {
	                JSONArray jArray = new JSONArray(userBdayCaptions);
	                for (int i = 0; i < jArray.length(); i++) {
	                	// The cast expects every element to be a JSON string; only JSONException
	                	// is caught here.
	                	String cap =  (String) jArray.get(i);
	                	Constants.BdayUserCaption.add(cap);	                    
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
			
	     }
		
		
		if(Constants.BdayUsertitle.size() == 0) {
			
			String userBdayTitles = settings.getString("UserBdayTitles", "[]");
			
			  try {
	                JSONArray jArray = new JSONArray(userBdayTitles);
	                for (int i = 0; i < jArray.length(); i++) {
	                	String cap = (String) jArray.get(i);
	                	Constants.BdayUsertitle.add(cap);
	                }
	            } catch (JSONException e) {
	                e.printStackTrace();
	            }
	     }
		
		
		// Unlike the guarded groups above, these five lists are reset on every call, so they
		// always match what is stored at that moment.
		Constants.BdayUserBdayQued.clear();
		Constants.BdayUserBdayPosted.clear();
		Constants.BdayQuedLocal.clear();
		Constants.BdayUserBdayBgs.clear();
		Constants.BdayUserBdayCss.clear();
		
		String userBdayQued = settings.getString("UserBdayQued", "[]");
		Log.d("userBdayPosted",userBdayQued);
		 try {
	            JSONArray jArray = new JSONArray(userBdayQued);
	            for (int i = 0; i < jArray.length(); i++) {
	            	String cap =  (String) jArray.get(i);
	            	Constants.BdayUserBdayQued.add(cap);
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		 
		 
	     String userBdayPosted = settings.getString("UserBdayPosted", "[]");
	     Log.d("userBdayPosted",userBdayPosted);
	     
	     try {
	            JSONArray jArrayPosted = new JSONArray(userBdayPosted);
	            for (int i = 0; i < jArrayPosted.length(); i++) {
	            	String cap =  (String) jArrayPosted.get(i);
	            	Constants.BdayUserBdayPosted.add(cap);	  
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
	        //======================== end posted stored

		String userBdayQuedLocal = settings.getString("UserBdayQuedLocal", "[]");
		Log.d("userBdayPosted BdayQuedLc >>",userBdayQuedLocal);
		 try {
	            JSONArray jArrayQuedLocal = new JSONArray(userBdayQuedLocal);
	            for (int i = 0; i < jArrayQuedLocal.length(); i++) {
	            	// Elements here must be JSON integers; each is stored as its decimal text, so
	            	// a stored [4, 7] becomes "4" and "7".
	            	int  capq = (Integer) jArrayQuedLocal.get(i);
	            	Constants.BdayQuedLocal.add(String.valueOf(capq));	                           
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		
	     //================BdayUserBdayBgs and BdayUserBdayCss
		
		String userBdayBgs = settings.getString("UserBdayBgs", "[]");
		// Both strings are read up front, then parsed in separate try blocks, so a bad Bgs value
		// does not stop Css from loading.
		String userBdayCss = settings.getString("UserBdayCss", "[]");
		 	
		  try {
				
	            JSONArray jArrayBgs = new JSONArray(userBdayBgs);
	            for (int i = 0; i < jArrayBgs.length(); i++) {        	
	            	String cap = (String) jArrayBgs.get(i);	                
	            	Constants.BdayUserBdayBgs.add(cap);               	            
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		  
		  try {
				
	            JSONArray jArrayCss = new JSONArray(userBdayCss);
	            for (int i = 0; i < jArrayCss.length(); i++) {
	            	String cap = (String) jArrayCss.get(i);	                
	            	Constants.BdayUserBdayCss.add(cap);                        
	            }
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }
		 
	}

}
