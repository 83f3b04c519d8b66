/*
 * Static helpers over the shared Constants lists and the "SETTINGS" preferences: a network check,
 * upkeep of the user's recent-topics list, random picks from Constants lists, drawing-cache
 * snapshots of views, reading percentage offsets from CSS strings, and turning strings like
 * "2015-03-07T14:30:00" into display text. The date helpers split on 'T' and parse the date part
 * as yyyy-MM-dd, and all but the two date checks add an ordinal suffix from getDaySuffix. The
 * random pickers all draw an index from 0 to size-1 of their list.
 */
package ly.recommend.recommendly.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;

import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Random;

@SuppressLint("DefaultLocale")
public class Utils {
	
	/**
	 * Returns false when there is no active network, which shows up as a null NetworkInfo;
	 * otherwise it returns true only if that network is connected or connecting.
	 */
	public static boolean CheckInternet(Context ctx){
		ConnectivityManager connec = (ConnectivityManager) ctx
				.getSystemService(ctx.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connec.getActiveNetworkInfo(); 

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
	
	/**
	 * Moves the topic at position in TopicsMain to the end of UserrecentTopics, so the most recent
	 * topic is last and appears only once, then saves the list. Only topics also listed in
	 * HomeTNames are recorded; spaces become "<>", e.g. "Road Trips" is stored as "Road<>Trips".
	 */
	public static void userRecents(Context ctx,int position,boolean flag){
	    
  	 final SharedPreferences settings = ctx.getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
	 // The flag defaults to true, so the first call reverses the list once and then stores false
	 // so later calls leave the order alone.
	 boolean rchanged = settings.getBoolean("HomeDatarecentsReversed", true);
	 if(rchanged){
		   Collections.reverse(Constants.UserrecentTopics);
		   SharedPreferences.Editor editor = settings.edit();
		   editor.putBoolean("HomeDatarecentsReversed", false);
		   editor.commit();
	 }
	
	 String tp = Constants.TopicsMain.get(position);
	 if(Constants.HomeTNames.contains(tp)){
		 tp = tp.replace(" ","<>");
		 
		 // Removing an existing entry before the add keeps the list free of duplicates.
		 if(Constants.UserrecentTopics.contains(tp)){
		   Constants.UserrecentTopics.remove(tp);
		 }
		 
		 Constants.UserrecentTopics.add(tp);
		 
		    SharedPreferences.Editor editor = settings.edit();
		    editor.putString("HomeDataTopicsRecents", Constants.UserrecentTopics.toString());
		    editor.commit();
	 
		 }
  }
  
	  /**
	   * Each character is drawn uniformly from characterSet; a length of 0 gives "", and an empty
	   * characterSet makes nextInt throw IllegalArgumentException.
	   */
	  public static String randomString(char[] characterSet,int length) {
	     Random random = new SecureRandom();
	     char[] result = new char[length];
	          for (int i = 0; i < result.length; i++) {
	             // picks a random index out of character set > random character
	        	 int randomCharIndex = random.nextInt(characterSet.length);
	             result[i] = characterSet[randomCharIndex];
	          }
	        return new String(result);
	    }
	  
	  /**
	   * Snapshots the first child of the window's decor view. The bitmap is built from the drawing
	   * cache before the cache is disabled, because disabling it drops the cache.
	   */
	  @SuppressWarnings("deprecation")
	  public static Bitmap takeScreenshot(Activity activity) {
		    ViewGroup decor = (ViewGroup)activity.getWindow().getDecorView();
		    ViewGroup decorChild = (ViewGroup)decor.getChildAt(0);
		     decorChild.setDrawingCacheEnabled(true);
		     decorChild.buildDrawingCache();
		     Bitmap drawingCache = decorChild.getDrawingCache(true);
		     
		     Bitmap bitmap = Bitmap.createBitmap(drawingCache);
		     decorChild.setDrawingCacheEnabled(false);
		     return bitmap;
	    }

	  /**
	   * Same drawing-cache snapshot as takeScreenshot, applied to a single button.
	   */
	  public static Bitmap takeScreenshotView(Button button) {
		  button.setDrawingCacheEnabled(true);
		  button.buildDrawingCache();
		  Bitmap drawingCache = button.getDrawingCache(true);
		  Bitmap bitmap = Bitmap.createBitmap(drawingCache);
	      button.setDrawingCacheEnabled(false);
	      return bitmap;
	    } 
	  
	  /**
	   * Height comes before width in the parameters. Each axis is scaled on its own, e.g. 200x100
	   * to newWidth 100 and newHeight 100 gives scales 0.5 and 1.0, so the aspect ratio is not
	   * kept.
	   */
	  public static Bitmap getResizedBitmap(Bitmap bm, int newHeight, int newWidth) {
			final int width = bm.getWidth();
			final int height = bm.getHeight();

			final float scaleWidth = ((float) newWidth) / width;
			final float scaleHeight = ((float) newHeight) / height;
			final Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);

			return Bitmap.createBitmap(bm, 0, 0, width,
					height, matrix, false);
		}
	  
	  /**
	   * Same drawing-cache snapshot, applied to a RelativeLayout.
	   */
	  public static Bitmap takeScreenshotRView(RelativeLayout layout) {

		  layout.setDrawingCacheEnabled(true);
		     layout.buildDrawingCache();
		     Bitmap drawingCache = layout.getDrawingCache(true);
		     Bitmap bitmap = Bitmap.createBitmap(drawingCache);
		     layout.setDrawingCacheEnabled(false);
		     return bitmap;
		    }
  
	  /**
	   * Same drawing-cache snapshot, applied to the pager's current drawing.
	   */
	  public static Bitmap getBdayPhoto(ViewPager vp) {
		  	
		  
		  vp.setDrawingCacheEnabled(true);
		     vp.buildDrawingCache();
		     Bitmap drawingCache = vp.getDrawingCache(true);
		     Bitmap bitmap = Bitmap.createBitmap(drawingCache);
		     vp.setDrawingCacheEnabled(false);

		     
	        return bitmap;
	  }
	  
	  public static String RandomFont(){
		  
		  // Math.random is in [0,1), so the floor stays within 0..length-1; e.g. with 4 fonts,
		  // 0.99 gives index 3.
		  int index=(int) Math.floor(Constants.TitleFonts.length*Math.random());
		  return Constants.TitleFonts[index];
	  }
	  
	  public static String RandomBdayCard(){
		  int min = 0;
		  int max = Constants.BdayImages.size();
		  Random r = new Random();
		  // With min 0 this is nextInt(size), i.e. 0..size-1; an empty list makes nextInt throw
		  // IllegalArgumentException.
		  int i1 = r.nextInt(max - min) ;

		  return Constants.BdayImages.get(i1);
	  }
	  
	  /**
	   * Returns an index into BdayImages rather than the entry itself.
	   */
	  public static int RandomBdayCardId(){
		  int min = 0;
		  int max = Constants.BdayImages.size();
		  Random r = new Random();
		  return r.nextInt(max - min);
	  }
	  
	  /**
	   * Returns an index into EventsImages.
	   */
	  public static int RandomEventCardId(){
		  int min = 0;
		  int max = Constants.EventsImages.size();
		  Random r = new Random();
		  return r.nextInt(max - min);
	  }
	  
	  /**
	   * Returns an index into CelebTempImages.
	   */
	  public static int RandomCelebBgCard(){
		  int min = 0;
		  int max = Constants.CelebTempImages.size();
		  Random r = new Random();
		  return r.nextInt(max - min);
	  }
	  
	  /**
	   * Fixed range 0..13.
	   */
	  public static int getRandVcars(){
		  int min = 0;
		  int max = 14;
		  Random r = new Random();
		  return r.nextInt(max - min);
	  }
	  
	  /**
	   * Same range as RandomBdayCardId: an index into BdayImages.
	   */
	  public static int getRandomPost() {
		  
		  int min = 0;
		  int max = Constants.BdayImages.size();
		  Random r = new Random();
		  return r.nextInt(max - min);
	}
	  
	  /**
	   * The placeholder is deleted, not filled, e.g. "Happy birthday <first_name>!" becomes "Happy
	   * birthday !".
	   */
	  public static String RandomBdayTitle(){
		  int min = 0;
		  int max = Constants.BdayUsertitle.size();
		  Random r = new Random();
		  int i1 = r.nextInt(max - min);

		  String bdayTitle = Constants.BdayUsertitle.get(i1);
		  return removeFirstNamePlaceholder(bdayTitle);
	  }
	  
	  /**
	   * Picks a caption and deletes each "<name>" placeholder in it.
	   */
	  public static String RandomBdayCaption(){
		  int min = 0;
		  int max = Constants.BdayUserCaption.size();
		  Random r = new Random();
		  int i1 = r.nextInt(max - min);

		  String bdayCaption = Constants.BdayUserCaption.get(i1);
		  return removeNamePlaceholder(bdayCaption);
	  }
	  
	  public static String RandomEventImage(){
		  int min = 0;
		  int max = Constants.EventsImages.size();
		  Random r = new Random();
		  int i1 = r.nextInt(max - min);

		  String eventImage = Constants.EventsImages.get(i1);
		  return removeNamePlaceholder(eventImage);
	  }
	  
	  public static String RandomEventCaption(){
		  int min = 0;
		  int max = Constants.EventsCaption.size();
		  Random r = new Random();
		  int i1 = r.nextInt(max - min);

		  String eventCaption = Constants.EventsCaption.get(i1);
		  return removeNamePlaceholder(eventCaption);
	  }
	  
	  public static String RandomEventTitle(){
		  int min = 0;
		  int max = Constants.EventsTitles.size();
		  Random r = new Random();
		  int i1 = r.nextInt(max - min);

		  String eventTitle = Constants.EventsTitles.get(i1);
		  return removeNamePlaceholder(eventTitle);
	  }
	  
	  public static String RandomSpecialECaption(){
		  int min = 0;
		  int max = Constants.SpecialECaption.size();
		  Random r = new Random();
		  int i1 = r.nextInt(max - min);

		  String specialCaption = Constants.SpecialECaption.get(i1);
		  return removeNamePlaceholder(specialCaption);
	  }
	  
	  public static String removeFirstNamePlaceholder(String s){
		  return s.replace("<first_name>", "");
	  }
	  
	  public static String removeNamePlaceholder(String s){
		  return s.replace("<name>", "");
	  }
	  
	  public static String unescapeAmp(String s){
		  return s.replace("&amp;", "&");
	  }

	  public static String replaceSpace(String s){
		  // Both replacements are literal, not regex; e.g. "What Is Love ?" becomes
		  // "what_is_love".
		  String newString = s.replace(" ?","").replace(" ","_");
		  return newString.toLowerCase();
	  }
	  
	  // Reads the percentage from the fourth ';' entry and scales it to a width of 600
	  public static int getPhotoTagX(String css){
		  // Dropping the space after each ';' keeps the split pieces free of leading spaces. E.g.
		  // "a:1; b:2; c:3; left: 25%; top: 40%" yields "left:25%", then 25, and 25*600/100 = 150.
		  String compactCss = css.replace("; ",";");
		  String properties[]=compactCss.split(";");
		  String property = properties[3].replace(": ",":");
		  
		  String nameValue[]=property.split(":");
		  String result = nameValue[1].replace("%","");
		  // The value must be a whole number; "12.5" throws NumberFormatException, and integer
		  // division truncates, e.g. 33% gives 198.
		  int leftvalue =Integer.parseInt(result);
		  
		  return (leftvalue*600)/100;
	  }
	  
	  // Reads the percentage from the fifth ';' entry and scales it to a height of 450
	  public static int getPhotoTagY(String css){
		  String compactCss = css.replace("; ",";");
		  String properties[]=compactCss.split(";");
		  // Same steps as getPhotoTagX on the fifth entry; with the example above, 40% gives
		  // 40*450/100 = 180.
		  String property = properties[4].replace(": ",":");
		  
		  String nameValue[]=property.split(":");
		  String result = nameValue[1].replace("%","");
		  int topvalue =Integer.parseInt(result);
		  
		  return (topvalue*450)/100;
	  }
	  
	  /**
	   * True when the date before 'T' in mainDate is on or after dateStart (yyyy-MM-dd). Any time part
	   * is ignored. Both dates are parsed as midnight in the default time zone.
	   */
	  public static boolean checkIfPastDate(String mainDate,String dateStart){
		  
		  boolean enable=false;
		  
		  // E.g. "2015-03-07T10:00:00" leaves "2015-03-07" as the date part; the time is never
		  // read.
		  String dateTime[]=mainDate.split("T");
		  
		  String dateParts[]=dateTime[0].split("-");
		  
	      getDaySuffix(dateParts[2]);
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
          
          Date date = null;
          
          try {
              date = sdf.parse(dateTime[0]);
          } catch (ParseException e) {
              e.printStackTrace();
          }
          
          long timestamp = date.getTime();
          
          Date startDate = null;
          
          try {
              startDate = sdf.parse(dateStart);
          } catch (ParseException e) {
              e.printStackTrace();
          }
          
          long startTimestamp = startDate.getTime();
          
          // Equal days count as true, so this is "on or after", not strictly after.
          if(timestamp>=startTimestamp){
        	  enable=true;
          }
          
          return enable;
	  }
	  
	  /**
	   * True only when both strings name the same calendar day, e.g. "2015-03-07T10:00:00" against
	   * "2015-03-07" is true and against "2015-03-06" is false.
	   */
	  public static boolean checkIfPostDate(String mainDate,String dateStart){
		  
		  boolean enable=false;
		  
		  String dateTime[]=mainDate.split("T");
		  
		  String dateParts[]=dateTime[0].split("-");
		  
	      getDaySuffix(dateParts[2]);
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
          
          Date date = null;
          
          try {
              date = sdf.parse(dateTime[0]);
          } catch (ParseException e) {
              e.printStackTrace();
          }
          
          long timestamp = date.getTime();
          
          Date startDate = null;
          
          try {
              startDate = sdf.parse(dateStart);
          } catch (ParseException e) {
              e.printStackTrace();
          }
          
          long startTimestamp = startDate.getTime();
          
          if(timestamp==startTimestamp){
        	  enable=true;
          }
          
          return enable;
	  }
	  
	  /**
	   * E.g. "2015-03-07T10:00:00" becomes "Sat, Mar 7th 2015" in an English default locale; the
	   * suffix comes from the raw day text "07".
	   */
	  public static String getDateDisplay(String mainDate){
		  
		  String dateTime[]=mainDate.split("T");
		  
		  String dateParts[]=dateTime[0].split("-");
		  
		  String daySuffix = getDaySuffix(dateParts[2]);
		  
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
          
          Date date = null;
          
          try {
              date = sdf.parse(dateTime[0]);
          } catch (ParseException e) {
              e.printStackTrace();
          }
          
          long timestamp = date.getTime();
          
          String dateFormat = "EE, MMM d";
          // The suffix has to sit between the day and the year, so the date is formatted in two
          // parts.
          String DateBegin = new SimpleDateFormat(dateFormat).format(timestamp);

          String yearFormat = "yyyy";
          
          String DateEnd = new SimpleDateFormat(yearFormat).format(timestamp);

          return DateBegin+daySuffix+" "+DateEnd;
	  }
	  
	  /**
	   * Same as getDateDisplay without weekday and year, e.g. "Mar 7th".
	   */
	  public static String getDateDisplayCeleb(String mainDate){
		  
		  String dateTime[]=mainDate.split("T");
		  
		  String dateParts[]=dateTime[0].split("-");
		  
		  String daySuffix = getDaySuffix(dateParts[2]);
		  
          SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
          
          Date date = null;
          
          try {
              date = sdf.parse(dateTime[0]);
          } catch (ParseException e) {
              e.printStackTrace();
          }
          
          long timestamp = date.getTime();
          
          String dateFormat = "MMM d";
          String DateBegin = new SimpleDateFormat(dateFormat).format(timestamp);

          return DateBegin+daySuffix;
	  }
	  
	  
	  /**
	   * Needs a time part after 'T'; without one, dateTime[1] throws
	   * ArrayIndexOutOfBoundsException. E.g. "2015-03-07T14:30:00" gives "2 PM"; minutes are
	   * dropped.
	   */
	  public static String getTimeDisplay(String mainDate){
		  
		  String dateTime[]=mainDate.split("T");
		  
		  String dateParts[]=dateTime[0].split("-");
		  
		  String daySuffix = getDaySuffix(dateParts[2]);
		  
	     SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         
         Date date = null;
         
         try {
             date = sdf.parse(dateTime[0]+" "+dateTime[1]);
         } catch (ParseException e) {
             e.printStackTrace();
         }
         
         long timestamp = date.getTime();
		  
         String dateFormat = "h a";
         String DateBegin = new SimpleDateFormat(dateFormat).format(timestamp);
         
         return DateBegin;
    }
	  
	  /**
	   * Expects the day text as split from the date, e.g. "07" or "21". 11 to 13 are checked first
	   * because "11" also ends in "1"; "21" gives "st" and "03" gives "rd".
	   */
	  public static String getDaySuffix(String day){
		  
		  if (day.equals("11") || day.equals("12") || day.equals("13")){
		            return "th";
		  }else if (day.endsWith("1")){
		            return "st";
		  }else if (day.endsWith("2")){
		            return "nd";
		  }else if (day.endsWith("3")){
		            return "rd";
		  }else{
		            return "th";
		  }
	  }
	  
	  
	  
	  /**
	   * Marks slot s of BcardPagers with "1"; set needs s to be an existing index.
	   */
	  public static void setPagerAdded(int s){
		  
		  Constants.BcardPagers.set(s, "1");
	  }
	  
	  /**
	   * Returns the marker at i, which is "1" once setPagerAdded has run for that index.
	   */
	  public static String getPagerAdded(int i){
		  
		  return Constants.BcardPagers.get(i);
	  }
	  
	  /**
	   * Null or empty input comes back unchanged; only the first character is upper-cased, e.g.
	   * "hello world" becomes "Hello world".
	   */
	  public static String capitalise(String s) {
			if (s == null || s.length() == 0) {
				return s;
			}

			return s.substring(0, 1).toUpperCase() + s.substring(1);
		}
}
