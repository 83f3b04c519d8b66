/*
 * Exposes getters and setters that write straight into static fields of Constants and ConstantsMy,
 * so every GamePlay instance shares the same data. Most add methods append one item to one of
 * several parallel lists, and those lists line up by index only if callers make one matching call
 * per item for each list. The clear methods reset groups of these lists so the callers can rebuild
 * them.
 */
package ly.recommend.recommendly.data;

import android.annotation.SuppressLint;

import org.json.JSONArray;

@SuppressLint("SimpleDateFormat")
public class GamePlay {
	/**
	 * position must be inside the bounds of Constants.IMAGES, or an ArrayIndexOutOfBoundsException
	 * is thrown.
	 */
	public void setImage(String image, int position) {
		Constants.IMAGES[position]=image;
	}
	public void setContent(String content, int position) {
		Constants.ContentsData[position]=content;
	}
	public void SetData(String id) {
		Constants.ContentList.add(id);
	}
	/**
	 * The URL and its md5 are appended together, so ImageList and ImageMd5 share indices.
	 */
	public void SetBigImage(String iurl,String md5) {
		Constants.ImageList.add(iurl);
		Constants.ImageMd5.add(md5);
	}
	public void SetListCount(int listCount) {
		Constants.startList=listCount;
	}
	public void SetLoadOff() {
		Constants.loaderOn=false;
	}
	public void SetLoadOn() {
		Constants.loaderOn=true;
	}
	public void AddBStartDate(String dated) {
		Constants.birthday_start= dated;
	}
	public void AddBEndDate(String dated) {
		Constants.birthday_end= dated;
	}
	private int difficulty;
	private int numRounds;
	private String playerName;
	private int round;
	private int right;
	private int wrong;
	public void setBdayImage(String image){
		Constants.BdayImages.add(image);
	}
	public void setBdayTextColor(String textColor){
		Constants.BdayCardTextColor.add(textColor);
	}
	public void setBdayBgColor(String bgColor){
		Constants.BdayCardBgColor.add(bgColor);
	}
	public void setBdayFirstName(String firstName){
		Constants.BdayUserFirstName.add(firstName);
	}
	/**
	 * Each uid also appends "0" to BdayCardId, which keeps card ids aligned index for index with
	 * user ids.
	 */
	public void setBdayUid(String uid){
		Constants.BdayUserId.add(uid);
		Constants.BdayCardId.add("0");
	}
	public void setBdayName(String name){
		Constants.BdayUserName.add(name);
	}
	public void setUserBdayCaption(String caption){
		Constants.BdayUserForCaption.add(caption);
	}
	public void setUserBdayTitle(String title){
		Constants.BdayUserForTitle.add(title);
	}
	/**
	 * Replaces an existing entry in place; id is a list index and must be below the number of
	 * captions already appended.
	 */
	public void changeUserBdayCaption(int id,String caption){
		Constants.BdayUserForCaption.set(id, caption);
	}
	public void changeUserBdayTitle(int id,String title){
		Constants.BdayUserForTitle.set(id, title);
	}
	public void setBdayDOB(String dob){
		Constants.BdayUserDOB.add(dob);
	}
	public void setUserInfo(String rid,String accessToken){
		ConstantsMy.reco_id  = rid;
		ConstantsMy.fbAccess_token  = accessToken;
	}
	/**
	 * Appends the BdayUserDOB list object itself, so later additions to BdayUserDOB are visible
	 * through every entry added here.
	 */
	public void setBdayAll(){
		Constants.BdayUserDOBs.add(Constants.BdayUserDOB);
	}
	/**
	 * Appends the event counts to EventsCounts in the order today, tomorrow, all.
	 */
	public void setBdayCount(String todayCount,String tommCount,String allCount,String etodayCount,String etommCount,String eallCount){
		Constants.EventsCounts.add(etodayCount);
		Constants.EventsCounts.add(etommCount);
		Constants.EventsCounts.add(eallCount);
	}
	public void processAllBdays(JSONArray bdayUsers){
		for(int i=0; i<bdayUsers.length(); i++){
		}
	}
	public void setBdayCaption(String caption){
		Constants.BdayUserCaption.add(caption);
	}
	public void setBdayTitle(String title){
		Constants.BdayUsertitle.add(title);
	}
	public void setBdayImagesAdded(){
		Constants.BdayImagesAdded = true;
	}
	public Boolean getBdayImagesAdded(){
		return Constants.BdayImagesAdded;
	}
	/**
	 * Resets only the images-added flag and leaves every birthday list untouched.
	 */
	public void clearallArray(){
		Constants.BdayImagesAdded = false;
	}
	/**
	 * Appends without checking what is already there, so calling it twice without clearSideMenu in
	 * between repeats the three entries in both menus.
	 */
	public void prepareSideMenu(){
		Constants.BdayMenuList.add("Today");
		Constants.BdayMenuList.add("Tomorrow");
		Constants.BdayMenuList.add("All");
		Constants.EventMenuList.add("Today");
		Constants.EventMenuList.add("Tomorrow");
		Constants.EventMenuList.add("All");
	}
	public void clearSideMenu(){
		Constants.BdayMenuList.clear();
		Constants.EventMenuList.clear();
	}
	public void ClearBdayMenu(){
		Constants.EventsCounts.clear();
	}
	public void addTopicsData(String tname,String tquery){
		Constants.TopicsMain.add(tname);
		Constants.TopicsMainQuery.add(tquery);
	}
	public void ClearTopicsMenu(){
		Constants.TopicsMain.clear();
		Constants.TopicsMainQuery.clear();
	}
	public void setPostMsg(String msg){
		Constants.MainPostMsg = msg;
	}
	/**
	 * The name is unescaped before it is stored. Only EventsMain and EventsIds grow here, unlike
	 * SideBarPuller, which also fills EventsTypes and EventsDates.
	 */
	public void AddEvents(String eventname,String eventid){
		Constants.EventsMain.add(Utils.unescapeAmp(eventname));
		Constants.EventsIds.add(eventid);
	}
	public void ClearEvents(){
		Constants.EventsMain.clear();
		Constants.EventsIds.clear();
	}
	public String getPostMsg(){
		return Constants.MainPostMsg;
	}
	/**
	 * Clears all six event-card lists together so that the adds that follow start aligned at index
	 * 0.
	 */
	public void clearEventsData(){
		Constants.EventsCaption.clear();
		Constants.EventsImages.clear();
		Constants.EventsTitles.clear();
		Constants.EventsDate.clear();
		Constants.EventCardTextColor.clear();
		Constants.EventCardBgColor.clear();
	}
	/**
	 * The image and its two colours are appended in one call, which keeps the three card lists
	 * aligned by index.
	 */
	public void addEventsImages(String imgurl,String textcolor,String bgcolor){
		Constants.EventsImages.add(imgurl);
		Constants.EventCardTextColor.add(textcolor);
		Constants.EventCardBgColor.add(bgcolor);
	}
	public void addEventsCaptions(String caption){
		Constants.EventsCaption.add(Utils.unescapeAmp(caption));
	}
	public void addEventsTitle(String title){
		Constants.EventsTitles.add(Utils.unescapeAmp(title));
	}
	public void addEventsDate(String date){
		Constants.EventsDate.add(date);
	}
	public void setPagerAdded(String pager){
		Constants.BcardPagers.add(pager);
	}
}
